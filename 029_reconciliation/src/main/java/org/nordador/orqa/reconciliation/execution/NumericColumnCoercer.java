package org.nordador.orqa.reconciliation.execution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.recordset.Recordset;

/**
 * A table whose values in the numeric columns are turned into numbers; blank values become null
 * and text that is no number stays as it is.
 */
public class NumericColumnCoercer extends Recordset {

	private final Recordset source;
	private final int[] numericColumns;

	public NumericColumnCoercer(ExecutionContext context, Recordset source, int[] numericColumns) {
		this.source = source;
		this.numericColumns = numericColumns != null ? numericColumns : new int[0];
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
				List<Object> row = rows.next();
				if (!headerDone) {
					headerDone = true;
					return row;
				}
				List<Object> result = new ArrayList<>(row);
				for (int index : numericColumns) {
					if (index < result.size() && !(result.get(index) instanceof Number)) {
						Object value = result.get(index);
						String text = value != null ? value.toString().trim() : "";
						if (text.isEmpty()) {
							result.set(index, null);
						} else {
							Number number = NumberUtils.toNumber(text);
							if (number != null) {
								result.set(index, number);
							}
						}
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
