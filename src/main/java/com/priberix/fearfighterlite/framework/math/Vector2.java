package com.priberix.fearfighterlite.framework.math;

import java.io.Serializable;

/**
 * A 2D vector. The mutators work in place and return this. Angles are in degrees,
 * counter-clockwise with y pointing up.
 */
public class Vector2 implements Serializable {
	public float x, y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 other) {
		this(other.x, other.y);
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 other) {
		return set(other.x, other.y);
	}

	public Vector2 add(float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public Vector2 add(Vector2 other) {
		return add(other.x, other.y);
	}

	public Vector2 mul(float scalar) {
		x *= scalar;
		y *= scalar;
		return this;
	}

	public Vector2 div(float scalar) {
		x /= scalar;
		y /= scalar;
		return this;
	}

	/** Rotates counter-clockwise about the origin; the length is kept. */
	public Vector2 rotate(float degrees) {
		double rad = Math.toRadians(degrees);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		return set(x * cos - y * sin, x * sin + y * cos);
	}

	/** Rotates this point counter-clockwise about center, which is not changed. */
	public Vector2 rotate(Vector2 center, float degrees) {
		add(-center.x, -center.y);
		rotate(degrees);
		return add(center);
	}

	/** The direction in degrees, -180..180. */
	public float angle() {
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	public float len() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public float dist(Vector2 other) {
		float dx = x - other.x;
		float dy = y - other.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** The direction of a - b in degrees, -180..180: -90 when a is straight below b. */
	public static float deltaAngle(Vector2 a, Vector2 b) {
		return (float) Math.toDegrees(Math.atan2(a.y - b.y, a.x - b.x));
	}
}
