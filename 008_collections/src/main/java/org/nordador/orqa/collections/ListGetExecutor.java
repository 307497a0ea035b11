/*
 * Returns an element of the "list" argument chosen by a 1-based "index" argument.
 */
package org.nordador.orqa.collections;

import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ListGetExecutor implements IExecutor {

	@SuppressWarnings("rawtypes")
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		List list = (List) arguments.get("list");
		// One is subtracted to turn the 1-based index into a 0-based one: index 1 returns the
		// first element, and index 0 throws IndexOutOfBoundsException.
		return list.get(((Integer) arguments.get("index")) - 1);
	}

}
