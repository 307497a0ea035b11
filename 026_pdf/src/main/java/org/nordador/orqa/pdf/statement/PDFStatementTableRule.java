/*
 * A statement rule whose value is a table. The constructor stores the layout settings, compiles
 * each non-empty pattern and narrows the margins to Float. getValue runs its own text and path
 * extraction, limited to the rule's margins and page range, and passes that extraction together
 * with the table settings to TableExtractor, returning the result of getTable.
 */
package org.nordador.orqa.pdf.statement;

import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.nordador.orqa.pdf.PathExtractor;
import org.nordador.orqa.pdf.TextExtractor;
import org.nordador.orqa.text.common.TableExtractor;
import org.nordador.orqa.text.common.TextDocument;
import org.nordador.orqa.text.common.enums.ColumnDetectionMethod;
import org.nordador.orqa.text.common.enums.HeaderAlignment;
import org.nordador.orqa.text.common.enums.PatternScope;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;

public class PDFStatementTableRule extends PDFStatementRule {

	private final Integer headerLines;
	private final Boolean headerPerPage;
	private final Integer firstPage;
	private final Integer lastPage;
	private final Pattern startPattern;
	private final Pattern preTextPattern;
	private final Pattern postTextPattern;
	private final Pattern filterPattern;
	private final Float topMargin;
	private final Float bottomMargin;
	private final Float leftMargin;
	private final Float rightMargin;
	private final ColumnDetectionMethod columnDetectionMethod;
	private final RowDetectionMethod rowDetectionMethod;
	private final HeaderAlignment headerAlignment;

	public PDFStatementTableRule(
		final String id,
		final Integer priority,
		final String fileName,
		final String textContains,
		final String valueName,
		final String preTextPattern,
		final String postTextPattern,
		final Integer headerLines,
		final Boolean headerPerPage,
		final Integer firstPage,
		final Integer lastPage,
		final String startPattern,
		final String filterPattern,
		final Double topMargin,
		final Double bottomMargin,
		final Double leftMargin,
		final Double rightMargin,
		final ColumnDetectionMethod columnDetectionMethod,
		final RowDetectionMethod rowDetectionMethod,
		final HeaderAlignment headerAlignment
	) throws Exception {
		super(id, priority, fileName, textContains, valueName);
		this.headerLines = headerLines;
		this.headerPerPage = headerPerPage;
		this.firstPage = firstPage;
		this.lastPage = lastPage;
		// A null or empty string leaves that pattern unset. An invalid regex throws
		// PatternSyntaxException here, so the error surfaces while the rule is being registered,
		// not while the PDF is read.
		this.startPattern = ((startPattern != null) && !startPattern.isEmpty()) ? Pattern.compile(startPattern) : null;
		this.preTextPattern = (preTextPattern != null && !preTextPattern.isEmpty()) ? Pattern.compile(preTextPattern) : null;
		this.postTextPattern = (postTextPattern != null && !postTextPattern.isEmpty()) ? Pattern.compile(postTextPattern) : null;
		this.filterPattern = (filterPattern != null && !filterPattern.isEmpty()) ? Pattern.compile(filterPattern) : null;
		// A null margin stays null instead of being unboxed.
		this.topMargin = (topMargin != null) ? topMargin.floatValue() : null;
		this.bottomMargin = (bottomMargin != null) ? bottomMargin.floatValue() : null;
		this.leftMargin = (leftMargin != null) ? leftMargin.floatValue() : null;
		this.rightMargin = (rightMargin != null) ? rightMargin.floatValue() : null;
		this.columnDetectionMethod = columnDetectionMethod;
		this.rowDetectionMethod = rowDetectionMethod;
		this.headerAlignment = headerAlignment;
	}

	@Override
	public Object getValue(final PDDocument pdfDocument, final TextDocument textDocument, final boolean useOCR) throws Exception {
		// The extractors take the margins in left, right, top, bottom order, while the constructor
		// received them as top, bottom, left, right, so the order must be kept when editing either
		// call.
		final TextExtractor characterExtractor = new TextExtractor(pdfDocument, leftMargin, rightMargin, topMargin, bottomMargin, firstPage, lastPage, useOCR, null);
		final PathExtractor documentRenderer = new PathExtractor(pdfDocument, leftMargin, rightMargin, topMargin, bottomMargin, firstPage, lastPage);
		// The page range limits both the extraction and the TableExtractor, and the pattern scope
		// is always AUTOMATIC, since the rule has no setting for it.
		return new TableExtractor(characterExtractor.getTextChunksByPage(), characterExtractor.getPageDimensions(), documentRenderer, headerLines, headerPerPage, startPattern, preTextPattern, postTextPattern, filterPattern, PatternScope.AUTOMATIC, firstPage, lastPage, columnDetectionMethod, rowDetectionMethod, headerAlignment).getTable();
	}

}
