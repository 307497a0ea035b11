package org.nordador.orqa.progress.views;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionStatus;
import org.nordador.orqa.core.problem.ProblemLevel;
import org.nordador.orqa.progress.TestStepTracker;

/**
 * The test steps and test cases of the run that failed; its rows are ExecutionReports.
 */
public class ProgressDefectsView {

	private final ExecutionReport report;
	private final TestStepTracker testStepTracker;
	private final TableViewer viewer;

	public ProgressDefectsView(Composite parent, ExecutionReport report, TestStepTracker testStepTracker) {
		this.report = report;
		this.testStepTracker = testStepTracker;
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		TableViewerColumn name = new TableViewerColumn(viewer, SWT.LEFT);
		name.getColumn().setText("Test");
		name.getColumn().setWidth(300);
		name.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ExecutionReport) element).getName();
			}
		});
		TableViewerColumn status = new TableViewerColumn(viewer, SWT.LEFT);
		status.getColumn().setText("Status");
		status.getColumn().setWidth(150);
		status.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ExecutionStatus.statusForReport((ExecutionReport) element).toString();
			}
		});
		refreshDefects();
	}

	/**
	 * Defects can only be there when the run reported an error.
	 */
	public static boolean isAvailable(ExecutionReport report) {
		for (ExecutionReport r : Reports.all(report)) {
			if (r.getProblems().stream().anyMatch(problem -> problem.getProblemLevel() == ProblemLevel.ERROR)) {
				return true;
			}
		}
		return false;
	}

	public void refreshDefects() {
		if (!viewer.getControl().isDisposed()) {
			viewer.setInput(testStepTracker.getDefects(report));
		}
	}

	public TableViewer getTable() {
		return viewer;
	}
}
