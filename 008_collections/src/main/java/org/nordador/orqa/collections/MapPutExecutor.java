/*
 * Stores the "value" argument under the "key" argument in the "map" argument, replacing any
 * earlier value for that key, and returns null rather than the previous value.
 */
package org.nordador.orqa.collections;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class MapPutExecutor implements IExecutor {

	@SuppressWarnings("unchecked")
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Map<Object, Object> map = (Map<Object, Object>) arguments.get("map");
		map.put(arguments.get("key"), arguments.get("value"));
		return null;
	}
}
