/*
 * Works out which text glyphs on a PDF page actually show up once the page is drawn. setPage
 * renders the whole page into a raster that records, for each pixel, whether it last changed while
 * a glyph or an image was being drawn. While a glyph is drawn, pixels it changes are credited to
 * that glyph; any later drawing that changes one of those pixels moves it to the new owner.
 * isGlyphVisible is then answered from these records, so setPage must be called before any glyph
 * is queried.
 */
package org.nordador.orqa.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.form.PDTransparencyGroup;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

public class GlyphVisibilityTracker {	
    /**
     * Scale at which pages are rendered for visibility tracking.
     */
    private static final float TEXT_VISIBILITY_RENDER_SCALE = 2.0f;

    /**
     * Result of the most recent setPage call; it stays null until then, and each setPage call
     * replaces it.
     */
    private GlyphVisibilityTrackerRaster glyphVisibilityTrackerRaster;

    /**
     * pageIdx is 1-based. A new renderer is built each time, and the whole page is drawn before
     * this returns.
     */
    public void setPage(PDDocument document, int pageIdx) throws IOException {
        TextVisibilityRenderer renderer = new TextVisibilityRenderer(document);
        glyphVisibilityTrackerRaster = renderer.getGlyphVisibilityTrackerRasterForPage(pageIdx);
    }
    
    /**
     * Before any setPage call every glyph counts as not visible.
     */
    public boolean isGlyphVisible(PDFGlyph glyph, Rectangle2D.Float glyphBounds) {
    	if (glyphVisibilityTrackerRaster == null) {
    		return false;
    	} else {
    		return glyphVisibilityTrackerRaster.isGlyphVisible(glyph, glyphBounds);
    	}
    }

    static class TextVisibilityRenderer extends PDFRenderer {

        GlyphVisibilityTrackerRaster glyphVisibilityTrackerRaster;

        public TextVisibilityRenderer(PDDocument document) {
            super(document);
        }

        public GlyphVisibilityTrackerRaster getGlyphVisibilityTrackerRasterForPage(int pageIdx) throws IOException {
            PDPage pdPage = document.getPage(pageIdx-1);
            PDRectangle mediaBox = pdPage.getMediaBox();
            // A page rotated by 90 or 270 degrees gets width and height swapped before scaling.
            // For example, a 595 x 842 media box with rotation 90 gives a 1684 x 1190 raster.
            int imageWidth = (int)((pdPage.getRotation() % 180 == 0 ? mediaBox.getWidth() : mediaBox.getHeight()) * TEXT_VISIBILITY_RENDER_SCALE);
            int imageHeight = (int)((pdPage.getRotation() % 180 == 0 ? mediaBox.getHeight() : mediaBox.getWidth()) * TEXT_VISIBILITY_RENDER_SCALE);
            ColorModel colormodel = ColorModel.getRGBdefault();
            glyphVisibilityTrackerRaster = new GlyphVisibilityTrackerRaster(
                    colormodel.createCompatibleWritableRaster(imageWidth, imageHeight));
            // The image is built over the tracking raster, so drawing through its Graphics2D
            // writes into that raster.
            BufferedImage image = new BufferedImage(colormodel, glyphVisibilityTrackerRaster, true, null);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, imageWidth, imageHeight);
            graphics.setBackground(Color.WHITE);
            // Tracking starts only after the white fill, so the background fill is not recorded as
            // a change or credited to anything.
            glyphVisibilityTrackerRaster.startChangeTracking();
            // The 1-based pageIdx is turned into the renderer's 0-based index here.
            renderPageToGraphics(pageIdx-1, graphics, TEXT_VISIBILITY_RENDER_SCALE);
            return glyphVisibilityTrackerRaster;
        }

        protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException
        {
            return new PageDrawer(parameters) {

                // Holds one entry per transparency group being processed, so its size is the
                // current nesting depth.
                private Stack<PDTransparencyGroup> transparencyGroupStack = new Stack<>();

                @Override
                protected void processTransparencyGroup(PDTransparencyGroup transparencyGroup) throws IOException {
                    transparencyGroupStack.push(transparencyGroup);
                    super.processTransparencyGroup(transparencyGroup);
                    transparencyGroupStack.pop();
                }
                @Override
                protected void showGlyph(Matrix textRenderingMatrix, PDFont font, int code, String unicode,
                                         Vector displacement) throws IOException {

                    // A glyph inside a transparency group gets no tracker. Unless an equal glyph
                    // was tracked elsewhere, isGlyphVisible reports it as not visible.
                    if (!transparencyGroupStack.isEmpty()) {
                        // Glyphs inside transparency groups are not tracked.
                        super.showGlyph(textRenderingMatrix, font, code, unicode, displacement);
                    } else {
                        // The matrix is cloned, so later changes to the passed-in matrix cannot
                        // alter this glyph's equality or hash once it is a map key.
                        PDFGlyph glyph = new PDFGlyph(textRenderingMatrix.clone(),font,code,unicode,displacement);
                        glyphVisibilityTrackerRaster.setCurrentlyRenderingGlyph(glyph);

                        super.showGlyph(textRenderingMatrix, font, code, unicode, displacement);
                        // The glyph is cleared afterwards, so paths and other non-glyph drawing
                        // become the owner of pixels they change. That can take pixels away from a
                        // glyph they cover.
                        glyphVisibilityTrackerRaster.setCurrentlyRenderingGlyph(null);
                    }

                }

                @Override
                public void drawImage(PDImage pdImage) throws IOException {
                    // Pixels that change while the image is drawn are marked as image pixels in
                    // pixelChanged.
                    glyphVisibilityTrackerRaster.setRenderingImage(true);
                    super.drawImage(pdImage);
                    glyphVisibilityTrackerRaster.setRenderingImage(false);
                }
            };
        }

    }

    static class GlyphVisibilityTrackerRaster extends ChangeTrackerRaster {

        /**
         * The glyph tracker that last changed each pixel, or null if no glyph did.
         */
        private GlyphVisiblePixelTracker[][] visibleGlyphPixelMap;
        /**
         * Maps each rendered glyph to its tracker; a later draw of an equal glyph replaces the
         * entry.
         */
        private Map<PDFGlyph,GlyphVisiblePixelTracker> trackedGlyphs = new HashMap<>();
        private GlyphVisiblePixelTracker currentlyRenderingGlyphTracker;
        private boolean[][] imageVisiblePixelTracker;
        private boolean currentlyRenderingImage;

        /**
         * Does not store a per-pixel change map.
         */
        protected GlyphVisibilityTrackerRaster(WritableRaster parentRaster) {
            super(parentRaster, false);
        }

        /**
         * Glyph bounds are in page units and are scaled by the render scale here. A glyph that
         * still owns at least one pixel is visible. A glyph that wrote nothing is judged from the
         * pixels under its bounds. A glyph that wrote pixels but lost all of them is not visible.
         */
        public boolean isGlyphVisible(PDFGlyph glyph, Rectangle2D.Float glyphBounds) {

            GlyphVisiblePixelTracker tracker = trackedGlyphs.get(glyph);

            if (tracker == null) {
                // There was no text painted for this glyph.
                return false;
            }

            if (tracker.isVisible()) {
                return true;
            }

            // This covers glyphs whose drawing never reached setDataElements, such as text that
            // paints nothing. Such a glyph counts as visible only when image content lies under
            // it.
            if (tracker.isBlank() && glyphBounds != null) {

                // The bounds are widened outward and clamped to the raster. For example, x = 10.3
                // and width = 5 give columns 20 (floor of 20.6) up to, but not including, 31 (ceil
                // of 30.6).
                int xStart = (int)Math.max(0.0,Math.floor(glyphBounds.x * TEXT_VISIBILITY_RENDER_SCALE));
                int xEnd = (int)Math.min(getWidth(),Math.ceil((glyphBounds.x + glyphBounds.width) * TEXT_VISIBILITY_RENDER_SCALE));
                int yStart = (int)Math.max(0.0,Math.floor(glyphBounds.y * TEXT_VISIBILITY_RENDER_SCALE));
                int yEnd = (int)Math.min(getHeight(),Math.ceil((glyphBounds.y + glyphBounds.height) * TEXT_VISIBILITY_RENDER_SCALE));
                boolean hasVisibleImageData = false;

                for (int x=xStart; x<xEnd; ++x) {
                    for (int y=yStart; y<yEnd; ++y) {
                        GlyphVisiblePixelTracker glyphAtCurrentPoint = visibleGlyphPixelMap[x][y];

                        if (glyphAtCurrentPoint != null &&
                                !glyphAtCurrentPoint.equals(glyph) &&
                                glyphAtCurrentPoint.isVisible()) {
                            // Another visible glyph covers this area.
                            return false;
                        } else {
                            // The flag stays true once any pixel in the region was last changed
                            // during image drawing.
                            hasVisibleImageData |= imageVisiblePixelTracker[x][y];
                        }
                    }
                }

                // A region that is one flat colour throughout is treated as having nothing to see,
                // even when an image drew it.
                return hasVisibleImageData && !isRegionUniformColour(xStart, xEnd, yStart, yEnd);

            } else {
                return false;
            }

        }

        /**
         * A region with no width or height counts as uniform, so isGlyphVisible reports such a
         * glyph as not visible.
         */
        private boolean isRegionUniformColour(int xStart, int xEnd, int yStart, int yEnd) {
            if (xStart < xEnd && yStart < yEnd) {
                int[] target = getPixel(xStart, yStart, new int[4]);
                int[] current = new int[4];
                for (int x=xStart; x<xEnd; ++x) {
                    for (int y=yStart; y<yEnd; ++y) {
                        getPixel(x, y, current);
                        if (!Arrays.equals(target, current)) {
                            return false;
                        }
                    }
                }
                // All values matched the ones from the starting pixel,
                // for all rows and columns.
                return true;
            } else {
                // Region has no width or height.
                return true;
            }
        }

        @Override
        public void startChangeTracking() {
            super.startChangeTracking();
            // The maps are rebuilt at the raster's size after the base class resets, so any
            // previous tracking results are discarded.
            visibleGlyphPixelMap = new GlyphVisiblePixelTracker[getWidth()][getHeight()];
            currentlyRenderingGlyphTracker = null;
            // Records which pixels were last changed while drawing an image.
            imageVisiblePixelTracker = new boolean[getWidth()][getHeight()];
            currentlyRenderingImage = false;
        }

        /**
         * Glyph order follows the HashMap's iteration order. The LinkedHashSet keeps that order
         * and drops duplicates.
         */
        public Set<PDFGlyph> getInvisibleGlyphs() {
            Set<PDFGlyph> result = new LinkedHashSet<>();
            for (GlyphVisiblePixelTracker glyphVisiblePixelTracker : trackedGlyphs.values()) {
                if (!glyphVisiblePixelTracker.isVisible()) {
                    result.add(glyphVisiblePixelTracker.getGlyph());
                } else {
                    result.remove(glyphVisiblePixelTracker.getGlyph());
                }
            }
            return result;
        }

        @Override
        public void setDataElements(int x, int y, Object inData) {
            if (currentlyRenderingGlyphTracker != null) {
                // Marked before the pixel is compared, so a write that
                // leaves the pixel unchanged still counts.
                currentlyRenderingGlyphTracker.setNotBlank();
            }
            super.setDataElements(x, y, inData);
        }

        @Override
        protected void pixelChanged(int x, int y, int[] newValue) {
            // Ownership moves to whatever is drawing now: the previous owner loses the pixel. If
            // no glyph is being drawn, the pixel is left without an owner.
            GlyphVisiblePixelTracker previousGlyphTracker = visibleGlyphPixelMap[x][y];
            Point pixel = new Point(x, y);
            if (previousGlyphTracker != null) {
                previousGlyphTracker.removePixel(pixel);
            }
            visibleGlyphPixelMap[x][y] = currentlyRenderingGlyphTracker;
            if (currentlyRenderingGlyphTracker != null) {
                currentlyRenderingGlyphTracker.addPixel(pixel);
            }
            // Overwritten on every change, so this flag reflects only the last write to the pixel.
            imageVisiblePixelTracker[x][y] = currentlyRenderingImage;
        }

        public void setCurrentlyRenderingGlyph(PDFGlyph currentlyRenderingGlyph) {
            if (currentlyRenderingGlyph == null) {
                currentlyRenderingGlyphTracker = null;
            } else {
                // A fresh tracker is created on every draw. An equal glyph drawn again at the same
                // matrix replaces the older tracker in the map, but the older tracker keeps any
                // pixels it still owns.
                currentlyRenderingGlyphTracker = new GlyphVisiblePixelTracker(currentlyRenderingGlyph);
                trackedGlyphs.put(currentlyRenderingGlyph, currentlyRenderingGlyphTracker);
            }
        }

        public void setRenderingImage(boolean renderingImage) {
            this.currentlyRenderingImage = renderingImage;
        }

    }

    /**
     * Holds the pixels a glyph currently owns, and whether its drawing wrote anything at all.
     */
    private static class GlyphVisiblePixelTracker {
        private final PDFGlyph glyph;
        /**
         * Points are compared by coordinates, so adding and removing the same pixel refers to one
         * entry.
         */
        private final LinkedHashSet<Point> visiblePixels = new LinkedHashSet<>();
        private boolean blank = true;
        public GlyphVisiblePixelTracker(PDFGlyph glyph) {
            this.glyph = glyph;
        }
        public PDFGlyph getGlyph() {
            return glyph;
        }
        public boolean isVisible() {
            return !visiblePixels.isEmpty();
        }
        public void setNotBlank() {
            this.blank = false;
        }
        /**
         * True if rendering the glyph wrote no pixels at all,
         * e.g. when the text rendering mode is 3.
         */
        public boolean isBlank() {
            return this.blank;
        }
        public void addPixel(Point pixel) {
            visiblePixels.add(pixel);
        }
        public void removePixel(Point pixel) {
            visiblePixels.remove(pixel);
        }
    }

}
