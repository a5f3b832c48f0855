/*
 * Maps t linearly from inMin..inMax onto outMin..outMax; e.g. 0..10 onto 0..100 sends 5 to 50.
 */
package com.priberix.fearfighterlite.framework.math;

public class Utils {
	/** 
	 * linear interpolation
	 */
	public static float intervalMap(float inMin, float inMax, float outMin, float outMax, long t){
		return ((outMax - outMin) / (inMax - inMin))*t +((inMax * outMin - inMin * outMax)/(inMax - inMin));
		
	}
}
