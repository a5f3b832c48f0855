/*
 * Drives a boss that enters from far above the screen under a red flash, stops near y = 602, and
 * alternates laser and rocket rounds before leaving downward. update() runs a phase machine keyed
 * on both phase and phaseCount, then moves the ship and rebuilds its bounds and flame point;
 * draw() renders the state update() left. The laser phase hands this ship to each EnemyLaser it
 * spawns and drives the isLaserShootable and isLaserFullPower flags, which explode() clears.
 * getDamaged() calls explode(), which stops the red flash and switches update() and draw() to
 * their explosion branches until isRemoved is set.
 */
package com.priberix.fearfighterlite.game.entities.forestenemies;

import android.util.Log;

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
import com.priberix.fearfighterlite.game.entities.bullets.EnemyLaser;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyRocket;

public class T4 extends Enemy {
    enum Phase {incoming, laser, rocketing, movingRight, movingLeft, leaving}

    /**
     * Set elsewhere; also the score given on death.
     */
    public static int MAX_HEALTH;
    /**
     * Gap in ms between rocket pairs.
     */
    long rocketPerion = 500;
    long bulletPeriod = 100;
    Vector2 firePosition1;
    transient TextureRegion currentAfterFire;
    boolean shootLeft;
    long lastAfterFireChanged;
    long lastShot;
    int explosionWidth;
    float scale;
    long timePassed;
    Phase phase;
    long phaseChanged;
    /**
     * Seconds of full-power laser. The phase runs one more second without full power, then resets
     * this to 4.
     */
    float laserDuration = 4;
    /**
     * Counts phase transitions and decides what follows a rocket round: 2 after entry, 4 and 6
     * during the second and third laser rounds, and 7 when it leaves.
     */
    int phaseCount;

    public T4(GameActivity game) {
        super(game);
        // Starts well above the screen and falls at 150 units per second, so the entry to y 602
        // takes about 6.65 s ((1600 − 602) / 150).
        position.set(240, 1600);
        bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
        firePosition1 = new Vector2();
        currentImage = Assets.t4;
        currentAfterFire = Assets.afterFireShort1;
		width = 121;
		height = 250;
        health = MAX_HEALTH;
        velocity.set(0, -150);
        // The red flash covers the entry; update() stops it on arrival, and explode() stops it
        // too.
        game.mainPanel.startRedFlash(true, 1000);
        phase = Phase.incoming;
        phaseCount = 1;
    }

    @Override
    public void explode() {
        isExploding = true;
        isLaserShootable = false;
        isLaserFullPower = false;
        explosionStartTime = System.currentTimeMillis();
        currentImage = Assets.fighterExplosion1;
        explosionWidth = 100;
        game.player.addScore(MAX_HEALTH);
        game.coins.add(new Coin(game, new Vector2(position), game.sectionCount * 2 + 30));
        game.playSound(Assets.explosionSound);
        velocity.set(0, -100);
        game.mainPanel.stopRedFlash();
    }

    @Override
    public void update(float deltaTime) {
        if (!isExploding) {
            if (position.y < -60)
                isRemoved = true;
            else {
                if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
                    if (currentAfterFire == Assets.afterFireShort1)
                        currentAfterFire = Assets.afterFireShort2;
                    else
                        currentAfterFire = Assets.afterFireShort1;
                    lastAfterFireChanged = System.currentTimeMillis();
                }

                if (phase == Phase.incoming) {
                    // Arrival at y 602 stops the ship and starts the first laser round.
                    if (position.y <= 602) {
                        game.mainPanel.stopRedFlash();
                        phase = Phase.laser;
                        velocity.set(0, 0);
                        phaseChanged = System.currentTimeMillis();
                        phaseCount++;
                    }
                } else if (phase == Phase.laser) {
                    // deltaTime is in seconds: full power lasts while laserDuration is above 0,
                    // and the round ends one second later at -1.
                    laserDuration -= deltaTime;
                    // One EnemyLaser is spawned per round, 2 right of centre, and only while
                    // isLaserShootable is set; the end of each round sets it again for the next.
                    if (isLaserShootable) {
                        isLaserFullPower = true;
                        game.bullets.add(new EnemyLaser(game, new Vector2(position.x + 2, position.y), this, true));
                        isLaserShootable = false;
                    }
                    if (laserDuration <= 0)
                        isLaserFullPower = false;
                    // Ending a round resets the timer, sets the ship moving right at 100 units per
                    // second and starts rocketing; phaseChanged restarts the 5 s rocket clock.
                    if (laserDuration <= -1) {
                        laserDuration = 4;
                        isLaserShootable = true;
                        phaseChanged = System.currentTimeMillis();
                        phaseCount++;
                        velocity.set(100, 0);
                        currentImage = Assets.t4Right;
                        phase = Phase.rocketing;
                    }
                } else if (phase == Phase.rocketing) {
                    timePassed = System.currentTimeMillis() - phaseChanged;
                    if (timePassed < 5000) {
                        // Bounces between x 80 and x 400, swapping the facing sprite at each turn.
                        if (velocity.x > 0 ) {
                            if (position.x > 400) {
                                velocity.x = -velocity.x;
                                currentImage = Assets.t4Left;
                            }
                        } else {
                            if (position.x < 80) {
                                velocity.x = -velocity.x;
                                currentImage = Assets.t4Right;
                            }
                        }

                        // Every 500 ms two rockets, one of each EnemyRocket type, spawn at the
                        // same point 50 left or 50 right of centre, alternating sides.
                        if (lastShot < System.currentTimeMillis() - rocketPerion) {
                            int deltaX;
                            if (shootLeft)
                                deltaX = -50;
                            else
                                deltaX = 50;
                            game.bullets.add(new EnemyRocket(game, new
            								Vector2(position.x + deltaX, position.y - 10),
            								EnemyRocket.RIGHT, new Vector2(0, 2.6f),
            								false));
                            game.bullets.add(new EnemyRocket(game, new Vector2(position.x + deltaX, position.y - 10), EnemyRocket.LEFT,
            								new Vector2(0, 2.6f), false));
                            shootLeft = !shootLeft;
                            lastShot = System.currentTimeMillis();
                        }
                    } else {
                        Log.d("TAG", "phase count: " + phaseCount);
                        // Trace: the first rocket round ends at phaseCount 3 and the second at 5,
                        // each going back to the laser with the count bumped to 4 and 6. Each
                        // laser end adds one more, so the third rocket round ends at 7 and the
                        // ship leaves.
                        if (phaseCount == 3 || phaseCount == 5) {
                            if (position.x < 240) {
                                velocity.set(0, 0);
                                currentImage = Assets.t4;
                            } else {
                                velocity.set(0, 0);
                                currentImage = Assets.t4;
                            }
                            phase = Phase.laser;
                            phaseCount++;
                        } else {
                            // Leaving drops straight down at 150 units per second until the y <
                            // -60 check removes the ship.
                            velocity.set(0, -150);
                            phase = Phase.leaving;
                            currentImage = Assets.t4;
                        }
                    }
                } else if (phase == Phase.leaving) {
                    // Moves on only while travelling sideways, at or above y 500, and at or past x
                    // 240 in the direction of travel; otherwise the ship keeps its current
                    // velocity.
                    if ((velocity.x > 0 && position.x >= 240 && position.y >= 500)
                            || (velocity.x < 0 && position.x <= 240 && position.y >= 500)) {
                        // phaseCount picks the next move: 3 sweeps right, 6 sweeps left, any other
                        // count starts a rocket round.
                        if (phaseCount == 3) {
                            phase = Phase.movingRight;
                            velocity.set(100, -150);
                            phaseCount++;
                            currentImage = Assets.t4Right;
                        } else if (phaseCount == 6) {
                            phase = Phase.movingLeft;
                            velocity.set(-100, -150);
                            phaseCount++;
                            currentImage = Assets.t4Left;
                        } else {
                            phase = Phase.rocketing;
                            velocity.set(100, 0);
                            phaseChanged = System.currentTimeMillis();
                            currentImage = Assets.t4Right;
                            phaseCount++;
                        }
                    }
                } else if (phase == Phase.movingRight) {
                    // Stops at x 395 and returns to leaving with zero velocity; movingLeft mirrors
                    // this at x 85.
                    if (position.x >= 395) {
                        phaseChanged = System.currentTimeMillis();
                        phase = Phase.leaving;
                        velocity.set(0, 0);
                        currentImage = Assets.t4Right;
                        phaseCount++;
                    }
                } else if (phase == Phase.movingLeft) {
                    if (position.x <= 85) {
                        phaseChanged = System.currentTimeMillis();
                        phase = Phase.leaving;
                        velocity.set(0, 0);
                        currentImage = Assets.t4Left;
                        phaseCount++;
                    }
                } else if (phase == Phase.leaving) {
                    timePassed = System.currentTimeMillis() - phaseChanged;
                    if (timePassed >= 500) {
                        if (position.x < 240)
                            velocity.set(100, 150);
                        else
                            velocity.set(-100, 150);
                        phase = Phase.leaving;
                        phaseCount++;
                    }
                }

                // Position advances by velocity times deltaTime, and bounds and flame point are
                // rebuilt afterwards so collision matches the drawn ship.
                position.add(velocity.x * deltaTime, velocity.y * deltaTime);
                // The triangle is 120 wide at 60 above centre, with its apex 70 below.
                bounds.set(position.x - 60, position.y + 60,
                        position.x + 60, position.y + 60,
                        position.x, position.y - 70);
                // A single flame, 112 above centre.
                firePosition1.set(position.x, position.y + 112);
            }
        } else {
            position.add(velocity.x * deltaTime, velocity.y * deltaTime);
            // A new frame every 100 ms and removal after 700 ms; at 250 ms fighterExplosion3
            // shows.
            timePassed = System.currentTimeMillis() - explosionStartTime;
            // scale uses the 0–600 ms and 0–width ranges, with width 121 here.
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
     * Strict bounds, so edges count as off screen.
     */
    public boolean isOnScreen() {
        return position.x > 0 && position.x < MainScreen.screenWidth && position.y > 0 && position.y < MainScreen.screenHeight;
    }

    @Override
    public void draw(SpriteBatcher batcher) {
        if (!isExploding) {
            batcher.drawSprite(firePosition1.x, firePosition1.y, 10, 59, currentAfterFire);
            batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
        } else {
            // The intact ship is drawn under the puffs only while scale is under 52.
            if (scale < 52)
                batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.t4);
            // explosionWidth 100 gives puff offsets of 33, 20 and 50. The six outer puffs are 10
            // to 35 smaller than the centre puff.
            batcher.drawSprite(position.x - explosionWidth / 3, position.y,
                    scale - 35, scale - 35, currentImage);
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
        // A hit that leaves health at zero or below starts the explosion.
        health -= damage;
        if (health <= 0)
            explode();
    }

    @Override
    public void restore(GameActivity game) {
        super.restore(game);
        currentAfterFire = Assets.afterFireShort1;
        currentImage = Assets.t4;
    }
}
