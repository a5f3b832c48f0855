/*
 * Runs the in-game screen: update() advances one frame of play and present() draws it, both
 * reading and writing state held by the shared GameActivity. While the phase is playing, update()
 * advances the section timer, adds the stage boss or clears the section, spawns clouds and
 * islands, turns touches into player commands, then updates each entity list and drops the
 * entities flagged as removed. present() draws back to front: background, islands, low clouds,
 * bullets, enemies, coins, player, high clouds, flash and finally the HUD panels. A fixed 480 by
 * 800 camera is used throughout, and touch positions are converted into that space before any hit
 * test.
 */
package com.priberix.fearfighterlite.game;

import com.priberix.fearfighterlite.framework.Input;
import com.priberix.fearfighterlite.framework.Screen;
import com.priberix.fearfighterlite.framework.gl.Camera2D;
import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.entities.Cloud;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Island;
import com.priberix.fearfighterlite.game.entities.Player;
import com.priberix.fearfighterlite.game.entities.cityenemies.TU160;
import com.priberix.fearfighterlite.game.entities.forestenemies.T4;
import com.priberix.fearfighterlite.game.entities.seaenemies.TU22;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class MainScreen extends Screen {
	/**
	 * Virtual size of the play area; MainPanel and the touch tests lay themselves out in these
	 * units.
	 */
	public static final float screenWidth = 480, screenHeight = 800;
	/**
	 * Reassigned by each constructor call, and static so other classes can read it.
	 */
	public static Vector2 CIRCLE_AROUND_STAGE_START_POINT;
	GL10 gl;
	GameActivity game;
	Camera2D guiCam;
	SpriteBatcher batcher;
	Random random = new Random();
	Vector2 touchPoint;
	Entity entity;
	Coin coin;
	Cloud cloud;

	public MainScreen(GameActivity game) {
		super(game);
		this.game = game;
		Vector2 pointAboveStage = new Vector2(0, screenHeight);
		Vector2 middlePoint = new Vector2(screenWidth / 2, screenHeight / 2);
		// The start point lies 100 units beyond the circle through the top-left corner: the
		// distance from (240, 400) to (0, 800) is about 466.5, giving x of about -326.5 at y 400,
		// left of the visible stage.
		float distFromMiddleToUpperPoint = middlePoint.dist(pointAboveStage);
		CIRCLE_AROUND_STAGE_START_POINT = new Vector2((middlePoint.x - distFromMiddleToUpperPoint) - 100, middlePoint.y);
		guiCam = new Camera2D(glGraphics, screenWidth, screenHeight);
		batcher = new SpriteBatcher(glGraphics, 400);
		touchPoint = new Vector2();
	}

	@Override
	public void update(float deltaTime) {
		if (game.phase == GameActivity.Phase.playing) {
			game.runningFor += deltaTime;

			// Once section time runs out the section ends, but it is cleared only when no enemies
			// or coins remain, so runningFor keeps rising until then.
			if (game.runningFor > game.sectionLength) {
				game.isSectionFinished = true;
				// Every third section adds the current stage's boss once, and stages other than 0
				// to 2 add none. Other sections set isBossAdded too, so this branch runs only once
				// per section end.
				if (game.isBossAdded == false && game.sectionCount % 3 == 0) {
					// Boss of the current stage
					switch (game.currentStage) {
						case 0:
							game.enemies.add(new TU160(game));
							break;
						case 1:
							game.enemies.add(new TU22(game));
							break;
						case 2:
							game.enemies.add(new T4(game));
							break;
					}

					game.isBossAdded = true;
				} else {
					game.isBossAdded = true;
				}

				// Resetting isBossAdded here readies the boss check for the next section.
				if (game.enemies.size() == 0 && game.coins.size() == 0) {
					game.runningFor = 0;
					game.isBossAdded = false;
					game.sectionCleared();
				}
			}

			// A cloud can appear only after 5 seconds since the last one, and then with a 2
			// percent chance per update, so the spacing varies. New clouds start at y 3000, well
			// above the 800-unit screen.
			if (game.lastCloudAdded + (1000 * 5) < System.currentTimeMillis() && random.nextInt(100) < 2) {
				game.clouds.add(new Cloud(game, new Vector2(random.nextInt((int) MainScreen.screenWidth), 3000)));
				game.lastCloudAdded = System.currentTimeMillis();
			}

			// Islands appear only in stage 0, one every 7 seconds.
			if (game.currentStage == 0) {
				if (game.lastIslandAdded + (1000 * 7) < System.currentTimeMillis()) {
					game.islands.add(new Island(game, new Vector2(random.nextInt((int) MainScreen.screenWidth), 1500)));
					game.lastIslandAdded = System.currentTimeMillis();
				}
			}

			game.enemyManager.update(deltaTime);
			List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
			for (int i = 0; i < touchEvents.size(); i++) {
				Input.TouchEvent event = touchEvents.get(i);
				guiCam.touchToWorld(touchPoint.set(event.x, event.y));
				// 0: down, 1: up, 2: dragged
				if (event.type == 0) {
					if (game.phase == GameActivity.Phase.playing) {
						// Hit boxes: primary fire is the bottom-right corner (x above 395, y below
						// 75), and secondary fire is the bottom-left corner (x below 105, y below
						// 75), active only when a secondary weapon is selected. The band from y 90
						// to 170 holds the weapon selector on the left and reinforcements on the
						// right, matching the buttons MainPanel draws.
						if (touchPoint.x > MainScreen.screenWidth - 85 && touchPoint.y < 75) {
							game.player.primaryShooting = true;
						}

						if (touchPoint.x < 50 + 55 && touchPoint.y < 75 && game.player.currentSecondaryWeaponType != null) {
							game.player.secondaryShooting = true;
						}

						if (touchPoint.x < 80 && touchPoint.y < 170 && touchPoint.y > 90 && game.weaponSelectorPanel.panelState == WeaponSelectorPanel.state.closed)
							game.weaponSelectorPanel.open();

						if (game.player.hasReinforcement && game.player.reinforcementCount > 0 && touchPoint.x > MainScreen.screenWidth - 80 && touchPoint.y < 170 && touchPoint.y > 90)
							game.player.callReinforcement();
					}
				} else if (event.type == 1) {
					// A release on the left half stops secondary fire and drops full-power laser,
					// and one on the right half stops primary fire. Any release also closes an
					// opening or open weapon selector.
					if (touchPoint.x < 240) {
						game.player.secondaryShooting = false;

						if (game.player.currentSecondaryWeaponType == Player.SecondaryWeaponTypes.laser) {
							game.player.isLaserFullPower = false;
						}
					} else {
						game.player.primaryShooting = false;
					}

					if (game.weaponSelectorPanel.panelState == WeaponSelectorPanel.state.opening || game.weaponSelectorPanel.panelState == WeaponSelectorPanel.state.open) {
						game.weaponSelectorPanel.close();
					}
				} else if (event.type == 2) {
					if (game.weaponSelectorPanel.panelState == WeaponSelectorPanel.state.open) {
						int weaponCount = game.player.secondaryWeapons.size();
						// The drag height picks a slot: below 250 is slot 1; with 4 weapons, y 300
						// gives 2, 350 gives 3 and 400 gives 4. With a weapon count other than 3
						// or 4, any height from 250 up picks slot 2.
						if (touchPoint.y < 250) {
							game.weaponSelectorPanel.selected = 1;
						} else {
							switch (weaponCount) {
								case 3:
									if (touchPoint.y < 320) {
										game.weaponSelectorPanel.selected = 2;
									} else {
										game.weaponSelectorPanel.selected = 3;
									}
									break;
								case 4:
									if (touchPoint.y < 320) {
										game.weaponSelectorPanel.selected = 2;
									} else if (touchPoint.y < 320 + 70) {
										game.weaponSelectorPanel.selected = 3;
									} else {
										game.weaponSelectorPanel.selected = 4;
									}
									break;
								default:
									game.weaponSelectorPanel.selected = 2;
									break;
							}
						}
					}
				}
			}

			game.background.update(deltaTime);

			// Removing through the iterator lets flagged entities leave the list during the same
			// pass that updates them.
			Iterator<Entity> bulletIterator = game.bullets.iterator();
			while (bulletIterator.hasNext()) {
				entity = bulletIterator.next();
				entity.update(deltaTime);
				if (entity.isRemoved) {
					bulletIterator.remove();
				}
			}

			Iterator<Coin> coinIterator = game.coins.iterator();
			while (coinIterator.hasNext()) {
				coin = coinIterator.next();
				coin.update(deltaTime);
				if (coin.isRemoved) {
					coinIterator.remove();
				}
			}

			game.player.update(deltaTime);

			if (game.clouds.size() > 0) {
				Iterator<Cloud> cloudIterator = game.clouds.iterator();
				while (cloudIterator.hasNext()) {
					cloud = cloudIterator.next();
					cloud.update(deltaTime);
					if (cloud.isRemoved) {
						cloudIterator.remove();
					}
				}
			}

			if (game.islands.size() > 0) {
				Iterator<Entity> islandIterator = game.islands.iterator();
				while (islandIterator.hasNext()) {
					entity = islandIterator.next();
					entity.update(deltaTime);
					if (entity.isRemoved) {
						islandIterator.remove();
					}
				}
			}

			if (game.reinforcementFighters.size() > 0) {
				Iterator<Entity> fighterIterator = game.reinforcementFighters.iterator();
				while (fighterIterator.hasNext()) {
					entity = fighterIterator.next();
					entity.update(deltaTime);
					if (entity.isRemoved) {
						fighterIterator.remove();
					}
				}
			}

			if (game.flashAnimation.isStarted()) {
				game.flashAnimation.update(deltaTime);
			}
		}

		// The panels update outside the playing check so their slide and flash animations keep
		// running in other phases.
		game.mainPanel.update(deltaTime);
		game.weaponSelectorPanel.update(deltaTime);
	}

	@Override
	public void present(float deltaTime) {
		gl = glGraphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Sets up the fixed 480 by 800 view before anything is drawn.
		guiCam.setViewportAndMatrices();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending, which the panel and label fades in MainPanel rely on.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		game.background.draw(batcher);

		if (game.islands.size() > 0) {
			batcher.beginBatch(Assets.islands);
			for (Entity island : game.islands) {
				island.draw(batcher);
			}
			batcher.endBatch();
		}

		if (game.clouds.size() > 0) {
			// Clouds not above the action are drawn beneath it; the scan skips the batch entirely
			// when there are none.
			boolean hasFoundBottomFloatingCloud = false;
			for (Cloud cloud : game.clouds) {
				if (!cloud.isAbove()) {
					hasFoundBottomFloatingCloud = true;
					break;
				}
			}

			if (hasFoundBottomFloatingCloud) {
				batcher.beginBatch(Assets.clouds);
				for (Cloud cloud : game.clouds) {
					if (!cloud.isAbove())
						cloud.draw(batcher);
				}
				batcher.endBatch();
			}
		}

		if (game.phase == GameActivity.Phase.playing) {
			if (game.bullets.size() > 0) {
				batcher.beginBatch(Assets.bullets);
				for (Entity bullet : game.bullets) {
					if (game.bullets.size() == 1 && bullet.isRemoved) {
						batcher.drawSprite(0, 0, 0, 0, Assets.primaryBullet);
					} else {
						bullet.draw(batcher);
					}
				}
				batcher.endBatch();
			}

			game.enemyManager.draw(batcher);

			if (game.coins.size() > 0) {
				batcher.beginBatch(Assets.bullets);
				Iterator<Coin> coinIterator = game.coins.iterator();
				while (coinIterator.hasNext()) {
					coin = coinIterator.next();
					coin.draw(batcher);
				}
				batcher.endBatch();
			}

			game.player.draw(batcher);
		}

		// Clouds marked as above are drawn after the player so they pass over the aircraft.
		if (game.clouds.size() > 0) {
			boolean hasFoundTopFloatingCloud = false;
			for (Cloud cloud : game.clouds) {
				if (cloud.isAbove()) {
					hasFoundTopFloatingCloud = true;
					break;
				}
			}

			if (hasFoundTopFloatingCloud) {
				batcher.beginBatch(Assets.clouds);
				for (Cloud cloud : game.clouds) {
					if (cloud.isAbove())
						cloud.draw(batcher);
				}
				batcher.endBatch();
			}
		}

		if (game.flashAnimation.isStarted()) {
			game.flashAnimation.draw(batcher);
		}

		game.mainPanel.draw(batcher);

		// The selector is drawn only when there is more than one secondary weapon to choose from,
		// the same condition as its button in MainPanel.
		if (game.phase == GameActivity.Phase.playing && game.player.secondaryWeapons.size() > 1)
			game.weaponSelectorPanel.draw(batcher);
		// Blending is turned off at the end of each frame, and present() turns it back on at the
		// start of the next.
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {

	}
}
