package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ElseExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		// True if a preceding if or else-if condition already held, so the else is skipped
		Boolean ifResult = ConditionalExecutor.getCurrentThreadsLastIfResult(context.getParent());

		// A null result means no preceding branch was recorded, which counts as not held, so the
		// else runs.
		boolean skip = ifResult != null && ifResult;
		if (skip) {
			context.setSkipped(true);
		}

		// This is called whether or not the step was marked skipped.
		context.executeSubSteps();
		
		return null;
	}

}
