/*
 * Builds a document of pages from text chunks grouped by page number. It keeps only pages that
 * fall within an optional inclusive start and end range and that end up non-empty, in the
 * iteration order of the input map. The divider provider supplies horizontal and vertical lines
 * per page, both at construction and when pages are rebuilt from rows. Pages can later be replaced
 * wholesale or regrouped from a flat list of rows. toString joins the text of the non-empty pages
 * with the system line separator.
 */
package org.nordador.orqa.text.common;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.text.common.enums.HorizontalWhitespaceStyle;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;
import org.nordador.orqa.text.common.enums.VerticalWhitespaceStyle;

public class TextDocument {
	public static final HorizontalWhitespaceStyle DEFAULT_HORIZONTAL_WHITESPACE_STYLE = HorizontalWhitespaceStyle.PRESERVE_WHITESPACE;
	public static final VerticalWhitespaceStyle DEFAULT_VERTICAL_WHITESPACE_STYLE = VerticalWhitespaceStyle.PRESERVE_LINES;
	
	public static final float CONFIDENT_COLUMN_SPACE_THRESHOLD = 3.00f;
	public static final float STANDARD_COLUMN_SPACE_THRESHOLD = 1.25f;
	public static final float TIGHT_COLUMN_SPACE_THRESHOLD = 0.50f;
	public static final float MINIMUM_COLUMN_SPACE_THRESHOLD = 0.20f;
	
	public static final float DEFAULT_CROP_TOLERANCE = 0.5f;

	// must be ordered page map:
	private final Map<Integer, TextPage> pageMap = new LinkedHashMap<Integer, TextPage>();
	/**
	 * Kept so that setRows can fetch vertical dividers again after construction.
	 */
	private final IDocumentDividerProvider pathProvider;
	private RowDetectionMethod actualRowDetectionMethod;
	
	/**
	 * A page number absent from this map gives its page a null dimension.
	 */
	private final Map<Integer, Dimension> pageDimensions;
	
	public TextDocument(Map<Integer, List<TextChunk>> textChunksByPage, Map<Integer, Dimension> pageDimensions, 
			IDocumentDividerProvider pathProvider, RowDetectionMethod rowDetectionMethod, Integer startPage, Integer endPage) {
		
		this.pathProvider = pathProvider;
		this.pageDimensions = pageDimensions;
		
		for (Map.Entry<Integer, List<TextChunk>> entry : textChunksByPage.entrySet()) {
			int pageNumber = entry.getKey();
			
			// A null bound leaves that side open. With startPage 2 and endPage 3, only pages 2 and
			// 3 are built.
			if ((startPage != null && pageNumber < startPage) || (endPage != null && pageNumber > endPage)) {
				continue;
			}
			
			List<TextChunk> textChunks = entry.getValue();
			// Horizontal dividers go through combineOverlappingLines before use, while vertical
			// ones are passed on exactly as the provider returns them.
			List<IDocumentDividerProvider.DividerLine> horinzontalPaths = IDocumentDividerProvider.combineOverlappingLines(pathProvider.getHorizontalDividers(pageNumber), Float.MAX_VALUE);
			List<IDocumentDividerProvider.DividerLine> verticalPaths = pathProvider.getVerticalDividers(pageNumber);
			 
			// once a non-empty page has determined the row detection method, later pages reuse it
			TextPage page = new TextPage(pageNumber, textChunks, pageDimensions.get(pageNumber), horinzontalPaths, verticalPaths, 
					actualRowDetectionMethod != null ? actualRowDetectionMethod : rowDetectionMethod);
			
			// Empty pages are neither stored nor allowed to change the row detection method passed
			// to later pages.
			if (!page.isEmpty()) {
				pageMap.put(entry.getKey(), page);
				actualRowDetectionMethod = page.getActualRowDetectionMethod();
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (TextPage page : getPages()) {
			String pageText = page.toString();
			// Skipping empty page text avoids stray blank separators between pages.
			if (pageText.isEmpty()) {
				continue;
			}
			
			if (result.length() > 0) {
				result.append(System.lineSeparator());
			}
			result.append(pageText);
		}
		return result.toString();
	}
	
	public RowDetectionMethod getActualRowDetectionMethod() {
		return this.actualRowDetectionMethod;
	}
	
	public List<TextPage> getPages() {
		// Returns a copy, so changing the list does not change the document.
		return new ArrayList<TextPage>(pageMap.values());
	}
	
	/**
	 * Also true when no pages are stored at all.
	 */
	public boolean isEmpty() {
		for (TextPage page : getPages()) {
			if (!page.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears the current pages first. If two pages share a number, the later one replaces the
	 * earlier but keeps its position in the map. The stored row detection method is left
	 * unchanged.
	 */
	public void setPages(List<TextPage> pages) {
		pageMap.clear();
		
		for (TextPage page : pages) {
			pageMap.put(page.getPageNumber(), page);
		}
	}
	
	/**
	 * Concatenates the rows of every page, in page order.
	 */
	public List<TextRow> getLines() {
		ArrayList<TextRow> lines = new ArrayList<TextRow>();
		for (TextPage page : pageMap.values()) {
			lines.addAll(page);
		}
		
		return lines;
	}
	
	public List<List<TextChunk>> getWords() {
		List<List<TextChunk>> result = new ArrayList<List<TextChunk>>();
		for (TextPage page : pageMap.values()) {
			result.addAll(page.getWords());
		}
		return result;
	}
	
	/**
	 * Groups rows by page number in order of first appearance. Each group is rebuilt as a page
	 * with only vertical dividers, so those pages report a null row detection method. Groups that
	 * yield an empty page are dropped.
	 */
	public void setRows(List<TextRow> rows) {
		pageMap.clear();
		
		LinkedHashMap<Integer, List<TextRow>> pageData = new LinkedHashMap<Integer, List<TextRow>>();
		for (TextRow row : rows) {
			int pageNumber = row.getPageNumber();
			List<TextRow> pageRows = pageData.get(pageNumber);
			if (pageRows == null) {
				pageRows = new ArrayList<TextRow>();
				pageData.put(pageNumber, pageRows);
			}
			pageRows.add(row);
		}
		
		for (Map.Entry<Integer, List<TextRow>> entry : pageData.entrySet()) {
			int pageNumber = entry.getKey();
			List<TextRow> pageRows = entry.getValue();
			List<IDocumentDividerProvider.DividerLine> vertcalPaths = pathProvider.getVerticalDividers(pageNumber);
			
			TextPage page = new TextPage(pageRows, vertcalPaths, pageNumber, pageDimensions.get(pageNumber));
			if (!page.isEmpty()) {
				pageMap.put(page.getPageNumber(), page);
			}
		}
	}
}
