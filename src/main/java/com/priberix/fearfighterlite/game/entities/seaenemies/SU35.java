/*
 * Flies one enemy fighter in a loop of move, hover and fire: it heads for a random lower point,
 * stops, fires a short burst of alternating bullets, then picks a new point or flies off toward
 * negative y. update runs this phase machine on wall-clock millisecond timestamps. It moves
 * position by velocity scaled by deltaTime and refreshes the triangle bounds and the two exhaust
 * points that draw reads. Once explode sets isExploding, update and draw switch to a timed
 * explosion that sets isRemoved after 700 ms. restore puts back the transient sprite field.
 */
package com.priberix.fearfighterlite.game.entities.seaenemies;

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

public class SU35 extends Enemy {

	/**
	 * Starting health and the score added in explode; nothing in this class sets it.
	 */
	public static int MAX_HEALTH;
	
	/**
	 * Picks the side of the next bullet; update flips it after each shot, so shots alternate 10
	 * units left and right of centre.
	 */
	boolean shootLeft = true;
	enum Direciton {LEFT, RIGHT};
	Direciton direction;
	enum Phase {moving, shooting, leaving};
	Phase phase;
	Long phaseChanged;
	
	transient TextureRegion currentAfterFire;
	long lastAfterFireChanged;
    long lastShot;
    int deltaX;
    /**
     * Minimum gap in milliseconds between two bullets while shooting.
     */
    long shootPerion = 100;
    Vector2 firePosition1, firePosition2, targetPosition;
    float scale;
    long timePassed;
    int explosionWidth;

	/**
	 * The given vector itself becomes position, so update moves the caller's Vector2 in place.
	 * targetPosition must exist before setNextTargetPosition runs, because that method writes into
	 * it.
	 */
	public SU35(GameActivity game, Vector2 position) {
		super(game);
		this.position = position;
		bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
		firePosition1 = new Vector2();
		firePosition2 = new Vector2();
		currentImage = Assets.su35;
	    currentAfterFire = Assets.afterFireShort1;
		width = 80;
		height = 126;
		health = MAX_HEALTH;
		targetPosition = new Vector2();
		setNextTargetPosition();
		phase = Phase.moving;
	}

	/**
	 * Chooses a target across the x = 240 line and lower down, then turns a (-300, 0) velocity by
	 * Vector2.deltaAngle between position and target. From x = 100, y = 700 the target x lies in
	 * 240..439 and y in 461..580. From the right half, x lies in 40..239 and y drops by 100..199.
	 */
	private void setNextTargetPosition() {
		if (position.x <= 240) {
			direction = Direciton.RIGHT;
			targetPosition.set(240 + game.random.nextInt(200), position.y - game.random.nextInt(120)-120);
			velocity.set(-300, 0);
			velocity.rotate(Vector2.deltaAngle(position, targetPosition));
			currentImage = Assets.su35Right;
		} else {
			direction = Direciton.LEFT;
			targetPosition.set(40 + game.random.nextInt(200), position.y - game.random.nextInt(100)-100);
			velocity.set(-300, 0);
			velocity.rotate(Vector2.deltaAngle(position, targetPosition));
			currentImage = Assets.su35Left;
		}
	}
	
	@Override
	public void explode() {
		isExploding = true;
		explosionStartTime = System.currentTimeMillis(); 
		currentImage = Assets.fighterExplosion1;
		explosionWidth = 70;
		game.player.addScore(MAX_HEALTH);
        if (game.random.nextInt(100) < Coin.COIN_CHANCE) game.coins.add(new Coin(game, new Vector2(position), 4));
        game.playSound(Assets.explosionSound);
        velocity.set(0, -100);
	}

	@Override
	public void update(float deltaTime) {
		if (!isExploding) {
			// Once past y = -60 it is flagged for removal; returning skips the rest of this
			// update.
			if (position.y < -60) {
				isRemoved = true;
				return;
			}
			
			// Swaps the two exhaust frames at most once every 25 ms.
			if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
				if (currentAfterFire == Assets.afterFireShort1) currentAfterFire = Assets.afterFireShort2;
				else currentAfterFire = Assets.afterFireShort1;
				lastAfterFireChanged = System.currentTimeMillis();
			}
			
			if (phase == Phase.moving) {
				if (direction == Direciton.RIGHT) {
					// Arrival is judged on x alone. The craft stops and starts the shooting timer
					// when it passes the target's x, whatever its y.
					if (position.x > targetPosition.x) {
						phase = Phase.shooting;
						phaseChanged = System.currentTimeMillis();
						velocity.set(0, 0);
						currentImage = Assets.su35;
					}
				} else {
					if (position.x < targetPosition.x) {
						phase = Phase.shooting;
						phaseChanged = System.currentTimeMillis();
						velocity.set(0, 0);
						currentImage = Assets.su35;
					}
				}
					
			} else if (phase == Phase.shooting) {
				
				// A shooting phase is silent for 1000 ms and then fires every shootPerion ms until
				// 1750 ms. Above y = 500 it picks a new, lower target, otherwise it leaves. Each
				// target is at least 100 lower, so from y = 540 the next target is at most 440,
				// and the burst after that ends with leaving.
				timePassed = System.currentTimeMillis() - phaseChanged;
				if (timePassed > 1750) {
					if (position.y > 500) {
						phase = Phase.moving;
						setNextTargetPosition();
					} else {
						phase = Phase.leaving;
						velocity.set(0, -300);
					}
				} else if (lastShot < System.currentTimeMillis() - shootPerion
		                && timePassed > 1000) {
		          // Bullets start 10 units left or right of centre with velocity (0, -10).
		          deltaX = shootLeft ? -10 : 10;
		          game.bullets.add(new EnemyBullet(game, new Vector2( position.x + deltaX, position.y), new Vector2(0, -10), false, false));
		          shootLeft = !shootLeft ? true : false;
		          lastShot = System.currentTimeMillis();
		          }
			}
		
			// Bounds form a triangle with a top edge 80 wide at y + 30 and a tip at y - 45. The
			// exhaust points sit 78 above centre for draw.
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
			bounds.set(position.x - 40, position.y + 30, position.x + 40, position.y + 30, position.x,
	                position.y - 45);
			firePosition1.set(position.x - 7, position.y + 78);
			firePosition2.set(position.x + 5, position.y + 78);
		} else {
			// The wreck still drifts with the velocity explode set. scale maps timePassed from
			// 0..600 ms onto 0..width. Frames change every 100 ms and removal comes after 700 ms;
			// at 250 ms, for example, the third frame shows.
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
            timePassed = System.currentTimeMillis() - explosionStartTime;
            scale = Utils.intervalMap(0, 600, 0, width, timePassed);
            if (timePassed > 700) {
              isRemoved = true;
            } else if (timePassed > 500) {
              currentImage = Assets.fighterExplosion6;
            } else if (timePassed > 400) {
              currentImage = Assets.fighterExplosion5;
            } else if (timePassed > 300) {
              currentImage = Assets.fighterExplosion4;
            } else if (timePassed > 200) {
              currentImage = Assets.fighterExplosion3;
            } else if (timePassed > 100) {
              currentImage = Assets.fighterExplosion2;
            } 
		}
	}

    /**
     * True only strictly inside 0..screenWidth by 0..screenHeight, so a point on an edge counts as
     * off screen.
     */
    public boolean isOnScreen() {
        return (position.x > 0 && position.x < MainScreen.screenWidth && position.y > 0 && position.y < MainScreen.screenHeight);
      }

	@Override
	public void draw(SpriteBatcher batcher) {
		if (!isExploding) {
			batcher.drawSprite(firePosition1.x, firePosition1.y, 10, 59, currentAfterFire);
		    batcher.drawSprite(firePosition2.x, firePosition2.y, 10, 59, currentAfterFire);
			batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
		} else {
		
		// The intact fighter stays under the blast until scale reaches 52. Seven blast sprites
		// follow, offset by integer fractions of explosionWidth (70/3 = 23, 70/5 = 14, 70/2 = 35)
		// and sized from scale - 35 up to scale.
		if (scale < 52) {
			batcher.drawSprite(position.x,  position.y, width, height, fighterAngle, Assets.su35);
		}
		
        batcher.drawSprite(position.x - explosionWidth / 3, position.y, scale - 35, scale - 35, currentImage);
        batcher.drawSprite(position.x + explosionWidth / 5, position.y - explosionWidth / 2, scale - 30, scale - 30, currentImage);
        batcher.drawSprite(position.x - explosionWidth / 5, position.y + explosionWidth / 2, scale - 25, scale - 25, currentImage);
        batcher.drawSprite(position.x - explosionWidth / 5, position.y - explosionWidth / 2,  scale - 20, scale - 20, currentImage);
        batcher.drawSprite(position.x + explosionWidth / 3, position.y, scale - 15, scale - 15, currentImage);
        batcher.drawSprite(position.x + explosionWidth / 5, position.y + explosionWidth / 2, scale - 10, scale - 10, currentImage);
        batcher.drawSprite(position.x, position.y, scale, scale, currentImage);
		}
	}

	@Override
	public Triangle getBounds() {
		return bounds;
	}

    @Override
    public void getDamaged(int damage) {
      // Any hit that leaves health at or below zero calls explode.
      health -= damage;
      if (health <= 0) explode();
    }
    
    @Override
    public void restore(GameActivity game) {
      // Transient fields are not kept by Java serialization, so the exhaust frame is set again
      // here, with currentImage, after the base class restores its state.
      super.restore(game);
      currentAfterFire = Assets.afterFireShort1;
      currentImage = Assets.su35;
    }
}
