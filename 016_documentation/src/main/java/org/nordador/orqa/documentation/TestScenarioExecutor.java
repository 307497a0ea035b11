/*
 * Runs a test scenario by executing its context's sub-steps; the scenario itself yields no value
 * and returns null.
 */
package org.nordador.orqa.documentation;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class TestScenarioExecutor implements IExecutor {
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		context.executeSubSteps();
		return null;
	}
}
