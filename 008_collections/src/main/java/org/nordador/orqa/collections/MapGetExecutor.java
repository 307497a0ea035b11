/*
 * Looks up the "key" argument in the "map" argument and returns its value, or null when the key is
 * absent or is mapped to null.
 */
package org.nordador.orqa.collections;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class MapGetExecutor implements IExecutor {

	@SuppressWarnings("rawtypes")
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Map map = (Map) arguments.get("map");
		return map.get(arguments.get("key"));
	}

}
