package com.priberix.fearfighterlite.framework;

import java.util.List;

public interface Input {
	/** A touch in view pixels, y pointing down. type 0: down, 1: up, 2: dragged. */
	public static class TouchEvent {
		public int type;
		public float x, y;
	}

	/** The raw accelerometer values in m/s2. */
	public float getAccelX();

	public float getAccelY();

	/** The events since the previous call, oldest first. */
	public List<TouchEvent> getTouchEvents();
}
