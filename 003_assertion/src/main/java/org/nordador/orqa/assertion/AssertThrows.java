/*
 * Runs the step's sub-steps and passes only if they raise a problem matching an expected exception
 * name or message wildcard pattern. While executeSubSteps runs, a private ProblemListener receives
 * each problem. On a match it sets a flag; otherwise it logs the problem and notes whether it was
 * an error. If nothing matched, an assertion failure names what was expected. A match with no
 * other errors calls setFailed(false), so the expected problem alone does not leave the context
 * failed.
 */
package org.nordador.orqa.assertion;

import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.results.ProblemListener;
import org.nordador.orqa.core.problem.Problem;
import org.nordador.orqa.core.problem.ProblemLevel;

public class AssertThrows implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String expectedExceptionsString = (String) arguments.get("exceptions");
		String expectedMessages = (String) arguments.get("messages");

		List<String> expectedExceptions = StringUtils.textToList(expectedExceptionsString);
		List<RegexUtils.Regex> expectedMessagePatterns = StringUtils
				.compileWildcardRegexes(StringUtils.textToList(expectedMessages));
		// At least one list must be non-empty, since otherwise nothing could match; the step is
		// rejected before any sub-step runs.
		if (expectedExceptions.isEmpty() && expectedMessagePatterns.isEmpty())
			throw new IllegalArgumentException("No exception names or message patterns defined.");

		boolean expectedErrorMatched;
		boolean otherProblemsFound;

		// try-with-resources closes the listener whether the sub-steps finish or throw, and both
		// flags are read before it closes.
		try (AssertionProblemListener assertionProblemListener = new AssertionProblemListener(context,
				expectedExceptions,
				expectedMessagePatterns)) {
			context.executeSubSteps();
			expectedErrorMatched = assertionProblemListener.getExpectedErrorMatched();
			otherProblemsFound = assertionProblemListener.getOtherProblemsFound();
		}

		// Evaluate the result.
		if (!expectedErrorMatched) {
			StringBuilder expectedExceptionDisplay = new StringBuilder();
			if (!expectedExceptions.isEmpty())
				expectedExceptionDisplay.append("exception(s): ").append(formatList(expectedExceptionsString));
			// When both lists are given, the message joins them with "or", because a match on
			// either one satisfies the assertion.
			if (!expectedMessagePatterns.isEmpty()) {
				if (expectedExceptionDisplay.length() > 0)
					expectedExceptionDisplay.append(" or ");
				expectedExceptionDisplay.append("exception message(s): ").append(formatList(expectedMessages));
			}
			context.reportAssertionFailed(new AssertionException(
					String.format("Expected %s not thrown", expectedExceptionDisplay)));
		} else if (!otherProblemsFound)
			context.setFailed(false);

		return null;
	}

	/**
	 * Rebuilds a comma-separated display from the raw list text. Each entry is quoted and its
	 * inner quotes are doubled, so the entry ab"c becomes "ab""c".
	 */
	private static String formatList(String list) {
		StringBuilder result = new StringBuilder();
		for (String entry : StringUtils.textToList(list)) {
			if (result.length() > 0)
				result.append(",");
			result.append("\"").append(entry.replace("\"", "\"\"")).append("\"");
		}
		return result.toString();
	}

	private static class AssertionProblemListener extends ProblemListener {

		private final List<String> expectedExceptions;

		private final List<RegexUtils.Regex> expectedMessagePatterns;

		private boolean expectedErrorMatched;

		private boolean otherProblemsFound;

		public AssertionProblemListener(
				ExecutionContext listenerContext,
				List<String> expectedExceptions,
				List<RegexUtils.Regex> expectedMessagePatterns) {
			super(listenerContext);
			this.expectedExceptions = expectedExceptions;
			this.expectedMessagePatterns = expectedMessagePatterns;
		}

		@Override
		public void newProblem(
				Problem problem,
				ExecutionContext context) {
			// Matched problems are swallowed: they are neither logged nor counted.
			if (isProblemExpected(problem, expectedExceptions, expectedMessagePatterns))
				expectedErrorMatched = true;
			else {
				// Only ERROR-level problems block the final setFailed(false); lower levels are
				// still logged.
				if (problem.getProblemLevel() == ProblemLevel.ERROR)
					otherProblemsFound = true;
				logProblem(problem, context);
			}
		}

		public boolean getExpectedErrorMatched() {
			return expectedErrorMatched;
		}

		public boolean getOtherProblemsFound() {
			return otherProblemsFound;
		}
	}
}
