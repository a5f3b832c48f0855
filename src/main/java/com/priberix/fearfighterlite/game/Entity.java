/*
 * Base for game objects: position, velocity and acceleration vectors plus flags for removal,
 * explosion and laser state, with update and draw left to subclasses. game and currentImage are
 * transient, so after deserialization both are null; restore resets game, and currentImage stays
 * null until something assigns it.
 */
package com.priberix.fearfighterlite.game;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.framework.math.Vector2;

import java.io.Serializable;

public abstract class Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	public Vector2 position;
	public Vector2 velocity;
	public Vector2 acceleration;
	public boolean isRemoved;
	public int width;
	public int height;
	public boolean isExploding;
	public boolean isLaserFullPower;
	public long explosionStartTime;
	public boolean isLaserShootable;
	protected transient GameActivity game;
	
	protected transient TextureRegion currentImage;

	public Entity(GameActivity game) {
		
		// New entities start out hittable by the laser.
		this.isLaserShootable = true;
		this.position = new Vector2();
		this.velocity = new Vector2();
		this.acceleration = new Vector2();
		this.game = game;
		
	}

	public TextureRegion getCurrentImage() {
		return this.currentImage;
	}

	public abstract void update(float deltaTime);
	
	public abstract void draw(SpriteBatcher batcher);
        
        public void restore(GameActivity game){
            this.game=game;
        }
}
