/*
 * Reads a PDF statement and returns a map from value names to the values that the statement rules
 * extract from it. The rule factory is built first, and building it runs this step's sub-steps,
 * which register the rules. The file is opened only if at least one rule exists. The document's
 * fonts and page rotation are corrected, and its whole text is extracted once into a TextDocument.
 * Rules are then tried in priority order, and the first rule that yields a usable value for a name
 * settles that name; later rules for the same name are skipped.
 */
package org.nordador.orqa.pdf.statement;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.ListUtils;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.pdf.PDFUnicodeMappingDetector;
import org.nordador.orqa.pdf.PathExtractor;
import org.nordador.orqa.pdf.RotatePDFExecutor;
import org.nordador.orqa.pdf.TextExtractor;
import org.nordador.orqa.recordset.Recordset;
import org.nordador.orqa.text.common.TextDocument;
import org.nordador.orqa.text.common.enums.RowDetectionMethod;

public class PDFStatementReaderExecutor implements IExecutor {

	/**
	 * Longest plain value, in characters, written to the debug log before it is cut off with
	 * "...".
	 */
	private final static int MAX_VALUE_LOG_CHARS = 100;

	private static final Logger LOG = Logger.getLogger(PDFStatementReaderExecutor.class);

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final IFileStore file = (IFileStore)arguments.get("filePath");
		final Boolean useOCR = (Boolean)arguments.get("useOCR");
		// Creating the factory runs the sub-steps, so every registered rule is already in the list
		// returned on the next line.
		final PDFStatementRuleFactory ruleFactory = new PDFStatementRuleFactory(context);
		final List<PDFStatementRule> rules = ruleFactory.getStatementRulesInOrderOfPriority();
		if (rules.isEmpty()) {
			throw new Exception("No PDF statement rules are defined.");
		}
		LOG.debug(String.format("Reading statement from PDF: %s", file));
		final Map<String, Object> result = new LinkedHashMap<>();
		// Try-with-resources closes the document and the stream when the loop ends or throws, so
		// the document is still open while each rule's getValue reads it.
		try (final InputStream inputStream = file.openInputStream(EFS.NONE, null); final PDDocument pdfDocument = PDDocument.load(inputStream)) {
			// Fonts and rotation are corrected before any text is extracted, so the shared
			// TextDocument and each rule's own extraction see the corrected pages.
			PDFUnicodeMappingDetector.correctUnmappedFonts(pdfDocument);
			RotatePDFExecutor.correctPageRotation(pdfDocument, useOCR);
			final TextExtractor characterExtractor = new TextExtractor(pdfDocument, null, null, null, null, null, null, useOCR, null);
			final PathExtractor documentRenderer = new PathExtractor(pdfDocument, null, null, null, null, null, null);
			final TextDocument textDocument = new TextDocument(characterExtractor.getTextChunksByPage(), characterExtractor.getPageDimensions(), documentRenderer, RowDetectionMethod.WHITESPACE, null, null);
			// Rules match their textContains regex against this single flattened string of the
			// whole document.
			final String textContent = textDocument.toString();
			for (final PDFStatementRule rule : rules) {
				final Object existingValue = result.get(rule.getValueName());
				// A name counts as settled only by a non-null value that is not a blank string.
				// For example, if a rule stored "  " or null for "total", the next rule for
				// "total" is still matched and may overwrite it.
				if ((existingValue == null) || ((existingValue instanceof String) && existingValue.toString().trim().isEmpty())) {
					if (rule.matches(file, textContent)) {
						LOG.debug(String.format("Processing statement rule %s", rule.getLabel()));
						final Object value = rule.getValue(pdfDocument, textDocument, useOCR);
						// The value is stored even when it is null, which keeps the key in the map
						// while later rules can still fill it.
						result.put(rule.getValueName(), value);
						if (value == null) {
							LOG.debug(String.format("No value found with statement rule %s", rule.getLabel()));
						} else {
							LOG.debug(String.format("Statement rule %s found %s", rule.getLabel(), getResultValueSample(value, rule.getId(), rule.getValueName())));
						}
					} else {
						LOG.debug(String.format("Skipped statement rule %s", rule.getLabel()));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Builds the short log text for a non-null value. For a Recordset, the first row is taken as
	 * the header and only the rows after it are counted, so a header plus 3 rows gives "table
	 * {rowCount: 3, header: ...}", and an empty set gives "table {rowCount: 0}".
	 */
	private static String getResultValueSample(final Object value, final String id, final String valueName) {
		if (value instanceof Recordset) {
			final StringBuilder result = new StringBuilder("table {");
			//Count lines
			Integer size = 0;
			List<Object> header = null;
			final Iterator<List<Object>> iterator = ((Recordset)value).iterator();
			while (iterator.hasNext()) {
				if (header == null) {
					header = iterator.next();
				} else {
					iterator.next();
					size++;
				}
			}
			result.append("rowCount: ").append(size);
			if ((header != null) && !header.isEmpty()) {
				result.append(", header: " + ListUtils.listToString(header, ",", '"'));
			}
			result.append("}");
			return result.toString();
		} else {
			String s = value.toString();
			// The value is masked when either the rule ID or the value name is recognised as a
			// password parameter, so secrets never reach the log unmasked.
			if ((id != null && PasswordUtils.isPasswordParameter(id)) || (valueName != null && PasswordUtils.isPasswordParameter(valueName))) {
				return "password " + PasswordUtils.replaceWithStars(s);
			} else {
				// For example, a 250-character value is logged as its first 100 characters
				// followed by "...".
				if (s.length() > MAX_VALUE_LOG_CHARS) {
					s = s.substring(0, MAX_VALUE_LOG_CHARS) + "...";
				}
				return "value \"" + s + "\"";
			}
		}
	}

}
