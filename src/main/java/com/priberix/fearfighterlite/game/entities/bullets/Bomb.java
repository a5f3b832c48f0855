/*
 * A delayed bomb. It waits off-screen at x = -100 until delay milliseconds have passed, then moves
 * to the player's position and rises, slowing by the given acceleration each update. While intact
 * it tests its bounds against each enemy that is not exploding, damaging the ones it overlaps and
 * crediting the player with a landed shot. When its upward speed drops to 1 or less it explodes,
 * then steps through explosion frames for 380 ms before being removed.
 */
package com.priberix.fearfighterlite.game.entities.bullets;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.OverlapTester;
import com.priberix.fearfighterlite.framework.math.Rectangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.entities.Enemy;

public class Bomb extends Entity {

	float scale;
	float explosionAngle;
	long addedTime;
	long delay;
	boolean aligned;
	Rectangle bounds;
	public int damage;

	public Bomb(GameActivity game, Vector2 position, float accel, long delay) {
		super(game);
		velocity.set(0, 4f * 2f);
		acceleration.set(0, accel);
		currentImage = Assets.bomb;
		addedTime = System.currentTimeMillis();
		this.delay = delay;
		aligned = false;
		this.position.x = -100;
		damage = 100;
		bounds = new Rectangle(0,0,0,0);
	}

	public void explode() {
		game.playSound(Assets.explosionSound);
		explosionAngle = game.random.nextInt(360);
		isExploding = true;
		explosionStartTime = System.currentTimeMillis();
		currentImage = Assets.rocketExplosion1;
	}

	@Override
	public void update(float deltaTime) {
		if (!isExploding) {
			// Until the delay elapses the bomb does not move, and its bounds stay as set in the
			// constructor.
			if ((aligned == false ) && ( (addedTime + delay) < System.currentTimeMillis() ) ) {
				aligned = true;
				position = new Vector2(game.player.position);
			}
			
			if ( aligned ) {
				velocity.add(acceleration);
				position.add(velocity);
				// Bounds are a 15x68 box centred on position: at (100, 200) they span x 92.5 to
				// 107.5 and y 166 to 234.
				bounds.set(position.x - 15f / 2, position.y - 68f / 2, 15f, 68f);
			}

			// collision detection
			for (Enemy enemy : game.enemies) {
				if ( !enemy.isExploding ) { 
					if ( OverlapTester.overlapTriangleRectangle(enemy.getBounds(), getBounds()) ) {
						// The loop keeps going after a hit, so every enemy overlapped in this
						// update takes damage and counts as another landed shot.
						enemy.getDamaged(damage);
						// Setting isExploding directly skips explode(), so no sound plays and the
						// explosion angle is not re-rolled on an enemy hit.
						isExploding = true;
						game.player.primaryShotCount++;
						game.player.primaryShotLanded++;
						game.player.calculateAccuracyScore();
						explosionStartTime = System.currentTimeMillis();
					}
				}		
			}			

			if (velocity.y <= 1) { // explode
				explode();
			}
		} 
		else { // explosion animation
			long timePassed = System.currentTimeMillis() - explosionStartTime;
			// Frames advance every 60 ms: at 200 ms rocketExplosion4 is shown, and once more than
			// 380 ms have passed the bomb is removed.
			if (timePassed > 380) {
				isRemoved = true;
			} else if (timePassed > 300) {
				currentImage = Assets.rocketExplosion6;
			} else if (timePassed > 240) {
				currentImage = Assets.rocketExplosion5;
			} else if (timePassed > 180) {
				currentImage = Assets.rocketExplosion4;
			} else if (timePassed > 120) {
				currentImage = Assets.rocketExplosion3;
			} else if (timePassed > 60) {
				currentImage = Assets.rocketExplosion2;
			}
		}
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		if (!isExploding) {
			batcher.drawSprite(position.x, position.y, 12f, 54f,
					currentImage);
		} 
		else {
			// The explosion is drawn at 70x70, rotated by the angle picked in explode().
			batcher.drawSprite(position.x, position.y, 70, 70, explosionAngle,currentImage);
		}
	}

	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		currentImage = Assets.bomb;
	}	

}
