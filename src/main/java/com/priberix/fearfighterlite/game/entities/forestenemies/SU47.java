/*
 * Drives one enemy jet that flies diagonally to a random point across the centre line, stops to
 * fire, then either repeats the move or leaves downward. update() runs the phase machine (moving →
 * shooting → moving or leaving), then moves the ship and rebuilds its triangle bounds and flame
 * positions from the new position. draw() renders whatever update() left in currentImage,
 * currentAfterFire and scale. getDamaged() calls explode(), after which update() and draw() take
 * their explosion branches until isRemoved is set. The constructor picks the first target, so the
 * first update() already has a direction and velocity.
 */
package com.priberix.fearfighterlite.game.entities.forestenemies;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.MainScreen;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyBullet;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyRocket;

public class SU47 extends Enemy {
	enum Direciton {LEFT, RIGHT}

	enum Phase {moving, shooting, leaving}

    /**
     * Set elsewhere; read once as starting health and again in explode() as the score awarded, so
     * a kill scores the ship's full starting health.
     */
    public static int MAX_HEALTH;
    /**
     * Toggled after every shot in both phases, but only the shooting phase reads it, to pick the
     * rocket's side and type.
     */
    boolean shootLeft = true;
    Direciton direction;
    long lastAfterFireChanged;
    long lastShot;
    /**
     * Minimum gap in ms between rockets in the shooting phase.
     */
    long shootPerion = 500;
    Vector2 firePosition1, firePosition2;
    /**
     * Marked transient; restore() puts a texture back in it.
     */
    transient TextureRegion currentAfterFire;
    /**
     * Spread of the explosion puffs in draw(); with 70, integer division gives offsets of 23, 14
     * and 35.
     */
    int explosionWidth;
    /**
     * Puff size, recomputed each explosion frame from the time since explode().
     */
    float scale;
    long timePassed;
    Phase phase;
    Long phaseChanged;
    Vector2 targetPosition;

    public SU47(GameActivity game, Vector2 position) {
        super(game);
        this.position = position;
        bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
        firePosition1 = new Vector2();
        firePosition2 = new Vector2();
        currentImage = Assets.su47;
        currentAfterFire = Assets.afterFireShort1;
        this.width = 85;
        this.height = 125;
        health = MAX_HEALTH;
        targetPosition = new Vector2();
        setNextTargetPosition();
        phase = Phase.moving;
    }

    /**
     * Picks the next stop on the other side of x = 240 and lower down, then aims the velocity at
     * it. Example: from x = 100, y = 700 the branch is RIGHT and the target falls in x 240–439, y
     * 461–580. The base velocity of 250 pointing left is rotated by the angle from position to
     * target.
     */
    private void setNextTargetPosition() {
        if (position.x <= 240) {
            direction = Direciton.RIGHT;
            targetPosition.set(240 + game.random.nextInt(200),
                    position.y - (120 + game.random.nextInt(120)));
            velocity.set(-250, 0);
            velocity.rotate(Vector2.deltaAngle(position, targetPosition));
            currentImage = Assets.su47Left;
        } else {
            direction = Direciton.LEFT;
            targetPosition.set(40 + game.random.nextInt(200),
                    position.y - (100 + game.random.nextInt(100)));
            velocity.set(-250, 0);
            velocity.rotate(Vector2.deltaAngle(position, targetPosition));
            currentImage = Assets.su47Right;
        }
        // Restarting both clocks makes the first bullet of a move wait 400 ms and times the next
        // phase from now.
        lastShot = System.currentTimeMillis();
        phaseChanged = System.currentTimeMillis();
    }

    @Override
    public void explode() {
        isExploding = true;
        explosionStartTime = System.currentTimeMillis();
        currentImage = Assets.fighterExplosion1;
        explosionWidth = 70;
        game.player.addScore(MAX_HEALTH);
        if (game.random.nextInt(100) < Coin.COIN_CHANCE)
            game.coins.add(new Coin(game, new Vector2(position), 3));
        game.playSound(Assets.explosionSound);
        velocity.set(0, -100);
    }

    @Override
    public void update(float deltaTime) {
        if (!isExploding) {
            // y falls as the ship moves down, so the ship is removed once it is 60 units below
            // zero.
            if (position.y < -60)
                isRemoved = true;
            else {
                // Swaps the two flame textures at most every 25 ms, so the flicker rate does not
                // depend on frame rate.
                if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
                    if (currentAfterFire == Assets.afterFireShort1)
                        currentAfterFire = Assets.afterFireShort2;
                    else
                        currentAfterFire = Assets.afterFireShort1;
                    lastAfterFireChanged = System.currentTimeMillis();
                }

                if (phase == Phase.moving) {
                    // The move ends when x passes the target in the direction of travel. Only x is
                    // checked, so the y actually reached depends on the heading.
                    if (direction == Direciton.RIGHT) {
                        if (position.x > targetPosition.x) {
                            phase = Phase.shooting;
                            phaseChanged = System.currentTimeMillis();
                            velocity.set(0, 0);
                            currentImage = Assets.su47;
                        }
                    } else if (position.x < targetPosition.x) {
                        phase = Phase.shooting;
                        phaseChanged = System.currentTimeMillis();
                        velocity.set(0, 0);
                        currentImage = Assets.su47;
                    }

                    // While moving, a straight-down bullet spawns 10 below centre every 400 ms.
                    if (lastShot < System.currentTimeMillis() - 400) {
                        game.bullets.add(new EnemyBullet(game, new
			            						Vector2(position.x, position.y - 10),
			            						new Vector2(0, -10), false, false));
                        shootLeft = !shootLeft;
                        lastShot = System.currentTimeMillis();
                    }

                } else if (phase == Phase.shooting) {
                    // timePassed counts from the stop. Rockets fire only between 1 s and 3 s, and
                    // once 3 s have passed the ship picks its next move.
                    timePassed = System.currentTimeMillis() - phaseChanged;
                    if (timePassed > 3000) {
                        // A ship still above y = 500 makes another diagonal move; a lower one
                        // leaves straight down at 300 units per second.
                        if (position.y > 500) {
                            phase = Phase.moving;
                            setNextTargetPosition();
                        } else {
                            phase = Phase.leaving;
                            velocity.set(0, -300);
                        }
                    } else {
                        if (lastShot < System.currentTimeMillis() - shootPerion && timePassed > 1000) {
                            int deltaX;
                            if (shootLeft)
                                deltaX = -30;
                            else
                                deltaX = 30;
                            // Rockets alternate 30 left and 30 right of centre.
                            game.bullets.add(new EnemyRocket(game, new
			            						Vector2(position.x + deltaX, position.y - 10), shootLeft? EnemyRocket.LEFT : EnemyRocket.RIGHT,
			            						new Vector2(0, 2.6f), false));
                            shootLeft = !shootLeft;
                            lastShot = System.currentTimeMillis();
                        }
                    }
                }

                // Movement is scaled by deltaTime, so velocities are in units per second. Bounds
                // and flame points are rebuilt afterwards so they match the drawn position.
                position.add(velocity.x * deltaTime, velocity.y * deltaTime);
                // The triangle has its 84-wide base 30 above centre and its apex 45 below,
                // matching the downward-pointing ship.
                bounds.set(position.x - 42, position.y + 30, position.x + 42, position.y + 30, position.x, position.y - 45);
                // Two flames 6 apart, 65 above centre, behind the ship.
                firePosition1.set(position.x - 3, position.y + 65);
                firePosition2.set(position.x + 3, position.y + 65);
            }
        } else {
            position.add(velocity.x * deltaTime, velocity.y * deltaTime);
            // Frames advance every 100 ms from the fighterExplosion1 set in explode(), and the
            // wreck is removed after 700 ms. Example: at 350 ms the frame is fighterExplosion4.
            timePassed = System.currentTimeMillis() - explosionStartTime;
            // Utils.intervalMap is given the 0–600 ms range and the 0–width range; draw() uses the
            // result as the puff size.
            scale = Utils.intervalMap(0, 600, 0, width, timePassed);
            if (timePassed > 700)
                isRemoved = true;
            else if (timePassed > 500)
                currentImage = Assets.fighterExplosion6;
            else if (timePassed > 400)
                currentImage = Assets.fighterExplosion5;
            else if (timePassed > 300)
                currentImage = Assets.fighterExplosion4;
            else if (timePassed > 200)
                currentImage = Assets.fighterExplosion3;
            else if (timePassed > 100)
                currentImage = Assets.fighterExplosion2;
        }
    }

    /**
     * Strict comparisons, so a ship exactly on an edge counts as off screen.
     */
    public boolean isOnScreen() {
        return position.x > 0 && position.x < MainScreen.screenWidth && position.y > 0 && position.y < MainScreen.screenHeight;
    }

    @Override
    public void draw(SpriteBatcher batcher) {
        if (!isExploding) {
            batcher.drawSprite(firePosition1.x, firePosition1.y, 8, 47, currentAfterFire);
            batcher.drawSprite(firePosition2.x, firePosition2.y, 8, 47, currentAfterFire);
            batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
        } else {
            // The intact ship stays under the fire only while scale is below 52.
            if (scale < 52)
                batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.su47);
            // The six offset puffs are 10 to 35 smaller than the centre puff. They sit
            // explosionWidth/3 to the side, or explosionWidth/5 to the side and explosionWidth/2
            // up or down.
            batcher.drawSprite(position.x - explosionWidth / 3, position.y, scale - 35, scale - 35, currentImage);
            batcher.drawSprite(position.x + explosionWidth / 5, position.y - explosionWidth / 2,
                    scale - 30, scale - 30, currentImage);
            batcher.drawSprite(position.x - explosionWidth / 5, position.y + explosionWidth / 2,
                    scale - 25, scale - 25, currentImage);
            batcher.drawSprite(position.x - explosionWidth / 5, position.y - explosionWidth / 2,
                    scale - 20, scale - 20, currentImage);
            batcher.drawSprite(position.x + explosionWidth / 3, position.y, scale - 15, scale - 15, currentImage);
            batcher.drawSprite(position.x + explosionWidth / 5, position.y + explosionWidth / 2,
                    scale - 10, scale - 10, currentImage);
            batcher.drawSprite(position.x, position.y, scale, scale, currentImage);
        }
    }

    @Override
    public Triangle getBounds() {
        return bounds;
    }

    @Override
    public void getDamaged(int damage) {
        // Each hit that leaves health at zero or below calls explode().
        health -= damage;
        if (health <= 0)
            explode();
    }

    @Override
    public void restore(GameActivity game) {
        super.restore(game);
        currentAfterFire = Assets.afterFireShort1;
        currentImage = Assets.su47;
    }
}
