/*
 * Evaluates the expression argument in the current variable scope and returns the result converted
 * by OutputType.coerce to the requested output type.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.OutputType;

public class EvaluateExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String expression = (String) arguments.get("expression");
		OutputType outputType = (OutputType) arguments.get("outputType");

		Object result = context.getScope().evaluate(expression, true);
		
		return OutputType.coerce(result, outputType);
	}

}
