/*
 * Loads a PDF, normalises it, and extracts a table from it as a Recordset. The order matters:
 * fonts with unmapped characters are corrected first, then every page's orientation is corrected
 * by OCR or by character analysis, and only then are the text chunks and drawn paths read within
 * the margins and page range. Both extraction results, the page dimensions and the pattern and
 * detection options are handed to TableExtractor, which builds the table. All arguments come from
 * the map by name, with margins narrowed from Double to Float and patterns compiled up front.
 */
package org.nordador.orqa.pdf;

import java.io.InputStream;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.recordset.Recordset;
import org.nordador.orqa.text.common.TableExtractor;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;
import org.nordador.orqa.text.common.enums.PatternScope;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;

public class TableFromPdfExecutor implements IExecutor {

    /**
     * Every argument is taken from the map with an unchecked cast, so a value of the wrong type
     * fails with ClassCastException before the file is opened.
     */
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {

        IFileStore file = (IFileStore) arguments.get("filePath");
        Integer headerLines = (Integer) arguments.get("headerLines");
        // The same first and last page go to the text extractor, the path extractor and
        // TableExtractor, so all three work on one page range.
        Integer firstPage = (Integer) arguments.get("firstPage");
        Integer lastPage = (Integer) arguments.get("lastPage");
        Double leftMargin = (Double)arguments.get("leftMargin");
        // A missing margin stays null rather than becoming 0, and is passed on as null to both
        // extractors.
        final Float leftMarginF = leftMargin != null ? leftMargin.floatValue() : null;
        Double rightMargin = (Double)arguments.get("rightMargin");
        final Float rightMarginF = rightMargin != null ? rightMargin.floatValue() : null;
        Double topMargin = (Double)arguments.get("topMargin");
        final Float topMarginF = topMargin != null ? topMargin.floatValue() : null;
        Double bottomMargin = (Double)arguments.get("bottomMargin");
        final Float bottomMarginF = bottomMargin != null ? bottomMargin.floatValue() : null;
        String startPattern = (String) arguments.get("startPattern");
        // A null or empty string gives a null Pattern, so "" counts as no start pattern rather
        // than a pattern that matches everywhere; the other three patterns follow the same rule.
        Pattern compiledStartPattern = startPattern != null && !startPattern.isEmpty() ? Pattern.compile(startPattern) : null;
        String preTextPattern = (String) arguments.get("preTextPattern");
        Pattern compiledPreTextPattern = preTextPattern != null && !preTextPattern.isEmpty() ? Pattern.compile(preTextPattern) : null;
        String stopPattern = (String) arguments.get("stopPattern");
        Pattern compiledStopPattern = stopPattern != null && !stopPattern.isEmpty() ? Pattern.compile(stopPattern) : null;
        String filterPattern = (String) arguments.get("filterPattern");
        Pattern compiledFilterPattern = filterPattern != null && !filterPattern.isEmpty() ? Pattern.compile(filterPattern) : null;
        PatternScope patternScope = (PatternScope) arguments.get("patternScope");
        Boolean headerPerPage = (Boolean) arguments.get("headerPerPage");
        ColumnDetectionMethod columnDetectionMethod = (ColumnDetectionMethod) arguments.get("columnDetectionMethod");
        RowDetectionMethod rowDetectionMethod = (RowDetectionMethod) arguments.get("rowDetectionMethod");
        HeaderAlignment headerAlignment = (HeaderAlignment) arguments.get("headerAlignment");
        Boolean useOCR = (Boolean) arguments.get("useOCR");
        // The threshold is passed only to TextExtractor, along with useOCR; page rotation
        // correction uses useOCR alone.
        Integer ocrThreshold = (Integer) arguments.get("ocrThreshold");

        // The stream and the document are both closed when this block exits, whether the table is
        // returned or an exception is thrown.
        try (InputStream inputStream = file.openInputStream(EFS.NONE, null);
                PDDocument pdfDocument = PDDocument.load(inputStream)) {

            // Correct fonts whose characters are not mapped to regular characters
            PDFUnicodeMappingDetector.correctUnmappedFonts(pdfDocument);

            // Correct page orientation
            RotatePDFExecutor.correctPageRotation(pdfDocument, useOCR);

            // Get all the characters used to draw the text on the relevant pages
            TextExtractor extractor = new TextExtractor(pdfDocument, leftMarginF, rightMarginF, topMarginF, bottomMarginF, firstPage, lastPage, useOCR, ocrThreshold);

            // Get additional information about the content on these pages
            PathExtractor documentRenderer = new PathExtractor(pdfDocument, leftMarginF, rightMarginF, topMarginF, bottomMarginF, firstPage, lastPage);

            // Detect the table information
            TableExtractor tableExtractor = new TableExtractor(extractor.getTextChunksByPage(), extractor.getPageDimensions(), documentRenderer, headerLines, headerPerPage, compiledStartPattern, compiledPreTextPattern, compiledStopPattern, compiledFilterPattern, patternScope, firstPage, lastPage, columnDetectionMethod, rowDetectionMethod, headerAlignment);

            // Return the table
            Recordset table = tableExtractor.getTable();
            return table;
        }
    }

}
