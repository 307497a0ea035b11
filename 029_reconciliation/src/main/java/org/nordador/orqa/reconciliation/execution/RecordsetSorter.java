package org.nordador.orqa.reconciliation.execution;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.recordset.Recordset;

/**
 * Sorts a table in memory by its key columns, ascending; numeric key columns are compared as
 * numbers, the others as text.
 */
public class RecordsetSorter {

	private final int[] keyIndices;
	private final boolean[] keyNumericity;

	public RecordsetSorter(int[] keyIndices, int[] numericColumnIndices) {
		this.keyIndices = keyIndices;
		this.keyNumericity = TableSet.getKeyNumericity(keyIndices, numericColumnIndices);
	}

	/**
	 * Reads the whole table and returns it sorted.
	 *
	 * @param sortedRowCount counts the rows read, may be null
	 */
	public Recordset processRecordset(ExecutionContext context, Recordset recordset, AtomicLong sortedRowCount) throws InterruptedException {
		Iterator<List<Object>> rows = recordset.iterator();
		List<List<Object>> result = new ArrayList<>();
		if (!rows.hasNext()) {
			return Recordset.fromList(result);
		}
		result.add(rows.next());
		List<List<Object>> data = new ArrayList<>();
		while (rows.hasNext()) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			data.add(rows.next());
			if (sortedRowCount != null) {
				sortedRowCount.incrementAndGet();
			}
		}
		data.sort(comparator(keyIndices, keyNumericity, false));
		result.addAll(data);
		return Recordset.fromList(result);
	}

	/**
	 * Compares rows by the key columns. A missing or blank value comes first; a value of a numeric
	 * column that is no number is compared as text.
	 */
	public static Comparator<List<Object>> comparator(final int[] keyIndices, final boolean[] keyNumericity, final boolean ignoreCase) {
		return new Comparator<List<Object>>() {
			@Override
			public int compare(List<Object> first, List<Object> second) {
				for (int i = 0; i < keyIndices.length; i++) {
					int result = compareValues(value(first, keyIndices[i]), value(second, keyIndices[i]), keyNumericity[i], ignoreCase);
					if (result != 0) {
						return result;
					}
				}
				return 0;
			}
		};
	}

	static Object value(List<Object> row, int index) {
		return index >= 0 && index < row.size() ? row.get(index) : null;
	}

	static int compareValues(Object first, Object second, boolean numeric, boolean ignoreCase) {
		String firstText = first != null ? first.toString() : "";
		String secondText = second != null ? second.toString() : "";
		if (firstText.isEmpty() || secondText.isEmpty()) {
			return Boolean.compare(!firstText.isEmpty(), !secondText.isEmpty());
		}
		if (numeric) {
			Number firstNumber = first instanceof Number ? (Number) first : NumberUtils.toNumber(firstText);
			Number secondNumber = second instanceof Number ? (Number) second : NumberUtils.toNumber(secondText);
			if (firstNumber != null && secondNumber != null) {
				return NumberUtils.compareNumbers(firstNumber, secondNumber);
			}
		}
		return ignoreCase ? firstText.compareToIgnoreCase(secondText) : firstText.compareTo(secondText);
	}
}
