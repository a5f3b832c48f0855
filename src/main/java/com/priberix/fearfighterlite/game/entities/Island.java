/*
 * Background island that scrolls down with a random rotation and one of three textures, and is
 * flagged for removal below y = -640. The chosen type is kept so that restore can set the same
 * texture and size again.
 */
package com.priberix.fearfighterlite.game.entities;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

public class Island extends Entity {

	float rotation;
	float width;
	float height;
	int type;
	
	public Island(GameActivity game, Vector2 position) {
		super(game);
		this.position.set(position);		
		rotation = game.random.nextInt(360);		
		velocity.set(0, -100);
		setRandomTexture();
	}
	
	public void setRandomTexture() {
		// nextInt(3) + 1 yields only 1 to 3, so the default branch is never taken from here.
		type = game.random.nextInt(3) + 1;
		
		switch (type) {
			case 1:
				currentImage = Assets.island1;
				width = 512;
				height = 639;				
				break;
				
			case 2:
				currentImage = Assets.island2;
				width = 437;
				height = 291;
				break;
				
			case 3:
				currentImage = Assets.island3;
				width = 880;
				height = 329;
				break;
		
			default:
				currentImage = Assets.island1;
				width = 512;
				height = 639;				
				break;
		}		
	}
	
	@Override
	public void update(float deltaTime) {
		position.add(velocity.x, velocity.y * deltaTime );				
		// The same fixed threshold applies to every type, whatever its height.
		if (position.y < -640)
			isRemoved = true;
	}
	
	@Override
	public void draw(SpriteBatcher batcher) {
		batcher.drawSprite(position.x, position.y, width, height, rotation, currentImage);
	}
	
	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		// Mirrors setRandomTexture but reads the saved type instead of drawing a new one, so the
		// island keeps its look.
		switch (type) {
			case 1:
				currentImage = Assets.island1;
				width = 512;
				height = 639;				
				break;
				
			case 2:
				currentImage = Assets.island2;
				width = 437;
				height = 291;
				break;
				
			case 3:
				currentImage = Assets.island3;
				width = 880;
				height = 329;
				break;
		
			default:
				currentImage = Assets.island1;
				width = 512;
				height = 639;				
				break;
		}		
	}
}
