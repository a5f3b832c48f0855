/*
 * Abstract base for enemies, adding path vectors, an angle, a triangular hit area and health to
 * Entity. Subclasses must supply getBounds, explode and getDamaged.
 */
package com.priberix.fearfighterlite.game.entities;

import com.priberix.fearfighterlite.framework.math.Triangle;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.Entity;
import com.priberix.fearfighterlite.game.GameActivity;

public abstract class Enemy extends Entity {

	public Vector2 destination;

	public Vector2 startPoint, controlPoint;

	public float beizerTime;

	public float fighterAngle;

	public Triangle bounds = new Triangle(new Vector2(), new Vector2(), new Vector2());

	public int health;

	public Enemy(GameActivity game) {
		super(game);
	}

	public abstract Triangle getBounds();
	
	public abstract void explode();
	
	public abstract void getDamaged(int damage);
	
}
