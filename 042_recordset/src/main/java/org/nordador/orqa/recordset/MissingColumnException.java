package org.nordador.orqa.recordset;

/**
 * A column named in an argument is not in the header.
 */
public class MissingColumnException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MissingColumnException(String column) {
		super(String.format("Column '%s' was not found", column));
	}
}
