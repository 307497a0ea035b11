/*
 * Represents one page as a TextRegion filled with TextRows. The first constructor splits raw
 * chunks into rows, using row margins taken either from horizontal divider lines or from
 * whitespace, and records which method it used. The second constructor wraps rows that already
 * exist. Width and height come from the page dimensions.
 */
package org.nordador.orqa.text.common;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.nordador.orqa.text.common.enums.RowDetectionMethod;

public class TextPage extends TextRegion {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Under AUTOMATIC, the longest aligned run of horizontal lines needs at least this many lines
	 * before lines are trusted. A run of 3 falls back to whitespace.
	 */
	private static final int MIN_AUTO_ROW_DETECT_DIVIDER_COUNT = 4;
	
	private final int pageNumber;
	private final Dimension dimensions;
	private final List<IDocumentDividerProvider.DividerLine> verticalPaths;
	private final RowDetectionMethod actualRowDetectionMethod;
	
	public TextPage(int pageNumber, List<? extends TextChunk> textChunks, Dimension dimensions, 
			List<IDocumentDividerProvider.DividerLine> horizontalPaths, List<IDocumentDividerProvider.DividerLine> verticalPaths, RowDetectionMethod rowDetectionMethod) {
		
		this.pageNumber = pageNumber;
		this.dimensions = dimensions;
		this.verticalPaths = verticalPaths;
		
		List<RowMargin> rowMargins;
		
		// HORIZONTAL_LINES forces line-based rows whatever the count. Any value other than
		// HORIZONTAL_LINES or AUTOMATIC uses whitespace. Note that the margins are built from all
		// horizontal paths, not only the best run.
		if (rowDetectionMethod == RowDetectionMethod.HORIZONTAL_LINES || (rowDetectionMethod == RowDetectionMethod.AUTOMATIC && getBestHorizontalLineSet(horizontalPaths).size() >= MIN_AUTO_ROW_DETECT_DIVIDER_COUNT)) {
			rowMargins = RowMargin.fromHorizontalLines(horizontalPaths, textChunks);
			actualRowDetectionMethod = RowDetectionMethod.HORIZONTAL_LINES;
		} else {
			rowMargins = RowMargin.getRowMargins(textChunks);
			actualRowDetectionMethod = RowDetectionMethod.WHITESPACE;
		}
		
		// Each chunk group becomes one TextRow, added in the order the split returns.
		List<List<TextChunk>> textChunksByRow = RowMargin.splitTextChunksByRowMargins(rowMargins, textChunks);
		for (List<TextChunk> rowTextChunks : textChunksByRow) {
			add(new TextRow(pageNumber, rowTextChunks));
		}
	}
	
	public TextPage(List<TextRow> rows, List<IDocumentDividerProvider.DividerLine> verticalPaths, int pageNumber, Dimension dimensions) {
		this.verticalPaths = verticalPaths;
		this.pageNumber = pageNumber;
		// Rows built elsewhere carry no detection method of their own.
		this.actualRowDetectionMethod = null;
		this.dimensions = dimensions;
		
		addAll(rows);
	}
	
	/**
	 * Requires non-null dimensions, like getHeight below.
	 */
	public float getWidth() {
		return (float)this.dimensions.getWidth();
	}
	
	public float getHeight() {
		return (float)this.dimensions.getHeight();
	}
	
	// returns the longest run of consecutive lines that are aligned with their predecessor
	private static List<IDocumentDividerProvider.DividerLine> getBestHorizontalLineSet(List<IDocumentDividerProvider.DividerLine> horizontalPaths) {
		List<IDocumentDividerProvider.DividerLine> currentPathSet = new ArrayList<IDocumentDividerProvider.DividerLine>();
		List<IDocumentDividerProvider.DividerLine> bestPathSet = currentPathSet;
		IDocumentDividerProvider.DividerLine previousPath = null;
		for (IDocumentDividerProvider.DividerLine currentPath : horizontalPaths) {
			// A line that is not aligned with its predecessor starts a new run. The strict
			// comparison below keeps the earlier run on ties. For example, A, B aligned and then
			// C, D, E aligned gives the run C, D, E. An empty input returns an empty list.
			if (previousPath != null && !previousPath.isAlignedWith(currentPath)) {
				currentPathSet = new ArrayList<IDocumentDividerProvider.DividerLine>();
			}
			currentPathSet.add(currentPath);
			
			if (currentPathSet.size() > bestPathSet.size()) {
				bestPathSet = currentPathSet;
			}
			
			previousPath = currentPath;
		}
		return bestPathSet;
	}
	
	public RowDetectionMethod getActualRowDetectionMethod() {
		return this.actualRowDetectionMethod;
	}
	
	public int getPageNumber() {
		return this.pageNumber;
	}
	
	public List<IDocumentDividerProvider.DividerLine> getVerticalPaths() {
		return this.verticalPaths;
	}
}
