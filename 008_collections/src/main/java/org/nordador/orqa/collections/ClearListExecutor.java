/*
 * Empties the list passed as the "list" argument in place and returns null, so anything else
 * holding that list sees it empty.
 */
package org.nordador.orqa.collections;

import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ClearListExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		List<?> list = (List<?>) arguments.get("list");
		list.clear();
		return null;
	}

}
