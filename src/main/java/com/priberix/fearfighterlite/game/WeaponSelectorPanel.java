/*
 * Slides a translucent panel out that lists the player's secondary weapons. open starts the slide
 * and sizes the panel from the weapon count, update moves position.x toward extraLength or back
 * toward zero, and draw renders the panel plus one icon per weapon. close maps the 1-based
 * selected index onto a weapon, walking the same keySet order that draw uses to place icons.
 */
package com.priberix.fearfighterlite.game;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.entities.Player;

import javax.microedition.khronos.opengles.GL10;

public class WeaponSelectorPanel extends Entity {
	
	/**
	 * Cycles closed, opening, open, closing: open and close set the moving states and update sets
	 * the resting ones.
	 */
	enum state {
		open, closed, opening, closing
	}
	
	state panelState;
	
	/**
	 * 1-based row of the highlighted weapon; 0 means none.
	 */
	public int selected;
	
	int extraLength;
	int extraHeight;
	
	int width;
	int counter;
	
	public WeaponSelectorPanel(GameActivity game, Vector2 position) {
		super(game);
		
		this.position.set(position);
		
		panelState = state.closed;
	}
	
	public void open() {
		panelState = state.opening;
		
		extraLength = 240;
		// 70 per weapon plus 5, e.g. three weapons give 215.
		extraHeight = game.player.secondaryWeapons.size() * 70 + 5;
	}
	
	public void close() {
		panelState = state.closing;
		
		// The selected entry is 1-based, in key order of the weapon map
		counter = 1;
		for(Player.SecondaryWeaponTypes key : game.player.secondaryWeapons.keySet() )
		{
			if (counter == selected) {
				game.player.currentSecondaryWeaponType = key;
				break;
			}
			counter++;
		}
		
		// If selected is 0 or larger than the weapon count, the loop matches nothing and the
		// current weapon stays as it was.
		selected = 0;
	}
	
	@Override
	public void update(float deltaTime) {
		if (panelState == state.opening) {
			// Moves 25 * 60 = 1500 units per second (25 per frame at 60 fps); an overshoot past
			// extraLength is clamped on the next frame.
			if (position.x <= extraLength) {
				position.x += 25 * 60 * deltaTime;
			} else {
				panelState = state.open;
				position.x = extraLength;
			}
			
		} else if (panelState == state.closing) {
			if (position.x >= 0) {
				position.x -= 25 * 60 * deltaTime;
			} else {
				panelState = state.closed;
				position.x = 25 * 60 * deltaTime;
			}
		}
	}
	
	GL10 gl;
	@Override
	public void draw(SpriteBatcher spriteBatcher) {
		gl = game.getGLGraphics().getGL();
		if (panelState != state.closed) {
			// Panel pieces use alpha 0.77; alpha returns to 1 before the icons.
			gl.glColor4f(1, 1, 1, 0.77f);
			
			spriteBatcher.beginBatch(Assets.mainPanel);
			// Top cap above the stretched middle piece, which is centred at half of extraHeight,
			// with the bottom cap at y + 46.
			spriteBatcher.drawSprite(position.x/2-60, position.y+49+extraHeight, 123, 6, Assets.weaponPanelTop);
			spriteBatcher.drawSprite(position.x/2-60, position.y+49+extraHeight/2, 123, extraHeight, Assets.weaponPanelMiddle);
			spriteBatcher.drawSprite(position.x/2-60, position.y+46, 123, 6, Assets.weaponPanelBottom);
			spriteBatcher.endBatch();
			
			gl.glColor4f(1, 1, 1, 1);
			spriteBatcher.beginBatch(Assets.fireButtons);
			
			counter = 1;
			for(Player.SecondaryWeaponTypes key : game.player.secondaryWeapons.keySet() )
			{
				TextureRegion buttonImage;
				if (key==Player.SecondaryWeaponTypes.rocket) {
					buttonImage = Assets.rocketWeaponOff;
				} else if (key==Player.SecondaryWeaponTypes.laser) {
					buttonImage = Assets.laserWeaponOff;
				} else if (key==Player.SecondaryWeaponTypes.bomb) {
					buttonImage = Assets.bombWeaponOff;
				} else {
					// Any weapon type other than rocket, laser or bomb gets this image.
					buttonImage = Assets.aBombWeaponOff;
				}
				
				// The selected icon is drawn 70 wide, the others 35; rows sit 70 apart, starting
				// at y + 85.
				width = selected==counter ? 70 : 35;
				spriteBatcher.drawSprite(position.x-180, position.y+counter*70+15, width, width, buttonImage);
				counter++;		
			}
			spriteBatcher.endBatch();
		}

	}
}
