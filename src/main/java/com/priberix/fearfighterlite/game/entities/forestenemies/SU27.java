/*
 * Drives one enemy jet that descends to a random height, then slides sideways toward the player's
 * x until isPlayerInFront holds. It then fires alternating rockets and, after rocketLimit shots,
 * accelerates downward off the screen. Each call to update first adds acceleration to velocity and
 * moves the plane. It then advances the incoming, moving, shooting and leaving phases and rebuilds
 * the hit triangle and exhaust anchors used by draw. getDamaged hands off to explode, after which
 * update and draw run a timed explosion until isRemoved is set.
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
import com.priberix.fearfighterlite.game.entities.bullets.EnemyRocket;

public class SU27 extends Enemy
{
	
	/**
	 * Shared by every instance. It sets starting health and is also the score awarded on a kill.
	 */
	public static int MAX_HEALTH;
	
	long shootPerion = 1000;
	boolean shootLeft = true;
	long lastShot, lastAfterFireChanged;
	int rocketShotCount, rocketLimit;
	
	Vector2 firePosition1, firePosition2;
	transient TextureRegion currentAfterFire;
	
	int targetHeight;
	
	enum Phase { incoming, shooting, moving, leaving }
	Phase phase;
	
	float deltaAngle;
	long timePassed;
	int explosionWidth;
	float scale;
	
	public SU27(GameActivity game)
	{
		super(game);
		
		// Spawns at y 850 with x in 40–439 and falls at 250 units per second until it reaches
		// targetHeight, which is picked in 500–749.
		position.set(new Vector2(40 + game.random.nextInt(400),850));
		bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
		firePosition1 = new Vector2();
		firePosition2 = new Vector2();
		currentImage = Assets.su27;
		currentAfterFire = Assets.afterFireShort1;
		width = 84;
		height = 126;
		health = MAX_HEALTH;
		velocity.set(0,-250);
		targetHeight = 500 + game.random.nextInt(250);
		
		phase = Phase.incoming;
		// The number of rockets fired before leaving grows with game.sectionCount and is capped at
		// 7. For example, a sectionCount of 2 gives 3 rockets.
		rocketLimit = Math.min(game.sectionCount + 1, 7);
		
		
	}

	@Override
	public void explode()
	{
		isExploding = true;
		explosionStartTime = System.currentTimeMillis();
		currentImage = Assets.fighterExplosion1;
		explosionWidth = 70;
		
		game.player.addScore(MAX_HEALTH);
		if(game.random.nextInt(100) < Coin.COIN_CHANCE) game.coins.add(new Coin(game, new Vector2(position), 5));
		game.playSound(Assets.explosionSound);
		
		// Acceleration is cleared so the wreck sinks at a steady 100 units per second.
		velocity.set(0,-100);
		acceleration.set(0, 0);
	}
		
	@Override
	public void update(float deltaTime)
	{
		// Acceleration is added once per call and is not scaled by deltaTime. In this class only
		// the leaving switch and explode assign it.
		velocity.add(acceleration);
		position.add(velocity.x * deltaTime, velocity.y * deltaTime);
		
		if(!isExploding)
		{
			if(position.y < -60) isRemoved = true;
			else
			{
				if(lastAfterFireChanged + 25 < System.currentTimeMillis())
				{
					if(currentAfterFire == Assets.afterFireShort1) currentAfterFire = Assets.afterFireShort2;
					else currentAfterFire = Assets.afterFireShort1;
					lastAfterFireChanged = System.currentTimeMillis();
				}
				
				if(phase == Phase.incoming)
				{
					if(position.y <= targetHeight) phase = Phase.moving;
				}
				else if(phase == Phase.moving)
				{
					// Moves at 75 units per second toward the player's x, re-aiming every frame.
					if(position.x < game.player.position.x)
					{
						velocity.set(75,0);
						currentImage = Assets.su27Left;
					}
					else
					{
						velocity.set(-75,0);
						currentImage = Assets.su27Right;
					}
					if(isPlayerInFront())
					{
						phase = Phase.shooting;
						currentImage = Assets.su27;
					}
				}
				else if(phase == Phase.shooting)
				{
					velocity.set(0, 0);
					// lastShot starts at 0, so the first rocket leaves on the first shooting
					// frame. After that, one rocket leaves per 1000 ms, alternating 30 units left
					// and right of centre.
					if(lastShot < System.currentTimeMillis() - shootPerion)
					{
						int deltaX;
						if(shootLeft) deltaX = -30;
						else deltaX = 30;
						game.bullets.add(new EnemyRocket(game, new Vector2(position.x + deltaX, position.y - 10), shootLeft? EnemyRocket.LEFT : EnemyRocket.RIGHT, new Vector2(0, 2.6f), false));
						shootLeft = shootLeft? false : true;
						rocketShotCount++;
						lastShot = System.currentTimeMillis();
					}
					
					// Losing alignment returns to moving without resetting rocketShotCount, so the
					// count carries over to the next stop.
					if(!isPlayerInFront()) phase = Phase.moving;
					
					if(rocketShotCount == rocketLimit)
					{
						// Leaving starts from rest and gains 10 units of downward speed per
						// update, until y drops below -60 and the plane is removed.
						phase = Phase.leaving;
						velocity.set(0,0);
						acceleration.set(0,-10);
					}
				}
				else if(phase == Phase.leaving)
				{
					
				}
				
				
				// The hit triangle has an 80-wide edge 50 above centre and an apex 35 below. The
				// exhaust anchors sit 70 above centre.
				bounds.set(	position.x - 40, position.y + 50,
							position.x + 40, position.y + 50,
							position.x, position.y - 35);
				firePosition1.set(position.x - 7, position.y + 70);
				firePosition2.set(position.x + 7, position.y + 70);
			}
		}
		else
		{
			timePassed = System.currentTimeMillis() - explosionStartTime;
			// Elapsed time in the 0–600 ms range is mapped onto 0..width to grow the blasts. The
			// frame advances every 100 ms, and the entity is removed after 700 ms.
			scale = Utils.intervalMap(0, 600, 0, width, timePassed);
			
			if(timePassed > 700) isRemoved = true;
			else if(timePassed > 500) currentImage = Assets.fighterExplosion6;
			else if(timePassed > 400) currentImage = Assets.fighterExplosion5;
			else if(timePassed > 300) currentImage = Assets.fighterExplosion4;
			else if(timePassed > 200) currentImage = Assets.fighterExplosion3;
			else if(timePassed > 100) currentImage = Assets.fighterExplosion2;
		}
		
	}

	private boolean isPlayerInFront()
	{
		// Alignment holds when Vector2.deltaAngle from the player to this plane lies within 5 of
		// -90. deltaAngle is stored in a field as a side effect.
		deltaAngle =  Math.abs(Vector2.deltaAngle(game.player.position, position) + 90); 
		
		if(Math.abs(deltaAngle) < 5)
			return true;
		else
			return false;
	}

	public boolean isOnScreen()
	{
		// True only when the centre lies strictly inside the screen rectangle.
		if(position.x > 0 && position.x < MainScreen.screenWidth && position.y > 0 && position.y < MainScreen.screenHeight) return true;
		else return false;
	}

	@Override
	public void draw(SpriteBatcher batcher)
	{
		
		if(!isExploding)
		{
			batcher.drawSprite(firePosition1.x, firePosition1.y, 10, 59, currentAfterFire);
			batcher.drawSprite(firePosition2.x, firePosition2.y, 10, 59, currentAfterFire);
			batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
			
		}
		else
		{
			if(scale < 52) batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.su27);
			batcher.drawSprite(position.x - explosionWidth/3, position.y, scale - 35, scale - 35, currentImage);
			batcher.drawSprite(position.x + explosionWidth/5, position.y - explosionWidth/2, scale - 30, scale - 30, currentImage);
			batcher.drawSprite(position.x - explosionWidth/5, position.y + explosionWidth/2, scale - 25, scale - 25, currentImage);
			batcher.drawSprite(position.x - explosionWidth/5, position.y - explosionWidth/2, scale - 20, scale - 20, currentImage);
			batcher.drawSprite(position.x + explosionWidth/3, position.y, scale - 15, scale - 15, currentImage);
			batcher.drawSprite(position.x + explosionWidth/5, position.y + explosionWidth/2, scale - 10, scale - 10, currentImage);
			batcher.drawSprite(position.x, position.y, scale, scale, currentImage);
		}
	}
	
	@Override
	public Triangle getBounds()
	{
		return bounds;
	}

	@Override
	public void getDamaged(int damage)
	{
		health -= damage;
		// Health may go below zero, and any result at or under zero triggers explode.
		if(health <= 0) explode();
	}

	@Override
	public void restore(GameActivity game)
	{
		super.restore(game);
		
		// currentAfterFire is transient, so Java serialization skips it and it must be reassigned
		// here. The sprite also resets to the front view.
		currentAfterFire = Assets.afterFireShort1;
		currentImage = Assets.su27;
		
	}
	
}
