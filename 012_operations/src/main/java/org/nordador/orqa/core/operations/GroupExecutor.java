/*
 * Runs the step's sub-steps in the current context without reading any arguments, and returns
 * null.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class GroupExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		context.executeSubSteps();
		
		return null;
	}

}
