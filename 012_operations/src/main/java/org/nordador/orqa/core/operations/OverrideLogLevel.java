/*
 * Applies the loglevel argument as an override through a static ConsoleLogger call, so the change
 * is made outside the execution context, and returns null.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.ConsoleLogger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.problem.ProblemLevel;

public class OverrideLogLevel implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		ProblemLevel logLevel = (ProblemLevel)arguments.get("loglevel");
		ConsoleLogger.overrideLogLevel(logLevel);
		
		return null;
	}

}
