/*
 * Drives a large boss aircraft through a scripted attack pattern and then its death animation. The
 * constructor places it high above the screen. Each update call advances a Phase state machine on
 * wall-clock milliseconds, moves position by velocity times deltaTime and rebuilds the triangular
 * hit bounds. getDamaged lowers health and calls explode, after which update and draw switch to a
 * seven-sprite explosion sequence until isRemoved is set. restore reassigns the transient textures
 * after the object is brought back.
 */
package com.priberix.fearfighterlite.game.entities.cityenemies;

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

public class TU160 extends Enemy{
	enum Phase{
		incoming, rocketing, movingMid, movingRight, movingLeft, bulletting, leaving
	}
	
    public static int MAX_HEALTH;
	
	int bulletDir;
	Phase phase;
	long phaseChanged;
	long timePassed;
	float scale;
	long lastShot;
	/**
	 * Milliseconds between rocket pairs in the rocketing phase.
	 */
	long rocketPerion = 500;
	long bulletPeriod = 100;
	int explosionWidth;
	/**
	 * Makes the bullet fan fire once per bulletting stop; it is cleared when the stop ends.
	 */
	boolean hasBulletted;
	/**
	 * Counts phase transitions and chooses the branch at each decision: 2 when the first rocket
	 * run ends, 3 and 6 at the two mid-screen stops, and any other value (10 after the second
	 * rocket run) makes the aircraft leave.
	 */
	int phaseCount;
	int deltaX;
	boolean shootLeft;
	long lastAfterFireChanged;
	
	transient TextureRegion currentAfterFire; 

	public TU160(GameActivity game) {
		super(game);
		// Starts far above the screen and descends at 150 per second while a red warning flash
		// runs; the flash stops either on arrival or in explode.
		position.set(240, 1600);
		bounds = new Triangle(new Vector2(),new Vector2(),new Vector2());
		currentImage = Assets.t160;
		currentAfterFire = Assets.afterFireShort1;
		width = 262;
		height = 250;
		health = MAX_HEALTH;
		velocity.set(0,-150);
		game.mainPanel.startRedFlash(true,1000);
		phase = Phase.incoming;
		phaseCount = 1;

	}

	@Override
	public void explode() {
		isExploding = true;
		explosionStartTime = System.currentTimeMillis();
		currentImage = Assets.fighterExplosion1; 	
		explosionWidth = 80;
		// Score equals the full MAX_HEALTH, and a coin always drops, worth 30 plus 2 per section,
		// e.g. 40 in section 5.
		game.player.addScore(MAX_HEALTH);
		game.coins.add(new Coin(game,new Vector2(position),30+game.sectionCount*2));
		game.playSound(Assets.explosionSound);
		velocity.set(0,-100);			
		// Stops the warning flash in case the aircraft is destroyed before it finishes its
		// entrance.
		game.mainPanel.stopRedFlash();
	}

	@Override
	public void update(float deltaTime) {
		if (!isExploding){
			// The leaving phase flies down at 150 per second until the aircraft passes y -60,
			// where it is removed.
			if (position.y < -60)
				isRemoved = true;
			else{
				// Swaps between two short afterburner frames at most once every 25 ms.
				if (lastAfterFireChanged + 25 < System.currentTimeMillis()){
					if (currentAfterFire == Assets.afterFireShort1)
						currentAfterFire = Assets.afterFireShort2;
					else
						currentAfterFire = Assets.afterFireShort1;
					lastAfterFireChanged = System.currentTimeMillis();
				}

				if (phase == Phase.incoming){
					// The first frame at or below y 602 ends the entrance and starts the first
					// rocket run, moving right at 100 per second.
					if (position.y <= 602){
						game.mainPanel.stopRedFlash();
						phase = Phase.rocketing;
						velocity.set(100,0);
						phaseChanged = System.currentTimeMillis();
						phaseCount++;
						currentImage = Assets.t160Right;
					}
				}else if (phase == Phase.rocketing){
					timePassed = System.currentTimeMillis() - phaseChanged;
					if (timePassed < 6000){
						// Sweeps sideways between x 130 and 350, reversing and flipping the side
						// sprite at each edge.
						if (velocity.x > 0){
							if (position.x > 350){
								velocity.x = -velocity.x;				
								currentImage = Assets.t160Left;
							}
						}else{
							if (position.x < 130){
								velocity.x = -velocity.x;
								currentImage = Assets.t160Right;
							}
						}
						// Every 500 ms fires a pair of rockets, one tagged RIGHT and one LEFT,
						// from x offset -50 or +50, switching sides each time; lastShot starts at
						// 0, so the first pair fires on the first rocketing frame.
						if (lastShot < System.currentTimeMillis() - rocketPerion){
							deltaX = shootLeft?-50:50;
							game.bullets.add(new EnemyRocket(game, new Vector2(position.x+deltaX,position.y-10), EnemyRocket.RIGHT, new Vector2(0,2.6f),false));
							game.bullets.add(new EnemyRocket(game, new Vector2(position.x+deltaX,position.y-10), EnemyRocket.LEFT, new Vector2(0,2.6f),false));
							shootLeft = !shootLeft;
							lastShot = System.currentTimeMillis();
						}
					}else{
						// After 6 s the first run heads back toward x 240 for a mid-screen stop;
						// any later run ends with the aircraft flying off downward.
						if (phaseCount == 2){							
							if (position.x < 240){
								velocity.set(100,0);
								currentImage = Assets.t160Right;
							}else{
								velocity.set(-100,0);
								currentImage = Assets.t160Left;
							}
							phase = Phase.movingMid;	
							phaseCount++;
						}else{
							velocity.set(0,-150);
							phase = Phase.leaving;
							currentImage = Assets.t160;
						}
					}
				}else if (phase == Phase.movingMid){
					// The centre counts as reached once x crosses 240 in the direction of travel
					// while y is at least 500. Between rocket runs y stays near 602, and after a
					// bulletting stop the climb back at 150 per second restores it.
					if ((velocity.x > 0 && position.x >= 240 && position.y >= 500) || (velocity.x < 0 && position.x <= 240 && position.y >= 500)){							
						if (phaseCount == 3){
							phase = Phase.movingRight;
							velocity.set(100,-150);
							phaseCount++;
							currentImage = Assets.t160Right;
						}else if (phaseCount == 6){
							phase = Phase.movingLeft;
							velocity.set(-100,-150);
							phaseCount++;
							currentImage = Assets.t160Left;
						}else{
							phase = Phase.rocketing;
							velocity.set(100,0);
							phaseChanged = System.currentTimeMillis();
							currentImage = Assets.t160Right;	
							phaseCount++;
						}
					}						
				}else if (phase == Phase.movingRight){
					if (position.x >= 350){
						phaseChanged = System.currentTimeMillis();
						phase = Phase.bulletting;
						velocity.set(0,0);
						currentImage = Assets.t160Right;
						phaseCount++;
					}
				}else if (phase == Phase.movingLeft){
					if (position.x <= 130){
						phaseChanged = System.currentTimeMillis();
						phase = Phase.bulletting;
						velocity.set(0,0);
						currentImage = Assets.t160Left;
						phaseCount++;
					}			
				}else if (phase == Phase.bulletting){
					// Shows the straight-ahead sprite for the whole stop, replacing the side image
					// set on entry.
					currentImage = Assets.t160;
					timePassed = System.currentTimeMillis() - phaseChanged;
					// Between 1.5 and 3 s into the stop, fires one fan of 10 bullets set 18
					// degrees apart. bulletDir is -1 right of centre and 1 otherwise. At x 350 the
					// angles run 45, 27, … down to -117; at x 130 they run from -45 up to 117.
					if (timePassed < 3000 && timePassed > 1500 && !hasBulletted){
						bulletDir = position.x > 240?-1:1;
						int degree = bulletDir*-45;
						for (int i=0; i<10; i++){
							game.bullets.add(new EnemyBullet(game,position,new Vector2(0,-5).rotate(degree + i*18*bulletDir),false,true));
						}
						hasBulletted = true;
					}else if (timePassed > 3000){
						hasBulletted = false;
						if (position.x < 240){
							velocity.set(100,150);
							currentImage = Assets.t160Right;
						}else{
							velocity.set(-100,150);
							currentImage = Assets.t160Left;
						}						
						phase = Phase.movingMid;
						phaseCount++;
					}
				}
				position.add(velocity.x*deltaTime, velocity.y*deltaTime);
				// Hit triangle with a 240-wide edge 60 above the centre and its third corner 70
				// below.
				bounds.set(position.x-120,position.y+60,position.x+120,position.y+60,position.x,position.y-70);
			}
		}else{			
			position.add(velocity.x*deltaTime, velocity.y*deltaTime);
			timePassed = System.currentTimeMillis() - explosionStartTime;
			// The wreck drifts at (0,-100). scale is mapped by Utils.intervalMap from 0..600 ms
			// onto 0..width. The frame changes every 100 ms, and the wreck is removed after 700
			// ms.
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

	public boolean isOnScreen(){
		// True only when the centre lies strictly inside the screen rectangle.
		return position.x > 0 && position.x < MainScreen.screenWidth && position.y > 0 && position.y < MainScreen.screenHeight;
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		if (!isExploding)
			batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
		else{		    
			// The intact aircraft stays under the blast while scale is below 52, early in the
			// explosion.
			if (scale < 52){				
				batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.t160);
			}
			// Seven blast sprites sized from scale-35 up to scale; with explosionWidth 80 the
			// integer offsets are 26, 16 and 40.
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
		// currentAfterFire is transient, so it is reassigned here; currentImage returns to the
		// straight sprite until a phase change sets a side image.
		currentAfterFire = Assets.afterFireShort1;
		currentImage = Assets.t160;
	}
}
