package org.nordador.orqa.core.execution.summaries;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A viewable summary of a value, e.g. a step's return value in the report.
 */
public interface ISummary {

	/**
	 * Creates the control showing the summary (may return null when there is nothing to show).
	 */
	Control createViewer(Composite parent);
}
