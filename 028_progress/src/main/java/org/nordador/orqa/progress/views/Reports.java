package org.nordador.orqa.progress.views;

import java.util.ArrayList;
import java.util.List;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.results.ExecutionReport;

/**
 * Walks report trees for the progress tabs.
 */
final class Reports {

	private Reports() {
	}

	/**
	 * The report and its descendants, depth first.
	 */
	static List<ExecutionReport> all(ExecutionReport report) {
		List<ExecutionReport> reports = new ArrayList<>();
		add(report, reports);
		return reports;
	}

	private static void add(ExecutionReport report, List<ExecutionReport> reports) {
		reports.add(report);
		for (ExecutionReport child : new ArrayList<>(report.getChildren())) {
			add(child, reports);
		}
	}

	static String runtime(ExecutionReport report) {
		return Logger.formatDuration(report.getRunTime());
	}
}
