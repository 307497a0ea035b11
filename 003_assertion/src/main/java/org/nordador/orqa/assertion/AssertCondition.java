/*
 * Checks that a script expression's value stands in a chosen ordering relation to an expected
 * value, and reports a failure listing the variables the expression read. execute evaluates the
 * expression and brings both sides to one type with TypeCoercion. It then hands them to compare,
 * which maps each Operation onto the sign of compareTo.
 */
package org.nordador.orqa.assertion;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.TypeCoercion;

public class AssertCondition implements IExecutor {

	/**
	 * The failure message uses each constant's label in lower case as the operation wording, so
	 * LESS reads "less than".
	 */
	public enum Operation {

		EQUAL("Equal To"),

		NOT_EQUAL("Not Equal To"),

		LESS("Less Than"),

		LESS_OR_EQUAL("Less Than or Equal To"),

		GREATER("Greater Than"),

		GREATER_OR_EQUAL("Greater Than or Equal To");

		private final String label;

		private Operation(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String expression = (String) arguments.get("expression");
		Operation operation = (Operation) arguments.get("operation");
		Object value = arguments.get("value");
		Object evaluationResult = context.getScope().evaluate(expression, false);
		Object expressionValue = evaluationResult;

		Object coercedValue;
		// The expected value is first converted to the class of the evaluated value. In the
		// fallback the expected value stays as given and only the evaluated value is converted, or
		// it is left alone when the expected value is null.
		try {
			coercedValue = TypeCoercion.coerce(value, expressionValue.getClass());
		} catch (Exception e) {
			// Interruptions are propagated immediately; otherwise coerce the other way round.
			if (e instanceof InterruptedException)
				throw e;

			expressionValue = value == null ? evaluationResult
					: TypeCoercion.coerce(evaluationResult, value.getClass());
			coercedValue = value;
		}

		// A value that is not Comparable fails the assertion without any comparison.
		if (!(expressionValue instanceof Comparable)
				|| !compare((Comparable<Object>) expressionValue, coercedValue, operation)) {
			context.reportAssertionFailed(new AssertionException(
					expression,
					operation.toString().toLowerCase(),
					coercedValue,
					expressionValue,
					AssertionScriptAnalyzer.getArgumentValues(expression, context)));
		}
		return null;
	}

	/**
	 * For example, 3 compared with 5 gives a negative compareTo, so LESS, LESS_OR_EQUAL and
	 * NOT_EQUAL return true and the other three return false.
	 */
	private static boolean compare(Comparable<Object> expressionValue, Object value, Operation operation) {
		switch (operation) {
		case EQUAL:
			if (expressionValue.compareTo(value) == 0)
				return true;
			break;
		case NOT_EQUAL:
			if (expressionValue.compareTo(value) != 0)
				return true;
			break;
		case LESS:
			if (expressionValue.compareTo(value) < 0)
				return true;
			break;
		case LESS_OR_EQUAL:
			if (expressionValue.compareTo(value) <= 0)
				return true;
			break;
		case GREATER:
			if (expressionValue.compareTo(value) > 0)
				return true;
			break;
		case GREATER_OR_EQUAL:
			if (expressionValue.compareTo(value) >= 0)
				return true;
			break;
		}
		return false;
	}
}
