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
	private final float confidence;

	public OCRWord(String stringValue, int x, int y, int width, int height, float confidence) {
		this.stringValue = stringValue;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.confidence = confidence;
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

	/**
	 * Tesseract's confidence for the word, 0 to 100.
	 */
	public float getConfidence() {
		return confidence;
	}

	@Override
	public String toString() {
		return stringValue;
	}
}
