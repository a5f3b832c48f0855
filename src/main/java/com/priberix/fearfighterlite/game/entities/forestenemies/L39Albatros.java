/*
 * Controls a small enemy jet that enters from above, brakes to a halt, fires alternating straight
 * shots for a fixed time, then accelerates off the bottom of the screen. update first applies
 * acceleration and motion and refreshes the hit triangle for both the live and the exploding
 * state. It then runs a two-phase moving/shooting switch or the explosion timeline. explode
 * changes the motion and may drop a coin; draw renders the afterburner and hull, or a seven-sprite
 * blast.
 */
package com.priberix.fearfighterlite.game.entities.forestenemies;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyBullet;

public class L39Albatros extends Enemy {
	enum Phase{
		moving, shooting
	}
	
    public static int MAX_HEALTH;

	float scale;
	long timePassed;
	long shootPerion = 500;
	long lastShot;
	Phase phase;
	int explosionWidth;
	int shootDuration = 5000;
	boolean shootLeft = true;
	long lastAfterFireChanged;
	long phaseChanged;

	transient TextureRegion currentAfterFire; 

	public L39Albatros(GameActivity game) {
		super(game);
		// Spawns at a random x from 40 to 439 and y from 850 to 1049.
		position.set(new Vector2(game.random.nextInt(400) + 40, game.random.nextInt(200)+850));
		currentImage = Assets.l39Albatros;
		currentAfterFire = Assets.afterFireShort1;
		width = 90;
		height = 125;
		health = MAX_HEALTH;
		// acceleration is added to velocity once per update, without deltaTime, so the -300
		// descent reaches zero after 120 updates.
		acceleration.set(0,2.5f);
		velocity.set(0,-300);
		phase = Phase.moving;
	}

	@Override
	public void explode() {
		isExploding = true;	
		isLaserFullPower = false;
		explosionStartTime = System.currentTimeMillis();
		currentImage = Assets.fighterExplosion1; 	
		explosionWidth = 60;
		explosionWidth = 60;
		game.player.addScore(MAX_HEALTH);
		// A coin worth 3 drops when a roll of 0..99 is below Coin.COIN_CHANCE.
		if (game.random.nextInt(100) < Coin.COIN_CHANCE)
			game.coins.add(new Coin(game,new Vector2(position),3));
		game.playSound(Assets.explosionSound);
		// Zeroing acceleration gives the wreck a steady fall at 100 per second through the motion
		// code at the top of update.
		acceleration.set(0,0); 			
		velocity.set(0,-100);			
	}

	@Override
	public void update(float deltaTime) {
		// Runs in both states, so the wreck keeps moving and the bounds follow it.
		velocity.add(acceleration);

		position.add(velocity.x, velocity.y*deltaTime);
		// Hit triangle 90 wide, with its edge 50 above the centre and its third corner 35 below.
		bounds.set(position.x-45,position.y+50,position.x+45,position.y+50,position.x,position.y-35);
		if (!isExploding){
			if (lastAfterFireChanged + 25 < System.currentTimeMillis()){
				if (currentAfterFire == Assets.afterFireShort1)
					currentAfterFire = Assets.afterFireShort2;
				else
					currentAfterFire = Assets.afterFireShort1;
				lastAfterFireChanged = System.currentTimeMillis();
			}
			if (phase == Phase.moving){
				// Braking ends when velocity.y is no longer negative; the jet then holds still and
				// the shooting clock starts.
				if (velocity.y >= 0){
					phase = Phase.shooting;
					acceleration.set(0,0);
					velocity.set(0,0);
					phaseChanged = System.currentTimeMillis();
				}
			}else{

				timePassed = System.currentTimeMillis() - phaseChanged;

				// After a 700 ms pause, fires one downward bullet every 500 ms, alternating 30
				// units left and right of centre and starting on the left.
				if (lastShot < System.currentTimeMillis() - shootPerion && timePassed > 700){
					int deltaX;
					if (shootLeft){
						deltaX = -30;
					}else{
						deltaX = 30;
					}
					game.bullets.add(new EnemyBullet(game, new Vector2(position.x+deltaX,position.y), new Vector2(0,-10), false,false));					
					shootLeft = !shootLeft;
					lastShot = System.currentTimeMillis();
				}
				// After 5 s switches back to moving with a downward pull of 10 per update. The
				// next update makes velocity.y negative before the phase check, so the jet does
				// not fall back into shooting.
				if (timePassed > shootDuration){
					acceleration.set(0,-10);
					phase = Phase.moving;
				}
			}	

			// Removed once below y -126.
			if (position.y < -126) isRemoved = true;
		}else{
			timePassed = System.currentTimeMillis() - explosionStartTime;
			scale = Utils.intervalMap(0, 600, 0, width, timePassed);
			if (timePassed > 700)
				isRemoved = true;
			else if (timePassed > 500){
				currentImage = Assets.fighterExplosion6;
			}else if (timePassed > 400){
				currentImage = Assets.fighterExplosion5;
			}else if (timePassed > 300){
				currentImage = Assets.fighterExplosion4;
			}else if (timePassed > 200){
				currentImage = Assets.fighterExplosion3;
			}else if (timePassed > 100){
				currentImage = Assets.fighterExplosion2;
			}
		}
	}


	@Override
	public void draw(SpriteBatcher batcher) { 
		if (!isExploding){
			// Afterburner strip drawn 75 above the centre.
			batcher.drawSprite(position.x, 75+position.y, 10, 59, currentAfterFire);
			batcher.drawSprite(position.x, position.y, width, height, currentImage);
		}else{
		    
			// The intact hull stays under the blast while scale is below 45; with explosionWidth
			// 60 the integer blast offsets are 20, 12 and 30.
			if (scale < 45){				
				batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.l39Albatros);
			}
			batcher.drawSprite(position.x - explosionWidth/3, position.y, scale-35, scale-35, currentImage);
			batcher.drawSprite(position.x + explosionWidth/5, position.y - explosionWidth/2, scale-30, scale-30, currentImage);
			batcher.drawSprite(position.x - explosionWidth/5, position.y + explosionWidth/2, scale-25, scale-25, currentImage);
			batcher.drawSprite(position.x - explosionWidth/5, position.y - explosionWidth/2, scale-20, scale-20, currentImage);
			batcher.drawSprite(position.x + explosionWidth/3, position.y, scale-15, scale-15, currentImage);
			batcher.drawSprite(position.x + explosionWidth/5, position.y + explosionWidth/2, scale-10, scale-10, currentImage);
			batcher.drawSprite(position.x, position.y, scale, scale, currentImage);
		}
	}

	@Override
	public Triangle getBounds() {
		return bounds;
	}

	@Override
	public void getDamaged(int damage){
		health-=damage;
		if (health <= 0){
			explode();			
		}
	}
	@Override
	public void restore(GameActivity game){
		super.restore(game);
		// currentAfterFire is transient, so both images are reassigned after restoring.
		currentAfterFire = Assets.afterFireShort1;
		currentImage = Assets.l39Albatros;
	}

}
