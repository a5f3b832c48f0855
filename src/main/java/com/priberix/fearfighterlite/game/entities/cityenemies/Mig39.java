/*
 * Drives a jet enemy that enters from above, brakes to a stop, fires rockets for a time that grows
 * with game.sectionCount, then speeds away and is removed below y = -126. update always moves by
 * velocity first, then runs the moving and shooting phases or, once explode has set isExploding,
 * the timed explosion. draw reads the afterburner frame and scale that update leaves behind.
 */
package com.priberix.fearfighterlite.game.entities.cityenemies;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyRocket;

public class Mig39 extends Enemy {
	public static int MAX_HEALTH;
	boolean shootLeft = true;
	long shootPeriod;
	int shootDuration;
	long lastAfterFireChanged;
	long phaseChanged;
	long timePassed;
	long lastShot;
	transient TextureRegion currentAfterFire;
	int explosionWidth;

	float scale;
	Phase phase;
	
	public Mig39(GameActivity game) {
		super(game);
		// Spawns at x 40..439 and y 850..1049, above the play area.
		this.position.set(new Vector2(game.random.nextInt(400) + 40, game.random.nextInt(200) + 850));
		this.currentImage = Assets.mig39;
		this.currentAfterFire = Assets.afterFireShort1;
		this.width = 101;
		this.height = 120;
		this.health = MAX_HEALTH;
		// Acceleration is added once per update, not scaled by deltaTime, so starting from -300
		// the jet stops after 120 updates.
		this.acceleration.set(0, 2.5f);
		this.velocity.set(0, -300);
		
		this.phase = Phase.moving;
		
		// Example: sectionCount 3 gives a period of 1497 ms and a duration of 3000 ms;
		// sectionCount 0 gives a duration of 0, so the jet leaves before any rocket, since rockets
		// need 200 ms of shooting.
		this.shootPeriod = Math.max(1500 - game.sectionCount, 1000);
		this.shootDuration = Math.min(game.sectionCount*1000, 7000);
	}

	@Override
	public void explode () {
		this.isExploding = true;
		this.isLaserFullPower = false;
		this.explosionStartTime = System.currentTimeMillis();
		this.currentImage = Assets.fighterExplosion1;
		this.explosionWidth = 60;
		this.explosionWidth = 60;
		
		this.game.player.addScore(MAX_HEALTH);
		if(this.game.random.nextInt(100) < Coin.COIN_CHANCE)
			this.game.coins.add(new Coin(game, new Vector2(position), 3));
		game.playSound(Assets.explosionSound);

		// Clears acceleration so the wreck drifts at a steady -100 on y through the move at the
		// top of update.
		this.acceleration.set(0, 0);
		this.velocity.set(0, -100);
	}

	@Override
	public void update(float deltaTime) {
		// Position and bounds move before the isExploding check, so the wreck keeps drifting while
		// it burns.
		this.velocity.add(this.acceleration);
		this.position.add(this.velocity.x * deltaTime, this.velocity.y * deltaTime);
		this.bounds.set(this.position.x - 45, this.position.y + 50,
				this.position.x + 45, this.position.y + 50,
				this.position.x, this.position.y - 35);
		if(!this.isExploding) {
			if(this.lastAfterFireChanged + 25 < System.currentTimeMillis()) {
				if(this.currentAfterFire == Assets.afterFireShort1) {
					this.currentAfterFire = Assets.afterFireShort2;
				}else {
					this.currentAfterFire = Assets.afterFireShort1;
				}
				this.lastAfterFireChanged = System.currentTimeMillis();
			}
			
			if(this.phase == Phase.moving) {
				// Braking ends when velocity.y reaches zero; velocity is zeroed to hold the jet in
				// place.
				if(this.velocity.y >= 0) {
					this.phase = Phase.shooting;
					this.acceleration.set(0, 0);
					this.velocity.set(0, 0);
					this.phaseChanged = System.currentTimeMillis();
				}
			}else {
				this.timePassed = System.currentTimeMillis() - this.phaseChanged;

                if(this.lastShot < System.currentTimeMillis() - this.shootPeriod) {
                	// The first rocket waits 200 ms after the stop, then one follows each
                	// shootPeriod.
                	if(this.timePassed > 200) {
                		this.game.bullets.add(new EnemyRocket(game, new Vector2(this.position.x, this.position.y - 10), EnemyRocket.NONE, new Vector2(0, 2.6f), false));
                		shootLeft = !shootLeft;
                		this.lastShot = System.currentTimeMillis();
                	}
                }

                // On leaving, the next update adds -10 to velocity before the phase check, so
                // velocity.y is below zero and the jet does not re-enter shooting.
                if(this.timePassed > this.shootDuration){
					this.acceleration.set(0, -10);
					this.phase = Phase.moving;
				}
			}
			
			if(this.position.y < -126) {
				this.isRemoved = true;
			}
		}else {
			this.timePassed = System.currentTimeMillis() - this.explosionStartTime;
			// scale follows elapsed time over the first 600 ms toward width (101), and the hull is
			// drawn under the blast while it is below 45.
			this.scale = Utils.intervalMap(0, 600, 0, this.width, this.timePassed);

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
			// The afterburner is drawn 75 above the center, behind the jet, and flickers every 25
			// ms.
			spriteBatcher.drawSprite(this.position.x, this.position.y + 75, 10, 59, this.currentAfterFire);
			spriteBatcher.drawSprite(position.x, position.y, this.width, this.height, this.currentImage);
		}else {
			if(this.scale < 45)
				spriteBatcher.drawSprite(position.x, position.y, this.width, this.height, this.fighterAngle, Assets.mig39);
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
		this.currentAfterFire = Assets.afterFireShort1;
		this.currentImage = Assets.mig39;
	}
	
	enum Phase{
		moving, shooting
	}
}
