package com.priberix.fearfighterlite.framework.math;

import java.io.Serializable;

/** An axis-aligned box; (x, y) is its lower-left corner. Zero sizes are allowed. */
public class Rectangle implements Serializable {
	public float x, y, width, height;

	public Rectangle(float x, float y, float width, float height) {
		set(x, y, width, height);
	}

	public Rectangle set(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		return this;
	}
}
