/*
 * Abstract source of horizontal and vertical divider lines for each page, plus a static routine
 * that fuses dividers. combineOverlappingLines repeatedly merges lines of the same orientation
 * that overlap along their length, within a gap tolerance, and across their stroke widths. It
 * stops when a pass merges nothing, then sorts the lines. DividerLine is an immutable segment with
 * a stroke width, and its orientation comes from exact equality of its coordinates.
 */
package org.nordador.orqa.text.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class IDocumentDividerProvider
{
	public abstract List<DividerLine> getHorizontalDividers(int pageIndex);	
	public abstract List<DividerLine> getVerticalDividers(int pageIndex);

	/**
	 * Each pass takes the first remaining line and absorbs every later line it can merge with,
	 * growing as it goes. Lines that are neither horizontal nor vertical, or that differ in
	 * orientation, pass through unmerged. If the first pass merges nothing, the caller's own list
	 * is sorted in place and returned.
	 */
	public static List<DividerLine> combineOverlappingLines(
			List<DividerLine> paths,
			float seperationTolerance)
	{

		while (true)
		{
			ArrayList<DividerLine> uncombinedPaths = new ArrayList<DividerLine>(paths);
			ArrayList<DividerLine> combinedPaths = new ArrayList<DividerLine>();

			while (uncombinedPaths.isEmpty() == false)
			{
				DividerLine current = uncombinedPaths.remove(0);

				for (Iterator<DividerLine> iterator = uncombinedPaths.iterator(); iterator.hasNext();)
				{
					DividerLine next = iterator.next();

					/*
					 * Check we can combine lines
					 */

					if (current.isHorizontal() && next.isHorizontal() )
					{
						// Lengths along x may be separated by a gap of up to seperationTolerance,
						// and the y spans, each padded by half of its line's width, must touch.
						// For width 2 at y=10 and y=11.5, the spans are [9,11] and [10.5,12.5],
						// which overlap.
						if (overlaps(current.getX1(), current.getX2(), seperationTolerance,next.getX1(), next.getX2(), seperationTolerance)											
								&& overlaps(current.getY1(), current.getY2(),
										current.getWidth(),
										next.getY1(), next.getY2(),
										next.getWidth()))
						{
							// The merged stroke runs from the top edge of the upper line to the
							// bottom edge of the lower line and is centred between them. For y=10
							// and y=12, both of width 2, top is 9, bottom is 13, width is 4 and y
							// is 11.
							float top = Math.min(
									current.getTop(true),
									next.getTop(true));
							float bottom = Math.max(
									current.getBottom(true),
									next.getBottom(true));

							float width = bottom - top;

							float y = top + width / 2;

							// The merged length uses the centre-line ends, without adding stroke
							// width.
							float left = Math.min(
									current.getLeft(false),
									next.getLeft(false));
							float right = Math.max(
									current.getRight(false),
									next.getRight(false));

							current = new DividerLine(
									left,
									y,
									right,
									y,
									width);

							iterator.remove();
						}
					}
					else if (current.isVertical() && next.isVertical())
					{
						// This is the horizontal rule with the axes swapped: a gap tolerance
						// applies along y and stroke overlap applies across x.
						if (overlaps(current.getY1(), current.getY2(), seperationTolerance,
									next.getY1(), next.getY2(), seperationTolerance)
								&& overlaps(current.getX1(), current.getX2(),current.getWidth(),
										next.getX1(), next.getX2(),next.getWidth()))
						{
							float left = Math.min(
									current.getLeft(true),
									next.getLeft(true));
							float right = Math.max(
									current.getRight(true),
									next.getRight(true));

							float width = right - left;

							float x = left + width / 2;

							float top = Math.min(
									current.getTop(false),
									next.getTop(false));
							float bottom = Math.max(
									current.getBottom(false),
									next.getBottom(false));

							current = new DividerLine(
									x,
									top,
									x,
									bottom,
									width);

							iterator.remove();
						}
					}
				}

				combinedPaths.add(current);
			}

			// A pass that emits as many lines as it received made no merges, so nothing further
			// can combine.
			if (paths.size() == combinedPaths.size())
			{

				// Horizontal pairs are ordered by top then left, vertical pairs by left then top,
				// and a mixed pair by top only.
				Collections.sort(paths, new Comparator<DividerLine>()
						{

							@Override
							public int compare(
									DividerLine o1,
									DividerLine o2)
							{
								int compareTop = Float.compare(o1.getTop(false), o2.getTop(false));
								int compareLeft = Float.compare(o1.getLeft(false), o2.getLeft(false));

								if (o1.isHorizontal() && o2.isHorizontal())
									return compareTop != 0 ? compareTop : compareLeft;

								if (o1.isVertical() && o2.isVertical())
									return compareLeft != 0 ? compareLeft : compareTop;

								return compareTop;
							}
						});

				return paths;
			}
			else
				paths = combinedPaths;
		}

	}

	/**
	 * Each range is normalised to min and max and then widened by half of its own tolerance.
	 * Touching ends count as overlap.
	 */
	private static boolean overlaps(double line1Point1, double line1Point2,double line1Tolerance,
									double line2Point1, double line2Point2,double line2Tolerance)
	{

		double line1Min = Math.min(line1Point1, line1Point2) - line1Tolerance / 2.0f;
		double line1Max = Math.max(line1Point1, line1Point2) + line1Tolerance / 2.0f;

		double line2Min = Math.min(line2Point1, line2Point2) - line2Tolerance / 2.0f;
		double line2Max = Math.max(line2Point1, line2Point2) + line2Tolerance / 2.0f;

		if (Math.max(line1Min, line2Min) <= Math.min(line1Max, line2Max))
		{
			return true; // Overlap confirmed
		}
		else
		{
			return false; // No overlap
		}
	}

	
	public static class DividerLine
	{
		/**
		 * The alignment tolerance is a fraction of the calling line's length, so 0.05 means 5%.
		 */
		private static final float ALIGNMENT_TOLERANCE=0.05f;		
		
		private final float x1;
		private final float y1;
		private final float x2;
		private final float y2;
		private final float width;

		public DividerLine(
				float x1,
				float y1,
				float x2,
				float y2,
				float width)
		{
			super();
			this.x1 = x1;
			this.x2 = x2;
			this.y1 = y1;
			this.y2 = y2;
			this.width = width;
		}

		/**
		 * Exact float equality is used. A zero-length line is therefore both horizontal and
		 * vertical.
		 */
		public boolean isHorizontal()
		{
			if (y1 == y2)
				return true;
			else
				return false;
		}
		
		public boolean isVertical()
		{
			if (x1 == x2)
				return true;
			else
				return false;
		}
		
		public float getX1()
		{
			return x1;
		}
		public float getX2()
		{
			return x2;
		}
		public float getY1()
		{
			return y1;
		}
		public float getY2()
		{
			return y2;
		}
		
		/**
		 * With includeWidth, half of the stroke width is added outward, and the same applies in
		 * getBottom, getLeft and getRight.
		 */
		public float getTop(boolean includeWidth)
		{
			return Math.min(y1,y2) - (includeWidth ? width/2.0f : 0.0f);			
		}

		public float getBottom(boolean includeWidth)
		{
			return Math.max(y1,y2) + (includeWidth ? width/2.0f : 0.0f);			
		}

		public float getLeft(boolean includeWidth)
		{
			return Math.min(x1,x2) - (includeWidth ? width/2.0f : 0.0f);			
		}

		public float getRight(boolean includeWidth)
		{
			return Math.max(x1, x2) + (includeWidth ? width/2.0f : 0.0f);						
		}
		 
		public float getWidth()
		{
			return width;
		}
		
		/**
		 * Both ends must lie within 5% of this line's length, so a horizontal line from 0 to 100
		 * accepts 3 to 97 but not 6 to 100. The tolerance depends on the caller's length, and
		 * lines of different orientation always return false.
		 */
		public boolean isAlignedWith(DividerLine other)
		{
			if (other.isHorizontal() && isHorizontal())
			{
				float length = getRight(false) - getLeft(false);
				float tolerance= length * ALIGNMENT_TOLERANCE;
				
				if (Math.abs(other.getLeft(false) - this.getLeft(false)) < tolerance
						&& Math.abs(other.getRight(false) - this.getRight(false)) < tolerance)
					return true;
				else
					return false;
			}
			
			if (other.isVertical() && isVertical())
			{
				float length = getBottom(false) - getTop(false);
				float tolerance=length * ALIGNMENT_TOLERANCE;
				
				if (Math.abs(other.getTop(false) - this.getTop(false)) < tolerance
						&& Math.abs(other.getBottom(false) - this.getBottom(false)) < tolerance)
					return true;
				else
					return false;
			}
			
			return false;
		}

		@Override
		public String toString()
		{
			return String.format("(%.2f,%.2f)-(%.2f,%.2f) width:%.2f",x1,y1,x2,y2,width);
		}
	}
}
