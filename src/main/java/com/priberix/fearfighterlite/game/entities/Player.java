/*
 * Models the player's fighter. While playing, update either moves it from device tilt measured
 * against a rest reading, or plays a 600 ms explosion once explode has run and then ends the game
 * on the UI thread. In the moving branch it also collects coins, handles ramming contact with
 * enemies and fires the primary and selected secondary weapons on wall-clock cooldowns. setFighter
 * picks sprites and stat bonuses, and setInitAccel must have been called before the first playing
 * update because move reads initAccel. Hits are ignored while the shield is on, and surviving a
 * hit switches the shield on.
 */
package com.priberix.fearfighterlite.game.entities;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.OverlapTester;
import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.StartFragment;
import com.priberix.fearfighterlite.game.entities.bullets.ABomb;
import com.priberix.fearfighterlite.game.entities.bullets.Bomb;
import com.priberix.fearfighterlite.game.entities.bullets.Laser;
import com.priberix.fearfighterlite.game.entities.bullets.PrimaryBullet;
import com.priberix.fearfighterlite.game.entities.bullets.Rocket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Player extends Entity {

	public float speedMultiplier = 0.4F;
	public int criticalChance = 0;
	public int agility = 100;
	public int strength = 10;
	public float health = 100;
	public int maxHealth = 100;
	public int gold = 0;

	/**
	 * These are transient; restore() sets them again from fighterType and currentImage from
	 * fighterNormal.
	 */
	transient TextureRegion fighterNormal;
	transient TextureRegion fighterLeft;
	transient TextureRegion fighterRight;

	/**
	 * Accelerometer reading taken as the neutral pose; move subtracts the live reading from it.
	 */
	Vector2 initAccel;

	public Shield shield;

	/**
	 * Set to 70 by explode and used in draw to spread the explosion sprites around the fighter.
	 */
	int explosionWidth;

	public int score;
	public int shootCount = 1;	
	public int primaryShotCount;
	public int primaryShotLanded;
	public int accuracyScore;
	public int sectionScore;

	public transient TextureRegion currentAfterFire;

	public boolean primaryShooting;
	public boolean secondaryShooting;
	public boolean hasReinforcement;
	public boolean isAfterFireLong;
	public int reinforcementCount = 0;
	public boolean shootRocketLeft = true;

	public enum SecondaryWeaponTypes {
		rocket,
		laser,
		bomb,
		abomb
	}

	/**
	 * Ammo cap per weapon, used when weapons are granted in the constructor and setFighter.
	 */
	public static Map<SecondaryWeaponTypes, Integer> MAX_AMMOS = new HashMap<SecondaryWeaponTypes, Integer>();
	/**
	 * Subtracted from 500 to give each weapon's cooldown: 400 ms for rocket and laser, 2000 ms for
	 * bomb and 3500 ms for abomb.
	 */
	public static Map<SecondaryWeaponTypes, Integer> SECONDARY_INTERVALS;
	/**
	 * Remaining ammo per owned weapon; a type absent from the map is not owned.
	 */
	public Map<SecondaryWeaponTypes, Integer> secondaryWeapons = new HashMap<SecondaryWeaponTypes, Integer>();

	static {
		MAX_AMMOS.put(SecondaryWeaponTypes.rocket, 20);
		MAX_AMMOS.put(SecondaryWeaponTypes.laser, 20);
		MAX_AMMOS.put(SecondaryWeaponTypes.bomb, 10);
		MAX_AMMOS.put(SecondaryWeaponTypes.abomb, 1);

		SECONDARY_INTERVALS =  new  HashMap<SecondaryWeaponTypes, Integer>();
		SECONDARY_INTERVALS.put(SecondaryWeaponTypes.rocket, 100);
		SECONDARY_INTERVALS.put(SecondaryWeaponTypes.laser, 100);
		SECONDARY_INTERVALS.put(SecondaryWeaponTypes.bomb, -1500);
		SECONDARY_INTERVALS.put(SecondaryWeaponTypes.abomb, -3000);
	}
	public SecondaryWeaponTypes currentSecondaryWeaponType;

	int secondaryInterval = 50;
	long lastPrimaryShot;
	long lastSecondaryShot;
	long lastAfterFireChanged;
	long lastCollidedWithFighter;

	/**
	 * Collision triangle, reset on every moving update from the current position: its base runs
	 * from x-45 to x+45 at y-40 and its apex is at y+55.
	 */
	Triangle bounds;	
	public int fighterType;
	
	long timePassed;
	float scale;	
	
	public Player(GameActivity game, Vector2 position) {
		super(game);

		this.shield = new Shield(game);
		this.position.set(position);
		this.lastPrimaryShot = System.currentTimeMillis();		

		
		this.width = 87;
		this.height = 126;
		this.currentImage = Assets.efa2000;
		this.currentAfterFire = Assets.afterFireShort1;
		bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());

		// God mode grants full ammo of every secondary weapon with the abomb selected, one
		// reinforcement and raised stats.
		if (game.isGodMode) {
			secondaryWeapons.put(SecondaryWeaponTypes.rocket, MAX_AMMOS.get(SecondaryWeaponTypes.rocket));
			secondaryWeapons.put(SecondaryWeaponTypes.laser, MAX_AMMOS.get(SecondaryWeaponTypes.laser));
			secondaryWeapons.put(SecondaryWeaponTypes.bomb, MAX_AMMOS.get(SecondaryWeaponTypes.bomb));
			secondaryWeapons.put(SecondaryWeaponTypes.abomb, MAX_AMMOS.get(SecondaryWeaponTypes.abomb));
			this.currentSecondaryWeaponType = SecondaryWeaponTypes.abomb;
			hasReinforcement = true;
			reinforcementCount = 1;
			speedMultiplier = 1;
			agility = 400;
			criticalChance = 25;
			maxHealth = 200;
			health = 200;
			shootCount = 3;
		}
	}

	public void setInitAccel(float x, float y) {
		this.initAccel = new Vector2(x, y);
	}

	/**
	 * Stat changes here are plain assignments, so a second call does not stack them; an unknown
	 * type leaves the sprites as they were.
	 */
	public void setFighter(int fighterType) {
		this.fighterType = fighterType;
		switch (fighterType) {
			case StartFragment.FIGHTER_GRIPPEN:
				fighterNormal = Assets.grippen;
				fighterLeft = Assets.grippenLeft;
				fighterRight = Assets.grippenRight;
				speedMultiplier = 1;
				agility = 200;						
				break;
				
			case StartFragment.FIGHTER_EFA2000:
				fighterNormal = Assets.efa2000;
				fighterLeft = Assets.efa2000Left;
				fighterRight = Assets.efa2000Right;
				// Rockets are added only if absent, so existing ammo and the current selection,
				// such as god mode's abomb, are kept.
				if (!secondaryWeapons.containsKey(SecondaryWeaponTypes.rocket)) { 
					secondaryWeapons.put(SecondaryWeaponTypes.rocket, MAX_AMMOS.get(SecondaryWeaponTypes.rocket));
					currentSecondaryWeaponType = SecondaryWeaponTypes.rocket;
				}
				maxHealth = 120;
				health = 120;
				break;
				
			case StartFragment.FIGHTER_RAPTOR:
				fighterNormal = Assets.raptor;
				fighterLeft = Assets.raptorLeft;
				fighterRight = Assets.raptorRight;
				strength = 14;
				criticalChance = 10;
				
				break;
	
			default:
				break;
		}
	}

	@Override
	public void update(float deltaTime) {
		if (game.phase == GameActivity.Phase.playing) {
			if (!isExploding) {
				move(deltaTime);

				// Every 25 ms the exhaust alternates between the two frames of the short or the
				// long set, chosen by isAfterFireLong from move.
				if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
					if (!isAfterFireLong) {
						if (currentAfterFire == Assets.afterFireShort1)
							currentAfterFire = Assets.afterFireShort2;
						else
							currentAfterFire = Assets.afterFireShort1;
					}
					else {
						if (currentAfterFire == Assets.afterFireLong1)
							currentAfterFire = Assets.afterFireLong2;
						else
							currentAfterFire = Assets.afterFireLong1;
					}					
					lastAfterFireChanged = System.currentTimeMillis();
				}

				bounds.set(position.x - 45, position.y - 40,
						position.x + 45, position.y - 40,
						position.x, position.y + 55);

				for (Coin coin : game.coins) {
					if (OverlapTester.overlapTriangleRectangle(bounds, coin.getBound())) {
						gold += coin.value;
						coin.isRemoved = true;
						game.playSound(Assets.coinSound);
					}
				}

				// Ramming is checked at most once per 1000 ms and hits only the first overlapping
				// enemy that is not already exploding. The int literal 5 selects the int overload
				// of getDamaged.
				if (lastCollidedWithFighter + 1000 < System.currentTimeMillis()) { 
					for (Enemy enemy : game.enemies) {
						if (!enemy.isExploding) {
							if (OverlapTester.overlapTriangles(bounds, enemy.getBounds())) {
								lastCollidedWithFighter = System.currentTimeMillis();
								enemy.getDamaged(5);
								getDamaged(5);
								break;
							}
						}
					}
				}
				
				// The cooldown is 500 - agility ms, so the default 100 gives a burst every 400 ms.
				// shootCount 1 fires from the nose, 2 from both wings and 3 from all three points;
				// any other value fires nothing but still plays the sound and resets the timer.
				if (primaryShooting && lastPrimaryShot + (500 - agility) < System.currentTimeMillis()) {
					game.playSound(Assets.machineGunFireSound);
					switch (shootCount) {
					case 1:
						game.bullets.add(new PrimaryBullet(game, new Vector2(position.x, position.y + 63)));
						break;
					case 2:
						game.bullets.add(new PrimaryBullet(game, new Vector2(position.x - 35, position.y - 10)));
						game.bullets.add(new PrimaryBullet(game, new Vector2(position.x + 35, position.y - 10)));
						break;
					case 3:
						game.bullets.add(new PrimaryBullet(game, new Vector2(position.x, position.y + 63)));
						game.bullets.add(new PrimaryBullet(game, new Vector2(position.x - 35, position.y - 10)));
						game.bullets.add(new PrimaryBullet(game, new Vector2(position.x + 35, position.y - 10)));
						break;
					default:
						break;
					}
					lastPrimaryShot = System.currentTimeMillis();

				}
				if (secondaryShooting) {
					// Both lookups are unboxed, so currentSecondaryWeaponType must be set and
					// present in secondaryWeapons while secondaryShooting is true.
					if (lastSecondaryShot + (500 - SECONDARY_INTERVALS.get(currentSecondaryWeaponType)) < System.currentTimeMillis() 
							&& secondaryWeapons.get(currentSecondaryWeaponType) > 0) {

						if (currentSecondaryWeaponType == SecondaryWeaponTypes.rocket) {
							int deltaX;
							// Each shot fires a LEFT and a RIGHT rocket from the same side,
							// alternating between x-40 and x+40 on successive shots.
							if (shootRocketLeft)							
								deltaX = -40;								
							else 
								deltaX = 40;								
							game.bullets.add(new Rocket(game, new Vector2(position.x + deltaX, position.y - 10), Rocket.LEFT));
							game.bullets.add(new Rocket(game, new Vector2(position.x + deltaX, position.y - 10), Rocket.RIGHT));							
							shootRocketLeft = !shootRocketLeft;
							game.playSound(Assets.missileSound);
						}
						else if (currentSecondaryWeaponType == SecondaryWeaponTypes.laser) {
							// A beam is added only while isLaserShootable is set; firing clears
							// that flag and marks full power.
							if (isLaserShootable) {
								isLaserShootable = false;
								isLaserFullPower = true;								
								game.bullets.add(new Laser(game, new Vector2(position)));
							}
						}
						else if (currentSecondaryWeaponType == SecondaryWeaponTypes.bomb) {							
							// Drops five bombs with delays of 800, 600, 400, 200 and 0 ms, from (4
							// - i) * 200.
							for (int i = 0; i < 5; i++) {
								game.bullets.add(new Bomb(game, new Vector2(position), -0.07f, (4 - i) * 200L));								
							}
						}
						else if (currentSecondaryWeaponType == SecondaryWeaponTypes.abomb) {							
							game.bullets.add(new ABomb(game, new Vector2(position)));
						}

						// Once the cooldown and ammo checks pass, ammo and the timestamp are
						// updated for every weapon type, including a laser pass that added no
						// beam.
						secondaryWeapons.put(currentSecondaryWeaponType, secondaryWeapons.get(currentSecondaryWeaponType) - 1);
						lastSecondaryShot = System.currentTimeMillis();
					}
					
					// When the selected weapon runs dry while the laser is at full power, both
					// laser flags are cleared.
					if (isLaserFullPower && secondaryWeapons.get(currentSecondaryWeaponType) <= 0) {
						isLaserFullPower = false;
						isLaserShootable = false;
					}
				}				
			}
			else {				
				timePassed = System.currentTimeMillis() - explosionStartTime;
				
				// The explosion grows linearly from 0 to the fighter width over 600 ms, e.g. 43.5
				// at 300 ms for a width of 87. The frames below advance every 100 ms.
				scale = Utils.intervalMap(0, 600, 0, width, timePassed);
				
				if (timePassed > 600) {
					isRemoved = true;
					// gameOver goes through runOnUiThread rather than running on the thread that
					// calls update.
					game.runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							game.gameOver();									
						}
					});					
				}
				else if (timePassed > 500)
					currentImage = Assets.fighterExplosion6;
				else if (timePassed > 400)
					currentImage = Assets.fighterExplosion5;
				else if (timePassed > 300)
					currentImage = Assets.fighterExplosion4;
				else if (timePassed > 200)
					currentImage = Assets.fighterExplosion3;
				else if (timePassed > 100)
					currentImage = Assets.fighterExplosion2;								
			}
		}
	}

	public void callReinforcement() {		
		reinforcementCount--;
		// Adds a pair of F35s starting at y -150, one per side, at x 100 and 380.
		game.reinforcementFighters.add(new F35(game, new Vector2(100, -150), F35.Side.LEFT));
		game.reinforcementFighters.add(new F35(game, new Vector2(380, -150), F35.Side.RIGHT));
	}

	public void move(float deltaTime) {
		// Tilt is measured against initAccel. A sideways difference beyond ±1 picks the banked
		// sprite, and a forward difference above 1.5 picks the long exhaust.
		this.acceleration.set(initAccel.x - game.getInput().getAccelX(), initAccel.y - game.getInput().getAccelY());

		if (acceleration.x < -1)
			this.currentImage = fighterLeft;
		else if (acceleration.x > 1)
			this.currentImage = fighterRight;
		else
			this.currentImage = fighterNormal;

		isAfterFireLong = (acceleration.y > 1.5);

		// Dividing and then multiplying by deltaTime cancels out, so each update moves by
		// acceleration * 3 * speedMultiplier. For example, a tilt of 2 with a multiplier of 0.4
		// moves 2.4 units; this holds only for a nonzero deltaTime.
		acceleration.div(deltaTime);

		position.add(acceleration.mul(deltaTime * 3).mul(speedMultiplier));

		// keep the fighter inside the screen
		if (position.x > 435)
			position.x = 435;

		if (position.x < 45)
			position.x = 45;

		if (position.y > 737)
			position.y = 737;

		// The lower limits 45 and 63 equal half the triangle's width and half the sprite height of
		// 126.
		if (position.y < 63)
			position.y = 63;

		// The shield is kept 25 units ahead of the fighter and is updated only from move, so it
		// does not update while exploding.
		shield.position.set(position.x, position.y + 25);
		shield.update(deltaTime);
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		shield.draw(batcher);

		batcher.beginBatch(Assets.fighters);

		// Reinforcement fighters are drawn inside this batch, so they share the fighters texture
		// and end up beneath the player sprite.
		if (game.reinforcementFighters.size() > 0) {
			for (Iterator<Entity> i = game.reinforcementFighters.iterator(); i.hasNext(); ) {
				Entity e = i.next();
				e.draw(batcher);
			}
		}

		if (!isExploding) {
			batcher.drawSprite(position.x - 4, position.y - 70, 10, 59, 180, currentAfterFire);
			batcher.drawSprite(position.x + 5, position.y - 70, 10, 59, 180, currentAfterFire);
			batcher.drawSprite(position.x, position.y, width, height, currentImage);			
		}
		else {
			// The intact fighter stays visible until scale reaches 52, which is about 359 ms for a
			// width of 87.
			if (scale < 52)
				batcher.drawSprite(position.x, position.y, width, height, fighterNormal);		
							
			// Seven sprites are placed by integer fractions of explosionWidth 70 (23, 14 and 35),
			// with sizes from scale - 35 up to scale.
			batcher.drawSprite(position.x - explosionWidth / 3, position.y, scale - 35, scale - 35, currentImage);
			batcher.drawSprite(position.x + explosionWidth / 5, position.y - explosionWidth / 2, scale - 30, scale - 30, currentImage);
			batcher.drawSprite(position.x - explosionWidth / 5, position.y + explosionWidth / 2, scale - 25, scale - 25, currentImage);
			batcher.drawSprite(position.x - explosionWidth / 5, position.y - explosionWidth / 2, scale - 20, scale - 20, currentImage);
			batcher.drawSprite(position.x + explosionWidth / 3, position.y, scale - 15, scale - 15, currentImage);
			batcher.drawSprite(position.x + explosionWidth / 5, position.y + explosionWidth / 2, scale - 10, scale - 10, currentImage);
			batcher.drawSprite(position.x, position.y, scale, scale, currentImage);				
		}
		batcher.endBatch();
	}

	public Triangle getBounds() {
		return bounds;
	}

	public void explode() {
		isExploding = true;
		explosionStartTime = System.currentTimeMillis();
		currentImage = Assets.fighterExplosion1;
		explosionWidth = 70;		
		game.playSound(Assets.explosionSound);
	}

	/**
	 * The float overload vibrates 50 ms per damage point and passes 5.0 to the shield. The int
	 * overload instead vibrates 10 ms per point and passes damage * 100.
	 */
	public void getDamaged(float damage) {		
		if (!shield.isOn()) {
			game.vibrate((long) (50 * damage));
			if (!game.mainPanel.isRedFlashStarted)
				game.mainPanel.startRedFlash(false, 400);

			health -= damage;
			// Health below 1 counts as dead, so 0.5 left after a hit is clamped to 0 and triggers
			// explode.
			if (health < 1) {
				health = 0;
				explode();
			}
			else
				shield.switchOn(5.0F);
		}
	}

	public void getDamaged(int damage) {		
		if (!shield.isOn()) {
			game.vibrate(damage * 10);
			if (!game.mainPanel.isRedFlashStarted)
				game.mainPanel.startRedFlash(false, 400);

			health -= damage;
			if (health < 1) {
				health = 0;
				explode();
			}
			else
				shield.switchOn(damage * 100);
		}
	}

	public void calculateAccuracyScore() {
		// Truncates to a whole percent, e.g. 7 landed of 9 gives 77; with no shots, the previous
		// value stays.
		if (primaryShotCount > 0)
			accuracyScore = (int) (((float) primaryShotLanded / primaryShotCount) * 100);		
	}

	public void addScore(int score) {
		this.score += score;
		this.sectionScore += score;
	}
	
	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		
		// Only the sprites are set again; the saved stats, with the shop's upgrades, stay.
		switch (fighterType) {
			case StartFragment.FIGHTER_GRIPPEN:
				fighterNormal = Assets.grippen;
				fighterLeft = Assets.grippenLeft;
				fighterRight = Assets.grippenRight;
				break;
			case StartFragment.FIGHTER_EFA2000:
				fighterNormal = Assets.efa2000;
				fighterLeft = Assets.efa2000Left;
				fighterRight = Assets.efa2000Right;
				break;
			case StartFragment.FIGHTER_RAPTOR:
				fighterNormal = Assets.raptor;
				fighterLeft = Assets.raptorLeft;
				fighterRight = Assets.raptorRight;
				break;
			default:
				break;
		}
		currentAfterFire = Assets.afterFireShort1;
		// currentImage reverts to the level sprite and the exhaust to its first short frame.
		currentImage = fighterNormal;
		
		shield.restore(game);
	}
}
