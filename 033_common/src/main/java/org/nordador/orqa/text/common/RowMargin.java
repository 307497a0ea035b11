package org.nordador.orqa.text.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Vertical band of a text row: top and bottom y values, plus the character height that sets the
 * overlap tolerance. Ordering uses top only, so bands with the same top compare as equal.
 */
public class RowMargin implements Comparable<RowMargin> {

	private final static float STANDARD_ROW_OVERLAP_TOLERANCE = 0.1F; // Minimum vertical overlap, as a fraction of
									  // the lower character height of the two rows
	private final static float OCR_ROW_OVERLAP_TOLERANCE = 0.25F;
	private final static float DIVIDER_MARGIN = 0.1F;

	private final float top;
	private final float bottom;
	private final float characterHeight;
	private final boolean isOcrRow;

	public RowMargin(TextChunk textChunk) {
		isOcrRow = textChunk.isOcrText();
		// TODO handle tilde
		String stringValue = textChunk.getStringValue();
		// For "_" the band is the bottom tenth of the chunk. For "-" it is a band half that thin
		// near the middle. With y=10 and height=20, "_" gives 28-30 and "-" gives 19-20.
		if(stringValue != null && (stringValue.equals("_") || stringValue.equals("-"))) {
			// Margins for the '_' special case are adjusted:
			// Line not as tall (reduced by factor DIVIDER_MARGIN in height)
			// Line assumed to be as low as possible (full height counts)
			if (stringValue.equals("_")) {
				top = (textChunk.getY() + textChunk.getHeight()) - (textChunk.getHeight() * DIVIDER_MARGIN);
				bottom = textChunk.getY() + textChunk.getHeight();
			} else {
				// special case '-'
				// Line not as tall (reduced by factor DIVIDER_MARGIN in height)
				// Line assumed to be in the middle (only half of the height counts)
				top = textChunk.getY() + ((textChunk.getHeight() - (textChunk.getHeight() * DIVIDER_MARGIN)) / 2);
				bottom = top + (textChunk.getHeight() * DIVIDER_MARGIN / 2);
			}
		}
		else {
			top = textChunk.getY();
			bottom = textChunk.getY() + textChunk.getHeight();				
		}
		// Taken from the adjusted band, so a dash or underscore gets a much smaller tolerance than
		// a letter of the same height.
		characterHeight = bottom - top;
	}
	
	public RowMargin(float top, float bottom, float characterHeight, boolean isOcrRow) {
		this.top = top; // y value
		this.bottom = bottom; // y value of different corner
		this.characterHeight = characterHeight;
		this.isOcrRow = isOcrRow;
	}

	public float getTop() {
		return top;
	}
	
	public float getBottom() {
		return bottom;
	}

	/**
	 * Zero for touching or disjoint bands; 10-20 and 15-30 give 5.
	 */
	private float getOverlap(RowMargin other) {
		return Math.max(0, Math.min(this.bottom, other.bottom) - Math.max(this.top, other.top));
	}
	
	public boolean contains(RowMargin other) {
		if (this.bottom >= other.bottom && this.top <= other.top)
			return true;
		return false;
	}
	
	public boolean overlaps(RowMargin other) {
		float overlap = getOverlap(other);
		if (overlap == 0)
			return false;
		// Only this row's OCR flag is used, so a.overlaps(b) can differ from b.overlaps(a). With
		// non-OCR heights 20 and 10, the overlap must exceed 1.
		float tolerance = isOcrRow ? OCR_ROW_OVERLAP_TOLERANCE : STANDARD_ROW_OVERLAP_TOLERANCE;
		float tolerancePixels = Math.min(this.characterHeight, other.characterHeight) * tolerance;
		if (overlap > tolerancePixels)
			return true;
		return false;
	}
	
	public RowMargin merge(RowMargin other) {
		return new RowMargin(Math.min(this.top, other.top), Math.max(this.bottom, other.bottom),
				Math.max(this.characterHeight, other.characterHeight), this.isOcrRow || other.isOcrRow);
	}
	
	/**
	 * This method uses parts of the vertical ranges of the given TextChunks
	 * that are contained in this row margin to calculate to which text chunks
	 * belong to this row, and returns these text chunks in ordinal order
	 * from left to right. 
	 * @param possibleTextChunks Text Chunks to check.
	 * @return All text chunks that are horizontally in line with this row
	 * in ordinal order from left to right.
	 */
	public List<TextChunk> getContainedTextChunks(List<? extends TextChunk> possibleTextChunks) {
		List<TextChunk> result = new ArrayList<>();
		for(TextChunk textChunk : possibleTextChunks) {
			RowMargin blockMargins = new RowMargin(textChunk);
			// More than half of the chunk's own band height must lie inside this band; exactly
			// half is excluded.
			if(this.getOverlap(new RowMargin(textChunk)) > blockMargins.characterHeight / 2) {
				result.add(textChunk);
			}
		}
		return TextChunk.sortLeftToRight(result);
	}

	/**
	 * Builds bands from the non-blank chunks, sorted by top, with no band overlapping another.
	 * Empty or all-blank input gives an empty list.
	 */
	public static List<RowMargin> getRowMargins(List<? extends TextChunk> textChunks) {
		List<RowMargin> result = new ArrayList<>();
		for(TextChunk textChunk : textChunks) {
			if(textChunk.isWhitespaceOrEmpty()) continue;
			RowMargin newRow = new RowMargin(textChunk);
			Iterator<RowMargin> rowIterator = result.iterator();
			while(rowIterator.hasNext()) {
				RowMargin current = rowIterator.next();
				if(newRow.overlaps(current)) {
					newRow = newRow.merge(current);
					rowIterator.remove();
					// The merged band has grown and may now overlap rows already passed, so the
					// scan restarts from the first row.
					rowIterator = result.iterator();
				}
				else if(current.top > newRow.bottom) {
					break; // Optimization: Once the current rows top is below the new rows bottom
						   // iteration over the list of rows can be stopped
				}
			}
			result.add(newRow);
			Collections.sort(result); // Keeps the rows ordered by top, which the early break above relies on
		}
		return result;
	}

	/**
	 * Expects dividers ordered top to bottom and returns an empty list if there are none. Text
	 * above the first divider and below the last gets bands from its chunks. Between dividers,
	 * each band spans from the top of one divider to the bottom of the next.
	 */
	public static List<RowMargin> fromHorizontalLines(List<IDocumentDividerProvider.DividerLine> horizontalPaths, List<? extends TextChunk> textChunks) {
		List<RowMargin> result = new ArrayList<>();
		if(horizontalPaths.size() == 0) return result;
		float dividersStart = horizontalPaths.get(0).getTop(false);
		float dividersEnd = horizontalPaths.get(horizontalPaths.size() - 1).getBottom(false);
		// Stays 0 when every chunk is blank; then no divider band is added and nothing below the
		// dividers is looked at.
		float textEnd = 0;
		for(TextChunk textChunk : textChunks) {
			if(textChunk.isWhitespaceOrEmpty()) continue;
			textEnd = Math.max((textChunk.getY() + textChunk.getHeight()), textEnd);
		}
		List<TextChunk> preDividerTextChunks = new RowMargin(0, dividersStart, 0, false).getContainedTextChunks(textChunks);
		result.addAll(getRowMargins(preDividerTextChunks));
		for(int i = 1; i < horizontalPaths.size(); i++) {
			float dividerTop = horizontalPaths.get(i - 1).getTop(false);
			float dividerBottom = horizontalPaths.get(i).getBottom(false);
			if(dividerTop >= textEnd) break;
			result.add(new RowMargin(dividerTop,  dividerBottom, 0, false));
		}
		if(textEnd > dividersEnd) {
			List<TextChunk> postDividerTextChunks = new RowMargin(dividersEnd, textEnd, 0, false).getContainedTextChunks(textChunks);
			result.addAll(getRowMargins(postDividerTextChunks));
		}
		return result;
	}
	/**
	 * Puts every chunk in exactly one band. It takes the first band containing it, else the band
	 * with the largest overlap, else the nearest band by edge distance. Output keeps band order
	 * and drops bands that are empty or hold only a divider run.
	 */
	public static List<List<TextChunk>> splitTextChunksByRowMargins(List<RowMargin> rowMargins, List<? extends TextChunk> textChunks) {
		ArrayList<List<TextChunk>> result = new ArrayList<>();
		if(rowMargins.isEmpty()) return result;
		// RowMargin has no equals or hashCode, so identical bands stay separate keys.
		Map<RowMargin, List<TextChunk>> rowData = new LinkedHashMap<>();
		for (RowMargin rowMargin : rowMargins) {
			rowData.put(rowMargin, new ArrayList<TextChunk>());
		}
		
		for(TextChunk textChunk : textChunks) {
			RowMargin textChunkMargins = new RowMargin(textChunk);
			// Find best row for this TextChunk
			RowMargin bestRow = null;
			Float bestOverlap = null;
			Float bestDistance = null;
			for (RowMargin row : rowMargins) {
				if(row.contains(textChunkMargins)) {
					// This is already the optimal value
					bestRow = row;
					break;
				}
				float overlap = row.getOverlap(textChunkMargins);
				if(overlap > 0 && (bestOverlap == null || overlap > bestOverlap)) {
					bestRow = row;
					bestOverlap = overlap;
				}
				else if (bestOverlap != null) {
					continue; // Overlapping rows take preference over rows that
					// do not vertically overlap
				}
				else {
					// Gap between the nearer edges: chunk 30-40 and band 10-20 give 10.
					float distance = Math.min(Math.abs(textChunkMargins.top - row.bottom),
							Math.abs(row.top - textChunkMargins.bottom));
					if(bestDistance == null || distance < bestDistance) {
						bestRow = row;
						bestDistance = distance;
					}
				}
			}
			// Never null here, because the first band in a non-empty list always sets bestRow.
			rowData.get(bestRow).add(textChunk);
		}
		for (List<TextChunk> row : rowData.values()) {
			if(!TextRow.isEmpty(row) && !isDivider(row)) result.add(row);
		}
		return result;
	}

	/**
	 * True only when the joined non-blank text is entirely five or more '-' or entirely five or
	 * more '_'. "----", "--___" and an empty row give false.
	 */
	public static boolean isDivider(List<TextChunk> rowTextChunks) {
		StringBuilder value = new StringBuilder();
		for(TextChunk textChunk : rowTextChunks) {
			if(textChunk.isWhitespaceOrEmpty()) continue;
			value.append(textChunk.getStringValue());
		}
		return value.toString().matches("(-----+)|(_____+)");
	}

	@Override
	public int compareTo(RowMargin o) {
		return Float.compare(this.top, o.top);
	}
	
	@Override
	public String toString() {
		return String.format("%.1f-%.1f", top, bottom);
	}
}
