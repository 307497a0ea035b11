package org.nordador.orqa.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;
import org.nordador.orqa.text.common.IDocumentDividerProvider;

// determines the pixel changes that occur when pdf lines render
public class PathExtractor extends IDocumentDividerProvider {

    /**
     * Limit passed to combineOverlappingLines when each page's lines are merged; it is in the same
     * units as the line coordinates.
     */
    private static final float MAX_DASH_SIZE=20;

    // the horizontal and vertical lines identified in the document per page, based on their endpoints
    private Map<Integer,List<DividerLine>> verticalPaths=new LinkedHashMap<>();
    /**
     * Keyed by 1-based page number. Only rendered pages get an entry, so the getters return null
     * for pages outside the rendered range.
     */
    private Map<Integer,List<DividerLine>> horizontalPaths=new LinkedHashMap<>();


    // state of the page being rendered, shared with the page drawer
    private int currentPageNo;
    /**
     * These fields are only valid while the constructor's loop renders the page. LineRecorder
     * reads them from inside the render call.
     */
    private PDPage currentPage;
    private float pageHeight;
    private float pageWidth;
    private ChangeTrackerRaster currentImageRaster;


    @Override
    public List<DividerLine> getHorizontalDividers(int page) {
        return horizontalPaths.get(page);
    }

    @Override
    public List<DividerLine> getVerticalDividers(int page) {
        return verticalPaths.get(page);
    }

    /**
     * Margins are percentages of the page width or height, and null means no margin. startPage and
     * endPage are 1-based and inclusive; null means the first or last page.
     */
    public PathExtractor(PDDocument document,Float leftMargin,Float rightMargin, Float topMargin, Float bottomMargin, Integer startPage, Integer endPage) throws IOException {
        // Swaps in LineRecorder so that every stroke and fill on the page passes through change
        // tracking before it is recorded.
        PDFRenderer renderer=new PDFRenderer(document) {
            @Override
            protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
                return new LineRecorder(parameters);
            }
        };

        int realStartPage=startPage==null?1:startPage;
        // The end page is clamped to the document, e.g. an endPage of 50 on a 10-page document
        // stops at page 10.
        int realEndPage=Math.min(document.getNumberOfPages(),endPage==null?Integer.MAX_VALUE:endPage);

        for(currentPageNo=realStartPage;currentPageNo<=realEndPage;currentPageNo++) {
            currentPage=document.getPage(currentPageNo-1);

            // fetching the mediabox and cropbox for our current page
            PDRectangle mediaBox=currentPage.getMediaBox();
            PDRectangle cropBox=currentPage.getCropBox();

            // dimensions of imaging space
            int imageWidth;
            int imageHeight;

            // the boxes report the dimensions of the unrotated page, so for pages rotated
            // by 90 or 270 degrees width and height are swapped
            if(currentPage.getRotation()%180==0) { // portrait orientation
                pageWidth=mediaBox.getWidth();
                pageHeight=mediaBox.getHeight();
                imageWidth=Math.round(cropBox.getWidth());
                imageHeight=Math.round(cropBox.getHeight());
            } else {
                // otherwise in landscape mode
                pageWidth=mediaBox.getHeight();;
                pageHeight=mediaBox.getWidth();
                imageWidth=Math.round(cropBox.getHeight());
                imageHeight=Math.round(cropBox.getWidth());

            }
            // set the page height and width for use by the page drawer
            pageWidth = currentPage.getRotation() % 180 == 0 ? mediaBox.getWidth() : mediaBox.getHeight();
            pageHeight = currentPage.getRotation() % 180 == 0 ? mediaBox.getHeight() : mediaBox.getWidth();

            // converting percentage margins to points
            float leftMarginPt = leftMargin != null ? (pageWidth * leftMargin / 100) : 0;
            float rightMarginPt = rightMargin != null ? pageWidth - (pageWidth * rightMargin / 100) : pageWidth;
            float topMarginPt = topMargin != null ? pageHeight * topMargin / 100 : 0;
            float bottomMarginPt = bottomMargin != null ? pageHeight - (pageHeight * bottomMargin / 100) : pageHeight;

            // Empty lists must exist before rendering, because LineRecorder appends to them while
            // the page is drawn.
            verticalPaths.put(currentPageNo,new ArrayList<>());
            horizontalPaths.put(currentPageNo,new ArrayList<>());

            // creating our "raster"
            ColorModel colormodel = ColorModel.getRGBdefault();
            // The raster is sized from the crop box, rounded to whole pixels. renderPageToGraphics
            // without a scale draws at one pixel per point.
            currentImageRaster =
                    new ChangeTrackerRaster(colormodel.createCompatibleWritableRaster(imageWidth,imageHeight),true);

            //wrapping the raster in a buffered image
            BufferedImage pageImage = new BufferedImage(colormodel, currentImageRaster, true, null);
            Graphics2D graphics = pageImage.createGraphics();
            // Paints a known white background. This happens before any change tracking starts, so
            // it never counts as a path change.
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, imageWidth, imageHeight);
            graphics.setBackground(Color.WHITE);

            // finally rendering the page with our raster fetcher in there
            renderer.renderPageToGraphics(currentPageNo-1, graphics);
            graphics.dispose();

            // Margin filtering and merging run only after the whole page has been drawn. The raw
            // lists are then replaced by the merged ones.
            List<DividerLine> croppedVerticalPaths=getPathsWithinMargins(verticalPaths.get(currentPageNo),leftMarginPt,rightMarginPt, topMarginPt, bottomMarginPt);
            List<DividerLine> croppedHorizontalPaths=getPathsWithinMargins(horizontalPaths.get(currentPageNo),leftMarginPt,rightMarginPt, topMarginPt, bottomMarginPt);

            List<DividerLine> combinedVerticalPaths=combineOverlappingLines(croppedVerticalPaths,MAX_DASH_SIZE);
            List<DividerLine> combinedHorizontalPaths=combineOverlappingLines(croppedHorizontalPaths,MAX_DASH_SIZE);

            verticalPaths.put(currentPageNo,combinedVerticalPaths);
            horizontalPaths.put(currentPageNo,combinedHorizontalPaths);

        }

    }

    // removes paths that do not intersect or are not contained within the supplied margins
    private static List<DividerLine> getPathsWithinMargins(List<DividerLine> paths, float leftMarginPt, float rightMarginPt, float topMarginPt, float bottomMarginPt) {
        // A line is kept whole if either endpoint is inside the box or it crosses the box. Lines
        // reaching into the margin are not clipped.
        Rectangle2D.Float croppedPageBox = new Rectangle2D.Float(leftMarginPt, topMarginPt, rightMarginPt - leftMarginPt, bottomMarginPt - topMarginPt);

        List<PathExtractor.DividerLine> result=new ArrayList<>();
        for(PathExtractor.DividerLine divider:paths) {
            if (croppedPageBox.contains(new Point2D.Double(divider.getX1(), divider.getY1())) ||
                    croppedPageBox.contains(new Point2D.Double(divider.getX2(), divider.getY2())) ||
                    croppedPageBox.intersectsLine(divider.getX1(), divider.getY1(), divider.getX2(), divider.getY2())) {
                result.add(divider);
            }
        }
        return result;
    }




    private class LineRecorder extends PageDrawer {
        public LineRecorder(PageDrawerParameters parameters) throws IOException {
            super(parameters);
        }

        /**
         * Samples the raster one pixel apart along the line. It needs a changed pixel in each half
         * and skips (width+1) pixels at each end. For example, with width 1 and length 100, pixels
         * 2..49 and 50..97 are checked. A line of length 4 has no samples and returns false.
         */
        private boolean isPathVisible(DividerLine path) {

            // finding image-relative coordinates for this path
            // cordinates fetched from pdfbox are based on document coordinates
            // so we need to convert to image coordinates by subtracting the current page's cropbox
            Point2D.Float imageRelativePoint1 = textCoordinateToImageCoordinate(path.getX1(), path.getY1());
            Point2D.Float imageRelativePoint2 = textCoordinateToImageCoordinate(path.getX2(), path.getY2());

            // the same path in image coordinates
            path = new DividerLine(imageRelativePoint1.x, imageRelativePoint1.y, imageRelativePoint2.x, imageRelativePoint2.y, path.getWidth());

            float length = (float) Math.sqrt(Math.pow(path.getY1() - path.getY2(), 2) + Math.pow((path.getX1() - path.getX2()), 2));

            // a path counts as visible only if a changed pixel is found in each half of the line,
            // so that antialiasing effects of neighbouring paths don't cause false positives

            // we'll ignore (width+1) at each end of the line
            int ignoreZone = (int) path.getWidth() + 1;
            int midpoint = Math.round((length / 2f));

            // interpolating points along our path
            float xLength = path.getRight(false) - path.getLeft(false);
            float yLength = path.getBottom(false) - path.getTop(false);

            // we'll check to see if any point along the first half of the line has been changed to verify that the
            // entire line is visible. this means that if two paths overlap exactly, only one will be registered
            boolean pointVisibleInFirstHalf = false;

            for (int i = ignoreZone; i < midpoint && !pointVisibleInFirstHalf; i++) {
                float x = (i / length) * xLength + path.getLeft(false);
                float y = (i / length) * yLength + path.getTop(false);
                if (currentImageRaster.pointChanged(x, y)) {
                    pointVisibleInFirstHalf = true;
                }
            }

            // no point in the first half changed
            // we'll assume we only have an antialiasing effect
            if (!pointVisibleInFirstHalf) return false;

            // if any point is changed in the second half then we'll assume the path is visible.
            for (int i = midpoint; i < (length - ignoreZone); i++) {
                float x = (i / length) * xLength + path.getLeft(false);
                float y = (i / length) * yLength + path.getTop(false);
                if (currentImageRaster.pointChanged(x, y)) return true;
            }
            return false;


        }

        /**
         * Any rotation other than 90, 180 or 270 is treated as 0.
         */
        private Point2D.Float textCoordinateToImageCoordinate(float textX, float textY) {
            PDRectangle cropBox = currentPage.getCropBox();
            PDRectangle mediaBox = currentPage.getMediaBox();

            int rotation = currentPage.getRotation();

            // These values are the upper left coordinates of the cropbox within the text space.
            // If our mediabox was 400x200 and we had a cropbox extending from points (10,20) to (110,70)
            // the "upper-left" of this cropbox would be <10,130>
            // Noting the rotation angles given by pdbox are degrees clockwise
            // so we accordingly pick up the correct origin depending on the rotaion angle
            float imageTopLeftX;
            float imageTopLeftY;

            if (rotation == 270) {
                imageTopLeftX = mediaBox.getWidth() - cropBox.getUpperRightX();
                imageTopLeftY = mediaBox.getHeight() - cropBox.getUpperRightY();
            } else if (rotation == 180) {
                imageTopLeftX = mediaBox.getWidth() - cropBox.getUpperRightX();
                imageTopLeftY = cropBox.getLowerLeftY();
            } else if (rotation == 90) {
                imageTopLeftX = cropBox.getLowerLeftX();
                imageTopLeftY = cropBox.getLowerLeftY();
            } else {
                imageTopLeftX = cropBox.getLowerLeftX();
                imageTopLeftY = mediaBox.getHeight() - cropBox.getUpperRightY();
            }
            return new Point2D.Float(textX - imageTopLeftX, textY - imageTopLeftY);
        }

        /**
         * The segments are read before drawing, because PageDrawer resets its line path once it
         * has been stroked or filled.
         */
        private void checkForLines(boolean isStroke, boolean isFill, int windingRule) throws IOException {
            List<DividerLine> lines = checkForLines();

            List<DividerLine> verticalLines = new ArrayList<>();
            List<DividerLine> horizontalLines = new ArrayList<>();

            // Tracking starts immediately before this path is drawn. Only pixels changed by this
            // path count, not earlier paths or the background.
            currentImageRaster.startChangeTracking();

            // this should detect a change if there was a change
            if (isStroke) super.strokePath();
            if (isFill) super.fillPath(windingRule);

            // A path that changes no pixel records no lines, for example one drawn white on white
            // or clipped away.
            if (!currentImageRaster.hasChanged()) return;
            for (DividerLine line : lines) {
                // check for points along the line which changed during our path rendering
                if (!isPathVisible(line)) continue;

                if (line.isHorizontal()) {
                    float length = line.getRight(false) - line.getLeft(false);
                    // Segments no longer than their stroke width are dropped, so short, thick
                    // marks are not taken as dividers.
                    if (length > line.getWidth()) horizontalLines.add(line);
                }
                if (line.isVertical()) {
                    float length = line.getBottom(false) - line.getTop(false);
                    if (length > line.getWidth()) verticalLines.add(line);
                }


            }
            verticalPaths.get(currentPageNo).addAll(verticalLines);
            horizontalPaths.get(currentPageNo).addAll(horizontalLines);
        }

        @Override
        public void fillPath(int windingRule) throws IOException {
            // All fills and strokes are routed through checkForLines; only the matching super call
            // draws.
            checkForLines(false, true, windingRule);
        }

        @Override
        public void strokePath() throws IOException {
            checkForLines(true, false, 0);
        }

        /**
         * Maps a path point to page coordinates, with y measured down from the top of the media
         * box. The result is then remapped with the rotated pageWidth and pageHeight.
         */
        private Point2D.Float graphicsPointToTextPoint(double graphicsX, double graphicsY) {

            PDRectangle mediaBox = currentPage.getMediaBox();

            // This is the point in text coordinates; path points are already in document
            // coordinates (lower left origin), whatever the cropbox
            float textX = new Double(graphicsX).floatValue();
            float textY = mediaBox.getHeight() - new Double(graphicsY).floatValue();


            // have to translate the page offset depending on rotation
            if(currentPage.getRotation()==270) {
                return new Point2D.Float(textY, pageHeight-textX);
            } else if(currentPage.getRotation()==180) {
                return new Point2D.Float(pageWidth-textX, pageHeight - textY);
            } else if(currentPage.getRotation()==90) {
                return new Point2D.Float(pageWidth-textY, textX);
            }

            return new Point2D.Float(textX,textY);
        }

        /**
         * Each straight segment becomes one DividerLine. Curves only move the current point.
         * SEG_CLOSE is not matched, so a subpath's closing edge adds no line and x,y stay at its
         * last point.
         */
        private List<DividerLine> checkForLines() {
            List<DividerLine> result = new ArrayList<>();

            // walk the segments of the current path
            PathIterator currentPathIterator = getLinePath().getPathIterator(null);
            double x = 0;
            double y = 0;
            double[] pathCoords = new double[6];
            while (!currentPathIterator.isDone()) {
                switch (currentPathIterator.currentSegment(pathCoords)) {
                    case PathIterator.SEG_MOVETO: {
                        x = pathCoords[0];
                        y = pathCoords[1];
                        break;
                    }
                    case PathIterator.SEG_LINETO: {
                        double lineEndX = pathCoords[0];
                        double lineEndY = pathCoords[1];

                        Point2D.Float lineStart = graphicsPointToTextPoint(x, y);
                        Point2D.Float lineEnd = graphicsPointToTextPoint(lineEndX, lineEndY);

                        // The width is the graphics-state line width at the moment the path is
                        // painted.
                        result.add(new DividerLine(lineStart.x, lineStart.y, lineEnd.x, lineEnd.y, getGraphicsState().getLineWidth()));

                        // lines end and begin where they left off
                        x = lineEndX;
                        y = lineEndY;
                        break;
                    }
                    case PathIterator.SEG_CUBICTO: {
                        // curves are not recorded, only the current point moves
                        x = pathCoords[4];
                        y = pathCoords[5];
                        break;
                    }
                    case PathIterator.SEG_QUADTO: {
                        x = pathCoords[2];
                        y = pathCoords[3];
                        break;
                    }
                }
                currentPathIterator.next();
            }
            return result;
        }
    }
}
