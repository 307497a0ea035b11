/*
 * Ignores its arguments and returns a new empty ArrayList on every call, which the list executors
 * here can then receive as their "list" argument.
 */
package org.nordador.orqa.collections;

import java.util.ArrayList;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class NewListExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		return new ArrayList<>();
	}

}
