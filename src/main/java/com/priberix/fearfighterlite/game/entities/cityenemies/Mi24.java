/*
 * Flies a helicopter along a random quadratic Bezier arc, hovers to fire at the player, then
 * finishes the arc and is removed. update advances beizerTime only outside Engage, so Incoming
 * covers t up to 0.5, Engage pauses the path for engageTime, and Outgoing runs t from 0.5 to 1.
 * Once explode sets isExploding, update and draw switch to a timed explosion that ends with
 * isRemoved.
 */
package com.priberix.fearfighterlite.game.entities.cityenemies;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.MainScreen;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyBullet;

public class Mi24 extends Enemy {
	public static int MAX_HEALTH;
	long engageStart;
	Phase phase;
	float rotorAngle;
	Vector2 nextPosition = new Vector2();
	long engageTime = 3000;
	long lastShot;
	/**
	 * Minimum milliseconds between shots while engaging; lastShot starts at 0, so the first check
	 * passes at once.
	 */
	long shootPerion = 1000;
	long timePassed;
	float scale;
	float explosionWidth;
	float deltaAngle;
	
	public Mi24(GameActivity game) {
		super(game);
		this.bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
		this.currentImage = Assets.mi24;
		this.width = 40;
		this.height = 126;
		this.health = MAX_HEALTH;

		float centerX = 240f, centerY = 400f;
		// Both ends are the same stage point rotated about (240, 400). Here (int)(random*61) - 120
		// gives -120..-60, and on the next line (int)(random*-59) + 120 truncates toward zero to
		// 62..120, so the two ends take angles of opposite sign.
		this.startPoint = new Vector2(MainScreen.CIRCLE_AROUND_STAGE_START_POINT).rotate(new Vector2(centerX, centerY), (int) (Math.random() * 61) - 120);
		this.destination = new Vector2(MainScreen.CIRCLE_AROUND_STAGE_START_POINT).rotate(new Vector2(centerX, centerY), (int) (Math.random() * -59) + 120);
		// Control x is 1..480 and y is 500..749, which bends the arc toward larger y.
		this.controlPoint = new Vector2(480 - game.random.nextInt(480), game.random.nextInt(250) + centerY + 100);

		this.phase = Phase.Incoming;
	}

	@Override
	public void explode () {
		this.isExploding = true;
		this.explosionStartTime = System.currentTimeMillis();
		this.currentImage = Assets.fighterExplosion1;
		this.explosionWidth = 50;

		this.game.player.addScore(MAX_HEALTH);
		if(this.game.random.nextInt(100) < Coin.COIN_CHANCE)
			this.game.coins.add(new Coin(game, new Vector2(position), 3));
		game.playSound(Assets.explosionSound);

		this.velocity.set(0, -100);
	}

	@Override
	public void update(float deltaTime) {
		if(!this.isExploding) {
			if(this.phase != Phase.Engage) {
				// t grows by 0.005 per update, not per second: 100 updates reach 0.5 and 200 reach
				// 1, where the helicopter is removed.
				this.beizerTime += 0.005f;
				if (this.beizerTime >= 1) this.isRemoved = true;
			}

			switch(phase) {
			case Incoming:
				// Past the midpoint this breaks into Engage; otherwise control falls through into
				// the Outgoing case and follows the curve.
				if(this.beizerTime > 0.5f) {

					this.phase = Phase.Engage;
					this.engageStart = System.currentTimeMillis();
					break;
				}
			case Outgoing:
				// Quadratic Bezier: at t = 0.5 the point is 0.25 of start, 0.5 of control and 0.25
				// of destination.
				this.nextPosition.set(
						(1 - beizerTime) * (1 - beizerTime) * this.startPoint.x + (2*beizerTime) * (1 - beizerTime) * this.controlPoint.x + beizerTime*beizerTime * this.destination.x,
						(1 - beizerTime) * (1 - beizerTime) * this.startPoint.y + (2*beizerTime) * (1 - beizerTime) * this.controlPoint.y + beizerTime*beizerTime * this.destination.y);

				// The heading runs from the old position to the new one, so it must be taken
				// before position is overwritten.
				this.fighterAngle = Vector2.deltaAngle(nextPosition, this.position) + 90;

				this.position.set(this.nextPosition);
				break;
			case Engage:
				this.timePassed = System.currentTimeMillis() - this.engageStart;

				// After 3000 ms the phase flips to Outgoing, and beizerTime resumes from where
				// Incoming left it.
				if(this.timePassed > this.engageTime) {
					this.phase = Phase.Outgoing;
					break;
				}

				this.fighterAngle = Vector2.deltaAngle(this.game.player.position, this.position) + 90;
				if(Math.abs(this.deltaAngle) > 10) {
					if(this.deltaAngle > 0) {
						this.deltaAngle = Math.min(this.deltaAngle, 0.5f) * -1;
					}else {
						this.deltaAngle = Math.max(this.deltaAngle, -0.5f) * -1;
					}

					this.fighterAngle += this.deltaAngle;
					break;
				}

				// Fires at most once per shootPerion ms; the bullet velocity (0, -10) is rotated
				// by fighterAngle, so it travels along the heading toward the player.
				if(System.currentTimeMillis() - this.shootPerion > this.lastShot) {
					this.game.bullets.add(new EnemyBullet(game, this.position, new Vector2(0, -10).rotate(fighterAngle), true, false));
					this.lastShot = System.currentTimeMillis();
				}

				break;
			}

			// Collision triangle 80 wide with its apex 63 below the center, rebuilt after each
			// move.
			this.bounds.set(this.position.x - 40, this.position.y,
					this.position.x + 40, this.position.y,
					this.position.x, this.position.y - 63);

			this.rotorAngle += 600 * deltaTime;
		}else {
			this.position.add(this.velocity.x, this.velocity.y * deltaTime);

			this.timePassed = System.currentTimeMillis() - this.explosionStartTime;
			this.scale = Utils.intervalMap(0, 600, 0, this.explosionWidth, this.timePassed);

			// Frames step every 100 ms, from fighterExplosion1 set in explode to fighterExplosion6
			// after 500 ms; past 700 ms the entity is removed.
			if(this.timePassed > 700) this.isRemoved = true;
			else if(this.timePassed > 500) this.currentImage = Assets.fighterExplosion6;
			else if(this.timePassed > 400) this.currentImage = Assets.fighterExplosion5;
			else if(this.timePassed > 300) this.currentImage = Assets.fighterExplosion4;
			else if(this.timePassed > 200) this.currentImage = Assets.fighterExplosion3;
			else if(this.timePassed > 100) this.currentImage = Assets.fighterExplosion2;
		}
	}

	@Override
	public void draw(SpriteBatcher spriteBatcher) {
		if(!this.isExploding) {
			spriteBatcher.drawSprite(position.x, position.y, this.width, this.height, this.fighterAngle, this.currentImage);
			spriteBatcher.drawSprite(position.x, position.y, 100, 100, this.rotorAngle, Assets.rotor);
		}else {
			// The intact hull shows under the blast only while scale is below 37.
			if(this.scale < 37)
				spriteBatcher.drawSprite(position.x, position.y, this.width, this.height, this.fighterAngle, Assets.mi24);
			// Seven copies of the frame sit at offsets of explosionWidth/3, /5 and /2, each
			// smaller than scale by a different amount, so they grow in staggered order.
			spriteBatcher.drawSprite(this.position.x - this.explosionWidth / 3, this.position.y, this.scale - 35, this.scale - 35, this.currentImage);
			spriteBatcher.drawSprite(this.position.x + this.explosionWidth / 5, this.position.y - this.explosionWidth / 2, this.scale - 30, this.scale - 30, this.currentImage);
			spriteBatcher.drawSprite(this.position.x - this.explosionWidth / 5, this.position.y + this.explosionWidth / 2, this.scale - 25, this.scale - 25, this.currentImage);
			spriteBatcher.drawSprite(this.position.x - this.explosionWidth / 5, this.position.y - this.explosionWidth / 2, this.scale - 20, this.scale - 20, this.currentImage);

			spriteBatcher.drawSprite(this.position.x + this.explosionWidth / 3, this.position.y, this.scale - 15, this.scale - 15, this.currentImage);
			spriteBatcher.drawSprite(this.position.x + this.explosionWidth / 5, this.position.y + this.explosionWidth / 2, this.scale - 10, this.scale - 10, this.currentImage);

			spriteBatcher.drawSprite(position.x, position.y, this.scale, this.scale, this.currentImage);
		}
	}

	@Override
	public Triangle getBounds() {
		return this.bounds;
	}

	@Override
	public void getDamaged(int damage) {
		this.health -= damage;
		if(this.health <= 0) explode();
	}

	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		this.currentImage = Assets.mi24;
	}

	enum Phase {
		Incoming, Engage, Outgoing
	}
}
