package org.nordador.orqa.ocr;

/**
 * A word recognised by Tesseract, with its bounding box in pixels of the image it was read from.
 */
public class OCRWord {

	private final String stringValue;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public OCRWord(String stringValue, int x, int y, int width, int height) {
		this.stringValue = stringValue;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String getStringValue() {
		return stringValue;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return stringValue;
	}
}
