/*
 * Captures all attached displays into one PNG at native pixel resolution and registers the file as
 * an execution artifact. Display bounds are in scaled coordinates while display modes give
 * physical pixels, so the code first derives a common scale factor, then maps each display's
 * origin into native coordinates and unions the rectangles into a single capture area.
 */
package org.nordador.orqa.images;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ScreenshotExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		IFileStore file = (IFileStore) arguments.get("filePath");
		GraphicsDevice[] displays = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		if (displays.length==0) {
			throw new Exception("No displays detected");
		}
		Double minScale = null;
		for (GraphicsDevice display : displays) {
			// Physical pixels per scaled pixel, e.g. a 2880-pixel mode over 1440-wide bounds gives
			// 2.0; the smallest ratio of all displays is then used for every offset.
			double scale = display.getDisplayMode().getWidth() / display.getDefaultConfiguration().getBounds().getWidth();
			minScale = minScale==null? scale : Math.min(minScale, scale);
		}
		Rectangle screenshotBounds = null;
		for (GraphicsDevice display : displays) {
			Rectangle scaledBounds = display.getDefaultConfiguration().getBounds();
			int nativeXOffset = (int) Math.ceil(scaledBounds.x * minScale);
			int nativeYOffset = (int) Math.ceil(scaledBounds.y * minScale);
			DisplayMode displayMode = display.getDisplayMode();
			Rectangle nativeBounds = new Rectangle(nativeXOffset, nativeYOffset, displayMode.getWidth(), displayMode.getHeight());
			screenshotBounds = screenshotBounds==null ? nativeBounds : screenshotBounds.union(nativeBounds);
		}
		BufferedImage screenshot = new Robot().createScreenCapture(screenshotBounds);
		// The parent folder is created before the output stream is opened.
		file.getParent().mkdir(EFS.NONE, null);
		try (OutputStream outputStream = file.openOutputStream(EFS.NONE, null)) {
			ImageIO.write(screenshot, "PNG", outputStream);
		}
		context.addArtifact(file);
		return null;
	}

}
