package com.priberix.fearfighterlite.framework.gl;

/**
 * A bitmap font: glyphs for the characters from ' ' to '~' in ASCII order, glyphsPerRow to a row,
 * starting at (offsetX, offsetY) in the texture.
 */
public class Font {
	final int glyphWidth, glyphHeight;
	final TextureRegion[] glyphs = new TextureRegion['~' - ' ' + 1];

	public Font(Texture texture, int offsetX, int offsetY, int glyphsPerRow, int glyphWidth, int glyphHeight) {
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = new TextureRegion(texture, offsetX + (i % glyphsPerRow) * glyphWidth,
					offsetY + (i / glyphsPerRow) * glyphHeight, glyphWidth, glyphHeight);
		}
	}

	/** x, y is the centre of the first glyph; size is a percentage of the glyph's pixel size. */
	public void drawText(SpriteBatcher batcher, String text, float x, float y, int size) {
		float width = glyphWidth * size / 100f;
		float height = glyphHeight * size / 100f;
		for (int i = 0; i < text.length(); i++) {
			int glyph = text.charAt(i) - ' ';
			if (glyph >= 0 && glyph < glyphs.length)
				batcher.drawSprite(x, y, width, height, glyphs[glyph]);
			x += width;
		}
	}
}
