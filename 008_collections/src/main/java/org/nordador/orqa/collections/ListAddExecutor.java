/*
 * Appends the "entry" argument to the end of the list passed as "list" and returns null.
 */
package org.nordador.orqa.collections;

import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ListAddExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) arguments.get("list");
		// If "entry" is missing, get returns null, so null is appended when the list accepts it.
		list.add(arguments.get("entry"));
		return null;
	}
}
