package org.nordador.orqa.core.execution.summaries;

/**
 * A summary whose content is gathered only when needed: when the run has finished or before it is shown.
 */
public interface ILazySummary extends ISummary {

	void populate();
}
