package org.nordador.orqa.progress.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.problem.Problem;

/**
 * The problems the run reported: level, message and the step that reported it.
 */
public class ProgressProblemView {

	private final ExecutionReport report;
	private final TableViewer viewer;
	private final ProgressViewFilter<Table> selector;

	public ProgressProblemView(Composite parent, ExecutionReport report) {
		this.report = report;
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		column("Level", 80, problem -> String.valueOf(problem.getProblemLevel()));
		column("Message", 450, Problem::getMessage);
		column("Step", 200, Problem::getReportName);
		selector = new ProgressViewFilter<Table>(viewer.getTable()) {
			@Override
			public boolean applyFilterForReport(ExecutionReport selected) {
				List<Problem> problems = problems(selected);
				if (problems.isEmpty()) {
					return false;
				}
				viewer.setSelection(new StructuredSelection(problems), true);
				return true;
			}
		};
		refreshProblems();
	}

	private interface Text {
		String of(Problem problem);
	}

	private void column(String name, int width, Text text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(name);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.of((Problem) element);
			}
		});
	}

	private static List<Problem> problems(ExecutionReport report) {
		List<Problem> problems = new ArrayList<>();
		for (ExecutionReport r : Reports.all(report)) {
			problems.addAll(r.getProblems());
		}
		return problems;
	}

	public static boolean isAvailable(ExecutionReport report) {
		return !problems(report).isEmpty();
	}

	public void refreshProblems() {
		if (!viewer.getControl().isDisposed()) {
			viewer.setInput(problems(report));
		}
	}

	public ProgressViewFilter<?> getSelector() {
		return selector;
	}
}
