/*
 * Fires a player shot straight up and doubles its damage on a critical roll. Each update it moves
 * the shot, tests it against every enemy that is not exploding, and either hits the first one it
 * overlaps or removes itself once past the top. A hit switches the shot into an explosion phase:
 * five fragments fly for 150 ms, a critical hit also shows a growing label, and the entity is
 * removed after 500 ms. Hits and misses both update the player's shot counters and recalculate the
 * accuracy score.
 */
package com.priberix.fearfighterlite.game.entities.bullets;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.OverlapTester;
import com.priberix.fearfighterlite.framework.math.Rectangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.entities.Enemy;

public class PrimaryBullet extends Entity {

    /**
     * Equals the player's strength, or twice it on a critical roll, and is fixed at construction.
     */
    public int damage;

    /**
     * Collision box, rebuilt from the position on each update; it stays a zero rectangle until the
     * first update.
     */
    Rectangle bounds;
    public boolean isCritical;
    /**
     * Fragment positions and their per-update steps, created only at the moment of a hit.
     */
    Vector2[] fragmentPosition, deltaFragmentPosition;
    /**
     * Width and height of each fragment, indexed like fragmentPosition, so it needs one row per
     * fragment.
     */
    static int[][] fragmentSizes = {{3, 5}, {2, 4}, {1, 3}, {3, 5}, {2, 4}};
    /**
     * Scale of the critical label, which grows from 0 at impact and is capped at 3.
     */
    float magnifier;

    public PrimaryBullet(GameActivity game, Vector2 position) {
        super(game);
        this.position.set(position);
        this.velocity.set(0, 800);

        // critical
        if (game.random.nextInt(100) < game.player.criticalChance) {
            damage = game.player.strength * 2;
            isCritical = true;
        } else {
            damage = game.player.strength;
        }

        bounds = new Rectangle(0, 0, 0, 0);
    }

    @Override
    public void update(float deltaTime) {

        if (!isExploding) {

            // Only the y step is scaled by time: at 800 units per second and a deltaTime of 0.016,
            // the shot climbs 12.8 units.
            position.add(this.velocity.x, this.velocity.y * deltaTime);

            // A 5 by 20 box centred on position, the same size the sprite is drawn at.
            bounds.set(position.x - 2.5f, position.y - 10f, 5, 20);

            // lovedstvo v nepriatela
            for (Enemy e : game.enemies) {
                if (e.isExploding)
                    continue;
                // The test uses the box just rebuilt above, so the collision is checked at the new
                // position.
                if (OverlapTester.overlapTriangleRectangle(e.getBounds(), this.getBounds())) {
                    e.getDamaged(damage);
                    this.isExploding = true;

                    // A hit counts as both a shot and a landed shot, while leaving the screen
                    // counts only as a shot.
                    game.player.primaryShotCount++;
                    game.player.primaryShotLanded ++;
                    game.player.calculateAccuracyScore();

                    this.explosionStartTime = System.currentTimeMillis();
                    // Each fragment gets its own Vector2 that starts at the impact point.
                    fragmentPosition = new Vector2[]{
                            new Vector2(this.position),
                            new Vector2(this.position),
                            new Vector2(this.position),
                            new Vector2(this.position),
                            new Vector2(this.position)
                    };
                    // nextInt(10)-5 gives an x step from -5 to 4 and nextInt(5)-10 a y step from
                    // -10 to -6, so the fragments scatter sideways and fall back.
                    deltaFragmentPosition = new Vector2[]{
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10),
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10),
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10),
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10),
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10)
                    };

                    // Stops at the first enemy hit, so one shot damages only one enemy.
                    break;
                }
            }

            // Once past y 900, the shot counts as a miss and is removed.
            if (this.position.y > 900) {
                this.isRemoved = true;
                game.player.primaryShotCount++;
                game.player.calculateAccuracyScore();
            }

        } else {

            // move fragments for 150ms, remove the explosion after 500ms
            if (explosionStartTime + 500 < System.currentTimeMillis()) {
                isRemoved = true;
            } else if (explosionStartTime + 150 > System.currentTimeMillis()){

                for (int i=0; i < this.fragmentPosition.length; i++){
                    // Each step is applied once per update and is not scaled by deltaTime.
                    this.fragmentPosition[i].add(this.deltaFragmentPosition[i]);
                }
            }
        }
    }

    @Override
    public void draw(SpriteBatcher batcher) {
        if (!this.isExploding) {
            batcher.drawSprite(position.x, position.y, 5, 20, Assets.primaryBullet);
        } else {

            // Fragments are drawn only in the first 150 ms, the same span in which update moves
            // them.
            if (this.explosionStartTime + 150 > System.currentTimeMillis()) {

                for (int i=0; i < this.fragmentPosition.length; i++){
                    batcher.drawSprite(this.fragmentPosition[i].x, this.fragmentPosition[i].y,
                            fragmentSizes[i][0], fragmentSizes[i][1], Assets.primaryBullet);
                }

            } else {
                // After the fragment phase, a non-critical shot draws a zero-sized sprite.
                if (!this.isCritical)
                    batcher.drawSprite(position.x, position.y, 0, 0, Assets.primaryBullet);
            }

            if (this.isCritical) {
                // show critical hit
                magnifier = (System.currentTimeMillis() - explosionStartTime) / 100f;
                if (magnifier > 3) magnifier = 3;
                batcher.drawSprite(position.x, position.y - 30,37 * magnifier, 10 * magnifier, Assets.criticalIndicator);

            }
        }
    }

    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public void restore(GameActivity game) {
        super.restore(game);
        // Sets currentImage after the base restore; draw itself passes the bullet sprite directly.
        this.currentImage = Assets.primaryBullet;
    }
}
