/*
 * Builds a string from pieces, each tagged with the TextChunk it came from or with null, so that
 * ranges of text can be traced back to page positions. The entry list and the StringBuilder are
 * appended together and kept in step. A cached String backs the CharSequence methods and is
 * cleared on every append. getBounds and getCentre derive geometry from the tagged chunks, and
 * subSequence slices pieces while keeping each piece's chunk.
 */
package org.nordador.orqa.text.common;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationMappedCharSequence implements CharSequence {
	/**
	 * Each key is exactly the text appended to stringValue for that piece, so character positions
	 * in the entries match the built string.
	 */
	private final List<Map.Entry<String, TextChunk>> entries = new ArrayList<Map.Entry<String, TextChunk>>();
	private StringBuilder stringValue = new StringBuilder();
	private String toStringCache;

	public void append(String text, TextChunk textChunk) {
		entries.add(new AbstractMap.SimpleEntry<String, TextChunk>(text, textChunk));
		stringValue.append(text);
		// Clearing the cache makes the next toString rebuild the text from stringValue.
		toStringCache = null;
	}

	public void append(LocationMappedCharSequence sequence) {
		this.entries.addAll(sequence.entries);
		this.stringValue.append(sequence.stringValue);
		toStringCache = null;
	}

	@Override
	public String toString() {
		if (toStringCache==null) {
			toStringCache=stringValue.toString();
		}
		return toStringCache;
	}
	
	public List<TextChunk> getTextChunks() {
		List<TextChunk> result=new ArrayList<TextChunk>(entries.size());
		for(Map.Entry<String, TextChunk> entry : entries) {
			if (entry.getValue()!=null) {
				result.add(entry.getValue());
			}
		}
		
		return result;
	}

	/**
	 * Skips null and blank chunks, and returns null if every entry is null or blank; getLastChunk
	 * applies the same rule from the end.
	 */
	public TextChunk getFirstChunk() {
		for (Map.Entry<String, TextChunk> entry : entries) {
			TextChunk chunk=entry.getValue();
			if (chunk!=null && !chunk.isWhitespaceOrEmpty() ) {
				return chunk;
			}
		}
		return null;
	}

	public TextChunk getLastChunk() {
		for (int i=entries.size()-1;i>=0;i-- ) {
			TextChunk chunk=entries.get(i).getValue();
			if (chunk!=null && !chunk.isWhitespaceOrEmpty()) {
				return chunk;
			}
		}
		return null;
	}

	public int length() {
		return toString().length();
	}

	public char charAt(int index) {
		return toString().charAt(index);
	}

	public boolean isEmpty() {
		return toString().isEmpty();
	}

	public Point2D.Float getCentre() {
		Rectangle2D.Float bounds=getBounds();
		if (bounds==null) {
			return null;
		}
		return new Point2D.Float(bounds.x+bounds.width/2, bounds.y+bounds.height/2f);
	}

	/**
	 * Takes the union of the boxes of all non-null chunks, and returns null when no entry has a
	 * chunk. Boxes (0,0,10,5) and (12,1,8,5) give (0,0,20,6).
	 */
	public Rectangle2D.Float getBounds() {
		java.lang.Float left=null;
		java.lang.Float right=null;
		java.lang.Float top=null;
		java.lang.Float bottom=null;

		for (Map.Entry<String, TextChunk> entry : entries) {
			TextChunk textChunk = entry.getValue();
			if (textChunk==null) {
				continue;
			}
			left = left == null ? textChunk.getX() : Math.min(left, textChunk.getX());
			float textChunkRight = textChunk.getX() + textChunk.getWidth();
			right = right == null ? textChunkRight : Math.max(right, textChunkRight);
			top = top == null ? textChunk.getY() : Math.min(top, textChunk.getY());
			float textChunkBottom = textChunk.getY() + textChunk.getHeight();
			bottom = bottom == null ? textChunkBottom : Math.max(bottom, textChunkBottom);
		}
		if (left==null || right==null || top==null || bottom==null) {
			return null;
		}
		return new Rectangle2D.Float(left,top,right-left,bottom-top);
	}

	/**
	 * Counts characters across all entries and keeps those in [from,to), tagging each kept
	 * fragment with its entry's chunk. Entries "ab" and "cd" sliced from 1 to 3 give "b" with the
	 * first chunk and "c" with the second. Indices that are out of range are not rejected.
	 */
	public LocationMappedCharSequence subSequence(int from, int to) {
		LocationMappedCharSequence result=new LocationMappedCharSequence();
		int index=0;
		
		for (Map.Entry<String,TextChunk> entry : entries) {
			StringBuilder subsequence=new StringBuilder();
			for (char c:entry.getKey().toCharArray()) {
				if (index>=from && index<to) {
					subsequence.append(c);
				}
				index++;
			}
			if (subsequence.length()>0) {
				result.append(subsequence.toString(), entry.getValue());
			}
			// Stops as soon as the end index is reached, so later entries are never scanned.
			if (index>=to) {
				return result;
			}
		}
		return result;
	}

}
