/*
 * Background cloud with a random image variant, size, rotation and layer flag, drifting downward
 * until it passes y = -1500, where it is flagged for removal. restore rebuilds the image from the
 * stored type.
 */
package com.priberix.fearfighterlite.game.entities;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Assets;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

public class Cloud extends Entity {
	
	int type;
	
	boolean isAbove;
	
	float width;
	float height;
	
	float rotation;
	
	public Cloud(GameActivity game, Vector2 position) {
		super(game);
		
		this.position.set(position);
		this.game = game;
		
		// type is 1 to 3 and picks one of three cloud images.
		type = game.random.nextInt(3) + 1;
		
		// Scale falls in [0.8, 3.0); e.g. 1.5 gives 768 x 450.
		float scale = game.random.nextFloat()*2.2f + .8f;
		
		width = 512 * scale;
		height = 300 * scale;
		
		rotation = game.random.nextInt(360);
		
		switch(type) {
		case 1:
			currentImage = Assets.cloud1;
			break;
		case 2:
			currentImage = Assets.cloud2;
			break;
		case 3:
			currentImage = Assets.cloud3;
			break;
		}
		
		// About one cloud in four gets the flag returned by isAbove.
		isAbove = game.random.nextInt(100) < 25;
		
		velocity.set(0, -200);
	}

	@Override
	public void update(float deltaTime) {
		// y falls by 200 units per second.
		position.add(velocity.x, velocity.y * deltaTime);
		
		if(position.y < -1500) {
			isRemoved = true;
		}
	}
	
	@Override
	public void draw(SpriteBatcher spriteBatcher) {
		spriteBatcher.drawSprite(position.x, position.y, width, height, rotation, currentImage);
	}
	
	@Override
	public void restore(GameActivity game) {
		super.restore(game);
		switch(type) {
		case 1:
			currentImage = Assets.cloud1;
			break;
		case 2:
			currentImage = Assets.cloud2;
			break;
		case 3:
			currentImage = Assets.cloud3;
			break;
		}
	}
	
	public boolean isAbove() {
		return isAbove;
	}

}
