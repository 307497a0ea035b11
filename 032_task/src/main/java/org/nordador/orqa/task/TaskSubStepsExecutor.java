/*
 * Runs the sub-steps of the enclosing task in the variable scope of whoever called that task. It
 * climbs from the parent context to the first context whose problem handler has a file path and
 * treats that as the task context. It then executes each sub-step in a proxy context built on the
 * caller's scopes. A failure in any sub-step marks the current context as failed.
 */
package org.nordador.orqa.task;

import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutable;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.VariableScope;

public class TaskSubStepsExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		ExecutionContext taskContext = context.getParent();
		// The climb relies on some ancestor context having a file path.
		while (taskContext.getProblemHandler().getFilePath() == null) {
			taskContext = taskContext.getParent();
		}

		List<IExecutable> subSteps = taskContext.getSubSteps();
		if (subSteps == null || subSteps.isEmpty()) {
			return null;
		}
		// The scopes come from the task context's parent, so sub-steps see the caller's variables
		// rather than the task's own.
		VariableScope callingScope = taskContext.getParent().getScope();
		VariableScope callingInheritableVariableScope = taskContext.getParent().getInheritableVariableScope();
		ExecutionContext subStepContext = context.createProxyContext(callingScope, callingInheritableVariableScope);

		// Every sub-step runs even if an earlier one failed; failure is checked only after the
		// loop.
		for (IExecutable subStep : subSteps) {
			subStep.execute(subStepContext);
		}
		if (subStepContext.hasFailed()) {
			context.setFailed(true);
		}
		// Always returns null.
		return null;
	}

}
