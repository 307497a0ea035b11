/*
 * Extracts positioned text chunks per page from a PDF and records each page's size, either from
 * the PDF's text layer or by OCR of rendered page images. The constructor does all the work, and
 * the getters only expose its results. In text mode a first stripper pass over the whole document
 * computes a space width per font and horizontal scale. A second pass over the page range then
 * keeps only glyphs the visibility tracker accepts and turns each non-whitespace character into a
 * chunk. In OCR mode each page is rendered twice, recognized words are scaled back by
 * RENDER_SCALE, and both modes drop chunks lying wholly inside the configured margins.
 */
package org.nordador.orqa.pdf;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.ocr.OCRWord;
import org.nordador.orqa.ocr.TesseractUtils;
import org.nordador.orqa.text.common.TextChunk;

public class TextExtractor {

	private static final Logger LOG = Logger.getLogger(TextExtractor.class);
	
	/**
	 * OCR word coordinates are divided by this factor to get back to page units; for example, a
	 * word at pixel x 400 maps to 100.
	 */
	public static final float RENDER_SCALE = 4f;
	
	/**
	 * Margins are percentages of the page width or height, and a null margin disables the test on
	 * that side.
	 */
	private final Float leftMargin;
	private final Float rightMargin;
	private final Float topMargin;
	private final Float bottomMargin;
	/**
	 * The page range is 1-based and inclusive on both ends.
	 */
	private final int firstPage;
	private final int lastPage;
	
	// cache whether or not specific font is monospace;
	private Map<PDFont, Boolean> monospaceByFont = new HashMap<>();
	
	// cache calculated space width values per font and scale 
	private Map<FontAndScale, Float> calculatedSpaceWidths;
	
	/**
	 * Maps page number to chunks in insertion order. In text mode, a page gets an entry (and a
	 * dimension) only if at least one chunk survives the margins. OCR mode adds an entry for every
	 * page in range, even an empty one.
	 */
	private final LinkedHashMap<Integer, List<TextChunk>> textChunksByPage = new LinkedHashMap<>();
	
	private final LinkedHashMap<Integer, Dimension> pageDimensions = new LinkedHashMap<>();
	
	public TextExtractor(PDDocument document, Float leftMargin, Float rightMargin, Float topMargin, Float bottomMargin, Integer startPage, Integer endPage, boolean useOcr, Integer ocrThreshold) throws Exception {
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.firstPage = startPage != null ? startPage : 1;
		// The end page is clamped to the page count, so endPage 50 on a 12-page document gives 12.
		// If firstPage ends up above lastPage, nothing is extracted.
		this.lastPage = Math.min(document.getNumberOfPages(), endPage != null ? endPage : Integer.MAX_VALUE);
		
		if (!useOcr) {
			// This must run before the character stripper, because writeString reads these widths.
			// In OCR mode the map stays null and is never read.
			calculatedSpaceWidths = calculateSpaceWidths(document);
			PDCharacterStripper characterStripper = new PDCharacterStripper();
			// The returned text is discarded; results are collected as side effects of
			// writeString.
			characterStripper.getText(document);
		}
		else {
			getTextWithOcr(document, ocrThreshold);
		}
	}
	
	/**
	 * Get all text data by page, one entry for each found char or word
	 * @return Mapping of page number to found text chunks
	 */
	public LinkedHashMap<Integer, List<TextChunk>> getTextChunksByPage() {
		return textChunksByPage;
	}
	
	/**
	 * Get all dimensions by page.
	 * @return Mapping of page dimensions.
	 */
	public LinkedHashMap<Integer, Dimension> getPageDimensions() {
		return pageDimensions;
	}
	
	private void getTextWithOcr(PDDocument document, Integer ocrThreshold) throws Exception {
		try {
			// Referencing the class forces it to load, so a missing OCR library fails here with a
			// clear message before any rendering.
			TesseractUtils.class.getName();
		}
		catch (NoClassDefFoundError e) {
			throw new RuntimeException("OCR plugin not present.");
		}
		OCRRender renderer = new OCRRender(document);
		for (int currentPage = firstPage; currentPage <= lastPage; currentPage++) {
			// getPage is 0-based while page numbers here are 1-based.
			PDPage page = document.getPage(currentPage - 1);
			PDRectangle mediaBox = page.getMediaBox();

			// pageWidth and Height are the media box dimensions; for a rotation of 90° or 270°
			// the dimensions are swapped
			float pageWidth = page.getRotation() % 180 == 0 ? mediaBox.getWidth() : mediaBox.getHeight();
			float pageHeight = page.getRotation() % 180 == 0 ? mediaBox.getHeight() : mediaBox.getWidth();
			// Image dimensions truncate the page size to whole units; the same truncated values
			// are later used for margin filtering.
			int imageWidth = (int) (pageWidth);
			int imageHeight = (int) (pageHeight);
			List<TextChunk> textChunks = new ArrayList<>();
			
			List<OCRWord> words = new ArrayList<>();
			
			// Two renders with different flag sets are each passed to OCR only when the renderer
			// reports them not blank, and words from both go into one list.
			BufferedImage textGlyphsOnly = renderer.renderImage(currentPage, true, false, true, imageWidth, imageHeight);
			if (!renderer.isBlank()) {
				words.addAll(TesseractUtils.getWordsFromImage(textGlyphsOnly, ocrThreshold));
			}
			
			BufferedImage imagesOnly = renderer.renderImage(currentPage, false, true, false, imageWidth, imageHeight);
			if (!renderer.isBlank()) {
				words.addAll(TesseractUtils.getWordsFromImage(imagesOnly, ocrThreshold));
			}
			
			for (OCRWord word: words) {
				// Skips degenerate words with zero size, and words spanning the full scaled page
				// extent; for example, on a 792-unit-high page a word 3168 pixels tall is dropped.
				if (word.getWidth() == 0 || word.getHeight() == 0 || word.getHeight() == (int) (imageHeight * RENDER_SCALE) || word.getWidth() == (int) (imageWidth * RENDER_SCALE)) {
					continue;
				}
				float xAdjusted = word.getX() / RENDER_SCALE;
				float yAdjusted = word.getY() / RENDER_SCALE;
				float widthAdjusted = word.getWidth() / RENDER_SCALE;
				float heightAdjusted = word.getHeight() / RENDER_SCALE;
				// OCR chunks carry no space widths, and their three flags differ from those of
				// text-layer chunks.
				textChunks.add(new TextChunk(word.getStringValue(), xAdjusted, yAdjusted, widthAdjusted, heightAdjusted, null, null, null, true, true, false));
			}
			textChunks = getTextWithinMargins(textChunks, imageWidth, imageHeight);
			textChunksByPage.put(currentPage, textChunks);
			Dimension pageSize = new Dimension();
			pageSize.setSize(pageWidth, pageHeight);
			pageDimensions.put(currentPage, pageSize);
		}
	}
	
	/**
	 * Turns each margin percentage into an absolute threshold; for example, top 10% of height 800
	 * gives 80, and bottom 10% gives 720. A chunk is kept when its bottom is below 80 units from
	 * the top edge is not the case, i.e. bottom > 80, and its top < 720, and likewise for left and
	 * right. Chunks that only partly overlap a margin therefore survive, and only those lying
	 * wholly inside it are removed.
	 */
	private List<TextChunk> getTextWithinMargins(List<TextChunk> characters, float pageWidth, float pageHeight) {
		List<TextChunk> result = new ArrayList<>();
		Float topMarginPt = null;
		Float bottomMarginPt = null;
		Float leftMarginPt = null;
		Float rightMarginPt = null;
		if (topMargin != null) {
			topMarginPt = pageHeight * topMargin / 100;
		}
		if (bottomMargin != null) {
			bottomMarginPt = pageHeight - (pageHeight * bottomMargin / 100);
		}
		if (leftMargin != null) {
			leftMarginPt = pageWidth * leftMargin / 100;
		}
		if (rightMargin != null) {
			rightMarginPt = pageWidth - (pageWidth * rightMargin / 100);
		}
		for (TextChunk character: characters) {
			float top = character.getY();
			float bottom = character.getY() + character.getHeight();
			float left = character.getX();
			float right = character.getX() + character.getWidth();
			if ((topMarginPt == null || bottom > topMarginPt) && (bottomMarginPt == null || top < bottomMarginPt) && (leftMarginPt == null || right > leftMarginPt) && (rightMarginPt == null || left < rightMarginPt)) {
				result.add(character);
			}
		}
		return result;
	}
	
	/**
	 * Caches per font. A font counts as monospace when every character from 33 to 125 that has a
	 * nonzero width matches the font's space width. Zero-width characters and characters that
	 * throw are skipped, and if none were counted the result is false.
	 */
	private boolean isMonospace(PDFont font) {
		Boolean result = monospaceByFont.get(font);
		if (result == null) {
			result = true;
			int charCount = 0;
			float fontWidth = font.getSpaceWidth();
			for (char c = 33; c < 126; c++) {
				try {
					float charWidth = font.getStringWidth(Character.toString(c));
					if (charWidth != 0f) {
						if (charWidth != fontWidth) {
							result = false;
							break;
						}
						else {
							charCount++;
						}
					}
				}
				catch (IllegalArgumentException e) {
					// ignore
				}
				catch (Exception e) {
					LOG.debug(e.getLocalizedMessage(), e);
				}
			}
			if (charCount == 0) {
				result = false;
			}
			monospaceByFont.put(font, result);
		}
		return result;
	}
	
	/**
	 * Extract all space like widths for each font + scale combination.
	 * @param document PDF document
	 * @return Mapping with FontAndScale as key and space width as float value
	 * @throws IOException in case the document text cannot be extracted
	 */
	private static Map<FontAndScale, Float> calculateSpaceWidths(PDDocument document) throws IOException {
		// Groups every non-whitespace text position in the document by font and horizontal scale;
		// the default page range covers all pages, not only the configured one.
		Map<FontAndScale, List<TextPosition>> textPositionsByFontAndScale = new HashMap<>();
		PDFTextStripper pdfTextStripper = new PDFTextStripper() {
			@Override
			protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
				for (TextPosition textPosition : textPositions) {
					if (TextChunk.isWhitespaceOrEmpty(textPosition.getUnicode())) {
						continue;
					}
					FontAndScale fontAndScale = new FontAndScale(textPosition);
					List<TextPosition> characterList = textPositionsByFontAndScale.get(fontAndScale);
					if (characterList == null) {
						characterList = new ArrayList<>();
						textPositionsByFontAndScale.put(fontAndScale, characterList);
					}
					characterList.add(textPosition);
				}
			}
		};
		// Only the grouping side effect of writeString matters here; the returned text is
		// discarded.
		pdfTextStripper.getText(document);
		
		Map<FontAndScale, Float> calculatedSpaceWidths = new HashMap<FontAndScale, Float>();
		for (Map.Entry<FontAndScale, List<TextPosition>> entry : textPositionsByFontAndScale.entrySet()) {
			calculatedSpaceWidths.put(entry.getKey(), calculateSpaceWidth(entry.getValue()));
		}
		
		return calculatedSpaceWidths;
	}
	
	/**
	 * Concatenates the characters, sums their widths and heights, and divides the height total by
	 * the character count. The resulting average height, with the total width and text, is handed
	 * to TextChunk to derive the space width.
	 */
	private static float calculateSpaceWidth(List<TextPosition> textPositions) {
		StringBuilder text = new StringBuilder();
		float totalHeight = 0f;
		float totalWidth = 0f;
		
		for (TextPosition textPosition : textPositions) {
			if (textPosition.getUnicode() == null) {
				continue;
			}
			text.append(textPosition.getUnicode());
			totalWidth += getTextPositionWidth(textPosition);
			totalHeight += textPosition.getHeight();
		}
		
		float averageHeight = totalHeight / (float) text.length();
		return TextChunk.calculateWidthOfASpace(text.toString(), totalWidth, averageHeight);
	}
	
	/**
	 * Hash key pairing a font with its horizontal scale, so the same font drawn at two scales gets
	 * separate space-width entries.
	 */
	private static class FontAndScale {
		
		public FontAndScale(TextPosition textPosition) {
			font = textPosition.getFont();
			xScale = textPosition.getXScale();
		}

		private final PDFont font;
		private final Float xScale;
		
		@Override
		public boolean equals(Object other) {
			if (other instanceof FontAndScale && Objects.equals(((FontAndScale) other).font, font) && Objects.equals(((FontAndScale) other).xScale, xScale)) {
				return true;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return Objects.hash(font, xScale);
		}
		
	}
	
	private static float getTextPositionWidth(TextPosition textPosition) {
		float width = textPosition.getWidth();
		// a visible glyph may report a zero width; use the results of
		// getWidthOfSpace() instead
		if (width == 0 && !textPosition.getUnicode().trim().isEmpty()) {
			// Falls back to the reported space width so the glyph still contributes a nonzero
			// width to totals and bounds.
			width = textPosition.getWidthOfSpace();
		}
		return width;
	}
	
	private static Rectangle2D.Float getTextPositionBounds(TextPosition textPosition) {
		// In PDFBox's top-left coordinate space getY gives the baseline, so subtracting the height
		// yields the top edge that margin filtering expects.
		return new Rectangle2D.Float(textPosition.getX(), textPosition.getY() - textPosition.getHeight(), getTextPositionWidth(textPosition), textPosition.getHeight());
	}
	
	private class PDCharacterStripper extends PDFTextStripper {
		
		/**
		 * A new tracker is made per page. currentGlyph holds the glyph most recently shown so that
		 * processTextPosition, which super.showGlyph triggers for that glyph, can pass it along
		 * with its bounds.
		 */
		private GlyphVisibilityTracker glyphVisibilityTracker;
		private PDFGlyph currentGlyph;
		
		/**
		 * Create a stripper limited to the configured page range.
		 *
		 * @throws IOException If the underlying stripper cannot be created.
		 */
		public PDCharacterStripper() throws IOException {
			super();
			setStartPage(firstPage);
			setEndPage(lastPage);
		}
		
		@Override
		protected void startPage(PDPage page) throws IOException {
			glyphVisibilityTracker = new GlyphVisibilityTracker();
			// This is the stripper's own document field, set by getText before pages are
			// processed.
			glyphVisibilityTracker.setPage(document, getCurrentPageNo());
			currentGlyph = null;
		}
		
		@Override
		protected void showGlyph(Matrix textRenderingMatrix, PDFont font, int code, String unicode, Vector displacement) throws IOException {
			// The matrix is cloned so the stored glyph keeps this glyph's matrix.
			currentGlyph = new PDFGlyph(textRenderingMatrix.clone(), font, code, unicode, displacement);
			super.showGlyph(textRenderingMatrix, font, code, unicode, displacement);
		}
		
		@Override
		protected void processTextPosition(TextPosition textPosition) {
			// Glyphs the tracker rejects never reach text assembly, so they appear neither in
			// chunks nor in the stripper's text.
			if (glyphVisibilityTracker.isGlyphVisible(currentGlyph, getTextPositionBounds(textPosition))) {
				super.processTextPosition(textPosition);
			}
		}
		
		/**
		 * Overridden writeString method
		 * @param text String to print
		 * @param textPositions Character positions
		 * @throws IOException in case of underlying errors
		 */
		@Override
		protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
			int rotation = getCurrentPage().getRotation();
			PDRectangle mediaBox = getCurrentPage().getMediaBox();
			// As in the OCR path, width and height swap for 90° or 270° rotation, but here they
			// are not truncated.
			float pageWidth = rotation % 180 == 0 ? mediaBox.getWidth() : mediaBox.getHeight();
			float pageHeight = rotation % 180 == 0 ? mediaBox.getHeight() : mediaBox.getWidth();
			List<TextChunk> textChunks = new ArrayList<>();
			for (TextPosition textPosition: textPositions) {
				String unicode = textPosition.getUnicode();
				if (TextChunk.isWhitespaceOrEmpty(textPosition.getUnicode())) {
					// ignore whitespace
				}
				else {
					float widthOfASpace = textPosition.getWidthOfSpace();
					// Builds a space-width range; for example, a reported width of 2.5 and a
					// calculated width of 3.1 give min 2.5 and max 3.1. A calculated width that is
					// missing or not positive leaves both at 2.5.
					Float calculatedSpaceWidth = calculatedSpaceWidths.get(new FontAndScale(textPosition));
					float minSpaceWidth = widthOfASpace;
					float maxSpaceWidth = widthOfASpace;
					if (calculatedSpaceWidth != null && calculatedSpaceWidth > 0) {
						minSpaceWidth = Math.min(minSpaceWidth, calculatedSpaceWidth);
						maxSpaceWidth = Math.max(maxSpaceWidth, calculatedSpaceWidth);
					}
					boolean isMonospace = TextExtractor.this.isMonospace(textPosition.getFont());
					Rectangle2D.Float bounds = getTextPositionBounds(textPosition);
					TextChunk textChunk = new TextChunk(unicode, bounds.x, bounds.y, bounds.width, bounds.height, widthOfASpace, maxSpaceWidth, minSpaceWidth, false, false, isMonospace);
					textChunks.add(textChunk);
				}
			}
			textChunks = getTextWithinMargins(textChunks, pageWidth, pageHeight);
			if (!textChunks.isEmpty()) {
				// The page entry and its dimension are created together the first time a call for
				// that page yields chunks; later calls append to it.
				int currentPageNo = getCurrentPageNo();
				List<TextChunk> currentPage = textChunksByPage.get(currentPageNo);
				if (currentPage == null) {
					currentPage = new ArrayList<>();
					textChunksByPage.put(currentPageNo, currentPage);
					Dimension pageSize = new Dimension();
					pageSize.setSize(pageWidth, pageHeight);
					pageDimensions.put(currentPageNo, pageSize);
				}
				currentPage.addAll(textChunks);
			}
			// Calling super keeps the stripper's normal text output, which the constructor
			// ignores.
			super.writeString(text, textPositions);
		}
		
	}
	
}
