package org.nordador.orqa.core.execution.results;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.problem.Problem;

/**
 * Receives the events of every run. Contributed through the extension point
 * org.nordador.orqa.core.execution.listeners (element "listener", attribute "class").
 */
public interface IExecutionListener {

	/**
	 * Gets if the listener wants events now.
	 */
	boolean isActive();

	/**
	 * Gets the execution modes (bit field of ExecutionContext.DEFAULT_MODE, BACKGROUND_MODE, INTERNAL_MODE) whose
	 * contexts the listener wants events for.
	 */
	int getSuportedModes();

	void executionStarted(ExecutionContext context);

	void executionRestarted(ExecutionContext context);

	void executionFinished(ExecutionContext context);

	void problemReported(ExecutionContext context, Problem problem);

	/**
	 * A problem that a problem listener held back and then chose to log.
	 */
	void logProblem(ExecutionContext problemContext, ExecutionContext suppressorContext, Problem problem);

	void statusUpdated(ExecutionContext context);

	void artifactAdded(ExecutionContext context, IFileStore artifact);

	void artifactRemoved(ExecutionContext context, IFileStore artifact);
}
