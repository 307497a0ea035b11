package org.nordador.orqa.reconciliation.execution;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.nordador.orqa.recordset.Recordset;

/**
 * Reads a table up to the first two rows with different keys to find in which direction it is
 * sorted by its key columns. Iterating it iterates the table.
 */
public class SortDirectionAnalyser extends Recordset {

	private final Recordset source;
	private final int sortDirection;

	public SortDirectionAnalyser(Recordset source, int[] keyIndices, int[] numericColumnIndices) {
		this.source = source;
		Comparator<List<Object>> comparator = RecordsetSorter.comparator(keyIndices, TableSet.getKeyNumericity(keyIndices, numericColumnIndices), false);
		Iterator<List<Object>> rows = source.iterator();
		int direction = 0;
		if (rows.hasNext()) {
			rows.next();
			List<Object> previous = rows.hasNext() ? rows.next() : null;
			while (direction == 0 && previous != null && rows.hasNext()) {
				List<Object> row = rows.next();
				direction = Integer.signum(comparator.compare(row, previous));
				previous = row;
			}
		}
		sortDirection = direction;
	}

	/**
	 * 1 for ascending, -1 for descending, 0 when not known (fewer than two different keys).
	 */
	public int getSortDirection() {
		return sortDirection;
	}

	@Override
	public Iterator<List<Object>> iterator() {
		return source.iterator();
	}

	@Override
	public void dispose() {
		source.dispose();
	}
}
