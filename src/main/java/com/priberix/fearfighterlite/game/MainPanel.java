/*
 * Draws the heads-up display over the game: a top bar with score, gold and accuracy, a full-height
 * bottom panel that slides down to an 80-unit strip, health, ammo and section-progress bars, and
 * on-screen fire buttons. update() advances two animations that draw() reads: a red flash held in
 * panelFilter, and the open/close slide held in deltaY and alpha. open(), close(), startRedFlash()
 * and stopRedFlash() only set state, and nothing moves until the next update(). All drawn values
 * come from the shared GameActivity and its player, laid out in MainScreen's 480 by 800 space.
 */
package com.priberix.fearfighterlite.game;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.entities.Player;

import javax.microedition.khronos.opengles.GL10;

public class MainPanel extends Entity {
	/**
	 * panelFilter scales the green and blue channels of the panel tint, so 1 leaves the panel
	 * untinted and 0 makes it pure red; labelAlpha is recomputed on every draw from deltaY.
	 */
	float labelAlpha, panelFilter;
	float redFilter = 0, greenFilter = 0;
	public String titleLabel;
	/**
	 * Scratch values for drawing; each is reassigned before use in draw() or drawIndicatorBars().
	 */
	float healthLength, ammoLength, sectionClearedLength, goldOffset;
	int maxAmmo, energyHeight;
	/**
	 * deltaY runs from 0, with the panel covering the screen, down to -640, with only its top 80
	 * units showing; alpha is the panel's opacity.
	 */
	public float deltaY, alpha;
	long redFlashStarted;
	long flashDuration;
	public boolean isRedFlashStarted;
	boolean isRedFlashInfinite;
	String goldString, accuracyString, scoreString, ammo;
	state panelState;
	
	enum state {
		/**
		 * none means no slide is in progress, whatever position deltaY holds.
		 */
		none, opening, closing;
	}
	
	public MainPanel(GameActivity game, Vector2 position) {
		super(game);
		this.position.set(position);
		
		panelState = state.none;
		deltaY = 0;
		alpha = 1;
		panelFilter = 1;

		// A null tournament marks a practice game.
		if (game.tournament == null) {
			titleLabel = "Practice";
		} else {
			titleLabel = "Tournament";
		}
	}
	
	public void open() {
		panelState = state.opening;
	}
	
	public void close() {
		panelState = state.closing;
	}
	
	/**
	 * Restarts the flash from its first half even if one is already running; flashDuration is in
	 * milliseconds, since it is compared with differences of System.currentTimeMillis().
	 */
	public void startRedFlash(boolean isInfinite, long flashDuration) {
		this.redFlashStarted = System.currentTimeMillis();
		isRedFlashStarted = true;
		isRedFlashInfinite = isInfinite;
		this.flashDuration = flashDuration;
	}
	
	/**
	 * Leaves panelFilter where it is; update() then raises it back to 1 step by step.
	 */
	public void stopRedFlash() {
		isRedFlashStarted = false;
		isRedFlashInfinite = false;
	}

	long timePassed;
	@Override
	public void update(float deltaTime) {
		// With flashDuration 1000, an update 250 ms in gives panelFilter 0.5, 500 ms gives 0 (full
		// red) and 750 ms gives 0.5 again.
		if (isRedFlashStarted) {
			timePassed = System.currentTimeMillis() - redFlashStarted;
			if (timePassed <= flashDuration / 2) {
				panelFilter = Utils.intervalMap(0, flashDuration / 2, 1, 0, timePassed);
			} else if (timePassed <= flashDuration) {
				panelFilter = Utils.intervalMap(flashDuration / 2, flashDuration, 0, 1, timePassed);
			} else {
				// An infinite flash resets its start time so the next update begins a new cycle; a
				// finite one ends here.
				if (isRedFlashInfinite) {
					panelFilter = 1;
					redFlashStarted = System.currentTimeMillis();
				} else {
					stopRedFlash();
				}
			}
		} else if (panelFilter < 1) {
			// The step is per update, not per second: from 0 it takes 50 updates to return to
			// untinted.
			panelFilter += .02f;
		}
		
		if (panelState == state.opening) {
			// Moves at 700 units per second, so the 640-unit slide takes about 0.91 s and alpha
			// drops by about 0.27 meanwhile; the overshoot past -640 is snapped back on the update
			// that ends the slide.
			if (deltaY >= -720 + 80) {
				deltaY -= 700 * deltaTime;
				alpha -= 0.3 * deltaTime;
			} else {
				panelState = state.none;
				deltaY = -720 + 80;
			}
		} else if (panelState == state.closing) {
			// Closing mirrors opening, ending once deltaY passes 0 and snapping it back to 0.
			if (deltaY <= 0) {
				deltaY += 700 * deltaTime;
				alpha += 0.3 * deltaTime;
			} else {
				panelState = state.none;
				deltaY = 0;
			}
		}
	}

	@Override
	public void restore(GameActivity game) {

	}

	@Override
	public void draw(SpriteBatcher batcher) {
		GL10 gl = game.getGLGraphics().getGL();
		// Red stays at 1 while green and blue follow panelFilter, so the flash tints both panel
		// halves red; alpha fades them along with the slide.
		gl.glColor4f(1, panelFilter, panelFilter, alpha);

		batcher.beginBatch(Assets.mainPanel);
		batcher.drawSprite(MainScreen.screenWidth / 2, MainScreen.screenHeight - 40, 480, 80, Assets.topPanelRegion);
		// The top bar spans y 720 to 800. The bottom panel is 720 tall and centred at 360,
		// covering y 0 to 720 at rest; at deltaY -640 it spans -640 to 80, leaving an 80-unit
		// strip at the bottom of the screen.
		batcher.drawSprite(MainScreen.screenWidth / 2, 360 + deltaY, 480, 720, Assets.bottomPanelRegion);
		batcher.endBatch();

		batcher.beginBatch(Assets.mainPanel);
		// Label fades out as the panel slides down by 640
		labelAlpha = 0.0015625f * deltaY + 1;
		gl.glColor4f(1, 1, 1, labelAlpha);
		// Shows the game-over label once the player has been removed, otherwise the practice
		// label.
		batcher.drawSprite(MainScreen.screenWidth / 2, 720, 308, 71, (game.player.isRemoved) ? Assets.gameOverLabelRegion : Assets.practiceLabelRegion);
		batcher.endBatch();

		// Colour is reset to opaque white so the label fade does not carry into the bars and text.
		gl.glColor4f(1, 1, 1, 1);
		if (game.phase == GameActivity.Phase.playing) {
			drawIndicatorBars(gl, batcher, game.player.maxHealth, (int) game.player.health);
		}
		
		batcher.beginBatch(Assets.fonts);
		scoreString = String.valueOf(game.player.score);
		// Each character shifts the text 8 units left, centring it near x 248; a four-digit score
		// such as 1234 starts at 216.
		Assets.font.drawText(batcher, scoreString, 8 + 240 - scoreString.length() * 16 * .5f, MainScreen.screenHeight - 27, 50);
		goldString = String.valueOf(game.player.gold);
		if (game.goldToAdd > 0) {
			goldString += "+" + String.valueOf(game.goldToAdd);
			// goldOffset moves the text right by the width of the "+N" suffix, so the gold amount
			// keeps its place: gold 120 alone starts at x 34, and "120+5" also starts at 16 + 50 -
			// 40 + 8 = 34.
			goldOffset = (String.valueOf(game.goldToAdd).length() + 1) * 16 * .5f;
		} else {
			goldOffset = 0;
		}
		Assets.font.drawText(batcher, goldString, goldOffset + ((50 - goldString.length() * 16 * .5f) + 8), MainScreen.screenHeight - 27, 50);
		// With no primary shots fired there is no accuracy to show, so N/A is drawn instead.
		accuracyString = (game.player.primaryShotCount == 0) ? "N/A" : game.player.accuracyScore + "%";
		Assets.font.drawText(batcher, accuracyString, 8 + 430 - accuracyString.length() * 16 * .5f, MainScreen.screenHeight - 27, 50);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.mainPanel);
		batcher.drawSprite(50, MainScreen.screenHeight - 56, 32, 32, Assets.coinRegion);
		batcher.drawSprite(430, MainScreen.screenHeight - 56, 32, 32, Assets.accuracyRegion);
		batcher.endBatch();

		if (game.phase == GameActivity.Phase.playing) {
			batcher.beginBatch(Assets.fireButtons);
			if (game.player.primaryShooting) {
				batcher.drawSprite(MainScreen.screenWidth - 43, 40, 70, 70, Assets.primaryWeaponOn);
			} else {
				batcher.drawSprite(MainScreen.screenWidth - 43, 40, 70, 70, Assets.primaryWeaponOff);
			}
			// Any secondary type other than rocket, laser or bomb falls through to the A-bomb
			// images.
			if (game.player.currentSecondaryWeaponType != null) {
				TextureRegion secondaryButton;
				if (game.player.secondaryShooting) {
					if (game.player.currentSecondaryWeaponType == Player.SecondaryWeaponTypes.rocket) {
						secondaryButton = Assets.rocketWeaponOn;
					} else if (game.player.currentSecondaryWeaponType == Player.SecondaryWeaponTypes.laser) {
						secondaryButton = Assets.laserWeaponOn;
					} else if (game.player.currentSecondaryWeaponType == Player.SecondaryWeaponTypes.bomb) {
						secondaryButton = Assets.bombWeaponOn;
					} else {
						secondaryButton = Assets.aBombWeaponOn;
					}
				} else {
					if (game.player.currentSecondaryWeaponType == Player.SecondaryWeaponTypes.rocket) {
						secondaryButton = Assets.rocketWeaponOff;
					} else if (game.player.currentSecondaryWeaponType == Player.SecondaryWeaponTypes.laser) {
						secondaryButton = Assets.laserWeaponOff;
					} else if (game.player.currentSecondaryWeaponType == Player.SecondaryWeaponTypes.bomb) {
						secondaryButton = Assets.bombWeaponOff;
					} else {
						secondaryButton = Assets.aBombWeaponOff;
					}
				}
				batcher.drawSprite(43, 40, 70, 70, secondaryButton);
			}
			
			if (game.player.hasReinforcement && game.player.reinforcementCount > 0) {
				batcher.drawSprite(MainScreen.screenWidth - 43, 130, 70, 70, Assets.reinforcementButton);
			}
			
			
			// Uses the same condition MainScreen checks before drawing the weapon selector panel.
			if (game.player.secondaryWeapons.size() > 1) {
				batcher.drawSprite(43, 130, 70, 70, Assets.moreWeaponsButton);
			}
			batcher.endBatch();
		}
	}
    
	/**
	 * Draws the health bar, the ammo bar when a secondary weapon is selected, and the
	 * section-progress bar along the top edge, each with its tube frame and value text.
	 */
	private void drawIndicatorBars(GL10 gl, SpriteBatcher batcher, int maxHealth, int currentHealth) {
		redFilter = 0; greenFilter = 0;
		
		// The two channels feed glColor4f below, so the bar shades from red at zero health through
		// yellow at half to green at full; with maxHealth 100 and health 75 the else branch gives
		// red -1.5 + 2 = 0.5.
		if (currentHealth < maxHealth / 2) {
			redFilter = 1;
			greenFilter = (2.0f / maxHealth) * currentHealth;
		} else {
			greenFilter = 1;
			// Green ramps from 0 at no health to 1 at half health, with red held at 1. For
			// example, maxHealth 100 and health 25 give green 0.5. From half health on, green is
			// held at 1 and red falls from 1 to 0 at full health.
			redFilter = (-1.0f / (maxHealth - maxHealth / 2)) * currentHealth + maxHealth / (maxHealth - maxHealth / 2);
		}
		
		// Health energy bar
		gl.glColor4f(redFilter, greenFilter, 0, 1);
		batcher.beginBatch(Assets.mainPanel);
		// The bar is 200 units at full health and centred at 141 + length / 2, so its left edge
		// stays at x 141 as it shrinks; health 50 of 100 gives a 100-unit bar centred at 191.
		healthLength = (200.0f / maxHealth) * currentHealth;
		// The health bar sits at 32 instead of 20 when a secondary weapon is selected, leaving y
		// 10 free for the ammo bar.
		energyHeight = (game.player.currentSecondaryWeaponType == null) ? 20 : 32;
		batcher.drawSprite((240 - (200f / 2)) + 1 + (healthLength / 2), energyHeight + 1, healthLength, 16, Assets.energyBarRegion);
		batcher.endBatch();
		
		// Ammo bar
		if (game.player.currentSecondaryWeaponType != null) {
			gl.glColor4f(0, 0, 1, 1);
			batcher.beginBatch(Assets.mainPanel);
			// MAX_AMMOS gives the selected weapon's full capacity, so a full stock fills the same
			// 200 units as full health.
			maxAmmo = Player.MAX_AMMOS.get(game.player.currentSecondaryWeaponType);
			float ammoUnit = (200.0f / maxAmmo);
			ammoLength = ammoUnit * game.player.secondaryWeapons.get(game.player.currentSecondaryWeaponType);
			batcher.drawSprite((240 - (200f / 2)) + 1 + (ammoLength / 2), 10, ammoLength, 16, Assets.energyBarRegion);
			
			batcher.endBatch();
		}
		
		gl.glColor4f(1, 1, 1, 1);
		batcher.beginBatch(Assets.mainPanel);
		// Section cleared bar
		sectionClearedLength = (470 / game.sectionLength) * game.runningFor;
		// Progress is scaled to 470 units over sectionLength and capped there, because MainScreen
		// keeps raising runningFor past sectionLength until the section is cleared.
		sectionClearedLength = Math.min(sectionClearedLength, 470);
		batcher.drawSprite(10 + (sectionClearedLength / 2), MainScreen.screenHeight - 9, sectionClearedLength, 8, Assets.energyBarRegion);
		// The tubes are drawn after the bars so their frames sit on top of them.
		batcher.drawSprite(240 - 1, MainScreen.screenHeight - 9, 470, 9, Assets.energyTubeRegion);
		
		// health tube
		batcher.drawSprite(240, energyHeight, 200, 15, Assets.energyTubeRegion);
		// ammo tube
		if (game.player.currentSecondaryWeaponType != null)
			batcher.drawSprite(240, 10, 200, 15, Assets.energyTubeRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.fonts);
		String healthString = String.valueOf(currentHealth);
		// This text is drawn at a smaller scale, so each character shifts it 5.6 units left.
		Assets.font.drawText(batcher, healthString, 8 + 240 - healthString.length() * 16 * .35f, energyHeight, 35);
		
		if (game.player.currentSecondaryWeaponType != null) {
			ammo = String.valueOf(game.player.secondaryWeapons.get(game.player.currentSecondaryWeaponType));
			Assets.font.drawText(batcher, ammo, 240 - ammo.length() * 16 * .35f + 8, 10, 35);
		}
		batcher.endBatch();
	}
}
