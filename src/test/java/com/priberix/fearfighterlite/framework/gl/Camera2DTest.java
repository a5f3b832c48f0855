/*
 * Checks that Camera2D.touchToWorld scales a 320x480 view onto a 480x800 world and flips y, so the
 * world's origin is at the bottom left. For example, view (80,120) becomes (80·480/320, 800 −
 * 120·800/480) = (120, 600).
 */
package com.priberix.fearfighterlite.framework.gl;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import com.priberix.fearfighterlite.framework.impl.GLGraphics;
import com.priberix.fearfighterlite.framework.math.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Camera2DTest {
	@Test
	public void touchToWorldMapsViewPixelsIntoTheYUpWorld() {
		GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
		// An Android view that has not been laid out has zero width and height, so the view is
		// given its size before GLGraphics reads it.
		view.layout(0, 0, 320, 480);
		Camera2D camera = new Camera2D(new GLGraphics(view), 480, 800);
		assertTouch(camera, 0, 0, 0, 800);
		assertTouch(camera, 320, 480, 480, 0);
		assertTouch(camera, 160, 240, 240, 400);
		assertTouch(camera, 80, 120, 120, 600);
	}

	static void assertTouch(Camera2D camera, float x, float y, float worldX, float worldY) {
		Vector2 touch = new Vector2(x, y);
		camera.touchToWorld(touch);
		assertEquals(worldX, touch.x, 1e-3);
		assertEquals(worldY, touch.y, 1e-3);
	}
}
