/*
 * Returns a new empty map on every call. LinkedHashMap keeps insertion order, and the synchronized
 * wrapper serialises single calls made from different threads.
 */
package org.nordador.orqa.collections;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class NewMapExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		return Collections.synchronizedMap(new LinkedHashMap<>());
	}

}
