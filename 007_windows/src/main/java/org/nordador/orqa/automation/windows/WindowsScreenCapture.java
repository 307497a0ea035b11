package org.nordador.orqa.automation.windows;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import com.sun.jna.platform.win32.GDI32Util;
import com.sun.jna.platform.win32.WinDef;

/** Captures (part of) a window through GDI. */
public class WindowsScreenCapture {

	private WindowsScreenCapture() {
	}

	/** The window's image cut to the rectangle (window-relative, clipped to the window). */
	public static BufferedImage capture(WinDef.HWND window, Rectangle windowRelative) {
		BufferedImage image = GDI32Util.getScreenshot(window);
		Rectangle area = windowRelative.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		if (area.isEmpty()) {
			return null;
		}
		return image.getSubimage(area.x, area.y, area.width, area.height);
	}
}
