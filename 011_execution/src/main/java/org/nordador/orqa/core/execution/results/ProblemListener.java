package org.nordador.orqa.core.execution.results;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.problem.Problem;

/**
 * Takes over the problems reported in a context and its descendants while it is open (use it with
 * try-with-resources). Those problems are held back from the report and given to {@link #newProblem}, which decides
 * what becomes of them: a problem passed to {@link #logProblem} goes to the enclosing problem listener, or, if there
 * is none, into the report. Listeners on the same context nest: the last one opened is active.
 */
public abstract class ProblemListener implements AutoCloseable {

	private final ExecutionContext listenerContext;
	private final boolean wasSuppressing;

	protected ProblemListener(ExecutionContext listenerContext) {
		this.listenerContext = listenerContext;
		this.wasSuppressing = listenerContext.isProblemSupressorRoot();
		listenerContext.suppressProblemReports(true);
		listenerContext.addProblemListener(this);
	}

	/**
	 * Called for each problem reported in the listener context or its descendants.
	 *
	 * @param context the context the problem was reported in
	 */
	public abstract void newProblem(Problem problem, ExecutionContext context);

	/**
	 * Passes the problem on to the enclosing problem listener, or logs it to the results and report.
	 */
	public void logProblem(Problem problem, ExecutionContext context) {
		ProblemListener parent = listenerContext.getParentProblemListener(this);
		if (parent != null) {
			parent.newProblem(problem, context);
		} else {
			context.logProblem(problem, listenerContext);
		}
	}

	/**
	 * Logs the problem marked as a known failure.
	 */
	public void logProblemAsKnownFailure(Problem problem, ExecutionContext context) {
		logProblem(copy(problem, true, problem.isTryFailure()), context);
	}

	/**
	 * Logs the problem marked as the failure of a try block.
	 */
	public void logProblemAsTryFailure(Problem problem, ExecutionContext context) {
		logProblem(copy(problem, problem.isKnownFailure(), true), context);
	}

	private static Problem copy(Problem problem, boolean knownFailure, boolean tryFailure) {
		return new Problem(problem.getId(), problem.getProblemLevel(), problem.getMessage(), problem.getCallStack(),
				problem.getExceptionHeirarchy(), problem.getExceptionStackTrace(), problem.getReportName(),
				knownFailure, problem.isFailedAssertion(), tryFailure);
	}

	@Override
	public void close() {
		listenerContext.removeProblemListener(this);
		listenerContext.suppressProblemReports(wasSuppressing);
	}

	/**
	 * Gets if the problem's exception is one of the named exception types (simple or qualified names, matching any
	 * type in the exception's hierarchy) or its message matches one of the patterns.
	 */
	public static boolean isProblemExpected(Problem problem, List<String> exceptionNames,
			List<RegexUtils.Regex> messagePatterns) {
		List<String> hierarchy = problem.getExceptionHeirarchy();
		if (hierarchy != null && exceptionNames != null) {
			for (String exceptionName : exceptionNames) {
				String name = exceptionName.trim();
				for (String className : hierarchy) {
					if (className.equals(name) || className.endsWith("." + name)) {
						return true;
					}
				}
			}
		}
		String message = problem.getMessage();
		if (message != null && messagePatterns != null) {
			for (RegexUtils.Regex pattern : messagePatterns) {
				if (pattern.matches(message)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects the problems, with the contexts they were reported in, and logs none of them by itself.
	 */
	public static class ProblemCollector extends ProblemListener {

		private final List<Map.Entry<Problem, ExecutionContext>> problems = new ArrayList<>();

		public ProblemCollector(ExecutionContext listenerContext) {
			super(listenerContext);
		}

		@Override
		public void newProblem(Problem problem, ExecutionContext context) {
			synchronized (problems) {
				problems.add(new AbstractMap.SimpleImmutableEntry<>(problem, context));
			}
		}

		public void clearProblems() {
			synchronized (problems) {
				problems.clear();
			}
		}

		public List<Problem> getProblems() {
			List<Problem> result = new ArrayList<>();
			synchronized (problems) {
				for (Map.Entry<Problem, ExecutionContext> entry : problems) {
					result.add(entry.getKey());
				}
			}
			return result;
		}

		public Iterable<Map.Entry<Problem, ExecutionContext>> getProblemsAndContexts() {
			synchronized (problems) {
				return new ArrayList<>(problems);
			}
		}
	}
}
