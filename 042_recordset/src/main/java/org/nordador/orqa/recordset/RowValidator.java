package org.nordador.orqa.recordset;

import java.util.List;

import org.nordador.orqa.core.execution.ExecutionContext;

/**
 * Reads cells of the rows of one table; a row too short for a column gives null for that cell, and
 * the first such row is reported as a warning.
 */
public class RowValidator {

	private final ExecutionContext context;

	private boolean shortRowReported;

	public RowValidator(ExecutionContext context) {
		this.context = context;
	}

	/**
	 * Gets the cell of the row at index, the position of the named column in the header.
	 */
	public Object getRowValue(List<Object> row, String columnName, int index) {
		if (index < row.size()) {
			return row.get(index);
		}
		if (!shortRowReported) {
			shortRowReported = true;
			context.reportWarning(String.format("Row %s has no value for column '%s'", row, columnName));
		}
		return null;
	}
}
