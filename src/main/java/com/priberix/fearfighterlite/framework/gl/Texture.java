package com.priberix.fearfighterlite.framework.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priberix.fearfighterlite.framework.impl.GLGame;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/** An image from the assets, uploaded at its own size through the game's GL10. */
public class Texture {
	final GLGame game;
	final String fileName;
	int textureId;
	int width, height;

	public Texture(GLGame game, String fileName) {
		this.game = game;
		this.fileName = fileName;
		int[] ids = new int[1];
		game.getGLGraphics().getGL().glGenTextures(1, ids, 0);
		textureId = ids[0];
		load();
	}

	/**
	 * Uploads the image again, e.g. into a new GL context. The texture keeps its id (binding an
	 * unused name creates it), so reloading twice just uploads twice.
	 */
	public void reload() {
		load();
	}

	void load() {
		Bitmap bitmap;
		InputStream in = null;
		try {
			in = game.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// ARGB_8888 pixels lie in memory as R, G, B, A bytes, row by row from the top.
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		bitmap.recycle();

		GL10 gl = game.getGLGraphics().getGL();
		bind();
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
	}

	void bind() {
		game.getGLGraphics().getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}
}
