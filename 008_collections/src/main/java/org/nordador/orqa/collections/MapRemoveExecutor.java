/*
 * Deletes the entry for the "key" argument from the "map" argument and returns null; an absent key
 * leaves the map unchanged.
 */
package org.nordador.orqa.collections;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class MapRemoveExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Map<?, ?> map = (Map<?, ?>) arguments.get("map");
		map.remove(arguments.get("key"));
		return null;
	}

}
