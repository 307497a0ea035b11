/*
 * Repeats the sub-steps without end, sleeping for the given delay before every pass, including the
 * first. It sets a 1-based pass counter as the loop index and, if one is named, as a scope
 * variable. Only an interrupt or a skip reported after a pass ends it.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.VariableScope;

public class ForeverExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		int delay = (Integer)arguments.get("delay");
		String loopIndex = (String)arguments.get("loopIndex");
		VariableScope scope = context.getScope();

		int idx = 1;
		for (;;) {
			Thread.sleep(delay);

			if (loopIndex != null)
				scope.setVariable(loopIndex, idx);

			context.setLoopIndex(idx);
			
			context.executeSubSteps();

			if (Thread.interrupted())
				throw new InterruptedException();

			if (context.shouldSkip()) {
				context.setBreaking(false);
				break;
			}

			idx++;
		}

		return null;
	}

}
