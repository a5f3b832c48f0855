/*
 * Player rocket that speeds up as it climbs while drifting left or right, damages the first enemy
 * it overlaps that is not exploding, then plays a six-frame explosion and removes itself. In
 * update, the collision test runs first and uses the box left by the previous update; only a
 * rocket that survives the test moves and gets a new box. draw renders currentImage at the current
 * width and height, both of which update switches on impact, plus an exhaust trail that stretches
 * as speed rises.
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

public class Rocket extends Entity {

    /**
     * Collision box; it stays a zero rectangle at the origin until the first move, so the very
     * first collision test uses that rectangle.
     */
    public Rectangle bounds;
    public int damage;
    /**
     * Trail spacing, recomputed on each draw from the speed above 130.
     */
    float deltaY;
    long timePassed;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    float deltaX;

    public Rocket(GameActivity game, Vector2 position, int side) {
        super(game);

        this.position.set(position);
        this.velocity.set(0, 130);
        this.acceleration.set(0, 1000);
        // A sideways drift of 25 units per second, leftward for LEFT and rightward for any other
        // side value.
        deltaX = side==LEFT?-25:25;

        // The strength-based damage plus a flat 30, with no critical roll.
        this.damage = game.player.strength + 30;

        currentImage = Assets.rocket;
        width = 20;
        height = 40;

        bounds = new Rectangle(0, 0, 0, 0);
    }

    @Override
    public void update(float deltaTime) {
        if (!this.isExploding) {
            // check collision with enemies
            for (Enemy e : this.game.enemies) {
                if (e.isExploding)
                    continue;
                if (OverlapTester.overlapTriangleRectangle(e.getBounds(), this.getBounds())) {
                    // On a hit, the rocket switches to the first explosion frame at 22 by 22 and
                    // starts the explosion timer.
                    e.getDamaged(damage);
                    this.isExploding = true;
                    this.currentImage = Assets.rocketExplosion1;
                    height = 22;
                    width = 22;
                    this.explosionStartTime = System.currentTimeMillis();
                    break;
                }
            }

            // A rocket that has just exploded skips the movement below, so it stays where it hit.
            if (!this.isExploding) {

                // Velocity grows by 1000 times deltaTime, and the new velocity then moves the
                // rocket: at deltaTime 0.02, 130 becomes 150 and the rocket climbs 3 units.
                velocity.add(acceleration.x, acceleration.y * deltaTime);
                position.add(velocity.x, velocity.y * deltaTime);

                position.x += deltaX * deltaTime;

                // A 20 by 40 box centred on position, matching the drawn size.
                bounds.set(position.x - 10, position.y - 20, 20, 40);

                if (position.y > 1000) {
                    isRemoved = true;
                }
            }
        } else {
            // Each 50 ms advances one frame: at 120 ms frame 3 is shown, and before 50 ms frame 1
            // stays; beyond 300 ms the rocket is removed.
            timePassed = System.currentTimeMillis() - this.explosionStartTime;
            if (timePassed > 300) {
                isRemoved = true;
            } else if (timePassed > 250) {
                this.currentImage = Assets.rocketExplosion6;
            } else if (timePassed > 200) {
                this.currentImage = Assets.rocketExplosion5;
            } else if (timePassed > 150) {
                this.currentImage = Assets.rocketExplosion4;
            } else if (timePassed > 100) {
                this.currentImage = Assets.rocketExplosion3;
            } else if (timePassed > 50) {
                this.currentImage = Assets.rocketExplosion2;
            }

        }
    }

    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public void draw(SpriteBatcher batcher) {
        batcher.drawSprite(position.x, position.y, width, height, currentImage);
        if (!isExploding) {
            // The trail appears once the speed exceeds the launch value of 130: at 530, deltaY is
            // 20, and the puffs sit 103, 91, 79 and 67 units below position, with the smallest one
            // furthest away.
            if (this.velocity.y > 130) {
                deltaY = (this.velocity.y - 130) / 20;
                batcher.drawSprite(position.x, position.y - 35 - deltaY * 3.4f, 20, 20, Assets.rocketDust);
                batcher.drawSprite(position.x, position.y - 35 - deltaY * 2.8f, 25, 25, Assets.rocketDust);
                batcher.drawSprite(position.x, position.y - 35 - deltaY * 2.2f, 30, 30, Assets.rocketDust);
                batcher.drawSprite(position.x, position.y - 35 - deltaY * 1.6f, 35, 35, Assets.rocketDust);
            }
            // This 40 by 40 puff sits 35 units below the rocket whenever it is flying.
            batcher.drawSprite(position.x, position.y - 35, 40, 40, Assets.rocketDust);
        }
    }

    @Override
    public void restore(GameActivity game) {
        super.restore(game);
        // After the base restore, resets currentImage to the rocket sprite, even if the rocket was
        // mid-explosion.
        this.currentImage = Assets.rocket;
    }
}
