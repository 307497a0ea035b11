/*
 * Passes only when the expression evaluates to exactly Boolean.TRUE. Null, false or any
 * non-boolean value reports a failure such as "Expected ^x^ to be true but found 0.", followed by
 * the variables the expression used.
 */
package org.nordador.orqa.assertion;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class AssertTrue implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String expression = (String) arguments.get("expression");
		Object expressionEvaluation = context.getScope().evaluate(expression, false);
		if (!Boolean.TRUE.equals(expressionEvaluation)) {
			context.reportAssertionFailed(new AssertionException(
					expression,
					"",
					true,
					expressionEvaluation,
					AssertionScriptAnalyzer.getArgumentValues(expression, context)));
		}
		return null;
	}
}
