package org.nordador.orqa.reconciliation.execution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.recordset.Recordset;

/**
 * Reads a table once to find its numeric columns: those with at least one value where every
 * non-blank value is a number. Iterating it iterates the table.
 */
public class ColumnNumericityAnalyser extends Recordset {

	private final Recordset source;
	private final int[] numericColumns;

	public ColumnNumericityAnalyser(Recordset source) throws InterruptedException {
		this.source = source;
		Iterator<List<Object>> rows = source.iterator();
		if (!rows.hasNext()) {
			numericColumns = new int[0];
			return;
		}
		int columns = rows.next().size();
		boolean[] hasNumber = new boolean[columns];
		boolean[] hasText = new boolean[columns];
		while (rows.hasNext()) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			List<Object> row = rows.next();
			for (int i = 0; i < columns && i < row.size(); i++) {
				Object value = row.get(i);
				if (value instanceof Number) {
					hasNumber[i] = true;
				} else if (value != null && !value.toString().trim().isEmpty()) {
					if (NumberUtils.toNumber(value.toString().trim()) != null) {
						hasNumber[i] = true;
					} else {
						hasText[i] = true;
					}
				}
			}
		}
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < columns; i++) {
			if (hasNumber[i] && !hasText[i]) {
				result.add(i);
			}
		}
		numericColumns = result.stream().mapToInt(Integer::intValue).toArray();
	}

	public int[] getNumericColumns() {
		return numericColumns;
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
