/*
 * Runs an enemy through a fixed script. It enters from (240, 1600) under a red screen flash, then
 * sweeps sideways between x = 80 and x = 400. While sweeping it alternates a bullet phase and a
 * rocket phase twice, then leaves toward negative y. update times each phase with wall-clock
 * milliseconds and uses phaseCount to know when the script ends. The flash is stopped either on
 * arrival or in explode, and destruction always adds a coin.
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
import com.priberix.fearfighterlite.game.entities.bullets.EnemyRocket;

public class TU22 extends Enemy {

	public static int MAX_HEALTH;
	 
	enum Phase {incoming, rocketing, movingMid, movingRight, movingLeft, bulletting, leaving};
	Phase phase;
	
	boolean shootLeft, isBulletShootable = true;
	transient TextureRegion currentAfterFire;
	/**
	 * lastShot is shared by the bullet and rocket phases. The rocket and bullet periods are in
	 * milliseconds.
	 */
	long lastAfterFireChanged, phaseChanged, rocketPerion = 500, bulletPeriod = 100, lastShot;
    Vector2 firePosition1;
    float scale;
    /**
     * phaseCount starts at 1 and rises with each phase entered. Its value decides whether a rocket
     * phase leads to another bullet phase or to leaving.
     */
    int explosionWidth, phaseCount;
    long timePassed;

	/**
	 * Starts high above at (240, 1600), sinking at 100 per second, and starts the main panel's red
	 * flash, which update stops on arrival.
	 */
	public TU22(GameActivity game) {
		super(game);
		position.set(240, 1600);
		bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());
		firePosition1 = new Vector2();
		currentImage = Assets.tu22;
	    currentAfterFire = Assets.afterFireShort1;
		width = 162;
		height = 200;
		health = MAX_HEALTH;
		velocity.set(0, -100);
		game.mainPanel.startRedFlash(true, 1000);
		phase = Phase.incoming;
		phaseCount = 1;
	}

	@Override
	public void explode() {
		isExploding = true;
		explosionStartTime = System.currentTimeMillis(); 
		currentImage = Assets.fighterExplosion1;
		explosionWidth = 100;
		game.player.addScore(MAX_HEALTH);
        game.coins.add(new Coin(game, new Vector2(position), 30 + game.sectionCount * 2));
        game.playSound(Assets.explosionSound);
        velocity.set(0, -100);
        game.mainPanel.stopRedFlash();
	}

	@Override
	public void update(float deltaTime) {
		if (!isExploding) {
			// Once past y = -60, reached only after leaving, it is flagged for removal and the
			// update ends.
			if (position.y < -60) {
				isRemoved = true;
				return;
			}
			
			if (lastAfterFireChanged + 25 < System.currentTimeMillis()) {
				if (currentAfterFire == Assets.afterFireShort1) currentAfterFire = Assets.afterFireShort2;
				else currentAfterFire = Assets.afterFireShort1;
				lastAfterFireChanged = System.currentTimeMillis();
			}
			
			if (phase == Phase.incoming) {
				// Reaching y <= 602 starts the first bullet phase moving right at 100, and
				// phaseCount becomes 2.
				if (position.y <= 602) {
					game.mainPanel.stopRedFlash();
					phase = Phase.bulletting;
					velocity.set(100, 0);
					phaseChanged = System.currentTimeMillis();
					++phaseCount;
					currentImage = Assets.tu22Right;
				}
			} else if (phase == Phase.rocketing) {
				
				// A rocket phase lasts 5000 ms. The craft bounces between x = 80 and x = 400,
				// reversing velocity.x and mirroring the sprite. Every rocketPerion ms it launches
				// a RIGHT and a LEFT rocket from 50 units left or right of centre and 10 below.
				timePassed = System.currentTimeMillis() - phaseChanged;
				if (timePassed < 5000) {
					if (velocity.x > 0) {
						if (position.x > 400) {
							velocity.x = -velocity.x;
							currentImage = Assets.tu22Left;
						}
					} else {
						if (position.x < 80) {
							velocity.x = -velocity.x;
							currentImage = Assets.tu22Right;
						}
					}
					
					if (lastShot < System.currentTimeMillis() - rocketPerion) {
				          int deltaX = shootLeft ? -50 : 50;
				          game.bullets.add(new EnemyRocket(game, new Vector2(position.x + deltaX, position.y - 10), EnemyRocket.RIGHT, new Vector2(0, 2.6f), false));
				          game.bullets.add(new EnemyRocket(game, new Vector2(position.x + deltaX, position.y - 10), EnemyRocket.LEFT, new Vector2(0, 2.6f), false));
				          shootLeft = !shootLeft ? true : false;
				          lastShot = System.currentTimeMillis();
				          }
				} else {
					// Counts run incoming 1, bullets 2, rockets 3, bullets 4, rockets 5. Only the
					// rocket phase at count 3 loops back, so the one at count 5 turns into leaving
					// at 150 per second.
					if (phaseCount == 3) {
						phaseChanged = System.currentTimeMillis();
						phase = Phase.bulletting;
						++phaseCount;
						
					} else {
						velocity.set(0, -150);
						phase = Phase.leaving;
						currentImage = Assets.tu22;
					}
				}
			} else if (phase == Phase.bulletting) {
				// A bullet phase lasts 6000 ms with the same bounce. It fires every bulletPeriod
				// ms only in the windows 0–1000, 2000–3000 and 4000–5000 ms, giving three bursts,
				// then always switches to rockets.
				timePassed = System.currentTimeMillis() - phaseChanged;
				if (timePassed < 6000) {
					if (velocity.x > 0) {
						if (position.x > 400) {
							velocity.x = -velocity.x;
							currentImage = Assets.tu22Left;
						}
					} else {
						if (position.x < 80) {
							velocity.x = -velocity.x;
							currentImage = Assets.tu22Right;
						}
					}
					
					if (lastShot < System.currentTimeMillis() - bulletPeriod
			                && (timePassed < 1000 || timePassed > 2000 && timePassed < 3000 || timePassed > 4000 && timePassed < 5000)) {
			          int deltaX = shootLeft ? -10 : 10;
			          game.bullets.add(new EnemyBullet(game, new Vector2( position.x + deltaX, position.y), new Vector2(0, -10), false, false));
			          shootLeft = !shootLeft ? true : false;
			          lastShot = System.currentTimeMillis();
			          }
					 
				} else {
					phaseChanged = System.currentTimeMillis();
					phase = Phase.rocketing;
					++phaseCount;
				}
			}
			
			// Bounds form a triangle 160 wide at y + 60, tapering to y - 70. The single exhaust
			// sits 112 above centre.
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
			bounds.set(position.x - 80, position.y + 60, position.x + 80, position.y + 60, position.x,
	                position.y - 70);
			firePosition1.set(position.x, position.y + 112);
		} else {
			// The wreck drifts at the velocity explode set, with frames every 100 ms and removal
			// after 700 ms.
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

    public boolean isOnScreen() {
        return (position.x > 0 && position.x < MainScreen.screenWidth && position.y > 0 && position.y < MainScreen.screenHeight);
      }

	@Override
	public void draw(SpriteBatcher batcher) {
		if (!isExploding) {
			batcher.drawSprite(firePosition1.x, firePosition1.y, 10, 59, currentAfterFire);
			batcher.drawSprite(position.x, position.y, width, height, fighterAngle, currentImage);
		} else {
		
		// The intact sprite shows until scale reaches 52. Blast offsets use 100/3 = 33, 100/5 = 20
		// and 100/2 = 50.
		if (scale < 52) {
			batcher.drawSprite(position.x,  position.y, width, height, fighterAngle, Assets.tu22);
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
      health -= damage;
      if (health <= 0) explode();
    }
    
    @Override
    public void restore(GameActivity game) {
      // The transient exhaust frame is not kept by serialization, so it is set again after the
      // base class restores.
      super.restore(game);
      currentAfterFire = Assets.afterFireShort1;
      currentImage = Assets.tu22;
    }
}
