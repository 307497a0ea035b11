/*
 * Rebuilds readable text from positioned text chunks held in this list. getLines groups chunks
 * into horizontal lines using RowMargin row detection. splitByVerticalTextAlignment splits each
 * line into side-by-side columns and merges neighbouring columns back where their lines fit
 * together. Lines within each column are sorted and cut into words wherever the measured gap is
 * worth at least one space. The words are then joined into a LocationMappedCharSequence, with the
 * whitespace between them chosen by a HorizontalWhitespaceStyle.
 */
package org.nordador.orqa.text.common;

import java.awt.geom.Rectangle2D;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.text.common.enums.HorizontalWhitespaceStyle;

public class TextCell extends ArrayList<TextChunk> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Together with SPACE_WIDTH_ROUDNING_TOLERANCE this sets the zero-space threshold: with a
	 * minimum space width of 4, gaps below 4 * 0.5 * 0.99 = 1.98 give no space.
	 */
	private static final float STANDARD_SPACE_WIDTH_TOLERANCE = 0.5F; 
	private static final float SPACE_WIDTH_ROUDNING_TOLERANCE = 0.99F;
	/**
	 * Used as is in sortColumnLine and negated to 0.2 in splitByVerticalTextAlignment.
	 */
	private static final float LINE_SORT_COLUMN_TOLERANCE = -0.2F;
	
	/**
	 * A gap of at least this many minimum space widths between two columns blocks their merge
	 * unless both have the same line count.
	 */
	private static final int TAB_SIZE = 4;
	
	public TextCell(List<TextChunk> textChunks) {
		addAll(textChunks);
	}
	
	/**
	 * Returns the number of text lines, counting only lines that contain
	 * non-whitespace text chunks.
	 */
	public int getLineCount() {
		// Each line adds the largest line count among its columns, so a line split into columns of
		// 2 and 3 sublines adds 3.
		int lineCount = 0;
		for (List<TextChunk> line : getLines(this, false)) {
			int subLineCount = 0;
			for(List<TextChunk> column : splitByVerticalTextAlignment(line)) {
				List<List<TextChunk>> columnLines = getLines(column, false);
				int columnLineCount = 0;
				for(List<TextChunk> columnLine : columnLines) {
					for(TextChunk c : columnLine) {
						// Only the first non-whitespace chunk is counted, and then the loop
						// breaks, so a subline counts once and whitespace-only sublines count
						// zero.
						if(c.isWhitespaceOrEmpty()) continue;
						columnLineCount++;
						break;
					}
				}
				subLineCount = Math.max(subLineCount, columnLineCount);
			}
			lineCount += subLineCount;
		}
		return lineCount;
	}
	

	public List<List<TextChunk>> getWords() {
		List<List<TextChunk>> words = new ArrayList<>();
		for (List<TextChunk> line : getLines(this, true)) { // Lines are sorted left to right to
															// ensure correct ordering of words,
															// because there may be multiple words
															// in lines that vertically overlap
			for(List<TextChunk> column : splitByVerticalTextAlignment(line)) {
				for(List<TextChunk> columnLine : getLines(column, true)) {
					// Re-orders the line by vertically overlapping regions before words are cut,
					// so stacked chunks are read in region order.
					columnLine = sortColumnLine(columnLine);
					TextChunk previousTextChunk = null;
					List<TextChunk> currentWord = new ArrayList<>();
					for(TextChunk textChunk : columnLine) {
						if(textChunk.isWhitespaceOrEmpty()) continue;
						// The first chunk never opens a new word because currentWord is still
						// empty, which also keeps previousTextChunk non-null whenever the gap is
						// measured.
						boolean newWord = !currentWord.isEmpty() && (textChunk.isWord() || !getWhiteSpaceBetweenTextChunks(previousTextChunk, textChunk).isEmpty());
						if (newWord) {
							words.add(currentWord);
							currentWord = new ArrayList<>();
						}
						currentWord.add(textChunk);
						previousTextChunk = textChunk;
					}
					if(!currentWord.isEmpty()) {
						words.add(currentWord);
					}
				}
			}
		}
		return words;
	}
	
	public LocationMappedCharSequence toMappedCharSequence() {
		return toMappedCharSequence(null);
	}
	
	public LocationMappedCharSequence toMappedCharSequence(HorizontalWhitespaceStyle horizontalWhitespaceStyle) {
		return toMappedCharSequence(getWords(), horizontalWhitespaceStyle);
	}
	
	public static LocationMappedCharSequence toMappedCharSequence(List<List<TextChunk>> words, HorizontalWhitespaceStyle horizontalWhitespaceStyle) {
		// A null style falls back to the document default.
		if (horizontalWhitespaceStyle == null)
			horizontalWhitespaceStyle = TextDocument.DEFAULT_HORIZONTAL_WHITESPACE_STYLE;
		LocationMappedCharSequence result = new LocationMappedCharSequence();
		List<TextChunk> previousWord = null;
		for(List<TextChunk> word : words) {
			if(previousWord != null) {
				String whitespace = "";
				// Styles other than the two handled cases add no separator, so the words are
				// joined directly.
				switch (horizontalWhitespaceStyle) {
				case PRESERVE_WHITESPACE:
					whitespace = getWhiteSpaceBetweenWords(previousWord, word);
					// A zero computed gap still yields one space, so adjacent words never run
					// together under this style.
					if (whitespace.isEmpty())
						whitespace = " ";
					break;
				case SINGLE_SPACED:
					whitespace = " ";
					break;
				default:
					break;
				}				
				// Separators are appended with a null chunk, so they carry no source location.
				result.append(whitespace, null);
			}
			for (int i = 0; i < word.size(); i++) {
				TextChunk chunk = word.get(i);
				String chunkText = chunk.getStringValue();
				// Leading whitespace of the first chunk and trailing whitespace of the last are
				// dropped, so only the computed separator lies between words.
				if (i == 0)
					chunkText = chunkText.replaceAll("^\\s+", "");
				if (i == word.size() - 1)
					chunkText = chunkText.replaceAll("\\s+$", "");
				result.append(chunkText, chunk);
	
			}
			previousWord = word;
		}
		return result;
	}
	
	/**
	 * Filled on the first toString call and returned unchanged on every later call.
	 */
	private String toStringCache = null;
	
	@Override
	public String toString() {
		if (toStringCache != null)
			return toStringCache;
		toStringCache = toMappedCharSequence().toString();
		return toStringCache;
	}
	
	/**
	 * Wraps each single chunk in a one-element list so word-level spacing rules apply to chunk
	 * pairs.
	 */
	private static String getWhiteSpaceBetweenTextChunks(TextChunk leftTextChunk, TextChunk rightTextChunk) {
		return getWhiteSpaceBetweenWords(leftTextChunk != null ? Arrays.asList(leftTextChunk) : null, 
				rightTextChunk != null ? Arrays.asList(rightTextChunk) : null);
	}
	
	private static String getWhiteSpaceBetweenWords(List<TextChunk> wordA, List<TextChunk> wordB) {
		Rectangle2D.Float wordABounds = getWordBounds(wordA);
		Rectangle2D.Float wordBBounds = getWordBounds(wordB);
		if(wordABounds == null || wordBBounds == null) return "";
		// Space widths are taken from the word further to the left
		List<TextChunk> leftWord = wordABounds.x < wordBBounds.x ? wordA : wordB;
		float standardWidthOfASpace = getStandardWidthOfASpace(leftWord);
		float minSpaceWidth = getMinWidthOfASpace(leftWord);
		
		// Words that have no vertical overlap and start less than a space
		// after the end of the first word are separated by one space.
		if (!hasVerticalOverlap(wordABounds, wordBBounds)	&& wordBBounds.x < wordABounds.x + wordABounds.width + minSpaceWidth) {
			return " ";
		}
		
		float spaceBetweenWords = getSpaceBetweenWords(wordA, wordB);
		int numberOfSpaces = 0;
		// Example with standard space 5 and minimum 4: a gap of 3 is at least 1.98 and gives 1
		// space, a gap of 1 gives 0, and a gap of 12 truncates 12 / 5 to 2 spaces.
		if(spaceBetweenWords < standardWidthOfASpace) {
			// Gaps narrower than a standard space count as at most one space
			if(spaceBetweenWords < minSpaceWidth * STANDARD_SPACE_WIDTH_TOLERANCE * SPACE_WIDTH_ROUDNING_TOLERANCE) {
				numberOfSpaces = 0;
			}
			else {
				numberOfSpaces = 1;
			}
		}
		else {
			numberOfSpaces = (int) (spaceBetweenWords / standardWidthOfASpace);
		}
		StringBuilder result = new StringBuilder();
		for(int i = 0; i< numberOfSpaces; i++) {
			result.append(" ");
		}
		return result.toString();
	}
	
	/**
	 * Picks the chunk with the largest right edge; on ties the earlier chunk is kept, and an empty
	 * word gives null.
	 */
	private static TextChunk getRightMostTextChunk(List<TextChunk> word) {
		TextChunk rightMostTextChunk = null;
		for(TextChunk textChunk : word) {
			if(rightMostTextChunk == null || 
					textChunk.getX() + textChunk.getWidth() > rightMostTextChunk.getX() + rightMostTextChunk.getWidth()) {
				rightMostTextChunk = textChunk;
			}
		}
		return rightMostTextChunk;
		
	}
	
	private static Float getStandardWidthOfASpace(List<TextChunk> word) {
		TextChunk rightMostTextChunk = getRightMostTextChunk(word);
		if(rightMostTextChunk != null) {
			return rightMostTextChunk.getStandardWidthOfASpace();
		}
		return 5F; // Fallback value for an empty word
	}
	
	private static Float getMinWidthOfASpace(List<TextChunk> word) {
		TextChunk rightMostTextChunk = getRightMostTextChunk(word);
		if(rightMostTextChunk != null) {
			return rightMostTextChunk.getMinWidthOfASpace();
		}
		return 5F; // Fallback value for an empty word
	}
	
	/**
	 * The gap between the bounding boxes regardless of argument order, e.g. A spanning 0..10 and B
	 * spanning 15..20 gives 15 - 10 = 5; it is negative when the boxes overlap horizontally.
	 */
	private static Float getSpaceBetweenWords(List<TextChunk> wordA, List<TextChunk> wordB) {
		if(wordA == null || wordB == null) return null;
		Rectangle2D.Float wordABounds = getWordBounds(wordA);
		Rectangle2D.Float wordBBounds = getWordBounds(wordB);
		float spaceBetweenWords = Math.max(wordABounds.x, wordBBounds.x) -
				Math.min(wordABounds.x + wordABounds.width, wordBBounds.x + wordBBounds.width);
		return spaceBetweenWords;
	}

	/**
	 * Builds the union bounding box of all chunks; a null or empty word gives null.
	 */
	private static Rectangle2D.Float getWordBounds(List<TextChunk> word) {
		if(word == null || word.isEmpty()) return null;
		Float top = null;
		Float bottom = null;
		Float left = null;
		Float right = null;
		for(TextChunk textChunk : word) {
			if(top == null || textChunk.getY() < top) top = textChunk.getY();
			if(bottom == null || textChunk.getY() + textChunk.getHeight() > bottom) bottom = textChunk.getY() + textChunk.getHeight();
			if(left == null || textChunk.getX() < left) left = textChunk.getX();
			if(right == null || textChunk.getX() + textChunk.getWidth() > right) right = textChunk.getX() + textChunk.getWidth();
		}
		float width = right - left;
		float height = bottom - top;
		return new Rectangle2D.Float(left, top, width, height);
	}
	
	/**
	 * Each region is sorted left to right and then top to bottom, and the regions are concatenated
	 * in the order splitByColumns returns them.
	 */
	private static List<TextChunk> sortColumnLine(List<TextChunk> textChunks) {
		List<TextChunk> result = new ArrayList<>();
		List<List<TextChunk>> verticallyOverlappingRegions = ColumnMargin.splitByColumns(
				ColumnMargin.getColumnsFromRow(textChunks, LINE_SORT_COLUMN_TOLERANCE), textChunks);
		for(List<TextChunk> column : verticallyOverlappingRegions) {
			result.addAll(TextChunk.sortTopToBottom(TextChunk.sortLeftToRight(column)));
		}
		return result;
	}
	
	/**
	 * Requires strictly positive overlap, so boxes that only touch at an edge do not count.
	 */
	private static boolean hasVerticalOverlap(Rectangle2D.Float boundsA, Rectangle2D.Float boundsB) {
		if(Math.min(boundsA.y + boundsA.height, boundsB.y + boundsB.height) - 
				Math.max(boundsA.y, boundsB.y) > 0)
			return true;
		return false;
	}
	
	/**
	 * Rows that come back empty or consist only of a dash or underscore divider are dropped by
	 * splitTextChunksByRowMargins, so they never appear as lines.
	 */
	private static List<List<TextChunk>> getLines(List<TextChunk> textChunks, boolean sort) {
		List<RowMargin> lineMargins = RowMargin.getRowMargins(textChunks);
		List<List<TextChunk>> lines = RowMargin.splitTextChunksByRowMargins(lineMargins, textChunks);
		if(!sort) return lines;
		List<List<TextChunk>> sortedLines = new ArrayList<>();
		for(List<TextChunk> line : lines) {
			sortedLines.add(TextChunk.sortLeftToRight(line));
		}
		return sortedLines;
	}

	/**
	 * Two line sets interfere when any line of one overlaps more than one line of the other. Both
	 * directions are checked because overlaps takes its tolerance from the receiving margin's OCR
	 * flag, so it is not symmetric.
	 */
	private static boolean rowMarginSetsInterfere(List<RowMargin> marginSetA, List<RowMargin> marginSetB) {
		for(RowMargin marginA : marginSetA) {
			int overlapCount = 0;
			for(RowMargin marginB : marginSetB) {
				if (marginA.overlaps(marginB)) {
					overlapCount++;
					if (overlapCount > 1) {
						return true;
					}
				}
			}
		}
		for(RowMargin marginB : marginSetB) {
			int overlapCount = 0;
			for(RowMargin marginA : marginSetA) {
				if (marginB.overlaps(marginA)) {
					overlapCount++;
					if (overlapCount > 1) {
						return true;
					}
				}
			}			
		}
		return false;
	}
	
	/**
	 * Only neighbouring pairs (i, i + 1) are offered, sorted by gap ascending; fewer than two
	 * columns give an empty list.
	 */
	private static List<Map.Entry<Integer, Integer>> getColumnMergeOptionsSortedByDistance(List<List<TextChunk>> columnList) {
		ArrayList<Map.Entry<Integer, Integer>> result = new ArrayList<>();
		for(int i = 0; i < columnList.size() - 1; i++) {
			result.add(new AbstractMap.SimpleEntry<Integer, Integer>(i, i + 1));
		}
		Collections.sort(result, new Comparator<Map.Entry<Integer, Integer>>() {
			@Override
			public int compare(Map.Entry<Integer, Integer> columnPair1, Map.Entry<Integer, Integer> columnPair2) {
				float distanceBetweenColumnPair1 = getSpaceBetweenWords(columnList.get(columnPair1.getKey()), 
						columnList.get(columnPair1.getValue()));
				float distanceBetweenColumnPair2 = getSpaceBetweenWords(columnList.get(columnPair2.getKey()), 
						columnList.get(columnPair2.getValue()));
				return Float.compare(distanceBetweenColumnPair1, distanceBetweenColumnPair2);

			}
			
		});
		return result;
	}

	/**
	 * Splits the given text chunks into columns of vertically aligned text, then
	 * merges neighbouring columns again, closest pairs first, as long as their
	 * lines do not interfere and they are not separated by a wide gap while
	 * having different line counts.
	 *
	 * @param textChunks TextChunks to split into columns.
	 * @return The text chunks of each resulting column.
	 */
	private static List<List<TextChunk>> splitByVerticalTextAlignment(List<TextChunk> textChunks) {
		List<ColumnMargin> columnMargins = ColumnMargin.getColumnsFromRow(textChunks, LINE_SORT_COLUMN_TOLERANCE * -1);
		List<List<TextChunk>> columns = new LinkedList<>(ColumnMargin.splitByColumns(columnMargins, textChunks));
		// Zero or one column needs no merging.
		if(columns.size() <= 1) {
			return columns;
		}
		
		// Compare column pairs, starting with the ones having the
		// the least amount of space between them.
		while(true) {
			boolean merged = false;
			for(Map.Entry<Integer, Integer> columnPair : getColumnMergeOptionsSortedByDistance(columns)) {
				int leftIndex = columnPair.getKey();
				int rightIndex = columnPair.getValue();
				List<TextChunk> leftColumn = columns.get(leftIndex);
				List<TextChunk> rightColumn = columns.get(rightIndex);
				List<RowMargin> leftColumnLineMargins = RowMargin.getRowMargins(leftColumn);
				List<RowMargin> rightColumnLineMargins = RowMargin.getRowMargins(rightColumn);
				// Interfering columns would mix their lines, so that pair is skipped and the next
				// closest pair is tried.
				if(rowMarginSetsInterfere(leftColumnLineMargins, rightColumnLineMargins)) continue;
				
				// Columns separated by at least TAB_SIZE spaces are only merged
				// if they have the same number of lines.
				float numSpaces = getSpaceBetweenWords(leftColumn, rightColumn) / getMinWidthOfASpace(leftColumn);
				if (numSpaces >= TAB_SIZE && leftColumnLineMargins.size() != rightColumnLineMargins.size())
					continue;
				
				List<TextChunk> mergedColumn = new ArrayList<>(leftColumn);
				mergedColumn.addAll(rightColumn);
				// The right index is removed first so the left index still points at the left
				// column; the merged column then takes its place.
				columns.remove(rightIndex);
				columns.remove(leftIndex);
				columns.add(leftIndex, mergedColumn);
				merged = true;
				break;
			}
			if(!merged) break;
		} 
		return columns;
	}
}
