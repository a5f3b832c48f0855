/*
 * A beam fired downward from a fixed position toward the player. Its width grows by one per update
 * up to 20 while the owner's isLaserFullPower flag is set. Otherwise it shrinks by one per update,
 * and the laser is removed at zero width. Each update it scans down from its position for the
 * first point inside the player's triangle, damages the player there, and draws the beam ending at
 * that height. headPosY stays 0 when nothing is hit.
 */
package com.priberix.fearfighterlite.game.entities.bullets;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.OverlapTester;
import com.priberix.fearfighterlite.framework.math.Rectangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

public class EnemyLaser extends Entity {

	int laserWidth = 0;
	Entity owner;
	public float damage;
	float headWidth;
	float headHight;
	float headPosY;
	Rectangle bounds;
	Vector2 directionVector;
	boolean foundPoint;

	public EnemyLaser(GameActivity game, Vector2 position, Entity owner,
			boolean powerful) {
		super(game);
		this.owner = owner;
		this.position.set(position);
		// Damage is a float applied once per update while the beam touches the player, so the
		// total depends on how long contact lasts.
		damage = (powerful) ? 0.3f : 0.1f;
		bounds = new Rectangle(0, 0, 0, 0);
		directionVector = new Vector2();
	}

	@Override
	public void update(float deltaTime) {

		if (owner.isLaserFullPower && !this.isRemoved) {
			if (laserWidth < 20) {
				laserWidth++;
			}
		} 
		else {
			laserWidth--;
			if (laserWidth <= 0) {
				isRemoved = true;
			}
		}

		headPosY = 0;

		if (game.player.isExploding) {
			return; // skip this if already exploding
		}

		// Integer division: a width of 15 gives a left offset of 7, not 7.5. The box runs from y =
		// 0 up to the emitter.
		bounds.set(position.x - laserWidth / 2, 0f, laserWidth, position.y);
		if (!OverlapTester.overlapTriangleRectangle(game.player.getBounds(),
				getBounds())) {
			return; // skip this if no overlapping
		}

		// Steps down one unit at a time from the emitter, so the damage point is the highest point
		// of the player's triangle on the beam's x.
		for (int y = (int) position.y; y > 0; y--) {
			directionVector.set(position.x, y);
			foundPoint = OverlapTester.PointInTriangle(directionVector,
					game.player.getBounds());
			if (!foundPoint) {
				continue;
			} 
			else {
				headPosY = y;
				game.player.getDamaged(damage);
				return; // stop further collision detection
			}
		}

	}

	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		// The beam is centred midway between emitter and head: an emitter at y 600 and a head at
		// 200 give a centre of 400 and a height of -400.
		batcher.drawSprite(position.x, position.y + (headPosY - position.y) / 2,
				laserWidth, headPosY - position.y, Assets.enemyLaser);

		// The head size flickers each frame between 0.5 and 1.5 times the beam width.
		headWidth = laserWidth * (0.5f + 1f * game.random
				.nextFloat());
		headHight = headWidth * 1f;
		batcher.drawSprite(position.x, headPosY, headWidth, headHight,
				Assets.enemyLaserHead);
	}

	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		currentImage = Assets.laser;
	}	

	
	
}
