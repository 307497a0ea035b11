/*
 * Removes one element from the "list" argument, by its 1-based "index" when one is given,
 * otherwise by equality with "entry", and returns null.
 */
package org.nordador.orqa.collections;

import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ListRemoveExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		List<?> list = (List<?>) arguments.get("list");
		Integer index = (Integer) arguments.get("index");
		Object entry = arguments.get("entry");
		if (index != null) {
			// Because index - 1 is an int, remove(int) removes by position, so index 1 drops the
			// first element.
			list.remove(index - 1);
		} else {
			// Only the first equal element is removed, and no match leaves the list unchanged.
			list.remove(entry);
		}

		return null;
	}

}
