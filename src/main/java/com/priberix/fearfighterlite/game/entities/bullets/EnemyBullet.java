/*
 * An enemy projectile that flies in a straight line. On first contact with a non-exploding player
 * it deals 5 damage and bursts into five small fragments, which drift for 150 ms before it is
 * removed. Its velocity is applied per second through deltaTime. It is also removed once it falls
 * below y = -100. The rotation only affects how the intact bullet is drawn.
 */
package com.priberix.fearfighterlite.game.entities.bullets;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.OverlapTester;
import com.priberix.fearfighterlite.framework.math.Rectangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

public class EnemyBullet extends Entity {

	public int damage;
	Rectangle bounds;
	/**
	 * Width and height of each of the five fragments, indexed in step with fragmentPosition and
	 * deltaFragmentPosition.
	 */
	static int fragmentSizes[][] = { { 3, 5 }, { 2, 4 }, { 1, 3 }, { 3, 5 },
			{ 2, 4 } };
	Vector2[] fragmentPosition;
	Vector2[] deltaFragmentPosition;
	float rotation;

	public EnemyBullet(GameActivity game, Vector2 position, 
			Vector2 velocity, boolean pointAtPlayer,
			boolean followVelocity) {
		super(game);
		// Dividing by 0.02 multiplies by 50, so an input of (0, -4) becomes (0, -200) units per
		// second.
		velocity.div(0.02f);
		this.position.set(position);
		this.velocity.set(velocity);
		damage = 5;
		if (pointAtPlayer) {
			// atan2 gives the angle from the bullet to the player in degrees, plus a 90 offset;
			// with the player straight below, atan2 yields -90 and rotation is 0.
			rotation = 90
					+ (float) (Math.atan2(
							game.player.position.y - position.y,
							game.player.position.x - position.x)
							* 180. / Math.PI);
		}
		// When both flags are set, followVelocity wins because it is applied last.
		if (followVelocity) {
			rotation = new Vector2(velocity).rotate(90).angle();
		}
		bounds = new Rectangle(0,0,0,0);
	}

	@Override
	public void update(float deltaTime) {
		if (!isExploding) {
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
			if (position.y < -100) {
				isRemoved = true;
			}
			// The 5x20 box is centred on position and does not turn with rotation.
			bounds.set(position.x - 5 / 2f, position.y - 20f / 2, 5f,
					20f);
			if (!game.player.isExploding
					&& OverlapTester.overlapTriangleRectangle(
							game.player.getBounds(), getBounds())) {
				game.player.getDamaged(damage);
				this.isExploding = true;
				this.explosionStartTime = System.currentTimeMillis();
				fragmentPosition = new Vector2[] { new Vector2(position),
						new Vector2(position), new Vector2(position),
						new Vector2(position), new Vector2(position) };
				// Each fragment moves by -5 to 4 in x and 5 to 9 in y every update, so every
				// fragment drifts upward.
				deltaFragmentPosition = new Vector2[] {
						new Vector2(game.random.nextInt(10) - 5,
								game.random.nextInt(5) + 5),
						new Vector2(game.random.nextInt(10) - 5,
								game.random.nextInt(5) + 5),
						new Vector2(game.random.nextInt(10) - 5,
								game.random.nextInt(5) + 5),
						new Vector2(game.random.nextInt(10) - 5,
								game.random.nextInt(5) + 5),
						new Vector2(game.random.nextInt(10) - 5,
								game.random.nextInt(5) + 5) };
			}
		} 
		else {
			// The fragment arrays are only created in the player-hit path above, which is the only
			// place this class sets isExploding.
			if (explosionStartTime + 150 < System.currentTimeMillis()) {
				this.isRemoved = true;
			}
			else {
				for (int i = 0; i < fragmentPosition.length; i++) {
					fragmentPosition[i].add(deltaFragmentPosition[i]);
				}
			}
		}
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		if (!isExploding) {
			batcher.drawSprite(position.x, position.y, 5f, 20f, rotation,
					Assets.primaryBullet);
		} 
		else {
			for (int i = 0; i < fragmentPosition.length; i++) {
				batcher.drawSprite(fragmentPosition[i].x,
						fragmentPosition[i].y, fragmentSizes[i][0],
						fragmentSizes[i][1], Assets.primaryBullet);
			}
		}
	}

	public Rectangle getBounds() {
		return bounds;
	}
	
	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		currentImage = Assets.primaryBullet;
	}

}
