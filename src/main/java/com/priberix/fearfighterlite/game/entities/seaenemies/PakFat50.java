/*
 * Flies a hovering enemy that heads diagonally to a random point across the screen, hovers there
 * firing rockets from alternating sides, then either picks a new point or drops out of play.
 * update runs a three-state machine (moving, shooting, leaving); each frame it moves position by
 * velocity and rebuilds the triangular hit area and two exhaust-flame positions from it, which
 * draw then reads. getDamaged calls explode once health reaches zero or below. After that, update
 * plays a timed explosion and sets isRemoved after 700 ms. restore puts back the transient
 * textures after the object has been restored.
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

public class PakFat50 extends Enemy
{
    /**
     * Shared by every instance: it is the starting health, and explode adds it to the player's
     * score.
     */
    public static int MAX_HEALTH;
    
    /**
     * Exhaust-flame anchors, 7 units either side of centre and 65 above it, recomputed on each
     * non-exploding update.
     */
    Vector2 firePosition1;
    Vector2 firePosition2;
    
    
    /**
     * Transient, so it does not survive serialization, which is why restore reassigns it.
     */
    transient TextureRegion currentAfterFire;
    
    long lastAfterFireChanged;
    
    /**
     * Minimum gap in milliseconds between two rockets while hovering.
     */
    long shootPerion = 500;
    
    Vector2 targetPosition;
    /**
     * Null until the first switch to shooting; it is only read in the shooting phase, which is
     * always entered right after it is set.
     */
    Long phaseChanged;
    Phase phase;
    
        
    long lastShot;
    
    /**
     * Chooses the side of the next rocket and flips after each shot, so shots alternate at offsets
     * of -30 and +30.
     */
    boolean shootLeft = true;
    
    /**
     * Size of the main explosion sprite, derived from the time elapsed since explode.
     */
    float scale;
    long timePassed;
    int explosionWidth;

    
    public PakFat50(GameActivity game, Vector2 position)
    {
        super(game);
        this.position = position;
        this.bounds =  new Triangle(new Vector2(), new Vector2(), new Vector2());

        firePosition1 = new Vector2();
        firePosition2 = new Vector2();
        
        this.currentImage = Assets.pakfat50;
        this.currentAfterFire = Assets.afterFireShort1;

        this.width = 80;
        this.height = 120;
        this.health = MAX_HEALTH;
        
        // targetPosition must exist before setNextTargetPosition() writes into it.
        this.targetPosition = new Vector2();
        setNextTargetPosition();
        
        phase = Phase.moving;
    }


    enum Phase
    {
        moving,
        shooting,
        leaving
    }
    
    /**
     * Picks a target on the opposite half of the screen, below the current height, and rotates a
     * 300-unit velocity toward it. For example, at x=100 the target x falls in 240–439 and the
     * target y is 120–239 below. At x=300 the target x falls in 40–239 and the target y is 100–199
     * below.
     */
    private void setNextTargetPosition()
    {
        if(position.x <=240)
        {
            direction = Direciton.RIGHT;
            this.targetPosition.set(240 + game.random.nextInt(200), position.y -120 - game.random.nextInt(120));
            this.velocity.set(-300,0);
            this.velocity.rotate(Vector2.deltaAngle(position, targetPosition));
    
            currentImage = Assets.pakfat50Left;
        }
        else
        {
            direction = Direciton.LEFT;
            this.targetPosition.set(40 + game.random.nextInt(200), position.y - 100 - game.random.nextInt(100));
            this.velocity.set(-300,0);
            this.velocity.rotate(Vector2.deltaAngle(position, targetPosition));
    
            currentImage = Assets.pakfat50Right;
        }
        
    }


    Direciton direction;
    enum Direciton
    {
        LEFT,
        RIGHT
    }
    
    @Override
    public void explode() {
        isExploding = true;
        explosionStartTime = System.currentTimeMillis();
        currentImage = Assets.fighterExplosion1;
        explosionWidth = 70;
    
        game.player.addScore(MAX_HEALTH);
    
        if(game.random.nextInt(100)< Coin.COIN_CHANCE) game.coins.add(new Coin(game, new Vector2(position), 5));
    
        game.playSound(Assets.explosionSound);
    
        velocity.set(0,-100);
    }
    
    
    

    @Override
    public void update(float deltaTime)
    {
        if(!isExploding)
        {

            if (position.y < -60) isRemoved = true;
            else {

                // Swaps between the two short flame frames once more than 25 ms have passed,
                // giving a flicker.
                if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
                    if (currentAfterFire == Assets.afterFireShort1) {
                        currentAfterFire = Assets.afterFireShort2;
                    } else {
                        currentAfterFire = Assets.afterFireShort1;
                    }
                    lastAfterFireChanged = System.currentTimeMillis();
                }

                if (phase == Phase.moving) {
                    // Arrival is judged on the x axis only: the craft stops once it passes the
                    // target x in its direction of travel.
                    if (direction == Direciton.RIGHT) {
                        if (position.x > targetPosition.x) {
                            this.phase = Phase.shooting;
                            phaseChanged = System.currentTimeMillis();

                            this.velocity.set(0, 0);
                            this.currentImage = Assets.pakfat50;
                        }
                    } else {

                        if (position.x < targetPosition.x) {
                            this.phase = Phase.shooting;
                            phaseChanged = System.currentTimeMillis();

                            this.velocity.set(0, 0);
                            this.currentImage = Assets.pakfat50;
                        }

                    }
                } else if (phase == Phase.shooting) {
                    timePassed = System.currentTimeMillis() - phaseChanged;

                    // After 3 s of hovering it retargets only while still above y=500; otherwise
                    // it leaves at 300 units per second toward negative y until the y < -60 check
                    // removes it.
                    if (timePassed > 3000) {
                        if (position.y > 500) {
                            this.phase = Phase.moving;
                            setNextTargetPosition();
                        } else {
                            this.phase = Phase.leaving;
                            this.velocity.set(0, -300);
                        }
                    } else {
                        // No shot in the first second of hovering, then at most one every 500 ms,
                        // so a 3 s hover fires about four rockets. lastShot starts at 0, so the
                        // first shot fires as soon as the one-second wait is over.
                        if (lastShot < System.currentTimeMillis() - shootPerion && timePassed > 1000) {
                            game.bullets.add(new EnemyRocket(game, new Vector2(position.x + (shootLeft ? -30 : 30), position.y - 10), shootLeft ? EnemyRocket.LEFT : EnemyRocket.RIGHT, new Vector2(0, 2.6f), false));
                            shootLeft = !shootLeft;
                            lastShot = System.currentTimeMillis();
                        }
                    }
                }

                position.add(velocity.x * deltaTime, velocity.y * deltaTime);
                // Hit triangle with its top corners at (x±40, y+30) and its tip at (x, y-45).
                bounds.set(position.x - 40, position.y + 30, position.x + 40, position.y + 30, position.x, position.y - 45);

                firePosition1.set(position.x - 7, position.y + 65);
                firePosition2.set(position.x + 7, position.y + 65);
            }

        }
        else
        {
            // The wreck keeps drifting at the (0,-100) velocity set in explode, while the frame
            // advances every 100 ms from fighterExplosion2 to fighterExplosion6.
            position.add(velocity.x * deltaTime, velocity.y * deltaTime);
    
            timePassed = System.currentTimeMillis() - explosionStartTime;
            // Utils.intervalMap is given the 0–600 ms and 0–width ranges, so the burst grows with
            // elapsed time.
            this.scale = Utils.intervalMap(0,600,0,width,timePassed);
    
            if (timePassed > 700) isRemoved = true;
            else if (timePassed > 500) this.currentImage = Assets.fighterExplosion6;
            else if (timePassed > 400) this.currentImage = Assets.fighterExplosion5;
            else if (timePassed > 300) this.currentImage = Assets.fighterExplosion4;
            else if (timePassed > 200) this.currentImage = Assets.fighterExplosion3;
            else if (timePassed > 100) this.currentImage = Assets.fighterExplosion2;
    
        }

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
            batcher.drawSprite(firePosition1.x, firePosition1.y, 8, 47 , this.currentAfterFire);
            batcher.drawSprite(firePosition2.x, firePosition2.y, 8, 47 , this.currentAfterFire);
            batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
        }
        else
        {
            // The intact hull is drawn under the burst until scale reaches 52.
            if(scale < 52) batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.pakfat50);
    
            // Offsets use integer division of explosionWidth=70: 70/3=23, 70/5=14, 70/2=35. The
            // seven sprites shrink from scale to scale-35.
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
        // Health is not clamped and may go negative.
        this.health -= damage;
        
        if(health <= 0) explode();
    }
    

    /**
     * Resets both textures after super.restore, because the flame texture is transient.
     */
    @Override
    public void restore(GameActivity game)
    {
        super.restore(game);
        
        this.currentAfterFire = Assets.afterFireShort1;
        this.currentImage = Assets.pakfat50;
    }

}
