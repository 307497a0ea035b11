package org.nordador.orqa.progress.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.nordador.orqa.core.execution.results.ExecutionReport;

/**
 * The output of the run: the steps that returned a value, and the value of the selected step.
 */
public class ProgressOutputView {

	private final TableViewer viewer;
	private final Composite valueArea;
	private final ProgressViewFilter<Table> selector;

	public ProgressOutputView(Composite parent, ExecutionReport report) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		viewer = new TableViewer(sash, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ExecutionReport) element).getName();
			}
		});
		valueArea = new Composite(sash, SWT.NONE);
		valueArea.setLayout(new FillLayout());
		sash.setWeights(new int[] { 30, 70 });
		viewer.setInput(withValues(report));
		viewer.addSelectionChangedListener(event -> showValue((ExecutionReport) ((IStructuredSelection) event.getSelection()).getFirstElement()));
		selector = new ProgressViewFilter<Table>(viewer.getTable()) {
			@Override
			public boolean applyFilterForReport(ExecutionReport selected) {
				List<ExecutionReport> reports = withValues(selected);
				if (reports.isEmpty()) {
					return false;
				}
				viewer.setSelection(new StructuredSelection(reports.get(0)), true);
				return true;
			}
		};
	}

	private static List<ExecutionReport> withValues(ExecutionReport report) {
		List<ExecutionReport> reports = new ArrayList<>();
		for (ExecutionReport r : Reports.all(report)) {
			if (r.getReturnValue() != null) {
				reports.add(r);
			}
		}
		return reports;
	}

	private void showValue(ExecutionReport report) {
		for (Control child : valueArea.getChildren()) {
			child.dispose();
		}
		if (report != null && report.getReturnValue() != null) {
			report.getReturnValue().createViewer(valueArea);
		}
		valueArea.layout(true, true);
	}

	/**
	 * Only runs with at least one step that returned a value have output.
	 */
	public static boolean isAvailable(ExecutionReport report) {
		return !withValues(report).isEmpty();
	}

	public ProgressViewFilter<?> getSelector() {
		return selector;
	}
}
