/*
 * Drives a helicopter enemy whose flight matches the forest helicopter: enter on a random Bezier
 * curve, stop halfway to face and shoot the player for three seconds, then complete the curve and
 * be removed. A per-frame update picks the flight or explosion branch from isExploding, and the
 * phase enum orders the flight as Incoming, Engage, Outgoing. getDamaged leads to explode, which
 * awards score, rolls for a coin and starts the explosion timer that update and draw both read.
 * The hitbox is a triangle rebuilt from position every frame.
 */
package com.priberix.fearfighterlite.game.entities.seaenemies;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.MainScreen;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyRocket;

public class KA32 extends Enemy {
    /**
     * Starting health and the score for a kill; static, so changing it affects every KA32 built
     * afterwards.
     */
    static public int MAX_HEALTH;

    public KA32(GameActivity game) {
        super(game);

        // Corner vectors are allocated once and filled in place by update, so getBounds always
        // returns the same object.
        bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
        currentImage = Assets.ka32;

        width = 40;
        height = 126;

        health = MAX_HEALTH;

        float stageCenterX = 240;
        float stageCenterY = 400;

        // Both ends of the path come from one shared circle point turned about (240, 400): the
        // start by -120..-60 and the destination by 62..120.
        startPoint = new Vector2(MainScreen.CIRCLE_AROUND_STAGE_START_POINT).rotate(new Vector2(stageCenterX, stageCenterY), (int)(Math.random() * 61) - 120);
        destination = new Vector2(MainScreen.CIRCLE_AROUND_STAGE_START_POINT).rotate(new Vector2(stageCenterX, stageCenterY), (int)(Math.random() * -59) + 120);

        // Control x spans 1..480 and y spans 500..749.
        controlPoint = new Vector2(480 - game.random.nextInt(480), stageCenterY + 100 + game.random.nextInt(250));

        phase = Phase.Incoming;
    }

    enum Phase {
        Incoming,
        Engage,
        Outgoing
    }

    Phase phase;
    long engageStart;
    /**
     * Three seconds of hovering before the phase moves on to Outgoing.
     */
    long engageTime = 3000;
    long shootPerion = 1000;
    float deltaAngle;
    /**
     * Time of the last rocket in ms; zero at first, so firing begins as soon as the aim condition
     * allows.
     */
    long lastShot;

    Vector2 nextPosition = new Vector2();
    float rotorAngle;
    long timePassed;
    float scale;
    float explosionWidth;

    @Override
    public void explode() {
        isExploding = true;
        explosionStartTime = System.currentTimeMillis();
        currentImage = Assets.fighterExplosion1;
        explosionWidth = 70;
        this.game.player.addScore(MAX_HEALTH);

        //创建金币
        if (game.random.nextInt(100) < Coin.COIN_CHANCE) {
            game.coins.add(new Coin(game, new Vector2(position), 4));
        }

        //播放爆炸声音
        game.playSound(Assets.explosionSound);

        // The wreck drifts toward lower y at 100 units per second during the blast.
        velocity.set(0, -100);
    }

    @Override
    public void update(float deltaTime) {
        if (!isExploding) {
            if (phase != Phase.Engage) {
                // Frozen during Engage; at 0.005 per frame the whole path takes 200 flight frames
                // plus the hover time.
                beizerTime += 0.005f;
                if (beizerTime >= 1f) {
                    // Removal is only flagged here; the rest of this update still runs on the same
                    // frame.
                    isRemoved = true;
                }
            }

            switch (phase) {
                case Incoming:
                    // Crossing 0.5 starts the hover clock, then falls through to the Outgoing
                    // case, which still moves the helicopter once this frame.
                    if (beizerTime > 0.5f) {
                        phase = Phase.Engage;
                        engageStart = System.currentTimeMillis();
                    } else {
                        // Bezier position; e.g. at t = 0.25 the weights are 0.5625 start, 0.375
                        // control, 0.0625 destination.
                        nextPosition.set (
                                (1-beizerTime)*(1-beizerTime)*startPoint.x
                                        + 2*beizerTime*(1-beizerTime)*controlPoint.x
                                        + beizerTime*beizerTime*destination.x,

                                (1-beizerTime)*(1-beizerTime)*startPoint.y
                                        + 2*beizerTime*(1-beizerTime)*controlPoint.y
                                        + beizerTime*beizerTime*destination.y);

                        // Facing follows the direction of travel, taken from the old position
                        // before it is replaced.
                        fighterAngle = Vector2.deltaAngle(nextPosition, position) + 90;

                        position.set(nextPosition);
                        break;
                    }
                case Outgoing:
                    nextPosition.set (
                            (1-beizerTime)*(1-beizerTime)*startPoint.x
                                    + 2*beizerTime*(1-beizerTime)*controlPoint.x
                                    + beizerTime*beizerTime*destination.x,

                            (1-beizerTime)*(1-beizerTime)*startPoint.y
                                    + 2*beizerTime*(1-beizerTime)*controlPoint.y
                                    + beizerTime*beizerTime*destination.y);

                    fighterAngle = Vector2.deltaAngle(nextPosition, position) + 90;

                    position.set(nextPosition);
                    break;
                case Engage:
                    // The same timePassed field later serves as the explosion clock; isExploding
                    // keeps the two uses apart.
                    timePassed = System.currentTimeMillis() - engageStart;

                    if (timePassed > engageTime) {
                        phase = Phase.Outgoing;
                    } else {
                        // During the hover the body turns toward the player's current position
                        // each frame.
                        fighterAngle = Vector2.deltaAngle(this.game.player.position, position) + 90;

                        if (Math.abs(deltaAngle) > 5) {
                            if (deltaAngle > 0) {
                                deltaAngle = Math.min(deltaAngle, 0.5f) * -1;
                            } else {
                                deltaAngle = Math.max(deltaAngle, -0.5f) * -1;
                            }
                            fighterAngle += deltaAngle;
                        } else {
                            // At most one rocket per 1000 ms; the rocket starts 10 below the
                            // centre.
                            if (System.currentTimeMillis() - shootPerion > lastShot) {
                                game.bullets.add(new EnemyRocket(this.game,
                                        new Vector2(position.x, position.y - 10), 0,
                                        new Vector2(0, 2.6f).rotate(fighterAngle), true));
                                lastShot = System.currentTimeMillis();
                            }
                        }
                    }
                    break;
            }

            // Hitbox base is 100 wide here, with the apex 63 below the centre.
            bounds.set(position.x - 50 ,position.y,
                    position.x + 50, position.y,
                    position.x,  position.y - 63);

            // Rotor turns 600 angle units per second, scaled by deltaTime.
            rotorAngle += 600 * deltaTime;
        } else {
            position.add(velocity.x, velocity.y * deltaTime);
            timePassed = System.currentTimeMillis() - explosionStartTime;
            // Scale rises from 0 toward explosionWidth over 600 ms and drives both the blast
            // sprite sizes and when the body disappears.
            scale = Utils.intervalMap(0, 600, 0, explosionWidth, timePassed);

            // Checked from longest to shortest time, so the first match picks the image; under 100
            // ms the image set by explode stays.
            if (timePassed > 700) {
                isRemoved = true;
            } else if (timePassed > 500) {
                currentImage = Assets.fighterExplosion6;
            } else if (timePassed > 400) {
                currentImage = Assets.fighterExplosion5;
            } else if (timePassed > 300) {
                currentImage = Assets.fighterExplosion4;
            } else if (timePassed > 200) {
                currentImage = Assets.fighterExplosion3;
            } else if (timePassed > 100) {
                currentImage = Assets.fighterExplosion2;
            }
        }
    }

    @Override
    public void draw(SpriteBatcher batcher) {
        if (!isExploding) {
            batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
            batcher.drawSprite(position.x, position.y, 100, 100, rotorAngle, Assets.rotor);
        } else {
            // Keeps the intact helicopter visible under the blast until scale reaches 37.
            if (scale < 37) {
                batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.ka32);
            }
            // Sprites with scale - 35 and the like have size zero or below until scale passes that
            // amount, so the outer puffs appear one after another.
            batcher.drawSprite(position.x - explosionWidth / 3, position.y, scale - 35, scale - 35, currentImage);
            batcher.drawSprite(position.x + explosionWidth / 5, position.y - explosionWidth / 2, scale - 30, scale - 30, currentImage);
            batcher.drawSprite(position.x - explosionWidth / 5, position.y + explosionWidth / 2, scale - 25, scale - 25, currentImage);
            batcher.drawSprite(position.x - explosionWidth / 5, position.y - explosionWidth / 2, scale - 20, scale - 20, currentImage);
            batcher.drawSprite(position.x + explosionWidth / 3, position.y, scale - 15, scale - 15, currentImage);
            batcher.drawSprite(position.x + explosionWidth / 5, position.y + explosionWidth / 2, scale - 10, scale - 10, currentImage);
            batcher.drawSprite(position.x, position.y, scale, scale, currentImage);
        }
    }

    @Override
    public Triangle getBounds() {
        return bounds;
    }

    @Override
    public void getDamaged(int damage) {
        // Health can go below zero; any hit at or under zero calls explode.
        health -= damage;
        if (health <= 0) {
            explode();
        }
    }

    @Override
    public void restore(GameActivity game) {
        super.restore(game);
        // Reassigns the body image after the base restore.
        currentImage = Assets.ka32;
    }
}
