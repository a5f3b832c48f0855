package com.priberix.fearfighterlite.framework;

import com.priberix.fearfighterlite.framework.impl.GLGame;
import com.priberix.fearfighterlite.framework.impl.GLGraphics;

/**
 * One screen of the game. GLGame calls update and then present once per frame on the GL thread,
 * with the seconds passed since the previous frame.
 */
public abstract class Screen {
	protected final GLGraphics glGraphics;

	public Screen(GLGame game) {
		// Set here so that subclass constructors can already hand it to the camera and batcher.
		glGraphics = game.getGLGraphics();
	}

	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();
}
