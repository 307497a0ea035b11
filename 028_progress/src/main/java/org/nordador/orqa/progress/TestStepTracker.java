package org.nordador.orqa.progress;

import java.util.ArrayList;
import java.util.List;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionStatus;

/**
 * Tracks the test steps and test cases of a run (the executions marked as tests that have their own report), in the
 * order they start, so that the defects view can list those that failed.
 */
public class TestStepTracker {

	private final List<ExecutionReport> testReports = new ArrayList<>();

	public synchronized void executionStarted(ExecutionContext context) {
		if (context.isTest() && context.isNewReport() && context.getReport() != null && !testReports.contains(context.getReport())) {
			testReports.add(context.getReport());
		}
	}

	public synchronized void executionFinished(ExecutionContext context) {
		// A step that was restarted or reported late is still tracked once.
		executionStarted(context);
	}

	/**
	 * The finished test steps and cases under the report (itself included) that failed or passed with errors.
	 */
	public synchronized List<ExecutionReport> getDefects(ExecutionReport root) {
		List<ExecutionReport> defects = new ArrayList<>();
		for (ExecutionReport report : testReports) {
			ExecutionStatus status = ExecutionStatus.statusForReport(report);
			if ((status == ExecutionStatus.FAILED || status == ExecutionStatus.PASSED_WITH_ERRORS) && isWithin(report, root)) {
				defects.add(report);
			}
		}
		return defects;
	}

	private static boolean isWithin(ExecutionReport report, ExecutionReport root) {
		for (ExecutionReport r = report; r != null; r = r.getParent()) {
			if (r == root) {
				return true;
			}
		}
		return false;
	}
}
