/*
 * An enemy rocket that accelerates along its rotation, either aimed at the player or drifting
 * sideways. Each update it first tests for a player hit, then integrates acceleration and velocity
 * by deltaTime, adds the sideways drift and rebuilds its 10x47 bounds. Below y = -200 it is
 * removed. A hit deals 8 damage and swaps the rocket for a 22x22 explosion that changes frames
 * every 50 ms and ends after 300 ms. Drawing adds a dust trail whose length grows with speed.
 */
package com.priberix.fearfighterlite.game.entities.bullets;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.OverlapTester;
import com.priberix.fearfighterlite.framework.math.Rectangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

public class EnemyRocket extends Entity {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int NONE = 2;
	public int damage;
	float rotation;
	Vector2 dustVector;
	Vector2 dustPosition1 = new Vector2();
	Vector2 dustPosition2 = new Vector2();
	Vector2 dustPosition3 = new Vector2();
	Vector2 dustPosition4 = new Vector2();
	Vector2 dustPosition5 = new Vector2();
	Rectangle bounds;
	float deltaX;
	float velocityLength;

	public EnemyRocket(GameActivity game, Vector2 position, 
			int direction, Vector2 velocity, boolean pointAtPlayer) {
		super(game);
		this.position.set(position);
		// Dividing by -0.02 multiplies by -50 and flips the sign, so an input of (0, 2) becomes
		// (0, -100).
		this.velocity.set(velocity.div(-0.02f));

		if (pointAtPlayer) {
			rotation = 90
					+ (float) (Math.atan2(
							game.player.position.y - position.y,
							game.player.position.x - position.x)
							* 180. / Math.PI);
		} 
		else if (direction != NONE) {
			// The drift is 25 units per second, added in update on top of velocity; aimed rockets
			// get no drift.
			deltaX = (direction == LEFT) ? -25 : 25; // start to go to the left
														// or right direction
		}
		// Thrust is 750 units per second squared straight down, rotated by the aim angle; unaimed
		// rockets keep rotation 0, so their thrust stays straight down.
		acceleration.set(0, -750).rotate(rotation);
		damage = 8;
		currentImage = Assets.enemyRocket;
		width = 10;
		height = 47;
		// Offset from the rocket's centre for the dust puffs; it is scaled by speed and then
		// rotated with the rocket.
		dustVector = new Vector2(0, 35);
		bounds = new Rectangle(0,0,0,0);
	}

	@Override
	public void update(float deltaTime) {
		if (!isExploding) {
			// The hit test runs before this update's move, so it uses the bounds built in the
			// previous update.
			if (!game.player.isExploding
					&& OverlapTester.overlapTriangleRectangle(
							game.player.getBounds(), getBounds())) {
				game.player.getDamaged(damage);
				this.isExploding = true;
				currentImage = Assets.rocketExplosion1;
				width = 22;
				height = 22;
				this.explosionStartTime = System.currentTimeMillis();
			}
			// Checked again so that a rocket which has just hit stops moving in the same update.
			if (!isExploding) {
				velocity.add(acceleration.x * deltaTime, acceleration.y
						* deltaTime);
				position.add(velocity.x * deltaTime, velocity.y * deltaTime);
				position.x += deltaX * deltaTime;
				bounds.set(position.x - 10f / 2, position.y - 47 / 2f, 10f,
						47f);
				if (position.y < -200) {
					isRemoved = true;
				}
			}
		} 
		else {
			long timePassed = System.currentTimeMillis() - explosionStartTime;
			// Frames step every 50 ms; at 120 ms rocketExplosion3 is shown.
			if (timePassed > 300) {
				isRemoved = true;
			} 
			else if (timePassed > 250) {
				currentImage = Assets.rocketExplosion6;
			} 
			else if (timePassed > 200) {
				currentImage = Assets.rocketExplosion5;
			} 
			else if (timePassed > 150) {
				currentImage = Assets.rocketExplosion4;
			} 
			else if (timePassed > 100) {
				currentImage = Assets.rocketExplosion3;
			} 
			else if (timePassed > 50) {
				currentImage = Assets.rocketExplosion2;
			}
		}
	}

	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		batcher.drawSprite(position.x, position.y, width, height, rotation,
				currentImage);
		// Puffs sit farther behind the faster the rocket goes: at speed 400 the nearest puff is 35
		// units back and the farthest 70.
		velocityLength = velocity.len();
		dustPosition1.set(position).add(
				new Vector2(dustVector).mul(velocityLength / 400f)).rotate(
				position, rotation);
		dustPosition2.set(position).add(
				new Vector2(dustVector).mul(velocityLength / 350f)).rotate(
				position, rotation);
		dustPosition3.set(position).add(
				new Vector2(dustVector).mul(velocityLength / 300f)).rotate(
				position, rotation);
		dustPosition4.set(position).add(
				new Vector2(dustVector).mul(velocityLength / 250f)).rotate(
				position, rotation);
		dustPosition5.set(position).add(
				new Vector2(dustVector).mul(velocityLength / 200f)).rotate(
				position, rotation);
		// No dust is drawn once the rocket is exploding.
		if (!isExploding) {
			// Below speed 130 only the single 40x40 puff nearest the rocket is drawn.
			if (velocityLength > 130) {
				batcher.drawSprite(dustPosition5.x, dustPosition5.y, 20f, 20f,Assets.rocketDust);
				batcher.drawSprite(dustPosition4.x, dustPosition4.y, 25f, 25f,Assets.rocketDust);
				batcher.drawSprite(dustPosition3.x, dustPosition3.y, 30f, 30f,Assets.rocketDust);
				batcher.drawSprite(dustPosition2.x, dustPosition2.y, 35f, 35f,Assets.rocketDust);
			}
			batcher.drawSprite(dustPosition1.x, dustPosition1.y, 40f, 40f,Assets.rocketDust);
		}

	}

	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		currentImage = Assets.enemyRocket;
	}

}
