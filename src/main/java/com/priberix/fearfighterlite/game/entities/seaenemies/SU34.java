/*
 * Runs an enemy that enters from the top at a random x, sinks to a random height, then slides
 * sideways toward the player's x and stops to fire alternating rockets whenever the player lines
 * up below it. After firing rocketLimit rockets it accelerates away. Each frame, update first adds
 * acceleration to velocity and velocity to position, then steps the phase machine and rebuilds the
 * hit triangle and flame positions that draw uses. explode, triggered from getDamaged, switches
 * update to a 700 ms explosion. restore reassigns the transient flame texture.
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
import com.priberix.fearfighterlite.game.entities.bullets.EnemyRocket;

public class SU34 extends Enemy
{
    /**
     * Shared by every instance: it is the starting health and the score awarded on explosion.
     */
    public static int MAX_HEALTH;

    Phase phase;

    enum Phase
    {
        incoming,
        shooting,
        moving,
        leaving
    }

    Vector2 firePosition1;
    Vector2 firePosition2;
    transient TextureRegion currentAfterFire;
    long lastAfterFireChanged;



    /**
     * Height in 500–749 at which the descent from y=850 ends.
     */
    int targetHeight;
    int rocketShotCount;
    /**
     * Rockets allowed before leaving. The constructor sets it to sectionCount+1 capped at 7, so
     * section 0 gives 1, section 3 gives 4, and section 6 or later gives 7.
     */
    int rocketLimit;

    float deltaAngle;

    /**
     * Minimum gap in milliseconds between rockets.
     */
    long shootPerion = 1000;
    long lastShot;

    boolean shootLeft = true;
    int deltaX;

    float scale;
    long timePassed;
    int explosionWidth;

    public SU34(GameActivity game)
    {
        super(game);
        // Spawn x is 40–439 and y is 850, above the screen, with a descent speed of 250.
        position.set(new Vector2(40 + game.random.nextInt(400), 850));
        this.bounds =  new Triangle(new Vector2(), new Vector2(), new Vector2());

        firePosition1 = new Vector2();
        firePosition2 = new Vector2();

        this.currentImage = Assets.su34;
        this.currentAfterFire = Assets.afterFireShort1;

        this.width = 80;
        this.height = 126;
        this.health = MAX_HEALTH;

        velocity.set(0,-250);
        targetHeight = 500 + game.random.nextInt(250);
        this.phase = Phase.incoming;
        rocketLimit = Math.min(game.sectionCount + 1, 7);
    }


    @Override
    public void explode() {
        isExploding = true;
        explosionStartTime = System.currentTimeMillis();
        currentImage = Assets.fighterExplosion1;
        explosionWidth = 70;

        game.player.addScore(MAX_HEALTH);

        if(game.random.nextInt(100)< Coin.COIN_CHANCE) game.coins.add(new Coin(game, new Vector2(position), 4));

        game.playSound(Assets.explosionSound);

        // Clearing acceleration keeps the wreck drifting at a constant 100 units per second
        // instead of speeding up.
        velocity.set(0,-100);
        acceleration.set(0,0);
    }


    @Override
    public void update(float deltaTime)
    {
        // Acceleration is added once per frame without deltaTime scaling. While leaving, (0,-10)
        // per frame makes velocity reach -100 after ten frames.
        velocity.add(acceleration);
        position.add(velocity.x * deltaTime, velocity.y * deltaTime);
        if(!isExploding)
        {
            if (position.y < -60) isRemoved = true;
            else {

                if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
                    if (currentAfterFire == Assets.afterFireShort1) {
                        currentAfterFire = Assets.afterFireShort2;
                    } else {
                        currentAfterFire = Assets.afterFireShort1;
                    }
                    lastAfterFireChanged = System.currentTimeMillis();
                }

                if (phase == Phase.incoming) {
                    if (position.y <= targetHeight) {
                        this.phase = Phase.moving;
                    }
                } else if (phase == Phase.moving) {
                    // Chases the player's x at 75 units per second and picks the banked sprite for
                    // that direction.
                    if (position.x < this.game.player.position.x) {
                        this.velocity.set(75, 0);
                        this.currentImage = Assets.su34Left;
                    } else
                    {
                        this.velocity.set(-75, 0);
                        this.currentImage = Assets.su34Right;
                    }
                    if (isPlayerInFront()) {
                        this.phase = Phase.shooting;
                        this.currentImage = Assets.su34;
                    }
                } else if (phase == Phase.shooting) {

                    // Stays still while firing. lastShot starts at 0, so the first rocket fires on
                    // the first shooting frame.
                    this.velocity.set(0, 0);
                    if (lastShot < System.currentTimeMillis() - shootPerion) {
                        deltaX = shootLeft ? -30 : 30;
                        game.bullets.add(new EnemyRocket(game, new Vector2(position.x + deltaX, position.y - 10), shootLeft ? EnemyRocket.LEFT : EnemyRocket.RIGHT, new Vector2(0, 2.6f), false));
                        shootLeft = !shootLeft;
                        rocketShotCount++;
                        lastShot = System.currentTimeMillis();
                    }
                    // If the player slides out of line the craft goes back to chasing, but
                    // rocketShotCount keeps its value.
                    if (!isPlayerInFront()) {
                        this.phase = Phase.moving;
                    }
                    // Checked after the line-of-fire test so leaving overrides a return to moving.
                    // The count rises by at most one per frame and is checked in that same frame,
                    // so the equality cannot be stepped over.
                    if (rocketShotCount == rocketLimit) {
                        this.phase = Phase.leaving;
                        this.velocity.set(0, 0);
                        this.acceleration.set(0, -10);
                    }
                } else if (phase == Phase.leaving) {
                    // the acceleration set on leaving keeps it moving down off screen
                }

                // Hit triangle with its top corners at (x±40, y+50) and its tip at (x, y-35).
                bounds.set(position.x - 40, position.y + 50, position.x + 40, position.y + 50, position.x, position.y - 35);

                firePosition1.set(position.x - 7, position.y + 70);
                firePosition2.set(position.x + 7, position.y + 70);
            }

        }
        else
        {
            // Position still advances at the top of update, so the wreck drifts while the frame
            // steps every 100 ms.
            timePassed = System.currentTimeMillis() - explosionStartTime;
            this.scale = Utils.intervalMap(0,600,0,width,timePassed);

            if (timePassed > 700) isRemoved = true;
            else if (timePassed > 500) this.currentImage = Assets.fighterExplosion6;
            else if (timePassed > 400) this.currentImage = Assets.fighterExplosion5;
            else if (timePassed > 300) this.currentImage = Assets.fighterExplosion4;
            else if (timePassed > 200) this.currentImage = Assets.fighterExplosion3;
            else if (timePassed > 100) this.currentImage = Assets.fighterExplosion2;

        }

    }

    /**
     * True when the angle Vector2.deltaAngle returns from the player to this craft is within 5 of
     * -90, which is the condition that starts and keeps shooting.
     */
    private boolean isPlayerInFront()
    {
        deltaAngle = Math.abs(Vector2.deltaAngle(game.player.position, position) + 90);
        return (Math.abs(deltaAngle) < 5);
    }

    public boolean isOnScreen()
    {
        return (position.x > 0  && position.x < MainScreen.screenWidth && position.y > 0 && position.y < MainScreen.screenHeight);
    }


    @Override
    public void draw(SpriteBatcher batcher)
    {
        if(!isExploding)
        {
            batcher.drawSprite(firePosition1.x, firePosition1.y, 10, 59 , this.currentAfterFire);
            batcher.drawSprite(firePosition2.x, firePosition2.y, 10, 59 , this.currentAfterFire);
            batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
        }
        else
        {
            // The intact hull stays under the burst until scale reaches 52.
            if(scale < 52) batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.su34);

            // Integer division gives offsets of 23, 14 and 35 for explosionWidth=70, and the seven
            // sprites shrink from scale to scale-35.
            batcher.drawSprite(position.x - explosionWidth/3, position.y, scale - 35, scale - 35, currentImage);
            batcher.drawSprite(position.x + explosionWidth/5, position.y - explosionWidth/2, scale - 30, scale - 30, currentImage);
            batcher.drawSprite(position.x - explosionWidth/5, position.y + explosionWidth/2, scale - 25, scale - 25, currentImage);
            batcher.drawSprite(position.x - explosionWidth/5, position.y - explosionWidth/2, scale - 20, scale - 20, currentImage);
            batcher.drawSprite(position.x + explosionWidth/3, position.y, scale - 15, scale - 15, currentImage);
            batcher.drawSprite(position.x + explosionWidth/5, position.y + explosionWidth/2, scale - 10, scale - 10, currentImage);
            batcher.drawSprite(position.x , position.y, scale, scale, currentImage);

        }
    }

    @Override
    public Triangle getBounds()
    {
        return this.bounds;
    }

    @Override
    public void getDamaged(int damage) {
        // Health may go negative; explode runs once it is zero or below.
        this.health -= damage;

        if(health <= 0) explode();
    }


    @Override
    public void restore(GameActivity game)
    {
        // The flame texture is transient, so it is reassigned after super.restore.
        super.restore(game);

        this.currentAfterFire = Assets.afterFireShort1;
        this.currentImage = Assets.su34;
    }
}
