package org.nordador.orqa.core.execution.results;

import org.nordador.orqa.core.problem.Problem;
import org.nordador.orqa.core.problem.ProblemLevel;

/**
 * The outcome of a report and all its child reports.
 */
public enum ExecutionStatus {
	/**
	 * An error that is not a known failure.
	 */
	FAILED,
	/**
	 * Only errors that are known failures.
	 */
	PASSED_WITH_ERRORS,
	PASSED_WITH_WARNINGS,
	PASSED,
	SKIPPED,
	RUNNING;

	public static ExecutionStatus statusForReport(ExecutionReport report) {
		if (report.getEndTime() == null) {
			return RUNNING;
		}
		if (report.isSkipped()) {
			return SKIPPED;
		}
		boolean[] found = new boolean[3]; // failure, known failure, warning
		collectProblems(report, found);
		if (found[0]) {
			return FAILED;
		}
		if (found[1]) {
			return PASSED_WITH_ERRORS;
		}
		if (found[2]) {
			return PASSED_WITH_WARNINGS;
		}
		return PASSED;
	}

	private static void collectProblems(ExecutionReport report, boolean[] found) {
		for (Problem problem : report.getProblems()) {
			if (problem.getProblemLevel() == ProblemLevel.ERROR) {
				found[problem.isKnownFailure() ? 1 : 0] = true;
			} else if (problem.getProblemLevel() == ProblemLevel.WARNING) {
				found[2] = true;
			}
		}
		for (ExecutionReport child : report.getChildren()) {
			collectProblems(child, found);
		}
	}
}
