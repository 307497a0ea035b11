/*
 * Runs an else-if branch only when no earlier branch under the same parent held, and records its
 * own outcome so that a later else-if or else in that chain sees it.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ElseIfExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Boolean lastIfResult = ConditionalExecutor.getCurrentThreadsLastIfResult(context.getParent());

		boolean execute = false;
		// If an earlier branch held, the condition is never read and the stored true stays, so
		// every later branch is skipped.
		if (lastIfResult == null || !lastIfResult) {
			execute = (boolean) arguments.get("condition");
			
			ConditionalExecutor.setCurrentThreadsLastIfResult(context.getParent(), execute);
		}
		if (!execute) {
			context.setSkipped(true);
		}

		context.executeSubSteps();

		return null;
	}

}
