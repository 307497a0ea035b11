package org.nordador.orqa.recordset;

/**
 * A column name occurs more than once where it must be unique.
 */
public class DuplicateColumnException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DuplicateColumnException(String column) {
		super(String.format("Column '%s' is not unique", column));
	}
}
