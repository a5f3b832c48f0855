/*
 * Plays a timed bomb blast, driving every visual from the wall-clock milliseconds since start
 * rather than from deltaTime. A full-screen white flash fades in between 500 and 650 ms and then
 * fades back out. Meanwhile a rotated explosion sprite grows exponentially, steps through ten
 * frames and fades from 1300 ms on. Shortly after 600 ms it blows up every enemy once. update
 * calls stop, clearing isStarted, once the explosion alpha equals 0.
 */
package com.priberix.fearfighterlite.game.entities;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Utils;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;
import com.priberix.fearfighterlite.game.MainScreen;

import javax.microedition.khronos.opengles.GL10;

public class FlashAnimation extends Entity{
    static final double MIN_SCALE = 1;
	static final double TIME_SPAN = 1800;
	static final double START_SCALE = 1;
	static final double MAX_SCALE = 600;

	/**
	 * Solved so that e^(GROWTH_RATE * 1799) = MAX_SCALE, giving GROWTH_RATE = ln(600) / 1799 ≈
	 * 0.00356 per ms.
	 */
	static final double GROWTH_RATE = (Math.log(START_SCALE) - Math.log(MAX_SCALE)) / (0 - TIME_SPAN + 1);
	/**
	 * e^-GROWTH_RATE shifts the exponent by one, so getExplosionScale(t) equals e^(GROWTH_RATE *
	 * (499 + t)).
	 */
	static final double SCALE_FACTOR = START_SCALE * Math.pow(Math.E, -1 * GROWTH_RATE);
	
	/**
	 * Guards the one-off enemy blast in update so it fires once per start call; start resets it to
	 * false.
	 */
	boolean hasDamanged;	
	
	float rotation;
	long startTime;	
	
	float explosionAlpha;	
	float flashAlpha;
	float scale;
	boolean isStarted;
	
	public FlashAnimation(GameActivity game) {
		super(game);
		velocity = new Vector2(0, -100);
	}
	
	/**
	 * Keeps the given vector itself, not a copy, so the drift applied in update also moves the
	 * caller's Vector2.
	 */
	public void start(Vector2 position) {
		startTime = System.currentTimeMillis();
		isStarted = true;
		this.position = position;

		flashAlpha = 0;
		explosionAlpha = 1f;
		scale = 0;
		width = 0;
		
		rotation = game.random.nextInt(360);

		hasDamanged = false;
		currentImage = Assets.aBombExplosion1;
	}
		
	public void stop() {
		isStarted = false;			
	}
	
	/**
	 * At t = 0 this gives 600^(499/1799), roughly 5.9. It reaches the cap of 600 at t = 1300, and
	 * the width stays at MAX_SCALE after that.
	 */
	private double getExplosionScale(long t) {
		return Math.min(SCALE_FACTOR * Math.pow(Math.E, GROWTH_RATE * (500 + t)), MAX_SCALE);
	}	
	
	@Override
	public void draw(SpriteBatcher batcher) {
		GL10 gl = game.getGLGraphics().getGL();
		// background
		gl.glColor4f(1, 1, 1,  flashAlpha);
		batcher.beginBatch(Assets.flash);
		batcher.drawSprite(MainScreen.screenWidth / 2, MainScreen.screenHeight / 2, MainScreen.screenWidth, MainScreen.screenHeight, Assets.flashRegion);		
		batcher.endBatch();
		gl.glColor4f(1, 1, 1, 1);		
		
		// The tint is changed and reset only while the explosion is partly transparent, so the
		// colour is left opaque white for later draws.
		if (explosionAlpha != 1) 
			gl.glColor4f(1, 1, 1, explosionAlpha);
		batcher.beginBatch(Assets.aBombExplosion);
		batcher.drawSprite(position.x, position.y, width, width, rotation, currentImage);
		batcher.endBatch();
		if (explosionAlpha != 1) 
			gl.glColor4f(1, 1, 1, 1);		
		
	}
	
	public boolean isStarted() {
		return isStarted;
	}
	
	@Override
	public void update(float deltaTime) {
		long timePassed = System.currentTimeMillis() - startTime;

		// flashAlpha goes from 0 to 1 then from 1 to 0
		if (explosionAlpha == 0)
			stop();
		
		else {			
			if (timePassed > 500) {
				if (timePassed < 650) {
					flashAlpha = Utils.intervalMap(500, 650, 0, 1, timePassed);					
				}					
				else {
					flashAlpha = Utils.intervalMap(650, 1650, 1, 0, timePassed);					
				}				
			}
				
			scale = (float) getExplosionScale(timePassed);
			
			// explosionAlpha goes from 1 to 0
			if (timePassed > 3700) {
				// The branches are tested from the latest threshold down, so the first match picks
				// the frame. From 1300 ms on, each branch also fades explosionAlpha linearly from
				// 1 at 1300 ms towards 0 at 4500 ms, e.g. 0.5 at 2900 ms.
				currentImage = Assets.aBombExplosion10;
				explosionAlpha = Utils.intervalMap(1300, 4500, 1, 0, timePassed);
			}
			else if (timePassed > 2950) {
				currentImage = Assets.aBombExplosion9;
				explosionAlpha = Utils.intervalMap(1300, 4500, 1, 0, timePassed);
			}
			else if (timePassed > 2200) {
				currentImage = Assets.aBombExplosion8;
				explosionAlpha = Utils.intervalMap(1300, 4500, 1, 0, timePassed);
			}
			else if (timePassed > 1450) {
				explosionAlpha = Utils.intervalMap(1300, 4500, 1, 0, timePassed);
				currentImage = Assets.aBombExplosion7;
			}
			else if (timePassed > 1300) {
				explosionAlpha = Utils.intervalMap(1300, 4500, 1, 0, timePassed);
				currentImage = Assets.aBombExplosion6;
			}
			else if (timePassed > 1150) {
				currentImage = Assets.aBombExplosion5;
			}
			else if (timePassed > 900) {
				currentImage = Assets.aBombExplosion4;
			}
			else if (timePassed > 750) {
				currentImage = Assets.aBombExplosion3;				
			}
			else if (timePassed > 600) {
				currentImage = Assets.aBombExplosion2;				
				// Runs in the first update that falls between 600 and 750 ms. Each enemy explodes
				// and is pushed at speed 6 along Vector2.deltaAngle of the enemy and blast
				// positions, then the clouds are cleared and the device vibrates for 1000 ms.
				if (!hasDamanged) {
					for (Enemy enemy : game.enemies) {
						enemy.explode();
						enemy.velocity.set(new Vector2(6, 0).rotate(Vector2.deltaAngle(enemy.position, position)));
					}
					game.clouds.clear();
					hasDamanged = true;
					game.vibrate(1000L);
				}
			}
			
			position.add(velocity.x * deltaTime, velocity.y * deltaTime);
			// The cast truncates, so a scale of 5.9 draws a 5-unit-wide sprite.
			width = (int) scale;			
		}
	}

}
