/*
 * Holds an ordered list of text rows and treats them as one block of text. Bounding margins are
 * the extremes over the rows that have visible chunks. crop builds a new region that keeps only
 * chunks lying mostly inside given margins; it can first widen the left and right margins so that
 * a whitespace-detected column mostly inside them is kept whole. The rows are rendered into a
 * LocationMappedCharSequence, with line breaks chosen from the vertical gaps between rows.
 * findRegions runs a regex over that sequence and maps each match back to the chunks, and the
 * rows, it came from.
 */
package org.nordador.orqa.text.common;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;
import org.nordador.orqa.text.common.enums.HorizontalWhitespaceStyle;
import org.nordador.orqa.text.common.enums.VerticalWhitespaceStyle;

/**
 * A region of text rows together with utility methods.
 */
public class TextRegion extends ArrayList<TextRow> {
    private static final long serialVersionUID = 1L;

    public TextRegion() {

    }

    public TextRegion(List<TextRow> rows) {
        this.addAll(rows);
    }

    /**
     * Returns the smallest top edge over rows with at least one visible chunk, or null when there
     * are none; skipping empty rows matters because their margin is null and would fail on
     * unboxing.
     */
    public Float getTopMargin() {
        Float topMargin = null;
        for(TextRow row : this) {
            if(row.isEmpty()) continue;
            float rowTopMargin = row.getTopMargin();
            if(topMargin == null || rowTopMargin < topMargin)
                topMargin = rowTopMargin;
        }
        return topMargin;
    }

    /**
     * Largest bottom edge over non-empty rows, or null; empty rows are skipped for the same
     * unboxing reason as in getTopMargin.
     */
    public Float getBottomMargin() {
        Float bottomMargin = null;
        for(TextRow row : this) {
            if(row.isEmpty()) continue;
            float rowBottomMargin = row.getBottomMargin();
            if(bottomMargin == null || rowBottomMargin > bottomMargin)
                bottomMargin = rowBottomMargin;
        }
        return bottomMargin;
    }

    public Float getLeftMargin() {
        Float leftMargin = null;
        for(TextRow row : this) {
            if(row.isEmpty()) continue;
            float rowLeftMargin = row.getLeftMargin();
            if(leftMargin == null || rowLeftMargin < leftMargin)
                leftMargin = rowLeftMargin;
        }
        return leftMargin;
    }

    public Float getRightMargin() {
        Float rightMargin = null;
        for(TextRow row : this) {
            if(row.isEmpty()) continue;
            float rowRightMargin = row.getRightMargin();
            if(rightMargin == null || rowRightMargin > rightMargin)
                rightMargin = rowRightMargin;
        }
        return rightMargin;
    }

    /**
     * @param newLeftMargin The new left margin. TextChunks that are only
     *  partially contained are kept or excluded according to cropTolerance.
     * @param newRightMargin The new right margin. TextChunks that are only
     *  partially contained are kept or excluded according to cropTolerance.
     * @param newTopMargin The new top margin. TextChunks that are only
     *  partially contained are kept or excluded according to cropTolerance.
     * @param newBottomMargin The new bottom margin. TextChunks that are only
     *  partially contained are kept or excluded according to cropTolerance.
     * @param cropTolerance If a TextChunk is partially contained by the new
     *  margins (vertically and/or horizontally), the chunk is excluded if more
     *  than this fraction of it lies outside the margins. Defaults to 0.5.
     */
    public TextRegion crop(Float newLeftMargin,
                     Float newTopMargin,
                     Float newRightMargin,
                     Float newBottomMargin,
                     //optional
                     Float cropTolerance
    ) throws Exception {
        if(cropTolerance == null) cropTolerance = TextDocument.DEFAULT_CROP_TOLERANCE;
        // Column widening only makes sense when a horizontal margin is given; at a tolerance of 1
        // or more, no straddling column can reach the required overlap.
        boolean detectColumns = cropTolerance < 1f && (newLeftMargin != null || newRightMargin != null);
        List<TextRow> newRows = new ArrayList<>();
        for(TextRow oldRow : this) {
            List<TextChunk> newRow = new ArrayList<>();
            Float currentRowLeftMargin = newLeftMargin;
            Float currentRowRightMargin = newRightMargin;
            if(detectColumns) {
                // Whitespace column detection runs on this single row, so each row gets its own
                // column layout.
                List<ColumnMargin> columnMargins = TableExtractor.detectColumnsFromPage(
                        Arrays.asList(oldRow),
                        Collections.emptyList(),
                        0,
                        0,
                        false,
                        ColumnDetectionMethod.WHITESPACE,
                        null,
                        HeaderAlignment.NONE,
                        Collections.emptyList()
                );
                List<List<TextChunk>> columns = ColumnMargin.splitByColumns(columnMargins, oldRow);
                List<String> columnVals = new ArrayList<>();
                for(List<TextChunk> column : columns) columnVals.add(new TextRow(0, column).toString());
                // Walks columns left to right and stops at the first one that starts at or past
                // the left margin. A column that straddles the margin pulls the margin back to its
                // start when its inside fraction reaches the tolerance. Example: column 100..200,
                // margin 150, tolerance 0.5 gives (200-150)/100 = 0.5, so the margin becomes 100.
                for(ColumnMargin column : columnMargins) {
                    if(newLeftMargin == null || column.getStart() >= newLeftMargin) break;
                    if(column.getEnd() < newLeftMargin) continue;
                    float overlapPercent = (column.getEnd() - newLeftMargin) / (column.getEnd() - column.getStart());
                    if(overlapPercent >= cropTolerance) {
                        currentRowLeftMargin = column.getStart();
                    }
                }
                // Mirror of the left pass, walking from the last column. Example: column 300..400,
                // margin 320, tolerance 0.5 gives (320-300)/100 = 0.2, so the margin stays at 320.
                for(int i=columnMargins.size()-1; i>=0; i--) {
                    ColumnMargin column = columnMargins.get(i);
                    if(newRightMargin == null || column.getEnd() <= newRightMargin) break;
                    if(column.getStart() > newRightMargin) continue;
                    float overlapPercent = (newRightMargin - column.getStart()) / (column.getEnd() - column.getStart());
                    if(overlapPercent >= cropTolerance) {
                        currentRowRightMargin = column.getEnd();
                    }
                }
            }
            // A chunk is dropped when more than the tolerance fraction of it lies outside a
            // margin. Example: chunk x=10, width 20, tolerance 0.5 gives a left cutoff of 20, so a
            // left margin of 25 drops it and 15 keeps it. Top and bottom use the given margins
            // unchanged, with no column adjustment.
            for(TextChunk chunk : oldRow) {
                Rectangle2D.Float bounds = chunk.getBoundingBox();
                if(currentRowLeftMargin != null) {
                    Float cutOff = bounds.x + bounds.width * (1f - cropTolerance);
                    if(currentRowLeftMargin > cutOff) continue;
                }
                if(currentRowRightMargin != null) {
                    Float cutOff = bounds.x + bounds.width * cropTolerance;
                    if(currentRowRightMargin < cutOff) continue;
                }
                if(newTopMargin != null) {
                    Float cutOff = bounds.y + bounds.height * (1f - cropTolerance);
                    if(newTopMargin > cutOff) continue;
                }
                if(newBottomMargin != null) {
                    Float cutOff = bounds.y + bounds.height * cropTolerance;
                    if(newBottomMargin < cutOff) continue;
                }
                newRow.add(chunk);
            }
            // Rows left without chunks are dropped. The new TextRow keeps the page number and
            // re-sorts its chunks left to right.
            if(!newRow.isEmpty()) newRows.add(new TextRow(oldRow.getPageNumber(), newRow));
        }
        return new TextRegion(newRows);
    }

    /**
     * Replaces the whole contents of this region in place.
     */
    public void setLines(List<TextRow> lines) {
        this.clear();
        this.addAll(lines);
    }

    /**
     * Flattens all chunks in row order, then in chunk order within each row.
     */
    public List<TextChunk> getTextChunks() {
        List<TextChunk> result = new ArrayList<>();
        for(List<TextChunk> row : this) {
            result.addAll(row);
        }
        return result;
    }

    /**
     * Get a list of words (a word is a sequence of adjacent text chunks)
     */
    public List<List<TextChunk>> getWords() {
        List<List<TextChunk>> result = new ArrayList<>();
        for(TextRow row : this) {
            result.addAll(row.getWords());
        }
        return result;
    }

    /**
     * Each row is added at most once, in region order, as soon as it contains any of the given
     * chunks (by equals).
     */
    public List<TextRow> getContainingRows(List<TextChunk> textChunks) {
        List<TextRow> result = new ArrayList<>();
        outer: for(TextRow textRow : this) {
            for(TextChunk textChunk : textChunks) {
                if(textRow.contains(textChunk)) {
                    result.add(textRow);
                    continue outer;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the pattern has no match.
     */
    public TextRegion findFirstRegion(RegexUtils.Regex pattern) {
        List<TextRegion> regions = findRegions(pattern, null, null, 1);
        if(regions.isEmpty()) return null;
        return regions.get(0);
    }

    public List<TextRegion> findRegions(RegexUtils.Regex pattern, Integer maxResults) {
        return findRegions(pattern, null, null, maxResults);
    }

    /**
     * Null whitespace styles fall back to the defaults, and a null maxResults means no limit. Each
     * match becomes a new region that holds, row by row, only the chunks the match maps to.
     */
    public List<TextRegion> findRegions(RegexUtils.Regex pattern, HorizontalWhitespaceStyle horizontalWhitespaceStyle, VerticalWhitespaceStyle verticalWhitespaceStyle, Integer maxResults) {
        LocationMappedCharSequence charSequence = toMappedCharSequence(horizontalWhitespaceStyle, verticalWhitespaceStyle);
        RegexUtils.Matcher matcher = pattern.matcher(charSequence);
        List<TextRegion> result = new ArrayList<>();
        while(matcher.find() && (maxResults == null || result.size() < maxResults)) {
            LocationMappedCharSequence matchSequence = charSequence.subSequence(matcher.start(), matcher.end());
            List<TextChunk> matchChunks = matchSequence.getTextChunks();
            List<TextRow> newRows = new ArrayList<>();
            for(TextRow oldRow : this) {
                List<TextChunk> newRow = new ArrayList<>(oldRow);
                // Intersects the row with the match's chunks while keeping the row's own order.
                newRow.retainAll(matchChunks);
                if(!newRow.isEmpty()) newRows.add(new TextRow(oldRow.getPageNumber(), newRow));
            }
            // A match that maps to no chunk in any row adds no region, so fewer regions than
            // matches can be returned.
            if(!newRows.isEmpty()) result.add(new TextRegion(newRows));
        }
        return result;
    }

    public LocationMappedCharSequence toMappedCharSequence() {
        return toMappedCharSequence(null, null);
    }

    public LocationMappedCharSequence toMappedCharSequence(
            HorizontalWhitespaceStyle horizontalWhitespaceStyle,
            VerticalWhitespaceStyle verticalWhitespaceStyle
    ) {
        // previousRow is advanced even for empty rows. An empty row yields no separator on either
        // side, so it adds no line break.
        LocationMappedCharSequence result = new LocationMappedCharSequence();
        TextRow previousRow = null;
        for(TextRow row : this) {
            String whitespace = getWhiteSpaceBetweenRows(previousRow, row, verticalWhitespaceStyle);
            if(!whitespace.isEmpty())
                result.append(whitespace, null);
            result.append(row.toMappedCharSequence(horizontalWhitespaceStyle));
            previousRow = row;
        }
        return result;
    }

    /**
     * Returns the separator between two consecutive rows, and an empty string if either row is
     * missing or has no visible chunk.
     */
    private static String getWhiteSpaceBetweenRows(TextRow rowA, TextRow rowB, VerticalWhitespaceStyle verticalWhitespaceStyle) {
        if(rowA == null || rowA.isEmpty() || rowB == null || rowB.isEmpty()) return "";
        if(verticalWhitespaceStyle == null) verticalWhitespaceStyle = TextDocument.DEFAULT_VERTICAL_WHITESPACE_STYLE;
        switch(verticalWhitespaceStyle) {
            case PRESERVE_WHITESPACE: {
                // One line break, plus one more for each full line height of empty space. Example:
                // top row y=100, height 10, bottom row y=135, tallest chunk 10 gives a gap of 25,
                // so 2 lines and 3 breaks.
                int numNewLines = getNumLinesBetweenRows(rowA, rowB) + 1;
                StringBuilder result = new StringBuilder();
                for(int i=0; i < numNewLines; i++)
                    result.append(System.lineSeparator());
                return result.toString();
            }
            case PRESERVE_PARAGRAPHS: {
                // A gap of at least one line height becomes a blank line, as a paragraph break.
                if(getNumLinesBetweenRows(rowA, rowB) >= 1) return System.lineSeparator() + System.lineSeparator();
                else return System.lineSeparator();
            }
            case PRESERVE_LINES: return System.lineSeparator();
            case NONE: return "";
            default: return "";
        }
    }

    /**
     * Estimates how many text lines would fit in the vertical gap between two rows, whichever
     * comes first.
     */
    private static int getNumLinesBetweenRows(TextRow rowA, TextRow rowB) {
        if(rowA == null || rowA.isEmpty() || rowB == null || rowB.isEmpty()) return 0;
        Rectangle2D.Float rowABounds = rowA.getBounds();
        Rectangle2D.Float rowBBounds = rowB.getBounds();
        if(rowABounds == null || rowBBounds == null) return 0;
        // Rows are ordered by their top edge, so smaller y counts as higher on the page.
        TextRow topRow             = rowABounds.y < rowBBounds.y ? rowA                : rowB;
        TextRow bottomRow          = topRow == rowA              ? rowB                : rowA;
        Rectangle2D.Float topRowBounds    = topRow == rowA              ? rowABounds    : rowBBounds;
        Rectangle2D.Float bottomRowBounds = bottomRow == rowA           ? rowABounds    : rowBBounds;

        // Line height is the tallest chunk of the upper row, falling back to the lower row;
        // whitespace chunks count here.
        Float chunkHeight = topRow.getMaxChunkHeight();
        if(chunkHeight == null) chunkHeight = bottomRow.getMaxChunkHeight();
        if(chunkHeight == null) return 0;

        float spaceBetweenRows = bottomRowBounds.y - (topRowBounds.y + topRowBounds.height);
        // Overlapping rows give a negative gap and count as 0 lines; otherwise the quotient is
        // truncated toward zero.
        if(spaceBetweenRows < 0) return 0;
        return (int)(spaceBetweenRows / chunkHeight);
    }

    @Override
    public String toString() {
        return toString(null, null);
    }

    /**
     * Text of the region with the given whitespace styles; nulls use the defaults.
     */
    public String toString(HorizontalWhitespaceStyle horizontalWhitespaceStyle,
                           VerticalWhitespaceStyle verticalWhitespaceStyle
    ) {
        return toMappedCharSequence(horizontalWhitespaceStyle, verticalWhitespaceStyle).toString();
    }

}
