/*
 * The player's beam. Each update it moves to the player's position and grows to width 20 while the
 * player's isLaserFullPower flag holds; otherwise it shrinks. At zero width it removes itself and
 * sets the player's isLaserShootable flag back to true. It tests an 800-unit column above the
 * player against enemies that are not exploding. For the first overlapping enemy it scans upward
 * for a point inside that enemy's triangle, deals 3 damage there and ends the drawn beam at that
 * height.
 */
package com.priberix.fearfighterlite.game.entities.bullets;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.OverlapTester;
import com.priberix.fearfighterlite.framework.math.Rectangle;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.entities.Enemy;

public class Laser extends Entity {

	int laserWidth = 0;
	public int damage;
	float headWidth;
	float headHight;
	float headPosY;
	Rectangle bounds;
	Vector2 directionVector;
	boolean foundPoint;
	Triangle enemyBounds;
	

	public Laser(GameActivity game, Vector2 position) {
		super(game);
		this.position.set(position);
		damage = 3;
		bounds = new Rectangle(0,0,0,0);
		directionVector = new Vector2();
	}

	@Override
	public void update(float deltaTime) {
		position.x = game.player.position.x;
		position.y = game.player.position.y;
		
		// The bounds use the width from before this update's grow or shrink step, so they trail
		// the drawn width by one. Integer division halves odd widths downward.
		bounds.set(position.x - laserWidth / 2, position.y, laserWidth, 800f);

		if ( game.player.isLaserFullPower && !this.isRemoved ) {
			if ( laserWidth < 20) {
				laserWidth++;
			}
		}
		else {
			laserWidth--;
			if (laserWidth <= 0 ) {
				isRemoved = true;
				game.player.isLaserShootable = true;
			}			
		}

		headPosY = 800f;  // beam reaches the top of the screen when nothing is hit
		
		// List order, not distance, decides which enemy is tested, so a farther enemy earlier in
		// the list is chosen over a nearer one later in it.
		for (Enemy enemy : game.enemies) {
			if ( !enemy.isExploding ) { 
				if ( OverlapTester.overlapTriangleRectangle(enemy.getBounds(), getBounds()) ) {
					enemyBounds = enemy.getBounds();
					// Scans upward one unit at a time from the player, so the hit lands on the
					// lowest point of the enemy's triangle on the beam's x; if no point is found,
					// headPosY stays 800.
					for (int y = (int)position.y; y < 800f; y++) {
						directionVector.set(position.x, y);
						foundPoint = OverlapTester.PointInTriangle(directionVector, enemyBounds);
						if (foundPoint) {
							headPosY = y;
							enemy.getDamaged(damage);
							return; // stop further check
						}
					}
					return; // only the first overlapping enemy is checked
				}
			}
		}			
	}

	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		batcher.drawSprite(position.x, position.y + (headPosY - position.y)/2,
				laserWidth, headPosY - position.y, Assets.laser);
		// The head size flickers each frame between 0.5 and 1.5 times the beam width.
		headWidth = laserWidth * (0.5f + 1f * game.random.nextFloat());
		headHight = headWidth * 1f;
		batcher.drawSprite(position.x, headPosY, headWidth, headHight, Assets.laserHead);
	}

	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		currentImage = Assets.laser;
	}

	
}
