package com.priberix.fearfighterlite.framework.math;

import java.io.Serializable;

/**
 * Holds references to the given vectors rather than copies, so changing a point's coordinates
 * moves the line.
 */
public class Line implements Serializable{
	public Vector2 point1, point2;
	
	/** Constructs a new line with the specified points
	 * 
	 * @param point1
	 * @param point2 */
	public Line (Vector2 point1, Vector2 point2) {
		this.point1 = point1;
		this.point2 = point2;
	}
	
	/** Sets the points of the line with the specified points
	 * @param point1
	 * @param point2
	 * @return this line for the purpose of chaining methods together */
	public Line set (Vector2 point1, Vector2 point2) {
		this.point1 = point1;
		this.point2 = point2;
		return this;
		
	}
	
}
