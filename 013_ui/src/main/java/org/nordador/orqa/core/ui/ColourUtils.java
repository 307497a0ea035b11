/*
 * Computes tinted variants of a base colour for expression, invalid-expression, processing and
 * disabled states, and turns the results into SWT colours. The static RGBA methods are pure
 * arithmetic. ColourCache wraps them so that each distinct RGBA is created once as a Color on the
 * default display and reused. The cache keeps those colours until its dispose method releases them
 * all.
 */
package org.nordador.orqa.core.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.widgets.Display;

public class ColourUtils {

	/**
	 * Adds little red and a lot of blue, more so on dark bases. For white, the tints are (0,7,25),
	 * and the overflow step gives (230,237,255).
	 */
	public static RGBA getExpressionTint(RGBA baseColour) {
		return tintColour(baseColour, 0, 20, 7, 50, 25, 100);
	}

	public static RGBA getInvalidExpressionTint(RGBA baseColour) {
		return tintColour(baseColour, 15, 100, 0, 20, 0, 20);
	}

	public static RGBA getExpressionProcessingTint(RGBA baseColour) {
		return tintColour(baseColour, 15, 40, 15, 40, 0, 20);
	}

	public static RGBA getDisabledTint(RGBA baseColour) {
		// Averages the three channels: a grey of 200 darkens each channel by 13, while a grey of
		// 50 lightens each by 41.
		int grayscaleColour = (baseColour.rgb.red + baseColour.rgb.green + baseColour.rgb.blue) / 3;
		int tint;
		if (grayscaleColour > 128) {
			tint = -1 * (grayscaleColour / 15); // darken by a fraction of the grayscale, already relative to base colour
		} else {
			tint = (255 - grayscaleColour) / 5; // lighten
		}

		// apply the tint, but don't let the colours overflow
		int red = clampColour(baseColour.rgb.red + tint);
		int green = clampColour(baseColour.rgb.green + tint);
		int blue = clampColour(baseColour.rgb.blue + tint);

		return new RGBA(red, green, blue, baseColour.alpha);
	}

	public static RGBA tintColour(RGBA colour, int minRedTint, int maxRedTint, int minGreenTint, int maxGreenTint, int minBlueTint, int maxBlueTint) {
		// Intensity is 255 on black and 0 on white, so dark colours get tints near the max values
		// and light ones near the min values.
		int tintIntensity = 255 - ((colour.rgb.red + colour.rgb.green + colour.rgb.blue) / 3);
		int redTint = (tintIntensity * (maxRedTint - minRedTint) / 255) + minRedTint;
		int greenTint = (tintIntensity * (maxGreenTint - minGreenTint) / 255) + minGreenTint;
		int blueTint = (tintIntensity * (maxBlueTint - minBlueTint) / 255) + minBlueTint;

		int red = colour.rgb.red;
		int green = colour.rgb.green;
		int blue = colour.rgb.blue;
		// If any tinted channel would pass 255, all channels drop by the same excess, so the hue
		// shift stays visible instead of being clipped.
		int overflow = Math.max(Math.max(red + redTint, green + greenTint), blue + blueTint) - 0xFF;
		if (overflow > 0) {
			red = clampColour(red - overflow);
			green = clampColour(green - overflow);
			blue = clampColour(blue - overflow);
		}

		// On black with the expression tint, the intensity is 255 and the result is (20,50,100).
		return new RGBA(red + redTint, green + greenTint, blue + blueTint, colour.alpha);
	}

	/**
	 * Colours returned here belong to the cache: dispose releases them, and a disposed entry is
	 * recreated on its next request.
	 */
	public static class ColourCache {
		private Map<Long, Color> colours = new HashMap<>();

		public Color getExpressionTint(Color baseColour) {
			return getColour(ColourUtils.getExpressionTint(baseColour.getRGBA()));
		}

		public Color getInvalidExpressionTint(Color baseColour) {
			return getColour(ColourUtils.getInvalidExpressionTint(baseColour.getRGBA()));
		}

		public Color getExpressionProcessingTint(Color baseColour) {
			return getColour(ColourUtils.getExpressionProcessingTint(baseColour.getRGBA()));
		}

		public Color getDisabledTint(Color baseColour) {
			return getColour(ColourUtils.getDisabledTint(baseColour.getRGBA()));
		}

		public Color getColour(RGBA colour) {
			return getColour(colour.rgb.red, colour.rgb.green, colour.rgb.blue, colour.alpha);
		}

		public Color getColour(int red, int green, int blue, int alpha) {
			synchronized (colours) {
				// Each component fits in 8 bits, so the four packed fields never overlap and
				// distinct RGBA values get distinct keys.
				Long key = ((long) red << 24) + ((long) green << 16) + ((long) blue << 8) + alpha;
				Color result = colours.get(key);
				if (result == null || result.isDisposed()) {
					result = rgbaToColour(red, green, blue, alpha);
					colours.put(key, result);
				}
				return result;
			}
		}

		public void dispose() {
			synchronized (colours) {
				for (Color colour: colours.values()) {
					colour.dispose();
				}
				colours.clear();
			}
		}
	}

	/**
	 * A null input gives null; otherwise a new Color is created that the caller must dispose.
	 */
	public static synchronized Color rgbaToColour(RGBA colour) {
		if (colour == null) {
			return null;
		}

		return rgbaToColour(colour.rgb.red, colour.rgb.green, colour.rgb.blue, colour.alpha);
	}

	private static synchronized Color rgbaToColour(int red, int green, int blue, int alpha) {
		return new Color(Display.getDefault(), red, green, blue, alpha);
	}

	private static int clampColour(int colour) {
		return Math.min(0xFF, Math.max(colour, 0));
	}
}
