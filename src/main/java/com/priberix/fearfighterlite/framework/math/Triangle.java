package com.priberix.fearfighterlite.framework.math;

import java.io.Serializable;

public class Triangle implements Serializable {
	public Vector2 point1, point2, point3;
	public Line line1;
	public Line line2;
	public Line line3;
	
	/** Constructs a new triangle with the specified points
	 * 
	 * @param point1
	 * @param point2
	 * @param point3 */
	public Triangle (Vector2 point1, Vector2 point2, Vector2 point3) {
		// line2 joins point1 and point3, and line3 joins point2 and point3. All three lines share
		// the point vectors themselves.
		line1 = new Line(point1, point2);
		line2 = new Line(point1, point3);
		line3 = new Line(point2,point3);
		this.point1 = point1;
		this.point2 = point2;
		this.point3 = point3;
	}
	
	/** Sets the points of the triangle with the specified points
	 * @param point1
	 * @param point2
	 * @param point3
	 * @return this triangle for the purpose of chaining methods together */
	public Triangle set (Vector2 point1, Vector2 point2, Vector2 point3) {
		this.point1 = point1;
		this.point2 = point2;
		this.point3 = point3;
		this.line1.set(point1, point2);
		this.line2.set(point1,point3);
		line3.set(point2, point3);
		return this;
	}
	
	/** Sets the point of the triangle with the specified floats
	 * 
	 * @param px1
	 * @param py1
	 * @param px2
	 * @param py2
	 * @param px3
	 * @param py3
	 * @return this triangle for the purpose of chaining methods together */
	public Triangle set (float px1, float py1, float px2, float py2,float px3, float py3) {
		// Writes into the existing point vectors, so the lines and anyone else holding those
		// vectors see the new coordinates.
		point1.set(px1, py1);
		point2.set(px2, py2);
		point3.set(px3, py3);
		this.line1.set(point1, point2);
		this.line2.set(point1, point3);
		line3.set(point2, point3);
		return this;
	}

}
