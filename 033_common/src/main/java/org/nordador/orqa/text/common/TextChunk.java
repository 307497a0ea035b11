/*
 * Holds one positioned piece of text with its boxes, type flags and an estimated width of a space,
 * plus static helpers that sort and measure lists of chunks. When the caller gives no space width,
 * the constructor estimates one from the text's own width and height. Each character is measured
 * against a space in a plain sans-serif font, and the resulting ratios are kept in one static
 * cache shared by every chunk. The sorting helpers return new lists and leave their input
 * untouched.
 */
package org.nordador.orqa.text.common;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextChunk {
	public static final float DEFAULT_SPACE_WIDTH = 5.0f;
	
	/**
	 * Maps a measured character to a rectangle whose width is space width divided by glyph width
	 * and whose height is space width divided by glyph height; x and y stay zero. Whitespace
	 * characters never enter it.
	 */
	private static final Map<Character, Rectangle2D.Float> CHARACTER_WIDTH_TO_SPACE_WIDTH_CACHE = new HashMap<Character, Rectangle2D.Float>();
	
	private final String stringValue;
	private final float x;
	private final float y;
	private final float width;
	private final float height;
	private final Rectangle boundingBoxI;
	private final Rectangle2D.Float boundingBox;
	private final boolean isWord;
	private final boolean isOcrText;
	private final boolean isMonospaceFont;
	private final Float standardWidthOfASpace;
	private final Float maxWidthOfASpace;
	private final Float minWidthOfASpace;
	
	public TextChunk(String stringValue, float x, float y, float width, float height, Float standardWidthOfASpace, Float maxWidthOfASpace, Float minWidthOfASpace, boolean isWord, boolean isOcrText, boolean isMonospaceFont) {
		this.stringValue = stringValue;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// This must run before the next two lines, because a missing max or min width falls back
		// to the already resolved standard width.
		this.standardWidthOfASpace = standardWidthOfASpace != null ? standardWidthOfASpace : calculateWidthOfASpace(stringValue, width, height);
		this.maxWidthOfASpace = maxWidthOfASpace != null ? maxWidthOfASpace : this.standardWidthOfASpace;
		this.minWidthOfASpace = minWidthOfASpace != null ? minWidthOfASpace : this.standardWidthOfASpace;
		this.isWord = isWord;
		this.isOcrText = isOcrText;
		this.isMonospaceFont = isMonospaceFont;
		this.boundingBox = new Rectangle2D.Float(x, y, width, height);
		// Each value is rounded by adding 0.5 and truncating: x = 3.6 gives 4 and 3.4 gives 3.
		// Negative values truncate toward zero, so -0.7 gives 0.
		this.boundingBoxI = new Rectangle((int)(x + 0.5), (int)(y + 0.5), (int)(width + 0.5), (int)(height + 0.5));
	}
	
	@Override
	public String toString() {
		return String.format("[x: %.2f, y: %.2f, width: %.2f, height: %.2f, isWord: %s, isOcrText: %s, isMonospaceFont: %s, widthOfASpace: %.2f, text: %s]", x, y, width, height, isWord, isOcrText, isMonospaceFont, standardWidthOfASpace, stringValue);
	}
	
	public String getStringValue() {
		return stringValue;
	}
	
	public boolean isWhitespaceOrEmpty() {
		return isWhitespaceOrEmpty(stringValue);
	}
	
	public static boolean isWhitespaceOrEmpty(String s) {
		// A null string counts as empty. The listed no-break and joiner characters are stripped
		// first, because trim() only removes characters up to U+0020.
		return s == null || s.replaceAll("[\u00A0\u202F\u2007\u2060]", "").trim().isEmpty();
	}
	
	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
	
	public Rectangle2D.Float getBoundingBox() {
		return boundingBox;
	}
	
	public Rectangle getBoundingBoxI() {
		return boundingBoxI;
	}

	public float getStandardWidthOfASpace() {
		return standardWidthOfASpace;
	}
	
	public float getMinWidthOfASpace() {
		return minWidthOfASpace;
	}
	
	public float getMaxWidthOfASpace() {
		return maxWidthOfASpace;
	}

	public boolean isWord() {
		return isWord;
	}

	public boolean isOcrText() {
		return isOcrText;
	}
	
	public boolean isMonospaceFont() {
		return this.isMonospaceFont;
	}
	
	public boolean containsOnlyDigits() {
		return containsOnly(false, true);
	}
	
	public boolean containsOnlyLetters() {
		return containsOnly(true, false);
	}
	
	public boolean containsOnlyLettersAndDigits() {
		return containsOnly(true, true);
	}
	
	/**
	 * An empty string yields false. Every character must pass at least one enabled test, so "A1"
	 * with only letters enabled fails at '1'.
	 */
	private boolean containsOnly(boolean letters, boolean digits) {
		if (stringValue.isEmpty()) {
			return false;
		}
		
		for (char c : stringValue.toCharArray()) {
			if (!((letters && Character.isLetter(c)) || (digits && Character.isDigit(c)))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Collections.sort is stable, so chunks of equal height keep their input order; the same holds
	 * for the two sorts below.
	 */
	public static <T extends TextChunk> List<T> sortByDescendingHeight(List<T> words) {
		List<T> result = new ArrayList<T>(words);
		Collections.sort(result, new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				return Float.compare(o2.getHeight(), o1.getHeight());
			}
		});
		return result;
	}
	
	public static <T extends TextChunk> List<T> sortLeftToRight(List<T> textChunks) {
		ArrayList<T> result = new ArrayList<T>(textChunks);
		Collections.sort(result, new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				return Float.compare(o1.getX(), o2.getX());
			}
		});
		return result;
	}
	
	public static <T extends TextChunk> List<T> sortTopToBottom(List<T> textChunks) {
		ArrayList<T> result = new ArrayList<T>(textChunks);
		Collections.sort(result, new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				return Float.compare(o1.getY(), o2.getY());
			}
		});
		return result;
	}
	
	/**
	 * Returns null for an empty list rather than zero, so callers must check before unboxing.
	 */
	public static Float getMaxCharHeight(List<? extends TextChunk> textChunks) {
		Float maxHeight = null;
		for (TextChunk textChunk : textChunks) {
			if (maxHeight == null || textChunk.getHeight() > maxHeight) {
				maxHeight = textChunk.getHeight();
			}
		}
		return maxHeight;
	}
	
	public static Float getMinCharHeight(List<? extends TextChunk> textChunks) {
		Float minHeight = null;
		for (TextChunk textChunk : textChunks) {
			if (minHeight == null || textChunk.getHeight() < minHeight) {
				minHeight = textChunk.getHeight();
			}
		}
		return minHeight;
	}
	
	/**
	 * Estimates the space width twice and takes the smaller estimate. The first is the average
	 * glyph width (textWidth / numChars) times the average width ratio. The second is textHeight
	 * times the average height ratio. For example, "ab" with width 20, height 10, average width
	 * ratio 0.5 and average height ratio 0.3 gives 20/2*0.5 = 5 and 10*0.3 = 3, so the result is
	 * 3. textValue must not be null.
	 */
	public static float calculateWidthOfASpace(String textValue, float textWidth, float textHeight) {
		int numChars = 0;
		float characterWidthToSpaceWidthRatioSum = 0;
		float characterHeightToSpaceWidthRatioSum = 0;
		
		for (char c : textValue.toCharArray()) {
			Rectangle2D.Float ratio = getCharacterDimensionsToSpaceWidthRatio(c);
			// Skips whitespace other than space and tab, which is marked with infinity. It also
			// skips any glyph whose ratio came out infinite from a zero measured width or height.
			if (ratio.getWidth() != Float.POSITIVE_INFINITY && ratio.getHeight() != Float.POSITIVE_INFINITY) {
				characterWidthToSpaceWidthRatioSum += ratio.width;
				characterHeightToSpaceWidthRatioSum += ratio.height;
				numChars++;
			}
		}
		// Empty text, or text made only of skipped characters, falls back to the default width of
		// 5.
		if (numChars == 0 || characterWidthToSpaceWidthRatioSum == 0 || characterHeightToSpaceWidthRatioSum == 0) {
			return DEFAULT_SPACE_WIDTH;
		}
		
		float averageCharacterWidthToSpaceWidthRatio = characterWidthToSpaceWidthRatioSum / (float)numChars;
		float averageCharacterHeightToSpaceWidthRatio = characterHeightToSpaceWidthRatioSum / (float)numChars;
		
		float spaceWidthBasedOnTextWidth = (textWidth / (float)numChars * averageCharacterWidthToSpaceWidthRatio);
		float spaceWidthBasedOnTextHeight = textHeight * averageCharacterHeightToSpaceWidthRatio;
		
		return Math.min(spaceWidthBasedOnTextWidth, spaceWidthBasedOnTextHeight);
	}
	
	/**
	 * A space has ratio 1 in both dimensions. A tab's width ratio of 1/4 makes it count as four
	 * spaces wide.
	 */
	private static Rectangle2D.Float getCharacterDimensionsToSpaceWidthRatio(Character character) {
		if (character == ' ') {
			return new Rectangle2D.Float(0, 0, 1, 1);
		} else if (character == '\t') {
			return new Rectangle2D.Float(0, 0, 1/4f, 1);
		} else if (Character.isWhitespace(character)) {
			return new Rectangle2D.Float(0, 0, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
		}
		
		Rectangle2D.Float result = CHARACTER_WIDTH_TO_SPACE_WIDTH_CACHE.get(character);
		if (result == null) {
			// The 1x1 image exists only to supply a Graphics2D and its font render context. The
			// space width is taken from "_ _" minus two underscores, because a lone space has no
			// visual bounds to measure.
			Graphics2D graphics2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
			Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 20);
			FontRenderContext fontRenderContext = graphics2d.getFontRenderContext();

			// measure character "_":
			double underscoreWidth = new TextLayout("_", font, fontRenderContext).getBounds().getWidth();

			// measure character "_ _":
			double spaceWidth = new TextLayout("_ _", font, fontRenderContext).getBounds().getWidth() - (underscoreWidth * 2);

			// measure character:
			Rectangle2D characterBounds = new TextLayout(character.toString(), font, fontRenderContext).getBounds();
			double characterWidth = characterBounds.getWidth();
			double characterHeight = characterBounds.getHeight();
			// Only the font render context was needed, so the graphics object is released before
			// the ratios are derived.
			graphics2d.dispose();

			// derive character dimension to spacewidth ratio:
			float widthToSpaceWidth = (float)(spaceWidth / characterWidth);
			// A glyph twice as wide as a space gives a width ratio of 0.5.
			float heightToSpaceWidth = (float)(spaceWidth / characterHeight);
			result = new Rectangle2D.Float(0, 0, widthToSpaceWidth, heightToSpaceWidth);
			// Each character is measured once; later lookups, from any chunk, reuse this entry.
			CHARACTER_WIDTH_TO_SPACE_WIDTH_CACHE.put(character, result);
		}
		return result;
	}
}
