/*
 * Drives one enemy jet that hops between random stopping points, fires a burst at each stop and
 * then leaves downward. The constructor picks the first stop through setNextTargetPosition. Each
 * call to update runs the moving, shooting, then moving or leaving cycle, and then moves the plane
 * and rebuilds the hit triangle and exhaust anchors that draw reads. Once getDamaged brings health
 * to zero or below, explode switches update and draw to a timed explosion that ends with isRemoved
 * set.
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

public class Mig31 extends Enemy
{
	
	/**
	 * Shared by every instance. It sets starting health in the constructor and is also the score
	 * awarded on a kill. It stays 0 until it is assigned elsewhere.
	 */
	public static int MAX_HEALTH;
	
	boolean shootLeft = true;
	/**
	 * Minimum gap in milliseconds between bullets. With the 1000–1750 ms firing window in update,
	 * this allows roughly seven shots per stop.
	 */
	long shootPerion = 100;
	long lastShot, lastAfterFireChanged, timePassed;
	
	Vector2 firePosition1, firePosition2;
	transient TextureRegion currentAfterFire;
	
	Vector2 targetPosition; // target position at which it should stop
	
	enum Direciton { LEFT, RIGHT };
	Direciton direction;
	
	enum Phase { moving, shooting, leaving }
	Phase phase;
	Long phaseChanged;
	
	int explosionWidth;
	float scale;
	
	public Mig31(GameActivity game, Vector2 position)
	{
		super(game);
		
		this.position = position;
		bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
		firePosition1 = new Vector2();
		firePosition2 = new Vector2();
		currentImage = Assets.Mig31;
		currentAfterFire = Assets.afterFireShort1;
		width = 80;
		height = 125;
		health = MAX_HEALTH;
		
		targetPosition = new Vector2();
		setNextTargetPosition();
		
		phase = Phase.moving;
		
	}

	/**
	 * Picks the next stop on the other side of x = 240. A plane at x ≤ 240 heads for x 240–439,
	 * 120–239 lower; otherwise it heads for x 40–239, 100–199 lower. Velocity is a 300-unit vector
	 * rotated by Vector2.deltaAngle between position and target, and the side-view sprite is
	 * swapped in.
	 */
	private void setNextTargetPosition()
	{
		if(position.x <= 240)
		{
			direction = Direciton.RIGHT;
			targetPosition.set(240 + game.random.nextInt(200), position.y - 120 - game.random.nextInt(120));
			velocity.set(-300,0);
			velocity.rotate(Vector2.deltaAngle(position, targetPosition));
			currentImage = Assets.Mig31Right;
		}
		else
		{
			direction = Direciton.LEFT;
			targetPosition.set(40 + game.random.nextInt(200), position.y - 100 - game.random.nextInt(100));
			velocity.set(-300,0);
			velocity.rotate(Vector2.deltaAngle(position, targetPosition));
			currentImage = Assets.Mig31Left;
		}
	}

	@Override
	public void explode()
	{
		isExploding = true;
		explosionStartTime = System.currentTimeMillis();
		currentImage = Assets.fighterExplosion1;
		explosionWidth = 70;
		
		// The score equals MAX_HEALTH. A coin drops when a 0–99 roll is below Coin.COIN_CHANCE, so
		// that constant acts as a percentage.
		game.player.addScore(MAX_HEALTH);
		if(game.random.nextInt(100) < Coin.COIN_CHANCE) game.coins.add(new Coin(game, new Vector2(position), 5));
		game.playSound(Assets.explosionSound);
		
		// The wreck keeps sinking at 100 units per second, because update still integrates
		// velocity while exploding.
		velocity.set(0,-100);
	}
	
	@Override
	public void update(float deltaTime)
	{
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
				
				if(phase == Phase.moving)
				{
					// Arrival is tested on x only, in the direction of travel. The stop happens
					// once the target column is crossed, whatever y has been reached.
					if(direction == Direciton.RIGHT)
					{
						if(position.x > targetPosition.x)
						{
							phase = Phase.shooting;
							phaseChanged = System.currentTimeMillis();
							velocity.set(0,0);
							currentImage = Assets.Mig31;
						}
					}
					else
					{
						if(position.x < targetPosition.x)
						{
							phase = Phase.shooting;
							phaseChanged = System.currentTimeMillis();
							velocity.set(0,0);
							currentImage = Assets.Mig31;
						}
					}
				}
				else if(phase == Phase.shooting)
				{
					timePassed = System.currentTimeMillis() - phaseChanged;
					if(timePassed > 1750)
					{
						// A plane still above 500 after a stop hops again, and each hop drops y by
						// at least 100. For example, from 800 it reaches at most 700, then at most
						// 600, then at most 500, and then it leaves at 300 units per second.
						if(position.y > 500)
						{
							phase = Phase.moving;
							setNextTargetPosition();
						}
						else
						{
							phase = Phase.leaving;
							velocity.set(0, -300);
						}
					}
					else if(lastShot < System.currentTimeMillis() - shootPerion && timePassed > 1000)
					{
						int deltaX;
						if(shootLeft) deltaX = -10;
						else deltaX = 10;
						game.bullets.add(new EnemyBullet(game, new Vector2(position.x + deltaX, position.y), new Vector2(0, -10), false, false));
						shootLeft = shootLeft? false : true;
						lastShot = System.currentTimeMillis();
					}
				}
					
				position.add(velocity.x * deltaTime, velocity.y * deltaTime);
				// The hit triangle has an 80-wide edge 30 above centre and an apex 45 below. The
				// exhaust anchors sit 78 above centre.
				bounds.set(	position.x - 40, position.y + 30,
						position.x + 40, position.y + 30,
						position.x, position.y - 45);
				firePosition1.set(position.x - 7, position.y + 78);
				firePosition2.set(position.x + 5, position.y + 78);
			}
		}
		else
		{
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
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

	public boolean isOnScreen()
	{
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
			// The intact plane stays drawn under the blasts until scale reaches 52. The blast
			// offsets come from integer division: 70/3 = 23 and 70/5 = 14 horizontally, 70/2 = 35
			// vertically.
			if(scale < 52) batcher.drawSprite(position.x, position.y, width, height, fighterAngle, Assets.Mig31);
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
		if(health <= 0) explode();
		
	}

	@Override
	public void restore(GameActivity game)
	{
		// currentAfterFire is transient, so Java serialization skips it and it must be reassigned
		// here.
		super.restore(game);
		
		currentAfterFire = Assets.afterFireShort1;
		currentImage = Assets.Mig31;
		
	}
	
}
