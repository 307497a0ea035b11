package org.nordador.orqa.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.ocr.TesseractUtils;

/**
 * Applies either a fixed rotation or a detected upright correction to the selected pages and
 * writes the result to a new file, registered as an artifact.
 */
public class RotatePDFExecutor implements IExecutor {

    private final static Logger LOG = Logger.getLogger(RotatePDFExecutor.class);

    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {

        IFileStore inputFile = (IFileStore) arguments.get("inputFile");
        IFileStore outputFile = (IFileStore) arguments.get("outputFile");
        Integer rotation = (Integer) arguments.get("rotation");
        String pageList = (String) arguments.get("pages");
        // Unboxed to a primitive, so a missing "useOCR" argument throws NullPointerException here.
        boolean useOCR = (boolean) arguments.get("useOCR");

        try (InputStream inputStream = inputFile.openInputStream(EFS.NONE, null);
             PDDocument pdfDocument = PDDocument.load(inputStream)) {

            rotatePdfPages(pdfDocument, rotation, pageList, useOCR);
            pdfDocument.save(outputFile.openOutputStream(EFS.NONE, null));

            context.addArtifact(outputFile);
        }

        // No return value
        return null;
    }

    private static void rotatePdfPages(PDDocument pdfDocument, Integer rotation, String pageList, boolean useOCR) throws Exception {

        // A null rotation means detect the correction per page. A given value must be one of -270,
        // -180, -90, 0, 90, 180 or 270.
        if (rotation != null) {
            // Validate rotation value
            if (Math.abs(rotation) >= 360 || rotation % 90 != 0) {
                throw new Exception("Page rotation must be a multiple of 90, from -270 to 270");
            }
        }

        // Get the pages to rotate
        Set<Integer> pages = PDFUtils.getPages(pdfDocument, pageList);

        // Rotate the selected pages
        for (Integer pageNumber : pages) {

            // Get the page for the specified index
            PDPage page = pdfDocument.getPage(pageNumber - 1);
            // Detected corrections are absolute and replace the page's rotation. Fixed values
            // below are added to it.
            if (rotation == null) {
                // Detect rotation:
                if (useOCR) {
                    // OCR
                    page.setRotation(detectRotationCorrectionWithOCR(pageNumber, pdfDocument));
                } else {
                    // Analyse text characters
                    page.setRotation(detectRotationCorrectionFromCharacters(pageNumber, pdfDocument));
                }
            } else {
                // floorMod keeps the result in 0..359, e.g. 270 + 180 = 450 becomes 90, and 0 +
                // -90 becomes 270.
                page.setRotation(Math.floorMod((page.getRotation() + rotation), 360));
            }
        }
    }

    /**
     * For all the pages in an already-loaded PDDocument, detects the orientation
     * and corrects it. The orientation is detected with OCR if requested, otherwise
     * from the rotation of the characters on the page.
     */
    public static void correctPageRotation(PDDocument pdfDocument, boolean useOCR) {
        // Page numbers here are 1-based, while getPage takes a 0-based index.
        for (int i = 1; i <= pdfDocument.getNumberOfPages(); i++) {

            // A failing page is logged and left as it was, so the remaining pages are still
            // corrected.
            try {
                // Get the page for the specified index
                PDPage page = pdfDocument.getPage(i - 1);
                if (useOCR) {
                    page.setRotation(detectRotationCorrectionWithOCR(i, pdfDocument));
                } else {
                    page.setRotation(detectRotationCorrectionFromCharacters(i, pdfDocument));
                }
            }
            catch (Exception e) {
                // Log the error and continue with the rest of the pages for this file
                LOG.error(String.format("Error correcting page orientation for page %d: %s", i, e.getLocalizedMessage()), e);
            }
        }
    }

    /**
     * Uses OCR to detect page orientation.
     */
    private static int detectRotationCorrectionWithOCR(int pageNumber, PDDocument pdfDocument) throws Exception {

        OCRRender renderer = new OCRRender(pdfDocument);
        PDPage page = pdfDocument.getPage(pageNumber - 1);
        // The rotation is cleared for rendering so OCR sees the unrotated content. The finally
        // block restores it even if rendering or OCR throws.
        int rotationCache = page.getRotation();

        try {
            // Render page to image
            page.setRotation(0);
            PDRectangle mediaBox = page.getMediaBox();
            BufferedImage pageImage = renderer.renderImage(pageNumber, true, true, false, mediaBox.getWidth(), mediaBox.getHeight());

            // Return the orientation correction detected by OCR
            return Math.floorMod((TesseractUtils.getOrientation(pageImage) * -1), 360);
        }
        finally {
            // Undo any changes to the page rotation
            page.setRotation(rotationCache);
        }
    }

    /**
     * Detects rotation of the characters on the page, and returns the rotation correction value to apply
     * to the page to ensure the characters face upwards.
     */
    private static int detectRotationCorrectionFromCharacters(int pageNumber, PDDocument pdfDocument) throws IOException {
        Integer pageRotation = (new PageRotationDetector()).getPageRotation(pdfDocument, pageNumber);
        // No countable characters gives 0, which resets the page to unrotated.
        if (pageRotation == null) {
            return 0;
        }
        else {
            // To correct the rotation, we rotate in the opposite direction
            return Math.floorMod((pageRotation * -1), 360);
        }
    }

    /**
     * Used for its callbacks only: counts non-whitespace characters by drawn rotation. Counts are
     * held per instance and cleared for each page.
     */
    private static class PageRotationDetector extends PDFTextStripper {

        private final Map<Integer, Integer> characterRotationCounts = new HashMap<>();

        public PageRotationDetector() throws IOException {
            super();
        }

        @Override
        protected void processTextPosition(TextPosition text) {
            Matrix textMatrix = text.getTextMatrix();
            textMatrix.concatenate(text.getFont().getFontMatrix());
            // Angle of the glyph's vertical axis in whole degrees, -180..180. Upright gives 0, and
            // shearY 1 with scaleY 0 gives 90.
            int characterRotation = (int)Math.round(Math.toDegrees(Math.atan2(textMatrix.getShearY(), textMatrix.getScaleY())));

            // Java's % keeps the sign, so -90 and -180 also pass. Both 180 and -180 end up under
            // key 180.
            if (characterRotation % 90 == 0) {
                // Only characters drawn at multiples of 90 degrees are counted
                characterRotation = Math.floorMod((characterRotation * -1), 360);

                // Count the number of characters on the page that were drawn at this rotation
                int characterRotationCount = characterRotationCounts.containsKey(characterRotation) ? characterRotationCounts.get(characterRotation) : 0;
                // A position may carry several characters. A whitespace-only position still adds
                // its key with count 0, so such a page gives a non-null rotation.
                characterRotationCount += text.getUnicode().replaceAll("\\s", "").length(); // Ignore whitespace
                characterRotationCounts.put(characterRotation, characterRotationCount);
            }
        }

        /**
         * Parses a page from the PDDocument and detects what direction most of the text
         * is oriented toward, based on the font-matrix rotation of the characters.
         */
        public Integer getPageRotation(PDDocument pdfDocument, int pageNumber) throws IOException {

            // Restricts extraction to the single 1-based page.
            this.setStartPage(pageNumber);
            this.setEndPage(pageNumber);

            // Generate character counts for each rotation
            characterRotationCounts.clear();
            // The returned text is discarded. Only the processTextPosition callbacks matter.
            getText(pdfDocument);

            // Find the rotation that had the most characters on the page
            Integer bestRotation = null;
            Integer bestRotationCharacterCount = null;
            // We need to sort the keys to ensure that in the case
            // of a tie, we default to the lowest value
            List<Integer> characterRotations = new ArrayList<>(characterRotationCounts.keySet());
            Collections.sort(characterRotations);
            for (int rotation : characterRotations) {
                int characterCount = characterRotationCounts.get(rotation);
                // With ascending keys and a strict >, the lowest rotation wins a tie, e.g. 0 and
                // 90 with equal counts gives 0.
                if (bestRotation == null || characterCount > bestRotationCharacterCount) {
                    bestRotation = rotation;
                    bestRotationCharacterCount = characterCount;
                }
            }

            // Return the rotation that was used with the most characters
            // on this page. If there were no characters on the page,
            // then this value will be null
            return bestRotation;
        }

    }

}
