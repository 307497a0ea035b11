/*
 * Finds the horizontal column spans in a row of text chunks. Each non-blank chunk becomes an
 * interval carrying its space-width metrics. Intervals whose space-padded extents touch are merged
 * again and again until none overlap, and the result is sorted by start. splitByColumns then gives
 * each chunk to the columns that hold most of its width. Instances are immutable, so merging
 * always builds a new interval that covers both inputs.
 */
package org.nordador.orqa.text.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ColumnMargin implements Comparable<ColumnMargin>
{
	private final float start;
	private final float end;
	private final float standardWidthOfASpace;
	private final float maxWidthOfASpace; 
	private final float minWidthOfASpace;
	
	public ColumnMargin(float start,float end,float standardWidthOfASpace,float maxWidthOfASpace,float minWidthOfASpace)
	{
		this.start=start;
		this.end=end;
		this.standardWidthOfASpace=standardWidthOfASpace;
		this.maxWidthOfASpace=maxWidthOfASpace;
		this.minWidthOfASpace=minWidthOfASpace;
	}

	public float getStart()
	{
		return start;
	}

	public float getEnd()
	{
		return end;
	}

	public float getStandardWidthOfASpace()
	{
		return standardWidthOfASpace;
	}
	
	public float getMaxWidthOfASpace()
	{
		return maxWidthOfASpace;
	}

	public float getMinWidthOfASpace()
	{
		return minWidthOfASpace;
	}

	
	public static List<ColumnMargin> getColumnsFromRow(List<TextChunk> row,float tolerance)
	{
		List<ColumnMargin> result=new ArrayList<ColumnMargin>();
		for(TextChunk textChunk : row)
		{
			if (textChunk.isWhitespaceOrEmpty())
				continue;
			
			// Monospace chunks are padded by their standard space width, while other fonts use
			// their widest space, which gives proportional text a larger merge tolerance.
			float standardWidthOfASpace=textChunk.isMonospaceFont() ? textChunk.getStandardWidthOfASpace() : textChunk.getMaxWidthOfASpace();			
			result.add(new ColumnMargin(textChunk.getX(),(textChunk.getX()+textChunk.getWidth()),standardWidthOfASpace,
										textChunk.getMaxWidthOfASpace(),textChunk.getMinWidthOfASpace()));			
		}	
		
		result=compactColumns(result,tolerance);		
		Collections.sort(result);

		return result;
	}
	
	/**
	 * Takes the last remaining column, absorbs every remaining column it overlaps, emits it, and
	 * repeats until none remain. The padding comes from the popped column's own standard space
	 * width. The caller's list is copied, so it is not modified.
	 */
	public static List<ColumnMargin> compactColumns(List<ColumnMargin> columns,float standardTolerance)
	{
		List<ColumnMargin> result=new ArrayList<ColumnMargin>();
		
		List<ColumnMargin> originalColumns=new ArrayList<ColumnMargin>(columns);
		while (originalColumns.isEmpty()==false)
		{
			ColumnMargin currentColumn=originalColumns.remove(originalColumns.size()-1);
			
			/*First find all columns that overlap with current column*/
			List<ColumnMargin> overlappingColumns=new ArrayList<ColumnMargin>();			
			for(ColumnMargin originalColumn : originalColumns)
			{
				if (currentColumn.overlaps(originalColumn, standardTolerance))
					overlappingColumns.add(originalColumn);				
			}
			
			/*now merge them*/
			
			if (overlappingColumns.isEmpty()==false)
			{
				currentColumn=currentColumn.merge(overlappingColumns);
				originalColumns.removeAll(overlappingColumns);				
			}
			
			result.add(currentColumn);
		}

		
		// A merge can reach a column that was already emitted. With tolerance 0, the input
		// [-3,-1], [-2,3], [2,7] pops [2,7], merges [-2,3] into [-2,7], then emits [-3,-1]
		// separately. Two results from three inputs triggers another pass, which gives [-3,7]. The
		// recursion stops on the first pass that merges nothing.
		if (result.size()<columns.size())
		{
			result=compactColumns(result, standardTolerance);
		}
		
		return result;
		
	}
	
	/**
	 * Output list i matches columns.get(i). A chunk is added to every column that contains it, and
	 * to none if no column covers more than half of its width.
	 */
	public static List<List<TextChunk>> splitByColumns(List<ColumnMargin> columns,List<TextChunk> textChunks)
	{
		List<List<TextChunk>> result=new ArrayList<List<TextChunk>>();
		for(int i=0;i<columns.size();i++)
			result.add(new ArrayList<TextChunk>());
		
		for(TextChunk textChunk : textChunks)
		{
			for(int i=0;i<columns.size();i++)
			{
				if (columns.get(i).contains(textChunk))
					result.get(i).add(textChunk);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Space metrics combine as follows: differing standard widths are averaged (4 and 6 give 5),
	 * the minimum takes the lower value and the maximum takes the higher.
	 */
	public ColumnMargin merge(ColumnMargin other)
	{
		float start=Math.min(this.start, other.start);
		float end=Math.max(this.end, other.end);
		
		/*
		 * Average the standard width of a space only if they are different 
		 */
		
		float standardWidthOfASpace= this.standardWidthOfASpace == other.standardWidthOfASpace ?
										this.standardWidthOfASpace : 
											(this.standardWidthOfASpace+other.standardWidthOfASpace)/2;
		
		float minWidthOfASpace= Math.min(this.minWidthOfASpace,other.minWidthOfASpace);
		float maxWidthOfASpace=Math.max(this.maxWidthOfASpace, other.maxWidthOfASpace);
		
		return new ColumnMargin(start,end,standardWidthOfASpace,maxWidthOfASpace,minWidthOfASpace);
		
	}
	
	/**
	 * Folds the columns together in iteration order, and returns null for an empty collection.
	 */
	public static ColumnMargin mergeColumns(Collection<ColumnMargin> columns)
	{
		ColumnMargin result=null;
		for(ColumnMargin column : columns)
			result=result == null ? column : result.merge(column);
			
		return result;
	}
	
	private ColumnMargin merge(Collection<ColumnMargin> otherColumns)
	{
		ColumnMargin result=this;
		for(ColumnMargin column:otherColumns)
			result=result.merge(column);
		
		return result;
	}
		
	private boolean overlaps(ColumnMargin other,float tolerance)
	{
		return overlaps(other,tolerance,standardWidthOfASpace);
	}
	
	/**
	 * Both intervals are widened by spaceWidth*tolerance/2 on each side, and touching ends count
	 * as overlap. With space width 4 and tolerance 1.5 the pad is 3, so [0,10] and [15,20] become
	 * [-3,13] and [12,23], which overlap.
	 */
	private boolean overlaps(ColumnMargin other,float tolerance,float spaceWidth)
	{
		float tolerancePx= spaceWidth * tolerance / 2.0f;
		
		float start1 = this.start - tolerancePx;
		float end1 = this.end + tolerancePx;

		float start2 = other.start - tolerancePx;
		float end2 = other.end + tolerancePx;
		
		if (Math.max(start1, start2) <= Math.min(end1, end2))
		{
		    return true; // Overlap confirmed
		} else {
		    return false; // No overlap
		}		
	}
	
	
	/**
	 * Closed intervals with no padding, so columns that only share an endpoint still overlap.
	 */
	public boolean overlaps(float start,float end)
	{
		if (Math.max(this.start, start) <= Math.min(this.end, end))
		{
		    return true; // Overlap confirmed
		} else {
		    return false; // No overlap
		}		
	}
	
	/**
	 * For a chunk at [8,12] in the column [0,10], the overlap is 2 and half the width is also 2.
	 * Because the test is strictly greater, the chunk is not contained.
	 */
	public boolean contains(TextChunk textChunk)
	{
		float textStart=textChunk.getX();
		float textEnd=textChunk.getX()+textChunk.getWidth();
		float textWidth=textEnd-textStart;
		
		if (textWidth==0.0f)
		{
			/* Zero-width text must lie entirely within the column */
			
			if ((textStart>=this.start) && (textEnd<=this.end) )
				return true;
			else
				return false;
		}
		
		float overlap = Math.max(0, Math.min(this.end, textEnd) - Math.max(this.start, textStart));
		
		if (overlap > (textWidth / 2))
			return true;
		else
			return false;
	}

	/**
	 * Orders by start only, so columns with the same start compare equal even when their ends
	 * differ.
	 */
	@Override
	public int compareTo(ColumnMargin other)
	{
		return Float.compare(this.start,other.start);
	}
	
	
 }
