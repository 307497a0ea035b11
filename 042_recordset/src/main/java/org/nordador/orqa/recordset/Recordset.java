package org.nordador.orqa.recordset;

import java.util.Iterator;
import java.util.List;

/**
 * A table: iterating it gives the header row first, then the data rows. A recordset can be
 * iterated more than once; each iteration starts again from the header.
 */
public abstract class Recordset implements Iterable<List<Object>> {

	/**
	 * Wraps a list of rows (the first one being the header) as a recordset. The list is not
	 * copied.
	 */
	public static Recordset fromList(final List<?> rows) {
		return new Recordset() {
			@SuppressWarnings("unchecked")
			@Override
			public Iterator<List<Object>> iterator() {
				return (Iterator<List<Object>>) rows.iterator();
			}
		};
	}

	/**
	 * Releases what the recordset holds open (threads, statements). Nothing by default.
	 */
	public void dispose() {
	}
}
