/*
 * Turns view touches into TouchEvents and keeps the latest accelerometer x and y. onTouch adds
 * events under the object's lock on the UI thread; getTouchEvents, under the same lock, hands the
 * whole list to the caller and starts a new one. resume and pause register and unregister the
 * sensor listener and follow the activity's lifecycle.
 */
package com.priberix.fearfighterlite.framework.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.priberix.fearfighterlite.framework.Input;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches arrive on the UI thread and are read on the GL thread. Touch events are kept
 * until the next getTouchEvents call, at most MAX_EVENTS of them (the oldest are dropped).
 */
class AndroidInput implements Input, View.OnTouchListener, SensorEventListener {
	static final int MAX_EVENTS = 64;
	final SensorManager sensorManager;
	/**
	 * Guarded by this; replaced, not cleared, on every read.
	 */
	List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();
	/**
	 * Written on the sensor thread and read on the GL thread without a lock, hence volatile.
	 */
	volatile float accelX, accelY;

	AndroidInput(Context context, View view) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		view.setOnTouchListener(this);
	}

	void resume() {
		// On a device without an accelerometer nothing is registered and both values stay 0.
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	void pause() {
		// The last readings remain readable while paused.
		sensorManager.unregisterListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The masked action drops the pointer index bits, so a second finger's ACTION_POINTER_DOWN
		// compares equal to the constant.
		int action = event.getActionMasked();
		synchronized (this) {
			// A move carries every pointer, so each one becomes a dragged event.
			if (action == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < event.getPointerCount(); i++)
					addTouchEvent(2, event.getX(i), event.getY(i));
			} else {
				// For downs and ups only the pointer that changed is reported.
				int i = event.getActionIndex();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
					addTouchEvent(0, event.getX(i), event.getY(i));
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
						|| action == MotionEvent.ACTION_CANCEL)
					addTouchEvent(1, event.getX(i), event.getY(i));
			}
		}
		// Consuming the down makes the view deliver the rest of the gesture.
		return true;
	}

	private void addTouchEvent(int type, float x, float y) {
		// With 64 events queued, a 65th removes the oldest before it is added.
		if (touchEvents.size() == MAX_EVENTS)
			touchEvents.remove(0);
		TouchEvent touchEvent = new TouchEvent();
		touchEvent.type = type;
		touchEvent.x = x;
		touchEvent.y = y;
		touchEvents.add(touchEvent);
	}

	@Override
	public synchronized List<TouchEvent> getTouchEvents() {
		// The caller owns the returned list; later touches go into the fresh one.
		List<TouchEvent> events = touchEvents;
		touchEvents = new ArrayList<TouchEvent>();
		return events;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		accelX = event.values[0];
		accelY = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public float getAccelX() {
		return accelX;
	}

	@Override
	public float getAccelY() {
		return accelY;
	}
}
