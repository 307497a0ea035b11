package org.nordador.orqa.core.execution;

import java.util.Map;

/**
 * An executor runs one step: an operation or a model file.
 */
public interface IExecutor {

	/**
	 * Runs the step with its evaluated arguments and returns the step result (may be null).
	 */
	Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception;
}
