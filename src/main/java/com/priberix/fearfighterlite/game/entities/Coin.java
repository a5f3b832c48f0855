/*
 * A collectible coin that falls at 250 units per second and cycles five frames every 750 ms by
 * wall-clock time. It keeps a 22 by 22 rectangle centred on its position, refreshed each update
 * and returned by getBound. It is flagged for removal once it is below y = -30.
 */
package com.priberix.fearfighterlite.game.entities;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Rectangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

public class Coin extends Entity {

	long timePassed;

	long animationStartTime;

	Rectangle bounds;

	public static int COIN_CHANCE = 80;

	public int value;

	public Coin(GameActivity game, Vector2 position, int value) {
		super(game);

		this.position.set(position);

		currentImage = Assets.coin1;
		animationStartTime = System.currentTimeMillis();

		velocity.set(0, -250);

		this.value = value;

		bounds = new Rectangle(0, 0, 0, 0);
	}

	@Override
	public void update(float deltaTime) {
		// The removal test comes before moving, so the flagged frame does not move.
		if (position.y < -30) {
			isRemoved = true;
		} else { 
			position.add(velocity.x*deltaTime, velocity.y*deltaTime);
		}
		
		// The bounds run from x - 11 to x + 11, matching the 22 by 22 sprite.
		bounds.set(position.x - 11, position.y - 11, 22, 22);

		// The frame follows elapsed time: coin1 under 150 ms, coin2 to 300, coin3 to 450, coin4 to
		// 600, coin5 to 750, then the clock restarts. For example 320 ms shows coin3.
		timePassed = System.currentTimeMillis() - animationStartTime;
		if (timePassed > 750) {
			animationStartTime = System.currentTimeMillis();
			currentImage = Assets.coin1;
		} else if (timePassed > 600) {
			currentImage = Assets.coin5;
		} else if (timePassed > 450) {
			currentImage = Assets.coin4;
		} else if (timePassed > 300) {
			currentImage = Assets.coin3;
		} else if (timePassed > 150) {
			currentImage = Assets.coin2;
		}
	}

	@Override
	public void draw(SpriteBatcher spriteBatcher) {
		spriteBatcher.drawSprite(position.x, position.y, 22, 22, currentImage);
	}

	public Rectangle getBound() {
		return bounds;
	}
	
	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		// Restoring restarts the animation image at its first frame.
		currentImage = Assets.coin1;
	}
}
