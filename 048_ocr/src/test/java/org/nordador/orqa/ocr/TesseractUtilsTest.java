package org.nordador.orqa.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs the Tesseract command line (Debian: tesseract-ocr, tesseract-ocr-eng).
 */
class TesseractUtilsTest {

	private static BufferedImage page() {
		BufferedImage image = new BufferedImage(1600, 700, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 1600, 700);
		graphics.setColor(Color.BLACK);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setFont(new Font(Font.SERIF, Font.PLAIN, 40));
		String[] lines = { "The quick brown fox jumps over the lazy dog.", "Invoice number 12345 dated 15 January 2024.",
				"Total amount due is 250.00 payable now.", "Please keep this statement for your records." };
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], 80, 150 + i * 100);
		}
		return image;
	}

	@Test
	void wordsWithTheirBoxesAndTheConfidenceThreshold() throws Exception {
		List<OCRWord> words = TesseractUtils.getWordsFromImage(page(), null);

		assertEquals("quick", words.get(1).getStringValue());
		OCRWord first = words.get(0);
		assertTrue(Math.abs(first.getX() - 80) < 10 && first.getWidth() > 40 && first.getHeight() > 20, first.getX() + " " + first.getWidth());
		assertTrue(TesseractUtils.getWordsFromImage(page(), 101).isEmpty());
	}

	@Test
	void orientationIsTheClockwiseRotationOfTheText() throws Exception {
		BufferedImage page = page();
		BufferedImage turned = new BufferedImage(page.getHeight(), page.getWidth(), BufferedImage.TYPE_INT_RGB);
		AffineTransform clockwise = new AffineTransform();
		clockwise.translate(page.getHeight(), 0);
		clockwise.rotate(Math.PI / 2);
		turned.createGraphics().drawImage(page, clockwise, null);

		assertEquals(0, TesseractUtils.getOrientation(page));
		assertEquals(90, TesseractUtils.getOrientation(turned));
	}
}
