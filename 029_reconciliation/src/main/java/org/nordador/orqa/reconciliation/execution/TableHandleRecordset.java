package org.nordador.orqa.reconciliation.execution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.nordador.orqa.recordset.Recordset;

/**
 * A table as a table handle prepares it: the header with its columns renamed, and the values of
 * substituted columns replaced by their map entries (a value the map lacks stays).
 */
public class TableHandleRecordset extends Recordset {

	private final Recordset source;
	private final List<Object> originalHeader;
	private final List<Object> currentHeader;
	private final Map<Integer, Map<?, ?>> substitutionMaps;

	public TableHandleRecordset(Recordset source, List<Object> originalHeader, List<Object> currentHeader,
			Map<Integer, Map<?, ?>> substitutionMaps) {
		this.source = source;
		this.originalHeader = originalHeader;
		this.currentHeader = currentHeader;
		this.substitutionMaps = substitutionMaps;
	}

	/**
	 * The header as read, before renames.
	 */
	public List<Object> getOriginalHeader() {
		return originalHeader;
	}

	/**
	 * The header after renames.
	 */
	public List<Object> getCurrentHeader() {
		return currentHeader;
	}

	@Override
	public Iterator<List<Object>> iterator() {
		final Iterator<List<Object>> rows = source.iterator();
		return new Iterator<List<Object>>() {
			private boolean headerDone;

			@Override
			public boolean hasNext() {
				return rows.hasNext();
			}

			@Override
			public List<Object> next() {
				if (!rows.hasNext()) {
					throw new NoSuchElementException();
				}
				List<Object> row = rows.next();
				if (!headerDone) {
					headerDone = true;
					return new ArrayList<>(currentHeader);
				}
				if (substitutionMaps.isEmpty()) {
					return row;
				}
				List<Object> result = new ArrayList<>(row);
				for (Map.Entry<Integer, Map<?, ?>> substitution : substitutionMaps.entrySet()) {
					int index = substitution.getKey();
					if (index < result.size() && substitution.getValue().containsKey(result.get(index))) {
						result.set(index, substitution.getValue().get(result.get(index)));
					}
				}
				return result;
			}
		};
	}

	@Override
	public void dispose() {
		source.dispose();
	}
}
