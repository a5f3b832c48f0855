/*
 * Controls an enemy jet that flies in a straight line from a given spawn point toward a random
 * spot below y 0, firing one straight shot every 1.5 s. The constructor fixes the heading once.
 * update then moves the jet by velocity times deltaTime, toggles the exhaust frame, fires, and
 * refreshes the hit triangle and the exhaust anchor. Once getDamaged has triggered explode, update
 * runs the explosion timeline instead. draw reads the exhaust anchor and the sprite that update
 * chose.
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

public class Mig21 extends Enemy {
    public static int MAX_HEALTH;

	float scale;
	long timePassed;
	long shootPerion = 1500;
	long lastAfterFireChanged;
	long lastShot;
	int explosionWidth;
	Vector2 targetPosition;
	Vector2 firePosition1;
	Vector2 firePosition2;

	transient TextureRegion currentAfterFire; 

	public Mig21(GameActivity game, Vector2 position) {
		super(game);
		// The caller's vector becomes this enemy's position and is moved in place by update.
		this.position = position;
		bounds = new Triangle(new Vector2(),new Vector2(),new Vector2());
		firePosition1 = new Vector2();
		firePosition2 = new Vector2();
		currentImage = Assets.mig21;
		currentAfterFire = Assets.afterFireShort1;
		width = 60;
		height = 130;
		health = MAX_HEALTH;
		targetPosition = new Vector2();

		// Spawns at x 240 or less aim at a target x from 240 to 439; all others aim at a target x
		// from -100 to 99. In both cases target y is -150 to -51. The (-200,0) vector is turned by
		// the angle Vector2.deltaAngle gives from spawn to target, and that sets the heading.
		if (position.x <= 240){
			targetPosition.set(game.random.nextInt(200)+240f,game.random.nextInt(100)-150);
			velocity.set(-200,0);
			currentImage = Assets.mig21Left;
			velocity.rotate(Vector2.deltaAngle(position,targetPosition));
		}else{			
			targetPosition.set(game.random.nextInt(200)-100,game.random.nextInt(100)-150);
			velocity.set(-200,0);
			currentImage = Assets.mig21Right;
			velocity.rotate(Vector2.deltaAngle(position,targetPosition));
		}
	}

	@Override
	public void explode() {
		isExploding = true;		
		explosionStartTime = System.currentTimeMillis();
		currentImage = Assets.fighterExplosion1; 	
		explosionWidth = 70;
		game.player.addScore(MAX_HEALTH);
		// A coin worth 5 drops when a roll of 0..99 is below Coin.COIN_CHANCE.
		if (game.random.nextInt(100) < Coin.COIN_CHANCE)
			game.coins.add(new Coin(game,new Vector2(position),5));
		game.playSound(Assets.explosionSound);
		// The wreck drifts down at 100 per second.
		velocity.set(0,-100);			
	}

	@Override
	public void update(float deltaTime) {
		if (!isExploding){
			// velocity is set only here and in explode, so the live jet keeps its heading until it
			// passes y -60 and is removed.
			if (position.y < -60)
				isRemoved = true;
			else{
				position.add(velocity.x * deltaTime, velocity.y * deltaTime);
				if (lastAfterFireChanged + 25 < System.currentTimeMillis()){
					if (currentAfterFire == Assets.afterFireShort1)
						currentAfterFire = Assets.afterFireShort2;
					else
						currentAfterFire = Assets.afterFireShort1;
					lastAfterFireChanged = System.currentTimeMillis();
				}
				// lastShot starts at 0, so the first bullet fires on the first update and then
				// every 1500 ms, straight down from the centre.
				if (lastShot < System.currentTimeMillis() - shootPerion){
					game.bullets.add(new EnemyBullet(game, new Vector2(position.x,position.y), new Vector2(0,-10), false,false));					
					lastShot = System.currentTimeMillis();
				}

				// Hit triangle 60 wide, with its edge 40 above the centre and its third corner 45
				// below. It is set only here, so it holds zero vectors until the first update.
				bounds.set(position.x - 30, position.y + 40, position.x + 30, position.y + 40, position.x, position.y - 45);
				// Exhaust anchor 75 above the centre, read by draw.
				firePosition1.set(position.x,position.y+75);
			}
		}else{
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
			timePassed = System.currentTimeMillis() - explosionStartTime;
			// scale is mapped by Utils.intervalMap from 0..600 ms onto 0..width. The frame changes
			// every 100 ms, and the wreck is removed after 700 ms.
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
		if (!isExploding){
			batcher.drawSprite(firePosition1.x,firePosition1.y, 10, 59, currentAfterFire);		
			batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
		}else{
		    
			// While scale is below 52, the hull under the blast uses the straight mig21 image, not
			// the side image shown in flight.
			if (scale < 52){				
				batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.mig21);
			}
			// With explosionWidth 70 the integer blast offsets are 23, 14 and 35.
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
		// currentAfterFire is transient, so it is reassigned here; currentImage becomes the
		// straight sprite rather than the side image chosen at spawn.
		currentAfterFire = Assets.afterFireShort1;
		currentImage = Assets.mig21;
	}
}
