/*
 * Loops over an iterable and binds each item and a 1-based index to optional scope variables
 * before running the sub-steps, stopping on interrupt or on a skip reported after a pass. Each
 * item first goes through a RecordSetMapFactory. If the first item is a List, the factory treats
 * it as a header row: it skips that item and wraps each later row as a RecordSetMap, which is
 * keyed by the header names. When the source is not a Recordset, such wrapped rows also raise a
 * deprecation warning.
 */
package org.nordador.orqa.core.operations;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.VariableScope;

public class IterationExecutor implements IExecutor {

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Iterable<Object> loopSource = (Iterable<Object>) arguments.get("loopSource");
		String loopVar = (String) arguments.get("loopVar");
		String loopIndex = (String) arguments.get("loopIndex");
		VariableScope scope = context.getScope();

		int idx = 1;
		boolean sourceIsRecordset = isRecordset(loopSource);
		RecordSetMapFactory rsmf = new RecordSetMapFactory();
		
		loop: for (Object loopItem : loopSource) {
			loopItem = rsmf.adjust(loopItem);
			// The header row is skipped before the counter moves, so the first data row still gets
			// index 1.
			if (loopItem == RecordSetMapFactory.IGNORE)
				continue;
			
			if (loopVar != null)
				scope.setVariable(loopVar, loopItem);
			if (loopIndex != null)
				scope.setVariable(loopIndex, idx);
			
			if (!sourceIsRecordset && loopItem instanceof RecordSetMap)
				context.reportWarning("Deprecated: Using a list of lists as a table in the 'Loop Through Set' operation is deprecated, please convert the list to a table first using the 'Cache Table' operation. To loop through a list of lists you can use an indexed loop, see help for examples.");

			context.setLoopIndex(idx);
			
			context.executeSubSteps();

			if (Thread.interrupted())
				throw new InterruptedException();

			if (context.shouldSkip()) {
				context.setBreaking(false);
				break loop;
			}

			idx++;
		}

		return null;
	}
	
	/**
	 * Returns true if and only if the iterableObj is of the Recordset type,
	 * determined just by the class name.
	 */
	private static boolean isRecordset(Object iterableObj) {
		// Only the superclass chain is walked, comparing class names case-insensitively;
		// interfaces are not checked.
		Class<?> itClass = iterableObj.getClass();
		for (; itClass != null; itClass = itClass.getSuperclass()) {
			if ("org.nordador.orqa.recordset.Recordset".equalsIgnoreCase(itClass.getName())) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Holds its state across calls: the first call decides whether a header exists, and later
	 * calls use the header map that was built from it.
	 */
	static class RecordSetMapFactory {
		public static final Object IGNORE = new Object();
		private boolean firstItem = true;
		private Map<Object, Integer> headerMap;
		private int headerSize;

		Object adjust(Object item) {
			if (firstItem) {
				firstItem = false;
				// If the first item is not a List, headerMap stays null and every item, the first
				// included, is returned unchanged.
				if (item instanceof List<?>) {
					List<?> header = (List<?>) item;
					headerMap = new LinkedHashMap<>();
					for (int i = 0; i < header.size(); i++) {
						Object key = header.get(i);
						// A null or repeated header name is replaced by its 1-based column number;
						// for example, header [a, null, a] maps a to 0, 2 to 1 and 3 to 2.
						if (key == null || headerMap.containsKey(key))
							key = i + 1;
						headerMap.put(key, i);
					}
					headerSize = header.size();

					return IGNORE;
				}
			} else if (headerMap != null) {
				// Once a header exists, each later item must be a List.
				List<?> row = (List<?>) item;
				
				// If one or more columns are only added some time into the
				// iteration, pre-existing rows will not have them added to the
				// headerMap and thus the entries won't be retrievable for those
				// rows before said column was introduced
				fillMissingHeaderEntries(row);

				return new RecordSetMap(row, headerMap);
			}

			return item;
		}

		/**
		 * If a row is longer than any seen so far, its extra columns get numeric keys; for
		 * example, with headerSize 2, a row of 4 adds 3 to 2 and 4 to 3 and sets headerSize to 4.
		 * The map is shared, so rows wrapped earlier see these keys too.
		 */
		private void fillMissingHeaderEntries(List<?> row) {
			if (row == null || headerSize >= row.size())
				return;

			if (headerMap == null)
				headerMap = new LinkedHashMap<>();

			for (int i = headerSize; i < row.size(); i++) {
				Integer index = i + 1;
				headerMap.put(index, i);
			}

			headerSize = row.size();
		}
	}

	/**
	 * A read-only map view of one row. Its keys come from the shared header map, and each key's
	 * value is the row element at the key's column.
	 */
	static class RecordSetMap extends AbstractMap<Object, Object> implements Iterable<Object> {

		final List<?> row;
		final Map<Object, Integer> headerMap;

		private RecordSetMap(List<?> row, Map<Object, Integer> headerMap) {
			this.row = row;
			this.headerMap = headerMap;
		}

		@Override
		public Object get(Object key) {
			Integer index = headerMap.get(key);
			// A number that is not a header key is used as a zero-based column; for example, with
			// headers x and y, get(1) returns the second element.
			if (index == null && key instanceof Number) {
				index = ((Number) key).intValue();
			}

			// A column past the end of a shorter row yields null.
			if (index != null && index < row.size())
				return row.get(index);

			return null;
		}

		// Groovy method for arrays, makes these the most logical
		// output-for-input if used workaround for missing header
		public Object getAt(int n) {
			// Unlike get, this uses 1-based positions, so getAt(1) returns the first element.
			return row.get(n - 1);
		}

		@Override
		public Set<Entry<Object, Object>> entrySet() {
			return new AbstractSet<Entry<Object, Object>>() {
				@Override
				public Iterator<Entry<Object, Object>> iterator() {
					return new Iterator<Entry<Object, Object>>() {
						private final Iterator<Entry<Object, Integer>> iter = headerMap.entrySet().iterator();

						@Override
						public boolean hasNext() {
							return iter.hasNext();
						}

						@Override
						public Entry<Object, Object> next() {
							Entry<Object, Integer> entry = iter.next();
							return new Entry<Object, Object>() {
								private final Object key = entry.getKey();
								// The value is read from the row as soon as the entry is created,
								// in header order.
								private final Object value = row.get(entry.getValue());

								@Override
								public Object setValue(Object value) {
									throw new UnsupportedOperationException();
								}

								@Override
								public Object getValue() {
									return value;
								}

								@Override
								public Object getKey() {
									return key;
								}
							};
						}

						@Override
						public void remove() {
							throw new UnsupportedOperationException();
						}

					};
				}

				@Override
				public int size() {
					return headerMap.size();
				}

			};
		}

		@Override
		public Set<Object> keySet() {
			return Collections.unmodifiableSet(headerMap.keySet());
		}

		@Override
		public String toString() {
			return row.toString();
		}

		@Override
		public Iterator<Object> iterator() {
			// Iterating the row yields its values in the header map's order.
			return this.values().iterator();
		}

	}
	
}
