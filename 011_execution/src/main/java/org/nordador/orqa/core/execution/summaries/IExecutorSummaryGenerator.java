package org.nordador.orqa.core.execution.summaries;

import java.util.Map;

import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;

/**
 * Makes a summary of a step from its arguments (opType attribute "summaryGenerator").
 */
public interface IExecutorSummaryGenerator {

	/**
	 * @return the summary, or null when there is none
	 */
	ISummary getSummary(IExecutorDescriptor descriptor, Map<String, String> arguments);
}
