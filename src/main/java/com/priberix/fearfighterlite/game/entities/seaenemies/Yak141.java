/*
 * Brings an enemy fighter toward lower y, brakes it to a stop, fires one laser and then
 * accelerates it away. The constructor pairs a velocity of -300 with an acceleration of +125, and
 * update adds velocity before moving. It therefore stops after about 2.4 s, roughly 360 units
 * lower. While shooting, it creates an EnemyLaser that holds a reference to this enemy and keeps
 * isLaserFullPower set until laserDuration passes. explode also clears that flag.
 */
package com.priberix.fearfighterlite.game.entities.seaenemies;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyLaser;

public class Yak141 extends Enemy {

  public static int MAX_HEALTH;

  enum Phase {moving, shooting};
  Phase phase;

  transient TextureRegion currentAfterFire;
  long lastAfterFireChanged;
  float scale;
  long timePassed;
  /**
   * laserDuration counts from the stop. The laser appears at 500 ms, so full power lasts about
   * 2500 ms.
   */
  int explosionWidth, laserDuration = 3000;
  long phaseChanged;
  
  public Yak141(GameActivity game) {
    super(game);
    // Spawns with x in 40..439 and y in 850..1049.
    position.set(new Vector2(40 + game.random.nextInt(400), 850 + game.random.nextInt(200)));
    currentImage = Assets.yak141;
    currentAfterFire = Assets.afterFireShort1;
    width = 80;
    height = 126;
    health = MAX_HEALTH;
    acceleration.set(0, 125);
    velocity.set(0, -300);
    phase = Phase.moving;
  }

  @Override
  public void explode() {
    isExploding = true;
    // Clearing isLaserFullPower ends the laser state if the enemy dies mid-shot.
    isLaserFullPower = false;
    explosionStartTime = System.currentTimeMillis(); 
    currentImage = Assets.fighterExplosion1;
    explosionWidth = 60;
    explosionWidth = 60;
    game.player.addScore(MAX_HEALTH);
    if (game.random.nextInt(100) < Coin.COIN_CHANCE) game.coins.add(new Coin(game, new Vector2(position), 3));
    game.playSound(Assets.explosionSound);
    acceleration.set(0, 0);
    velocity.set(0, -100);
  }

  @Override
  public void update(float deltaTime) {
	  
    // Movement and bounds run before the isExploding check, so the wreck drifts at the velocity
    // explode set. Adding to velocity before the phase test also matters when leaving: the first
    // step under -150 acceleration makes velocity.y negative, so moving does not switch straight
    // back to shooting.
    velocity.add(acceleration.x, acceleration.y * deltaTime);
    position.add(velocity.x, velocity.y * deltaTime);
    bounds.set(position.x - 30, position.y + 50, position.x + 30, position.y + 50, position.x,
              position.y - 35);
    
    if (!isExploding) {
      if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
		    if (currentAfterFire == Assets.afterFireShort1) currentAfterFire = Assets.afterFireShort2;
		    else currentAfterFire = Assets.afterFireShort1;
		    lastAfterFireChanged = System.currentTimeMillis();
	      }
      if (phase == Phase.moving) {
    	  // velocity.y reaching zero marks the stop; 300 / 125 gives 2.4 s of braking.
    	  if (velocity.y >= 0) {
    		  phase = Phase.shooting;	  
            acceleration.set(0,0);
            velocity.set(0, 0);
            phaseChanged = System.currentTimeMillis();
    	  }
    	  
      } else {
    	  timePassed = System.currentTimeMillis() - phaseChanged;
    	  // isLaserShootable is cleared once the laser exists, so a shooting phase adds at most
    	  // one laser, 500 ms in and 2 units right of centre.
    	  if (isLaserShootable && timePassed > 500) {
    		  isLaserFullPower = true;
    		  game.bullets.add(new EnemyLaser(game, new Vector2(position.x + 2, position.y), this, false)); 
    		  isLaserShootable = false;
    	  }
    	 
    	  // After laserDuration, full power ends and an acceleration of -150 pulls the craft away.
    	  if (timePassed > laserDuration) {
    		  isLaserFullPower = false;
    		  acceleration.set(0, -150);
    		  phase = Phase.moving;
    	  }
      }
 
      // Once below y = -126 it is flagged for removal.
      if (position.y < -126) {
    	  isRemoved = true;
    	  return;
      }
    } else {
      // Frames change every 100 ms, and removal comes after 700 ms.
      timePassed = System.currentTimeMillis() - explosionStartTime;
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

  @Override
  public void draw(SpriteBatcher batcher) {

    if (!isExploding) {
      // The exhaust is drawn 65 above centre, and the live sprite is drawn without fighterAngle.
      batcher.drawSprite(position.x + 1, position.y + 65, 10, 59, currentAfterFire);
      batcher.drawSprite(position.x, position.y, width, height, currentImage);
    } else {
    
        // The intact fighter shows until scale reaches 45. Blast offsets use 60/3 = 20, 60/5 = 12
        // and 60/2 = 30.
        if (scale < 45) {
          batcher.drawSprite(position.x,  position.y, width, height, fighterAngle, Assets.yak141);
        }
        
        batcher.drawSprite(position.x - explosionWidth / 3, position.y, scale - 35, scale - 35, currentImage);
        batcher.drawSprite(position.x + explosionWidth / 5, position.y - explosionWidth / 2, scale - 30, scale - 30, currentImage);
        batcher.drawSprite(position.x - explosionWidth / 5, position.y + explosionWidth / 2, scale - 25, scale - 25, currentImage);
        batcher.drawSprite(position.x - explosionWidth / 5, position.y - explosionWidth / 2,  scale - 20, scale - 20, currentImage);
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
	  // Any hit that leaves health at or below zero calls explode.
	  health -= damage;
	  if (health <= 0) explode();
  }
  
  @Override
  public void restore(GameActivity game) {
    // The transient exhaust frame is not kept by serialization, so it is set again after the base
    // class restores.
    super.restore(game);
    currentAfterFire = Assets.afterFireShort1;
    currentImage = Assets.yak141;
  }
}
