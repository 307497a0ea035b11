package org.nordador.orqa.progress.views;

import org.eclipse.swt.widgets.Control;
import org.nordador.orqa.core.execution.results.ExecutionReport;

/**
 * The part of a progress tab that shows the entries of one report on request, as when a report is double-clicked
 * in the summary or the defects.
 *
 * @param <T> the control that shows the entries
 */
public abstract class ProgressViewFilter<T extends Control> {

	private final T control;

	protected ProgressViewFilter(T control) {
		this.control = control;
	}

	public T getControl() {
		return control;
	}

	/**
	 * Shows the entries of the report (and its children).
	 *
	 * @return false if the report has none, the tab then stays as it was
	 */
	public abstract boolean applyFilterForReport(ExecutionReport report);
}
