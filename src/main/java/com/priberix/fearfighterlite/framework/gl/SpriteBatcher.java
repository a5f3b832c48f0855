/*
 * Gathers textured quads into a float array and draws them with one glDrawElements call per flush.
 * beginBatch binds the texture and empties the batch, each drawSprite appends four corners through
 * addSprite, and endBatch draws them. When maxSprites are queued, addSprite flushes first and
 * carries on with the same bound texture.
 */
package com.priberix.fearfighterlite.framework.gl;

import com.priberix.fearfighterlite.framework.impl.GLGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects sprites of one texture and draws them at endBatch (or when full), tinted by the GL
 * colour current at that moment. x, y are the sprite's centre; angles are degrees
 * counter-clockwise. Negative sizes mirror the sprite.
 */
public class SpriteBatcher {
	/**
	 * Bytes per vertex, used as the stride for both GL pointers.
	 */
	static final int VERTEX_SIZE = 4 * 4; // x, y, u, v as floats
	final GLGraphics glGraphics;
	final int maxSprites;
	final float[] verticesBuffer;
	final FloatBuffer vertices;
	final ShortBuffer indices;
	int bufferIndex;
	int numSprites;

	public SpriteBatcher(GLGraphics glGraphics, int maxSprites) {
		this.glGraphics = glGraphics;
		this.maxSprites = maxSprites;
		// Per sprite, 4 vertices of 4 floats each.
		verticesBuffer = new float[maxSprites * 4 * 4];
		vertices = ByteBuffer.allocateDirect(maxSprites * 4 * VERTEX_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// 6 indices of 2 bytes per sprite.
		indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		// Two triangles per quad, e.g. the second sprite (j = 4) gets 4,5,6 and 6,7,4.
		for (int i = 0, j = 0; i < maxSprites; i++, j += 4) {
			indices.put((short) j).put((short) (j + 1)).put((short) (j + 2));
			indices.put((short) (j + 2)).put((short) (j + 3)).put((short) j);
		}
		// Sets the limit to the indices written and the position back to 0, so GL reads them from
		// the start.
		indices.flip();
	}

	public void beginBatch(Texture texture) {
		texture.bind();
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch() {
		flush();
	}

	void flush() {
		// An empty batch draws nothing and touches no GL state.
		if (numSprites == 0)
			return;
		GL10 gl = glGraphics.getGL();
		vertices.clear();
		// Only the part filled since the last flush is copied into the direct buffer GL reads.
		vertices.put(verticesBuffer, 0, bufferIndex);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Both pointers share one buffer: positions start at float 0, texture coordinates at float
		// 2, each 16 bytes apart.
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, vertices);
		vertices.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, vertices);
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Reset so that the next sprite, also after a flush for a full batch, is written from the
		// start.
		numSprites = 0;
		bufferIndex = 0;
	}

	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		// E.g. x 5, y 3, width 2, height 4 gives the corners (4, 1) and (6, 5).
		float x1 = x - halfWidth, y1 = y - halfHeight;
		float x2 = x + halfWidth, y2 = y + halfHeight;
		addSprite(x1, y1, x2, y1, x2, y2, x1, y2, region);
	}

	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region) {
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		double rad = Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		// The corners (-w/2,-h/2), (w/2,-h/2), (w/2,h/2), (-w/2,h/2) rotated about the centre.
		float wc = halfWidth * cos, ws = halfWidth * sin, hc = halfHeight * cos, hs = halfHeight * sin;
		// E.g. at (0, 0), width 2, height 4 and 90 degrees, the first corner becomes (2, -1).
		addSprite(x - wc + hs, y - ws - hc, x + wc + hs, y + ws - hc, x + wc - hs, y + ws + hc, x - wc - hs, y - ws + hc, region);
	}

	/** Corners in the order bottom-left, bottom-right, top-right, top-left of the region. */
	void addSprite(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, TextureRegion region) {
		// A full batch is drawn first so the array never overruns.
		if (numSprites == maxSprites)
			flush();
		float[] v = verticesBuffer;
		int i = bufferIndex;
		// v is measured from the image's top, so the bottom corners take v2 and the top corners
		// v1.
		v[i++] = x1; v[i++] = y1; v[i++] = region.u1; v[i++] = region.v2;
		v[i++] = x2; v[i++] = y2; v[i++] = region.u2; v[i++] = region.v2;
		v[i++] = x3; v[i++] = y3; v[i++] = region.u2; v[i++] = region.v1;
		v[i++] = x4; v[i++] = y4; v[i++] = region.u1; v[i++] = region.v1;
		bufferIndex = i;
		numSprites++;
	}
}
