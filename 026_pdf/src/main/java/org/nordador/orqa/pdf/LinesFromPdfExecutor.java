/*
 * Reads a PDF from the filePath argument and returns its text as a LineList with one line per
 * non-blank text row. Before extraction, unmapped fonts and page rotation are corrected in place.
 * Rows are detected by whitespace. An extra empty line is inserted where the vertical gap between
 * two consecutive rows is large compared with their heights.
 */
package org.nordador.orqa.pdf;

import java.io.InputStream;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.LineList;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.text.common.TextDocument;
import org.nordador.orqa.text.common.TextRow;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;

public class LinesFromPdfExecutor implements IExecutor {

	/**
	 * A multiplier on the average height of two rows, not an absolute distance.
	 */
	private static final float DEFAULT_LINE_SPACING = 4f;

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		
		IFileStore file = (IFileStore) arguments.get("filePath");
		Boolean useOCR = (Boolean) arguments.get("useOCR");
		Integer ocrThreshold = (Integer) arguments.get("ocrThreshold");
		
		try (InputStream inputStream = file.openInputStream(EFS.NONE, null);
				PDDocument pdfDocument = PDDocument.load(inputStream)) {
			
			PDFUnicodeMappingDetector.correctUnmappedFonts(pdfDocument);
			
			RotatePDFExecutor.correctPageRotation(pdfDocument, useOCR);
			
			TextExtractor characterExtractor = new TextExtractor(pdfDocument, null, null, null, null, null, null, useOCR, ocrThreshold);
			PathExtractor documentRenderer = new PathExtractor(pdfDocument, null, null, null, null, null, null);
			TextDocument textDocument = new TextDocument(characterExtractor.getTextChunksByPage(), characterExtractor.getPageDimensions(), documentRenderer, RowDetectionMethod.WHITESPACE, null, null);
			
			StringBuilder result = new StringBuilder();
			TextRow previousRow = null;
			
			for (TextRow row : textDocument.getLines()) {
				String rowString = row.toString();
				
				// Blank rows are skipped before previousRow is set, so gaps are measured from the
				// last non-blank row.
				if (rowString.trim().isEmpty()) continue;				

				if (previousRow != null) {
					
					// For example, heights 10 and 12 average to 11, so a gap larger than 44 adds
					// an empty line.
					float averageRowHeight = (previousRow.getHeight() + row.getHeight()) / 2;
					float marginBetweenRows = row.getTopMargin() - previousRow.getBottomMargin();
					
					if (marginBetweenRows > DEFAULT_LINE_SPACING * averageRowHeight) {
						// Insert an empty row
						result.append(System.lineSeparator());
					}
				}
				
				// No separator goes before the first row. When a gap line was added, two
				// separators end up between the rows.
				if (result.length() > 0) {
					result.append(System.lineSeparator());
				}

				result.append(row.toString());
				
				previousRow = row;
			}
			
			return new LineList(result.toString());
		}
	}

}
