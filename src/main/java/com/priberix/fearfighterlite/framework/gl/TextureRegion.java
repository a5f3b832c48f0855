package com.priberix.fearfighterlite.framework.gl;

/** A part of a texture, given in pixels from the image's top-left corner. */
public class TextureRegion {
	final Texture texture;
	float u1, v1, u2, v2;

	public TextureRegion(Texture texture, float x, float y, float width, float height) {
		this.texture = texture;
		set(x, y, width, height);
	}

	public void set(float x, float y, float width, float height) {
		u1 = x / texture.width;
		v1 = y / texture.height;
		u2 = u1 + width / texture.width;
		v2 = v1 + height / texture.height;
	}
}
