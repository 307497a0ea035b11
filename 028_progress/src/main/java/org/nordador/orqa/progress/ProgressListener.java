package org.nordador.orqa.progress;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.problem.Problem;

/**
 * The listener responsible for displaying progress information for plan runs.
 */
public class ProgressListener implements IExecutionListener {

	/**
	 * Assigned only inside asyncExec in startPlan. Until that runs it is null, and updates and the
	 * end signal are skipped.
	 */
	private ProgressForm progressForm;
	/**
	 * Latest status text, shared with ProgressOverview, which takes and clears it on each timer
	 * tick. Only the newest value set between ticks is shown.
	 */
	private final AtomicReference<String> statusLine = new AtomicReference<String>();
	private final TestStepTracker testStepTracker = new TestStepTracker();

	/**
	 * {@inheritDoc}
	 */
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
		testStepTracker.executionStarted(context);
		// Only the root report opens a progress tab. Nested executions just refresh the existing
		// one.
		if (context.isRootReport()) {
			startPlan(context);
		} else {
			updatePlan(context, true);
		}
	}

	@Override
	public void executionRestarted(ExecutionContext context) {
		updatePlan(context, true);
	}

	@Override
	public void executionFinished(ExecutionContext context) {
		testStepTracker.executionFinished(context);
		if (context.isRootReport()) {
			endPlan();
		} else {
			updatePlan(context, false);
		}
	}

	@Override
	public void problemReported(ExecutionContext context, Problem problem) {
		// nothing to do at this level
	}

	@Override
	public void logProblem(ExecutionContext problemContext, ExecutionContext suppressorContext,
			Problem problem) {
		// nothing to do at this level
	}

	@Override
	public void statusUpdated(ExecutionContext context) {
		updatePlan(context, true);
	}
	

	@Override
	public void artifactAdded(ExecutionContext context, IFileStore artifact) {
		// nothing to do at this level
	}

	@Override
	public void artifactRemoved(ExecutionContext context, IFileStore artifact) {
		// nothing to do at this level
	}
	
	/**
	 * Starts a new plan run progress tab.
	 * 
	 * @param context the running plan context
	 */
	private void startPlan(final ExecutionContext context) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				progressForm = ProgressView.openProgressTab(context, statusLine, testStepTracker);
			}
		});
	}
	
	/**
	 * Ends the running plan run progress tab.
	 */
	private void endPlan() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (progressForm != null) {
					progressForm.setDone();
				}
			}
		});
	}
	
	/**
	 * Updates the running plan run progress tab.
	 * 
	 * @param context the running plan context
	 * @param updateStatus whether to update the status line
	 */
	private void updatePlan(final ExecutionContext context, boolean updateStatus) {
		if (updateStatus) {
			// For example, name "Login" with status line "step 2" gives "Login: step 2". A null
			// status line leaves just the name.
			String statusText = context.getName();
			if (context.getStatusLine() != null) {
				statusText += ": " + context.getStatusLine();
			}
			statusLine.set(statusText);
		}
		// Checked once on the calling thread to avoid posting useless work, and again on the UI
		// thread when the runnable actually runs.
		if (progressForm != null && context.isNewReport()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (progressForm != null && context.isNewReport()) {
						progressForm.refreshReport(context.getReport());
					}
				}
			});
		}
	}
	
}
