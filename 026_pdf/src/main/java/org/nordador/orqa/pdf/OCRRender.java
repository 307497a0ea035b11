/*
 * Renders a PDF page into a white RGB image at four times the given width and height. It can keep
 * only text, only images, or both, and can force every paint to black. The raster stays locked by
 * default, so writes through setDataElements are dropped. It is unlocked only while text is shown
 * (if renderText) or images are drawn (if renderImages). isBlank then reports whether any allowed
 * write actually changed a pixel.
 */
package org.nordador.orqa.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.form.PDTransparencyGroup;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;

public class OCRRender extends PDFRenderer {

	private boolean renderText;
	private boolean renderImages;
	private boolean forceBlackPaint;
	private ChangeTrackerRaster currentImageRaster;

	public OCRRender(PDDocument document) {
		super(document);
	}
	
	/**
	 * pageIndex is 1-based. For example, an imageWidth of 595 gives a 2380-pixel-wide raster.
	 */
	public BufferedImage renderImage(int pageIndex, boolean renderText, boolean renderImages, boolean forceBlackPaint, float imageWidth, float imageHeight) throws IOException {
		
		this.renderText = renderText;
		this.renderImages = renderImages;
		this.forceBlackPaint = forceBlackPaint;

		int scaledImageWidth = (int) (imageWidth * 4.0f);
		int scaledImageHeight = (int) (imageHeight * 4.0f);

		ColorModel colormodel = ColorModel.getRGBdefault();
		currentImageRaster = new ChangeTrackerRaster(colormodel.createCompatibleWritableRaster(scaledImageWidth, scaledImageHeight), false);
		BufferedImage image = new BufferedImage(colormodel, currentImageRaster, true, null);

		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, scaledImageWidth, scaledImageHeight);
		graphics.setBackground(Color.WHITE);
		// Tracking starts after the white fill, and the lock is set after tracking starts. Only
		// later writes that get through the lock can mark the page as changed.
		currentImageRaster.startChangeTracking();
		currentImageRaster.setLocked(true);
		renderPageToGraphics(pageIndex-1, graphics, 4.0f);

		return image;
		
	}

	/**
	 * Reads the raster from the most recent renderImage call, so renderImage must run first on
	 * this instance.
	 */
	public boolean isBlank() {
		// Only reports whether anything was actually drawn; a page whose content
		// is all invisible counts as blank.
		return !currentImageRaster.hasChanged();
	}
	
	@Override
	protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException
	{
		return new PageDrawer(parameters) {
			
			@Override
			public void fillPath(int windingRule) throws IOException {
				
				super.fillPath(windingRule);
			}
			
			@Override
			public void strokePath() throws IOException {
				
				super.strokePath();
			}
			
			@Override
			protected Paint getPaint(PDColor pdColor) throws IOException {
				// Replaces every colour requested through getPaint with opaque black, not only the
				// colour of text.
				if (forceBlackPaint) {
					return new Color(0f, 0f, 0f);
				} else {
					return super.getPaint(pdColor);
				}
			}
			
			@Override
			protected void showText(byte[] string) throws IOException {
				
				// The raster is relocked afterwards, so content drawn outside text showing stays
				// blocked.
				currentImageRaster.setLocked(!renderText);
				super.showText(string);
				currentImageRaster.setLocked(true);
			}
			
			@Override
			public void drawImage(PDImage pdImage) throws IOException {
				// As with text, the lock is restored to true after the image, whatever
				// renderImages was.
				currentImageRaster.setLocked(!renderImages);
				super.drawImage(pdImage);
				currentImageRaster.setLocked(true);
			}
			
			@Override
			public void shadingFill(COSName shadingName) throws IOException {
				
				super.shadingFill(shadingName);
			}
			
			@Override
			public void showAnnotation(PDAnnotation annotation) throws IOException {
				
				super.showAnnotation(annotation);
			}
			
			@Override
			public void showTransparencyGroup(PDTransparencyGroup form) throws IOException {
				
				super.showTransparencyGroup(form);
			}
			
		};
	}
}
