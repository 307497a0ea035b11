package org.nordador.orqa.results;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.problem.Problem;

/**
 * Passes each step of a run, as it starts, to the open results views.
 */
public class ResultsListener implements IExecutionListener {

	@Override
	public boolean isActive() {
		return PlatformUI.isWorkbenchRunning();
	}

	@Override
	public int getSuportedModes() {
		return ExecutionContext.DEFAULT_MODE;
	}

	@Override
	public void executionStarted(ExecutionContext context) {
		ResultsView.addStep(context);
	}

	@Override
	public void executionRestarted(ExecutionContext context) {
		// nothing to do at this level
	}

	@Override
	public void executionFinished(ExecutionContext context) {
		// nothing to do at this level
	}

	@Override
	public void problemReported(ExecutionContext context, Problem problem) {
		// nothing to do at this level
	}

	@Override
	public void logProblem(ExecutionContext problemContext, ExecutionContext suppressorContext, Problem problem) {
		// nothing to do at this level
	}

	@Override
	public void statusUpdated(ExecutionContext context) {
		// nothing to do at this level
	}

	@Override
	public void artifactAdded(ExecutionContext context, IFileStore artifact) {
		// nothing to do at this level
	}

	@Override
	public void artifactRemoved(ExecutionContext context, IFileStore artifact) {
		// nothing to do at this level
	}
}
