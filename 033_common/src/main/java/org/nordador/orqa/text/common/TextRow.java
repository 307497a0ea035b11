/*
 * Models one page's line of text chunks, sorted left to right when built unless the caller says
 * the order is already right. Geometry such as bounds, margins and heights is derived from the
 * chunks on each call, and bounds ignore whitespace chunks. Cropping and chunk removal return new
 * rows and skip re-sorting, since they keep the existing order. Text and word grouping are
 * delegated to TextCell, and cells are cached by the set of chunks they cover, so whole-row words
 * and column cells for the same chunks are built only once.
 */
package org.nordador.orqa.text.common;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordador.orqa.text.common.enums.HorizontalWhitespaceStyle;

/**
 * A sequence of text chunks in (expected) left-to-right order
 */
public class TextRow extends ArrayList<TextChunk> {
    private static final long serialVersionUID = 1L;
    
    private final int pageNumber;
    /**
     * Keyed by an unordered set, so the same chunks in any order share one cell.
     */
    private final Map<Set<TextChunk>, TextCell> cellCache = new HashMap<>();

    public TextRow(int pageNumber, List<TextChunk> textChunks) {
        this(pageNumber, textChunks, true);
    }

    public TextRow(int pageNumber, List<TextChunk> textChunks, boolean sort) {
        this.pageNumber = pageNumber;
        // Pass sort=false only when the chunks are already in left-to-right order.
        textChunks  = sort ? TextChunk.sortLeftToRight(textChunks) : textChunks;
        this.addAll(textChunks);
    }

    /**
     * Smallest box around all visible chunks; null when every chunk is whitespace or empty.
     */
    public Rectangle2D.Float getBounds() {
        Float left   = null;
        Float right  = null;
        Float top    = null;
        Float bottom = null;
        for(TextChunk textChunk : this) {
            if(textChunk.isWhitespaceOrEmpty()) continue;
            if(left == null || textChunk.getX() < left)
                left = textChunk.getX();
            if(top == null || textChunk.getY() < top)
                top = textChunk.getY();
            if(right == null || textChunk.getX() + textChunk.getWidth() > right)
                right = textChunk.getX() + textChunk.getWidth();
            if(bottom == null || textChunk.getY() + textChunk.getHeight() > bottom)
                bottom = textChunk.getY() + textChunk.getHeight();
        }
        if(left == null || right == null || top == null || bottom == null) return null;
        return new Rectangle2D.Float(left, top, right - left, bottom - top);
    }

    public Float getLeftMargin() {
        Rectangle2D.Float bounds = getBounds();
        return bounds == null ? null : bounds.x;
    }

    public Float getRightMargin() {
        Rectangle2D.Float bounds = getBounds();
        return bounds == null ? null : bounds.x + bounds.width;
    }

    public Float getTopMargin() {
        Rectangle2D.Float bounds = getBounds();
        return bounds == null ? null : bounds.y;
    }

    public Float getBottomMargin() {
        Rectangle2D.Float bounds = getBounds();
        return bounds == null ? null : bounds.y + bounds.height;
    }

    /**
     * Tallest chunk, whitespace chunks included; null for a row with no chunks.
     */
    public Float getMaxChunkHeight() {
        Float result = null;
        for(TextChunk chunk : this) {
            if(result == null || chunk.getHeight() > result)
                result = chunk.getHeight();
        }
        return result;
    }

    public Float getMinChunkHeight() {
        Float result = null;
        for(TextChunk chunk : this) {
            if(result == null || chunk.getHeight() < result)
                result = chunk.getHeight();
        }
        return result;
    }

    /**
     * Midpoint of the smallest and largest chunk heights, not the mean. Example: heights 8, 9 and
     * 12 give 10.
     */
    public Float getAverageChunkHeight() {
        Float minChunkHeight = getMinChunkHeight();
        Float maxChunkHeight = getMaxChunkHeight();
        if(minChunkHeight == null || maxChunkHeight == null) return null;
        return (minChunkHeight + maxChunkHeight) / 2f;
    }

    /**
     * Needs at least one visible chunk, because both margins are null otherwise.
     */
    public Float getHeight() {
        return getBottomMargin() - getTopMargin();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * True when every chunk is whitespace or empty, so a row that holds chunks can still report
     * empty.
     */
    @Override
    public boolean isEmpty() {
        return isEmpty(this);
    }

    public static boolean isEmpty(List<TextChunk> row) {
        for(TextChunk textChunk : row) {
            if(!textChunk.isWhitespaceOrEmpty())
                return false;
        }
        return true;
    }

    /**
     * Same per-chunk tolerance rule as TextRegion.crop, but horizontal only and with no column
     * widening.
     */
    public TextRow crop(Float newLeftMargin,
                        Float newRightMargin,
                        //optional
                        Float cropTolerance
    ) {
        if(cropTolerance == null) cropTolerance = TextDocument.DEFAULT_CROP_TOLERANCE;
        List<TextChunk> newRow = new ArrayList<>();
        for(TextChunk chunk : this) {
            Rectangle2D.Float bounds = chunk.getBoundingBox();
            if(newLeftMargin != null) {
                Float cutOff = bounds.x + bounds.width * (1f - cropTolerance);
                if(newLeftMargin > cutOff) continue;
            }
            if(newRightMargin != null) {
                Float cutOff = bounds.x + bounds.width * cropTolerance;
                if(newRightMargin < cutOff) continue;
            }
            newRow.add(chunk);
        }
        return new TextRow(pageNumber, newRow, false);
    }

    /**
     * Removes by equals and keeps the remaining order; this row is left unchanged.
     */
    public TextRow removeChunks(List<TextChunk> textChunks) {
        ArrayList<TextChunk> result = new ArrayList<>(this);
        result.removeAll(textChunks);
        return new TextRow(pageNumber, result, false);
    }

    /**
     * Removes every chunk of every token and keeps the remaining order.
     */
    public TextRow removeTokens(List<List<TextChunk>> tokens) {
        ArrayList<TextChunk> result = new ArrayList<>(this);
        for(List<TextChunk> token : tokens) {
            result.removeAll(token);
        }
        return new TextRow(pageNumber, result, false);
    }

    public LocationMappedCharSequence toMappedCharSequence() {
        return toMappedCharSequence(null);
    }

    public LocationMappedCharSequence toMappedCharSequence(HorizontalWhitespaceStyle horizontalWhitespaceStyle) {
        return toMappedCharSequence(getWords(), horizontalWhitespaceStyle);
    }

    public static LocationMappedCharSequence toMappedCharSequence(List<List<TextChunk>> words,
           HorizontalWhitespaceStyle horizontalWhitespaceStyle
    ) {
        return TextCell.toMappedCharSequence(words, horizontalWhitespaceStyle);
    }

    @Override
    public String toString() {
        return toMappedCharSequence().toString();
    }

    /**
     * Words come from the cached cell that covers the whole row.
     */
    public List<List<TextChunk>> getWords() {
        TextCell cell = getCell(this);
        return cell.getWords();
    }

    /**
     * Builds a TextCell on the first request for a given chunk set and reuses it afterwards.
     */
    private TextCell getCell(List<TextChunk> textChunks) {
        Set<TextChunk> key = new HashSet<>(textChunks);
        TextCell cell = cellCache.get(key);
        if(cell == null) {
            cell = new TextCell(textChunks);
            cellCache.put(key, cell);
        }
        return cell;
    }

    /**
     * Each column's chunks map to a cached cell, so repeated splits over the same columns return
     * the same cell objects.
     */
    public List<TextCell> splitByColumns(List<ColumnMargin> columns) {
        List<TextCell> result = new ArrayList<>();
        for(List<TextChunk> column : ColumnMargin.splitByColumns(columns, this)) {
            TextCell cell = getCell(column);
            result.add(cell);
        }
        return result;
    }

}
