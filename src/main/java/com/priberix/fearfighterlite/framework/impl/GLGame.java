package com.priberix.fearfighterlite.framework.impl;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.framework.Input;
import com.priberix.fearfighterlite.framework.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An activity showing layout_game, whose GLSurfaceView renders the current screen. The renderer
 * callbacks run on the GL thread; all GL goes through the GL10 they hand in.
 */
public abstract class GLGame extends FragmentActivity implements GLSurfaceView.Renderer {
	GLSurfaceView glView;
	GLGraphics glGraphics;
	AndroidInput input;
	AndroidAudio audio;
	Screen screen;
	long lastFrameTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_game);
		glView = (GLSurfaceView) findViewById(R.id.glview);
		glGraphics = new GLGraphics(glView);
		input = new AndroidInput(this, glView);
		audio = new AndroidAudio(this);
		glView.setRenderer(this);
	}

	/** Runs again whenever the surface is created anew; the screen is made the first time only. */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		glGraphics.gl = gl;
		if (screen == null)
			screen = getStartScreen();
		else
			screen.resume();
	}

	/** Comes after onSurfaceCreated, so the time spent loading there is not counted as a frame. */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		lastFrameTime = System.nanoTime();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = System.nanoTime();
		float deltaTime = (now - lastFrameTime) / 1000000000f;
		lastFrameTime = now;
		screen.update(deltaTime);
		screen.present(deltaTime);
	}

	@Override
	public void onResume() {
		super.onResume();
		glView.onResume();
		input.resume();
	}

	/** glView.onPause() returns once the GL thread has stopped drawing. */
	@Override
	public void onPause() {
		super.onPause();
		glView.onPause();
		if (screen != null)
			screen.pause();
		input.pause();
	}

	public abstract Screen getStartScreen();

	public Input getInput() {
		return input;
	}

	public AndroidAudio getAudio() {
		return audio;
	}

	public GLGraphics getGLGraphics() {
		return glGraphics;
	}
}
