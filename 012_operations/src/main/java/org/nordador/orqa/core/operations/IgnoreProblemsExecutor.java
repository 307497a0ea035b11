/*
 * Runs the sub-steps while a problem listener filters what they report. The listener is opened by
 * try-with-resources, so it is closed when the sub-steps end. A problem is silently dropped if its
 * level fits the chosen type and either no exception or message filters were given or it matches
 * them; any other problem is logged. Errors among the logged problems are collected. After the
 * sub-steps return, the failed flag is cleared only if no such error was collected, and the
 * parent's try-failure state is cleared in every case.
 */
package org.nordador.orqa.core.operations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.RegexUtils.Regex;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.results.ProblemListener;
import org.nordador.orqa.core.problem.Problem;
import org.nordador.orqa.core.problem.ProblemLevel;

public class IgnoreProblemsExecutor implements IExecutor {

	public enum ProblemType {
		ALL("All"), ERROR("Error"), WARNING("Warning");

		private final String displayName;

		ProblemType(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}

		public boolean matchesProblemLevel(ProblemLevel problemLevel) {
			// ALL covers only errors and warnings, so a problem of any other level never matches
			// and is always logged.
			if (this == ALL)
				return Arrays.asList(ProblemLevel.ERROR, ProblemLevel.WARNING).contains(problemLevel);
			if (this == WARNING) {
				if (problemLevel == ProblemLevel.WARNING)
					return true;
				return false;
			}
			if (this == ERROR) {
				if (problemLevel == ProblemLevel.ERROR)
					return true;
				return false;
			}

			return false;
		}
	}

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		ProblemType problemType = (ProblemType) arguments.get("problemType");

		String ignoredExceptionsString = (String) arguments.get("exceptions");
		String ignoredMessages = (String) arguments.get("messages");

		List<String> ignoredExceptions = StringUtils.textToList(ignoredExceptionsString);
		// Message lines are compiled as wildcard patterns, while exception entries stay plain
		// strings for isProblemExpected to compare.
		List<Regex> ignoredMessagePatterns = StringUtils.compileWildcardRegexes(StringUtils.textToList(ignoredMessages));

		// With both lists empty, every problem whose level fits the chosen type is ignored, with
		// no further matching.
		boolean matchAll = ignoredExceptions.isEmpty() && ignoredMessagePatterns.isEmpty();

		try (IgnoredProblemsListener ignoredProblemsListener = new IgnoredProblemsListener(context, problemType,
				ignoredExceptions, ignoredMessagePatterns, matchAll);) {

			context.executeSubSteps();

			// For example, with type WARNING an error from a sub-step is logged and collected
			// here, so the step stays failed.
			if (ignoredProblemsListener.getUnhandledErrors().isEmpty()) {
				context.setFailed(false);
			}
			TryExecutor.clearTryFailed(context.getParent());
		}

		return null;
	}

	private static class IgnoredProblemsListener extends ProblemListener {

		private final ProblemType problemType;
		private final List<String> ignoredExceptions;
		private final List<Regex> ignoredMessagePatterns;
		private final boolean matchAll;
		/**
		 * Filled by newProblem during the sub-steps and read once they finish; warnings are logged
		 * but never added.
		 */
		private final List<Problem> unhandledErrors = new ArrayList<>();

		public IgnoredProblemsListener(ExecutionContext listenerContext, ProblemType problemType,
				List<String> ignoredExceptions, List<Regex> ignoredMessagePatterns, boolean matchAll) {
			super(listenerContext);

			this.problemType = problemType;
			this.ignoredExceptions = ignoredExceptions;
			this.ignoredMessagePatterns = ignoredMessagePatterns;
			this.matchAll = matchAll;
		}

		@Override
		public void newProblem(Problem problem, ExecutionContext context) {
			// A problem is kept (logged) when its level does not fit, or when filters exist and
			// the problem is not one of the expected ones.
			if (!problemType.matchesProblemLevel(problem.getProblemLevel()) || (!matchAll
					&& !isProblemExpected(problem, ignoredExceptions, ignoredMessagePatterns))) {
				if (problem.getProblemLevel() == ProblemLevel.ERROR) {
					unhandledErrors.add(problem);
				}

				logProblem(problem, context);
			}
		}

		public List<Problem> getUnhandledErrors() {
			return unhandledErrors;
		}

	}

}
