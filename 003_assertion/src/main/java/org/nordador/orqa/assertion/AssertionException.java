/*
 * Builds the text of a failed assertion and carries it as an unchecked exception. The
 * five-argument constructor fills a template with the expression, the operation wording, the
 * formatted expected and actual values and an optional variable list. It then passes the result to
 * the message constructor, which adds the "Assertion Failed" prefix.
 */
package org.nordador.orqa.assertion;

import java.util.Map;

public class AssertionException extends RuntimeException {

	private static final String ASSERTION_FAILED_MESSAGE = "Assertion Failed";

	private static final String ASSERTION_OPERATION_DETAIL = "to be %OPERATION";

	private static final String ASSERTION_FAILED_DETAIL_MESSAGE = "Expected ^%EXPRESSION%^ %OPERATION% %EXPECTED% but found %ACTUAL%.";

	private static final String ASSERTION_VARIABLES_MESSAGE = "Variables used: %MAP%";

	private static final long serialVersionUID = -4023239455045546407L;

	public AssertionException(
			String expression,
			String expectedOperation,
			Object expectedValue,
			Object actualValue,
			Map<String, Object> variableMap) {

		this(formatDetailMessage(expression, expectedOperation, expectedValue, actualValue, variableMap));
	}

	public AssertionException(
			String message) {
		// A null message leaves only "Assertion Failed", with no colon.
		super(ASSERTION_FAILED_MESSAGE + (message == null ? "" : ": " + message));
	}

	private static String formatDetailMessage(
			String expression,
			String expectedOperation,
			Object expectedValue,
			Object actualValue,
			Map<String, Object> variableMap) {

		// trim drops the trailing space when the operation is empty, so "" gives "to be" and "less
		// than" gives "to be less than". The full text then reads, for example, "Expected ^x^ to
		// be less than 5 but found 7."
		String operationDetail = ASSERTION_OPERATION_DETAIL.replace("%OPERATION", expectedOperation).trim();
		String result = ASSERTION_FAILED_DETAIL_MESSAGE
				.replace("%EXPRESSION%", expression)
				.replace("%OPERATION%", operationDetail)
				.replace("%EXPECTED%", formatObjectValue(expectedValue))
				.replace("%ACTUAL%", formatObjectValue(actualValue));
		String variables = formatVariables(variableMap);
		if (!variables.isEmpty())
			result += " " + variables;
		return result;
	}

	/**
	 * Strings are wrapped in double quotes, so the string 5 prints as "5" while the number prints
	 * as 5; null prints as null.
	 */
	private static String formatObjectValue(Object o) {
		StringBuilder result = new StringBuilder();
		if (o instanceof String)
			result.append("\"");
		result.append(o != null ? o.toString() : "null");
		if (o instanceof String)
			result.append("\"");
		return result.toString();
	}

	/**
	 * For example, a=1 and b="s" give Variables used: a=1, b="s". A null or empty map returns an
	 * empty string, and the caller then appends nothing.
	 */
	private static String formatVariables(
			Map<String, Object> map) {
		if (map == null || map.isEmpty())
			return "";

		StringBuilder result = new StringBuilder();
		int entryCount = 0;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entryCount > 0)
				result.append(", ");
			result.append(entry.getKey()).append("=").append(formatObjectValue(entry.getValue()));
			++entryCount;
		}

		return ASSERTION_VARIABLES_MESSAGE.replace("%MAP%", result.toString());
	}
}
