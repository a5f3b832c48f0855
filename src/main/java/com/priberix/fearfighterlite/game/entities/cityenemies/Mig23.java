/*
 * Drives a jet enemy that hops toward random points, each time across the screen's x = 240 midline
 * and lower in y, then stops to fire a burst of bullets. update runs moving, shooting and leaving
 * phases in turn: setNextTargetPosition picks each target and heading, and after each burst the
 * jet either hops again or flies off at y -300 until it is removed below -60. Once explode sets
 * isExploding, update and draw switch to a timed explosion that ends with isRemoved.
 */
package com.priberix.fearfighterlite.game.entities.cityenemies;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.MainScreen;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.bullets.EnemyBullet;

public class Mig23 extends Enemy {
	public static int MAX_HEALTH;
	boolean shootLeft = true;
	long shootPerion = 100;
	/**
	 * Nozzle points for the two afterburner sprites, refreshed each update from the new position.
	 */
	Vector2 firePosition1, firePosition2;
	long lastAfterFireChanged;
	transient TextureRegion currentAfterFire;
	int explosionWidth;
	/**
	 * Boxed and null until the first switch to shooting; it is only unboxed in the shooting phase,
	 * after being set.
	 */
	Long phaseChanged;
	long timePassed;
	int deltaX;
	long lastShot;
	float scale;
	Direciton direction;
	Phase phase;
	Vector2 targetPosition;
	public Mig23(GameActivity game, Vector2 position) {
		super(game);
		this.position = position;
		this.bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
		this.firePosition1 = new Vector2();
		this.firePosition2 = new Vector2();
		this.currentImage = Assets.mig23;
		this.currentAfterFire = Assets.afterFireShort1;
		this.width = 90;
		this.height = 120;
		this.health = MAX_HEALTH;
		this.targetPosition = new Vector2();
		
		setNextTargetPosition();
		
		this.phase = Phase.moving;
	}
	
	private void setNextTargetPosition() {
		// From the left half the target x is 240..439 and y drops 120..239; from the right half x
		// is 40..239 and y drops 100..199. The speed is always 300, rotated by the angle
		// deltaAngle gives between position and target.
		if(this.position.x <= 240){
			this.direction = Direciton.RIGHT;
			this.targetPosition.set(240 + game.random.nextInt(200), this.position.y - game.random.nextInt(120) - 120);
			this.velocity.set(-300, 0);
			this.velocity.rotate(Vector2.deltaAngle(this.position, this.targetPosition));
			this.currentImage = Assets.mig23Right;
		}else{
			this.direction = Direciton.LEFT;
			this.targetPosition.set(40 + game.random.nextInt(200), this.position.y - game.random.nextInt(100) - 100);
			this.velocity.set(-300, 0);
			this.velocity.rotate(Vector2.deltaAngle(this.position, this.targetPosition));
			this.currentImage = Assets.mig23Left;
		}
	}

	@Override
	public void explode () {
		this.isExploding = true;
		this.explosionStartTime = System.currentTimeMillis();
		this.currentImage = Assets.fighterExplosion1;
		this.explosionWidth = 70;
		
		this.game.player.addScore(MAX_HEALTH);
		if(this.game.random.nextInt(100) < Coin.COIN_CHANCE)
			this.game.coins.add(new Coin(game, new Vector2(position), 5));
		game.playSound(Assets.explosionSound);

        this.velocity.set(0, -100);
	}

	@Override
	public void update(float deltaTime) {
		if(!this.isExploding) {
			if(this.position.y < -60){
				this.isRemoved = true;
			}else {
				if(this.lastAfterFireChanged + 25 < System.currentTimeMillis()) {
					if(this.currentAfterFire == Assets.afterFireShort1) {
						this.currentAfterFire = Assets.afterFireShort2;
					}else {
						this.currentAfterFire = Assets.afterFireShort1;
					}
					this.lastAfterFireChanged = System.currentTimeMillis();
				}
				
				if(this.phase == Phase.moving) {
					if(this.direction == Direciton.RIGHT) {
						// Arrival is detected when x passes target.x in the direction of travel;
						// the jet then stops and switches to the level sprite.
						if(this.position.x > this.targetPosition.x) {
							this.phase = Phase.shooting;
							this.phaseChanged = System.currentTimeMillis();
							this.velocity.set(0, 0);
							this.currentImage = Assets.mig23;
						}
					}else {
						if(this.position.x < this.targetPosition.x) {
							this.phase = Phase.shooting;
							this.phaseChanged = System.currentTimeMillis();
							this.velocity.set(0, 0);
							this.currentImage = Assets.mig23;
						}
					}
				}else if(this.phase == Phase.shooting) {
					this.timePassed = System.currentTimeMillis() - phaseChanged;
					// After 1750 ms of shooting, a jet still above y = 500 hops again; otherwise
					// it leaves. Example: starting at y = 800, the first hop ends at 561..680, so
					// at least one more hop follows.
					if(this.timePassed > 1750) {
						if(this.position.y > 500) {
							this.phase = Phase.moving;
							setNextTargetPosition();
						}else {
							this.phase = Phase.leaving;
							this.velocity.set(0, -300);
						}
					}else if(this.lastShot < System.currentTimeMillis() - this.shootPerion) {
						if(this.timePassed > 1000) {
							this.deltaX = shootLeft? -10 : 10;
							this.game.bullets.add(new EnemyBullet(this.game, new Vector2(this.position.x + this.deltaX, this.position.y), new Vector2(0, -10), false, false));
							// Toggles shootLeft so the next shot uses the other side.
							shootLeft = !shootLeft? true : false;
		                	this.lastShot = System.currentTimeMillis();
	                	}
					}
				}
				// Velocity is in units per second, scaled by deltaTime.
				this.position.add(this.velocity.x * deltaTime, this.velocity.y * deltaTime);
				this.bounds.set(this.position.x - 45, this.position.y + 30,
						this.position.x + 45, this.position.y + 30,
						this.position.x, this.position.y - 45);

				this.firePosition1.set(this.position.x - 7, this.position.y + 78);
				this.firePosition2.set(this.position.x + 5, this.position.y + 78);
			}
		}else {
			this.position.add(this.velocity.x * deltaTime, this.velocity.y * deltaTime);

			this.timePassed = System.currentTimeMillis() - this.explosionStartTime;
			// scale follows elapsed time over the first 600 ms toward width (90); explosionWidth
			// is an int, so offsets in draw truncate, for example 70 / 3 = 23.
			this.scale = Utils.intervalMap(0, 600, 0, this.width, this.timePassed);

			if(this.timePassed > 700) this.isRemoved = true;
			else if(this.timePassed > 500) this.currentImage = Assets.fighterExplosion6;
			else if(this.timePassed > 400) this.currentImage = Assets.fighterExplosion5;
			else if(this.timePassed > 300) this.currentImage = Assets.fighterExplosion4;
			else if(this.timePassed > 200) this.currentImage = Assets.fighterExplosion3;
			else if(this.timePassed > 100) this.currentImage = Assets.fighterExplosion2;
		}
	}
	
	public boolean isOnScreen() {
		// True only when strictly inside the screen on both axes.
		return this.position.x > 0 && this.position.x < MainScreen.screenWidth && this.position.y > 0 && this.position.y < MainScreen.screenHeight;
	}

	@Override
	public void draw(SpriteBatcher spriteBatcher) {
		if(!this.isExploding) {
			spriteBatcher.drawSprite(this.firePosition1.x, this.firePosition1.y, 10, 59, this.currentAfterFire);
			spriteBatcher.drawSprite(this.firePosition2.x, this.firePosition2.y, 10, 59, this.currentAfterFire);
			spriteBatcher.drawSprite(position.x, position.y, this.width, this.height, this.fighterAngle, this.currentImage);
		}else {
			// The intact hull shows under the blast only while scale is below 52.
			if(this.scale < 52)
				spriteBatcher.drawSprite(position.x, position.y, this.width, this.height, this.fighterAngle, Assets.mig23);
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
		// Resets the afterburner frame and the level sprite after the base restore.
		this.currentAfterFire = Assets.afterFireShort1;
		this.currentImage = Assets.mig23;
	}
	
	enum Direciton{
		LEFT, RIGHT
	}
	
	enum Phase{
		moving, shooting, leaving
	}
}
