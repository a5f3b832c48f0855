/*
 * Runs one jet enemy that flies in a straight line from a given start toward a random point with
 * negative y, firing bullets straight down at a fixed interval. The constructor picks the target
 * on the side opposite the start and aims a constant velocity at it; update then moves the jet,
 * alternates its engine flames, fires and rebuilds the triangle bounds until y drops below -60.
 * Once getDamaged drains health, explode switches update and draw to a timed explosion sequence
 * that ends with isRemoved.
 */
package com.priberix.fearfighterlite.game.entities.seaenemies;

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

public class Mig29Sea extends Enemy {
    /**
     * Read as starting health and as the score given by explode; it must be set before
     * construction.
     */
    public static int MAX_HEALTH;

    public Mig29Sea(GameActivity game, Vector2 position) {
        super(game);
        // The caller's vector is stored, not copied, so the movement in update changes that same
        // object.
        this.position = position;
        bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
        firePosition1 = new Vector2();
        firePosition2 = new Vector2();
        currentImage = Assets.mig29sea;
        currentAfterFire = Assets.afterFireShort1;
        width = 80;
        height = 126;
        health = MAX_HEALTH;

        targetPosition = new Vector2();
        //起始位置在左半边屏幕，目标点在右侧下方
        if (position.x <= 240) {
            // Starting at x <= 240 gives a target at x 240..439 and y -150..-51; the other side
            // gives x -100..99 with the same y range.
            targetPosition.set(game.random.nextInt(200) + 240, game.random.nextInt(100) - 150);
            velocity.set(-200, 0);
            // A 200-length vector turned by the angle Vector2.deltaAngle returns for start and
            // target; this fixed velocity is used for the whole flight.
            velocity.rotate(Vector2.deltaAngle(position, targetPosition));
            // Replaces the image set above with a sprite for this side.
            currentImage = Assets.mig29seaLeft;
        } else {
            //起始位置在右半边屏幕，目标点在左侧下方
            targetPosition.set(game.random.nextInt(200) - 100, game.random.nextInt(100) - 150);
            velocity.set(-200, 0);
            velocity.rotate(Vector2.deltaAngle(position, targetPosition));
            currentImage = Assets.mig29seaRight;
        }
    }

    long lastAfterFireChanged;//：推力改变的时间；
    long lastShot; //上次射击的时间；
    long shootPerion = 1500; //和上次射击的时间间隔，每1.5秒发射一次子弹；
    Vector2 firePosition1;
    Vector2 firePosition2;
    /**
     * Not serialized, so restore has to set it again.
     */
    transient TextureRegion currentAfterFire;
    Vector2 targetPosition;

    //這个explode()函数方法通过设置isExploding变量值，通过update()方法中的isExploding变量来切换物体更新函数逻辑，从而实现爆炸效果
    @Override
    public void explode() {
        isExploding = true;
        explosionStartTime = System.currentTimeMillis();
        currentImage = Assets.fighterExplosion1;
        explosionWidth = 70;
        this.game.player.addScore(MAX_HEALTH);

        //爆炸后创建金币
        if (this.game.random.nextInt(100) < Coin.COIN_CHANCE) {
            // Coin roll as in the helicopters, but this coin gets 3 instead of 4.
            this.game.coins.add(new Coin(this.game, new Vector2(position), 3));
        }

        //播放爆炸声音
        game.playSound(Assets.explosionSound);

        // During the blast the wreck drifts toward lower y at 2 units per second.
        velocity.set(0, -2);
    }

    /**
     * An int, so the offsets in draw use integer division.
     */
    int explosionWidth;
    float scale;
    long timePassed;

    @Override
    public void update(float deltaTime) {
        if (!isExploding) {
            // Past y = -60 the jet is only flagged for removal; it no longer moves, fires or
            // updates bounds.
            if (position.y < -60) {
                isRemoved = true;
            } else {
                //	•	velocity.x 和 velocity.y：这些属性通常包含目标的速度分量（即目标在 X 和 Y 轴上的速度）。
                //	•	deltaTime：时间间隔，表示每帧更新的时间增量，比如 0.016 秒（在 60 帧/秒的情况下）。
                position.add(velocity.x * deltaTime, velocity.y * deltaTime);
            /*
            实现喷射器闪烁效果：每隔25毫秒交替切换两张尾焰图片
             */
                if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
                    if (currentAfterFire == Assets.afterFireShort1) {
                        currentAfterFire = Assets.afterFireShort2;
                    } else {
                        currentAfterFire = Assets.afterFireShort1;
                    }
                    lastAfterFireChanged = System.currentTimeMillis();
                }

                // One EnemyBullet every shootPerion ms from the jet's centre, moving (0, -10)
                // whatever the flight direction.
                if (lastShot < System.currentTimeMillis() - shootPerion) {
                    game.bullets.add(new EnemyBullet(this.game,
                            new Vector2(position.x, position.y), //起始位置；
                            new Vector2(0, -10), //速度：方向和大小；
                            false,
                            false));
                    lastShot = System.currentTimeMillis();
                }

                // Triangle 80 wide at 30 above the centre with its apex 45 below.
                bounds.set(position.x - 40, position.y + 30,
                        position.x + 40, position.y + 30,
                        position.x, position.y - 45);

                // Flame anchors sit 70 above the centre, 7 left and 5 right.
                firePosition1.set(position.x - 7, position.y + 70);
                firePosition2.set(position.x + 5, position.y + 70);
            }
        }
        else {
            position.add(velocity.x, velocity.y * deltaTime);
            timePassed = System.currentTimeMillis() - explosionStartTime;
            //利用了interval线性插值函数，根据timePassed的时间正比例来推算scale的大小。
            scale = Utils.intervalMap(0, 600, 0, width, timePassed);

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

    public boolean isOnScreen() {
        // Strict comparisons: a jet exactly on an edge counts as off screen.
        return (position.x > 0 && position.x < MainScreen.screenWidth && position.y > 0 && position.y < MainScreen.screenHeight);
    }

    @Override
    public void draw(SpriteBatcher batcher) {
        if (!isExploding) {
            batcher.drawSprite(firePosition1.x, firePosition1.y, 10, 59, currentAfterFire);//推力
            batcher.drawSprite(firePosition2.x, firePosition2.y, 10, 59, currentAfterFire);
            batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
        } else {
            //scale小于52时仍绘制敌机本体
            if (scale < 52) {
                batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.mig29sea);
            }
            /*
             爆炸过程中：每隔一段时间显示不同的爆炸效果sprite图片；
             */
            batcher.drawSprite(position.x - explosionWidth / 3, position.y, scale - 35, scale - 35, currentImage);
            batcher.drawSprite(position.x + explosionWidth/5, position.y - explosionWidth/2, scale - 30, scale - 30, currentImage);
            batcher.drawSprite(position.x - explosionWidth/5, position.y + explosionWidth/2, scale - 25, scale - 25, currentImage);
            batcher.drawSprite(position.x - explosionWidth/5, position.y - explosionWidth/2, scale - 20, scale - 20, currentImage);
            batcher.drawSprite(position.x + explosionWidth/3, position.y, scale - 15, scale - 15, currentImage);
            batcher.drawSprite(position.x + explosionWidth/5, position.y + explosionWidth/2, scale - 10, scale - 10, currentImage);
            //中
            batcher.drawSprite(position.x, position.y, scale, scale, currentImage);
        }
    }

    @Override
    public Triangle getBounds() {
        return bounds;
    }

    @Override
    public void getDamaged(int damage) {
        health -= damage;
        if (health <= 0) {
            explode();
        }
    }

    @Override
    public void restore(GameActivity game) {
        super.restore(game);
        // Both transient images are reset; the body becomes Assets.mig29sea whichever side sprite
        // the constructor picked.
        currentAfterFire = Assets.afterFireShort1;
        currentImage = Assets.mig29sea;
    }

}
