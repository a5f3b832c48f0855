/*
 * A short-lived rising sprite. It starts moving up at 8 per update and slows by 0.1 each update.
 * Once its upward speed falls to 1 or below, it starts the flash animation, plays the explosion
 * sound and marks itself removed, which takes about 70 updates.
 */
package com.priberix.fearfighterlite.game.entities.bullets;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Rectangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

public class ABomb extends Entity {

	float scale;
	long timePassed;
	public int damage;
	boolean hasDamanged;

	public ABomb(GameActivity game, Vector2 position) {
		super(game);
		this.position.set(position);
		this.game = game;		
		velocity.set(0, 4f * 2f);
		acceleration.set(0, -0.05f * 2f);
		currentImage = Assets.aBomb;
	}

	public void explode() {
		isExploding = true;
		velocity.set(0, -1.5f * 2f);
		explosionStartTime = System.currentTimeMillis();
		width = 0;
	}

	@Override
	public void update(float deltaTime) {
		// Movement is applied once per call and is not scaled by deltaTime, so its speed depends
		// on the update rate.
		velocity.add(acceleration);
		position.add(velocity);
		if (velocity.y <= 1) { // explode
			game.flashAnimation.start(position);
			game.playSound(Assets.explosionSound);
			isRemoved = true;
		}
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		// The scale follows speed: it is 1.25 at the launch speed of 8 and 0.625 at a speed of 4,
		// so the sprite shrinks as it slows.
		scale = (this.velocity.y / 8f) * 1.25f;
		batcher.drawSprite(position.x, position.y, 15 * scale, 68 * scale,
				currentImage);
	}

	/**
	 * Returns an empty rectangle at the origin, so this bomb presents no collision area.
	 */
	public Rectangle getBounds() {
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		currentImage = Assets.aBomb;
	}

}
