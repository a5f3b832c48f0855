/*
 * Runs one helicopter enemy that flies in along a quadratic Bezier curve, hovers to aim and fire
 * rockets at the player for a fixed time, then finishes the curve and leaves. Each update branches
 * on isExploding: the flight branch advances beizerTime and phase and rebuilds the triangle
 * bounds, and the explosion branch steps through timed sprites until isRemoved is set. getDamaged
 * calls explode when health reaches zero, which switches to the second branch, adds score, may
 * drop a coin and plays a sound. draw reads the same state to show either body and rotor or the
 * growing blast.
 */
package com.priberix.fearfighterlite.game.entities.forestenemies;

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

public class WZ10 extends Enemy {
    /**
     * Shared by all instances: the constructor copies it into health and explode awards it as
     * score, so it has to be set before any WZ10 is built.
     */
    static public int MAX_HEALTH;

    public WZ10(GameActivity game) {
        super(game);

        bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
        currentImage = Assets.wz10;

        width = 41;
        height = 110;

        health = MAX_HEALTH;

        float stageCenterX = 240;
        float stageCenterY = 400;

        // The cast truncates Math.random() * 61 to 0..60, so the start is the shared circle point
        // turned about the stage centre by -120 to -60.
        startPoint = new Vector2(MainScreen.CIRCLE_AROUND_STAGE_START_POINT).rotate(new Vector2(stageCenterX, stageCenterY), (int)(Math.random() * 61) - 120);
        // Math.random() * -59 truncates toward zero to -58..0, so after adding 120 the destination
        // is turned by 62 to 120.
        destination = new Vector2(MainScreen.CIRCLE_AROUND_STAGE_START_POINT).rotate(new Vector2(stageCenterX, stageCenterY), (int)(Math.random() * -59) + 120);

        // nextInt(480) yields 0..479, so the control point lands at x 1..480 and y 500..749,
        // bending the curve between the two ends.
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
     * Milliseconds spent hovering in Engage; beizerTime is frozen for this whole span.
     */
    long engageTime = 3000;
    long shootPerion = 1000;
    float deltaAngle;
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

        velocity.set(0, -100);
    }

    @Override
    public void update(float deltaTime) {
        if (!isExploding) {
            if (phase != Phase.Engage) {
                // The curve parameter grows a fixed 0.005 per frame, not per second: 100 frames
                // reach the 0.5 hover point and 200 reach the end.
                beizerTime += 0.005f;
                if (beizerTime >= 1f) {
                    isRemoved = true;
                }
            }

            switch (phase) {
                case Incoming:
                    // After switching to Engage this branch has no break, so control falls through
                    // into the Outgoing case and the helicopter still moves along the curve on
                    // this frame.
                    if (beizerTime > 0.5f) {
                        phase = Phase.Engage;
                        engageStart = System.currentTimeMillis();
                    } else {
                        // Quadratic Bezier at t = beizerTime: (1-t)^2 start + 2t(1-t) control +
                        // t^2 destination; at t = 0.5 the weights are 0.25, 0.5 and 0.25.
                        nextPosition.set (
                                (1-beizerTime)*(1-beizerTime)*startPoint.x
                                        + 2*beizerTime*(1-beizerTime)*controlPoint.x
                                        + beizerTime*beizerTime*destination.x,

                                (1-beizerTime)*(1-beizerTime)*startPoint.y
                                        + 2*beizerTime*(1-beizerTime)*controlPoint.y
                                        + beizerTime*beizerTime*destination.y);

                        // The heading comes from the old position to the new one, so it has to be
                        // taken before position is overwritten.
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
                    timePassed = System.currentTimeMillis() - engageStart;

                    if (timePassed > engageTime) {
                        phase = Phase.Outgoing;
                    } else {
                        fighterAngle = Vector2.deltaAngle(this.game.player.position, position) + 90;

                        // A deltaAngle over 5 in size is clamped to 0.5 and its sign flipped,
                        // nudging the heading; otherwise the helicopter may fire.
                        if (Math.abs(deltaAngle) > 5) {
                            if (deltaAngle > 0) {
                                deltaAngle = Math.min(deltaAngle, 0.5f) * -1;
                            } else {
                                deltaAngle = Math.max(deltaAngle, -0.5f) * -1;
                            }
                            fighterAngle += deltaAngle;
                        } else {
                            // Fires only when more than shootPerion ms have passed since lastShot;
                            // lastShot starts at 0, so the first check passes.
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

            // Collision triangle: a 120-wide base through the centre and an apex 63 below it.
            bounds.set(position.x - 60 ,position.y,
                    position.x + 60, position.y,
                    position.x,  position.y - 63);

            rotorAngle += 600 * deltaTime;
        } else {
            position.add(velocity.x * deltaTime, velocity.y * deltaTime);
            timePassed = System.currentTimeMillis() - explosionStartTime;
            // Blast size grows with time, from 0 over the first 600 ms toward explosionWidth.
            scale = Utils.intervalMap(0, 600, 0, explosionWidth, timePassed);

            // fighterExplosion1 shows for the first 100 ms, then a new image every 100 ms up to
            // image 6 after 500 ms, and removal after 700 ms.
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
            if (scale < 37) {
                batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.wz10);
            }
            // Six copies offset by a third, a fifth or half of explosionWidth (about 23.3, 14 and
            // 35 for 70) and shrunk by 35 down to 10, plus a full-size one at the centre.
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
        // Any hit that leaves health at zero or below calls explode.
        health -= damage;
        if (health <= 0) {
            explode();
        }
    }

    @Override
    public void restore(GameActivity game) {
        super.restore(game);
        currentImage = Assets.wz10;
    }
}
