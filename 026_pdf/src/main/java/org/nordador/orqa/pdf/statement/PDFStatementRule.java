/*
 * Base class for a statement rule: it holds an optional ID, a priority, a value name, and optional
 * file-name and text regexes that are compiled once in the constructor. matches lets a rule run
 * only when every regex that is set is found somewhere in its input. Subclasses supply getValue,
 * which extracts the actual value.
 */
package org.nordador.orqa.pdf.statement;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.text.common.TextDocument;

public abstract class PDFStatementRule {

	private final String id;
	private final Integer priority;
	private final RegexUtils.Regex fileName;
	private final RegexUtils.Regex textContains;
	private final String valueName;
	/**
	 * Stays null until the factory calls setIndex, which gives the 1-based registration position
	 * used in labels.
	 */
	private Integer index;

	public PDFStatementRule(final String id, final Integer priority, final String fileName, final String textContains, final String valueName) throws Exception {
		this.id = id;
		this.priority = priority;
		// A null pattern turns that check off, so a rule with neither pattern matches every file.
		this.fileName = fileName != null ? RegexUtils.compile(fileName) : null;
		this.textContains = textContains != null ? RegexUtils.compile(textContains) : null;
		this.valueName = valueName;
	}

	public boolean matches(final IFileStore file, final String textContent) throws Exception {
		boolean match = true;
		if (match && (fileName != null)) {
			// Uses find, so the regex may match any part of the file store's string form instead
			// of the whole of it.
			match = fileName.matcher(file.toString()).find();
		}
		if (match && (textContains != null)) {
			match = textContains.matcher(textContent.toString()).find();
		}
		return match;
	}

	public String getId() { return id; };

	public Integer getPriority() { return priority; }

	public String getValueName() { return valueName; }

	public void setIndex(final int index) {
		this.index = index;
	}

	/**
	 * Builds the log label. For example, index 2, ID "total" and name "amount" give "#2 {id:
	 * 'total', name: 'amount'}", while a rule with no index and no ID gives "{name: 'amount'}".
	 */
	public String getLabel() {
		final StringBuilder result = new StringBuilder();
		if (index != null) {
			result.append("#").append(index);
		}
		final StringBuilder attributes = new StringBuilder();
		if (id != null && !id.isEmpty()) {
			attributes.append("id: '").append(id).append("'");
		}
		attributes.append(attributes.length() > 0 ? ", " : "").append("name: '").append(valueName).append("'");
		if (attributes.length() > 0) {
			result.append(result.length() > 0 ? " " : "").append("{").append(attributes).append("}");
		}
		return result.toString();
	}

	public abstract Object getValue(PDDocument pdfDocument, TextDocument textDocument, boolean useOCR) throws Exception;

}
