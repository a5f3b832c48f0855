/*
 * Shot that flies, rolls for a critical and explodes into fragments just as the primary shot does,
 * but it never touches the player's shot counters, so neither its hits nor its misses change the
 * accuracy score. Update moves it up, rebuilds its box and tests it against the enemies; on a hit
 * it creates five fragments and starts a timer. Draw then picks the fragments, an optional
 * critical label or nothing, based on that timer. After 500 ms of explosion the shot is removed.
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

public class ReinforcementBullet extends Entity {

    /**
     * Damage is the player's strength, doubled on a critical roll, and is decided once in the
     * constructor.
     */
    public int damage;

    Rectangle bounds;
    public boolean isCritical;
    /**
     * Both arrays stay null until a hit creates them.
     */
    Vector2[] fragmentPosition, deltaFragmentPosition;
    /**
     * Fragment sizes as width and height pairs; row i sizes fragment i.
     */
    static int[][] fragmentSizes = {{3, 5}, {2, 4}, {1, 3}, {3, 5}, {2, 4}};
    float magnifier;

    public ReinforcementBullet(GameActivity game, Vector2 position) {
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

            // At 800 units per second, a deltaTime of 0.02 moves the shot 16 units up.
            position.add(this.velocity.x, this.velocity.y * deltaTime);

            // The box is centred on position and is 5 wide and 20 tall.
            bounds.set(position.x - 2.5f, position.y - 10f, 5, 20);

            // lovedstvo v nepriatela
            for (Enemy e : game.enemies) {
                // An enemy already exploding is passed over and can't absorb this shot.
                if (e.isExploding)
                    continue;
                if (OverlapTester.overlapTriangleRectangle(e.getBounds(), this.getBounds())) {
                    // Unlike the primary shot, a hit here updates no player statistics.
                    e.getDamaged(damage);
                    this.isExploding = true;

                    this.explosionStartTime = System.currentTimeMillis();
                    fragmentPosition = new Vector2[]{
                            new Vector2(this.position),
                            new Vector2(this.position),
                            new Vector2(this.position),
                            new Vector2(this.position),
                            new Vector2(this.position)
                    };
                    // x steps fall between -5 and 4 and y steps between -10 and -6, so each
                    // fragment drifts down by 6 to 10 units per update.
                    deltaFragmentPosition = new Vector2[]{
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10),
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10),
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10),
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10),
                            new Vector2(game.random.nextInt(10)-5, game.random.nextInt(5)-10)
                    };

                    // Only the first overlapping enemy is hit.
                    break;
                }
            }

            // Leaving the top just removes the shot, with no miss recorded.
            if (this.position.y > 900) {
                this.isRemoved = true;
            }

        } else {

            // move fragments for 150ms, remove the explosion after 500ms
            if (explosionStartTime + 500 < System.currentTimeMillis()) {
                // A 500 ms explosion lifetime applies to every hit, critical or not.
                isRemoved = true;
            } else if (explosionStartTime + 150 > System.currentTimeMillis()){

                // The fragments move only while under 150 ms have passed, one fixed step per
                // update.
                for (int i=0; i < this.fragmentPosition.length; i++){
                    this.fragmentPosition[i].add(this.deltaFragmentPosition[i]);
                }
            }
        }
    }

    @Override
    public void draw(SpriteBatcher batcher) {
        if (!this.isExploding) {
            // The flying shot uses the primary bullet sprite.
            batcher.drawSprite(position.x, position.y, 5, 20, Assets.primaryBullet);
        } else {

            if (this.explosionStartTime + 150 > System.currentTimeMillis()) {

                for (int i=0; i < this.fragmentPosition.length; i++){
                    batcher.drawSprite(this.fragmentPosition[i].x, this.fragmentPosition[i].y,
                            fragmentSizes[i][0], fragmentSizes[i][1], Assets.primaryBullet);
                }

            } else {
                // Between 150 and 500 ms, a non-critical shot draws only a zero-sized sprite.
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
        // After the base restore, sets currentImage to the bullet sprite.
        this.currentImage = Assets.primaryBullet;
    }
}
