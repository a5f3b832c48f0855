/*
 * A timed overlay sprite. switchOn records the wall-clock start time and a duration, and update
 * fades alpha from 1 toward 0 as that time passes. It switches itself off once the elapsed time
 * reaches the duration. draw tints the GL colour with the current alpha only while the shield is
 * on.
 */
package com.priberix.fearfighterlite.game.entities;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

import javax.microedition.khronos.opengles.GL10;

public class Shield extends Entity {

	boolean isOn;
	transient GL10 gl;
	long shieldStarted;
	long timePassed;
	float totalDuration;
	float alpha;

	public Shield(GameActivity game) {
		super(game);
	}

	public void switchOn(float duration) {
		shieldStarted = System.currentTimeMillis();
		totalDuration = duration;
		isOn = true;
	}

	public void switchOff() {
		isOn = false;
	}

	@Override
	public void update(float deltaTime) {
		if (isOn) {
			timePassed = System.currentTimeMillis() - shieldStarted;
			// Elapsed wall-clock milliseconds are compared to totalDuration, so the duration
			// passed to switchOn is in milliseconds.
			if (timePassed < totalDuration) {
				this.alpha = Utils.intervalMap(0,totalDuration,1,0,timePassed); // shield will fade out
			} 
			else{
				switchOff();
			}
		}
	}

	@Override
	public void draw(SpriteBatcher batcher) {
		if (isOn) {
			gl = game.getGLGraphics().getGL();
			gl.glColor4f(1, 1, 1, alpha);
			batcher.beginBatch(Assets.shields);
			batcher.drawSprite(position.x, position.y, 87, 126,
					Assets.raptorShield);
			batcher.endBatch();
			// Resets the tint to opaque white so that sprites drawn later are not faded by this
			// shield's alpha.
			gl.glColor4f(1, 1, 1, 1);
		}
	}

	public boolean isOn() {
		return isOn;
	}

	@Override
	public void restore(GameActivity game) {
		this.game = game;
	}

}
