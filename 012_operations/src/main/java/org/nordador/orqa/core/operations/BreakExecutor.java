/*
 * Sets the breaking flag on the current execution context and returns null, doing no other work.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class BreakExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		context.setBreaking(true);
		return null;
	}

}
