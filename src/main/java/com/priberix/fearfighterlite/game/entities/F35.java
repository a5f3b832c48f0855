/*
 * Enemy jet driven by a timed phase machine. Incoming flies up until y > 150. Rocketting patrols
 * its own side, firing rocket pairs every 250 ms for 7.4 s. Swapping crosses to the other side.
 * Bulletting sweeps the full width, firing three bullets every 100 ms for 7 s. Outgoing
 * accelerates upward until the jet is removed above y = 950. Phase timing compares
 * System.currentTimeMillis with phaseChangedTime and lastShot, which every phase shares.
 */
package com.priberix.fearfighterlite.game.entities;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.entities.bullets.ReinforcementBullet;
import com.priberix.fearfighterlite.game.entities.bullets.Rocket;

public class F35 extends Enemy {

	/**
	 * Copied into health at construction, so it must be set before jets are made; left at 0, any
	 * positive damage brings health to 0 or below at once.
	 */
	public static int MAX_HEALTH;

	public static enum Side {
		LEFT, RIGHT
	}

	enum Phase {
		Incoming, Rocketting, Swapping, Bulletting, Outgoing
	}

	long lastShot, phaseChangedTime;

	/**
	 * Alternates the launch offset between -40 and +40 on each salvo.
	 */
	boolean shootRocketLeft;

	float explosionAngle;

	Phase phase;
	Side side;

	/**
	 * Transient, so restore assigns it again.
	 */
	public transient TextureRegion currentAfterFire;
	long lastAfterFireChanged;

	float scale;

	public F35(GameActivity game, Vector2 position, Side side) {
		super(game);

		this.position.set(position);
		currentImage = Assets.f35;
		currentAfterFire = Assets.afterFireShort1;
		width = 87;
		height = 126;
		this.health = MAX_HEALTH;
		this.side = side;

		this.phase = Phase.Incoming;

		velocity.set(0, 400);
	}

	@Override
	public void update(float deltaTime) {
		if (position.y > 950) {
			isRemoved = true;
		}

		// Swaps the two afterburner frames every 25 ms.
		if ((lastAfterFireChanged + 25) < System.currentTimeMillis()) {
			if (currentAfterFire == Assets.afterFireShort1) {
				currentAfterFire = Assets.afterFireShort2;
			} else {
				currentAfterFire = Assets.afterFireShort1;
			}

			lastAfterFireChanged = System.currentTimeMillis();
		}

		velocity.add(acceleration);
		position.add(velocity.x * deltaTime, velocity.y * deltaTime);

		switch (phase) {
		case Incoming:
			// Once past y = 150 the jet turns toward the middle: LEFT moves right at 150, RIGHT
			// moves left.
			if (position.y > 150) {
				phaseChangedTime = System.currentTimeMillis();
				this.phase = Phase.Rocketting;

				if (side == Side.LEFT) {
					velocity.set(150, 0);
					currentImage = Assets.f35Right;
				} else {
					velocity.set(-150, 0);
					currentImage = Assets.f35Left;
				}

				acceleration.set(0, 0);
			}
			break;
		case Rocketting:
			// Rockets fire only until 7400 ms after entering this phase; after that the jet
			// switches to Swapping.
			if ((phaseChangedTime + 7400) > System.currentTimeMillis()) {
				if ((lastShot + 250) < System.currentTimeMillis()) {
					// Only the LEFT jet plays the sound, and only on left-offset salvos, so on
					// every other salvo.
					if ((side == Side.LEFT) && shootRocketLeft) {
						game.playSound(Assets.missileSound);
					}

					int deltaX;

					if (shootRocketLeft) {
						deltaX = -40;
					} else {
						deltaX = 40;
					}

					// Each salvo adds two rockets at the same point, one per side.
					game.bullets.add(new Rocket(game, new Vector2(position.x + deltaX, position.y - 10), Rocket.LEFT));
					game.bullets.add(new Rocket(game, new Vector2(position.x + deltaX, position.y - 10), Rocket.RIGHT));
					shootRocketLeft = !shootRocketLeft;

					lastShot = System.currentTimeMillis();
				}

				// LEFT bounces between x 40 and 200 with a small upward drift; RIGHT bounces
				// between 280 and 440 without one.
				if (side == Side.LEFT) {
					if (position.x < 40) {
						velocity.set(200, 50);
						currentImage = Assets.f35Right;
					}

					if (position.x > 200) {
						velocity.set(-200, 50);
						currentImage = Assets.f35Left;
					}
				} else {
					if (position.x > 440) {
						velocity.set(-200, 0);
						currentImage = Assets.f35Left;
					}

					if (position.x < 280) {
						velocity.set(200, 0);
						currentImage = Assets.f35Right;
					}
				}
			} else {
				phaseChangedTime = System.currentTimeMillis();
				this.phase = Phase.Swapping;
			}
			break;
		case Swapping:
			// LEFT flies until x reaches 440, RIGHT until x reaches 40, then Bulletting starts its
			// own 7000 ms timer.
			if (side == Side.LEFT) {
				if (position.x < 440) {
					velocity.set(250, -200);
					currentImage = Assets.f35Right;
				} else {
					phase = Phase.Bulletting;
					phaseChangedTime = System.currentTimeMillis();
				}
			} else {
				if (position.x > 40) {
					velocity.set(-250, 150);
					currentImage = Assets.f35Left;
				} else {
					phase = Phase.Bulletting;
					phaseChangedTime = System.currentTimeMillis();
				}
			}
			break;
		case Bulletting:
			if ((phaseChangedTime + 7000) > System.currentTimeMillis()) {
				if ((lastShot + 100) < System.currentTimeMillis()) {
					if (side == Side.LEFT) {
						game.playSound(Assets.machineGunFireSound);
					}

					// One bullet at the nose (y + 31) and two at the wings (x ± 35, y - 10).
					game.bullets.add(new ReinforcementBullet(game, new Vector2(position.x, position.y + 31)));
					game.bullets.add(new ReinforcementBullet(game,
							new Vector2(position.x - 35, position.y - 10)));
					game.bullets.add(new ReinforcementBullet(game,
							new Vector2(position.x + 35, position.y - 10)));

					lastShot = System.currentTimeMillis();
				}

				// In this phase both sides bounce across the full range, 40 to 440.
				if (side == Side.RIGHT) {
					if (position.x < 40) {
						velocity.set(300, 0);
						currentImage = Assets.f35Right;
					}

					if (position.x > 440) {
						velocity.set(-300, 0);
						currentImage = Assets.f35Left;
					}
				} else {
					if (position.x > 440) {
						velocity = new Vector2(-300, 0);
						currentImage = Assets.f35Left;
					}

					if (position.x < 40) {
						velocity.set(300, 0);
						currentImage = Assets.f35Right;
					}
				}

			} else {
				currentImage = Assets.f35;
				phaseChangedTime = System.currentTimeMillis();
				this.phase = Phase.Outgoing;

				// From here acceleration raises the upward speed frame by frame until the jet
				// passes y = 950.
				acceleration.set(0, 0.5f);
				velocity.set(0, 300);
			}
			break;
		case Outgoing:
			velocity.add(acceleration);
			break;
		}
	}

	@Override
	public void draw(SpriteBatcher spriteBatcher) {
		// Afterburner sprite 10 by 59, drawn 73 below the centre and rotated 180 degrees.
		spriteBatcher.drawSprite(position.x, position.y - 73, 10, 59, 180, currentAfterFire);
		spriteBatcher.drawSprite(position.x, position.y, width, height, currentImage);
	}

	@Override
	public Triangle getBounds() {
		// The triangle has a base 80 wide at y - 40 and its apex at y + 50.
		return new Triangle(new Vector2(position.x - 40, position.y - 40), new Vector2(
				position.x + 40, position.y - 40), new Vector2(position.x, position.y + 50));
	}
	
	@Override
	public void getDamaged(int damage) {
		// explode is empty here, so damage alone never sets isRemoved.
		this.health -= damage;
		if (health <= 0) {
			explode();
		}
	}
	
	public void explode() {
	}

	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		// Resets the images after restoring, since currentAfterFire is transient.
		currentAfterFire = Assets.afterFireShort1;
		currentImage = Assets.f35;
	}
}
