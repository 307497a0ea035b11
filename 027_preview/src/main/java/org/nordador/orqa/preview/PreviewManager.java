/*
 * Listens to executions and caches a preview summary per execution UUID in one static map shared
 * by all instances and the view. When an execution with a result starts, it reserves a slot
 * holding null. When it finishes, the slot gets a summary of its last return value, unless the
 * execution is skipped. Readers get a no-preview placeholder, never null. Clearing the map drops
 * reserved slots, so executions still running at that point produce no preview.
 */
package org.nordador.orqa.preview;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.core.execution.summaries.SummaryFactory;
import org.nordador.orqa.core.problem.Problem;

public class PreviewManager implements IExecutionListener {

	/**
	 * Keys are held weakly, so entries can disappear once a UUID is no longer referenced
	 * elsewhere. Every access locks on the map itself.
	 */
	private static final Map<UUID, ISummary> previews = new WeakHashMap<UUID, ISummary>();

	public static void clearPreviews() {
		synchronized (previews) {
			previews.clear();
		}
	}

	public static ISummary getPreview(UUID id) {
		synchronized (previews) {
			ISummary result = previews.get(id);
			// Covers both an unknown id and a reserved slot that is still null because the
			// execution has not finished.
			if (result == null) result = NO_PREVIEW;
			return result;
		}
	}

	@Override
	public boolean isActive() {
		//only active if the results view and the preview view are open
		final AtomicBoolean active = new AtomicBoolean();
		if (PlatformUI.isWorkbenchRunning()) {
			// Workbench state is read on the UI thread. syncExec blocks until that runs, so active
			// is set before it is returned.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					IWorkbenchPage page = window == null ? null : window.getActivePage();
					// With no active window or page the result is false.
					active.set(page != null && page.findViewReference(PreviewWindow.ID) != null && page.findViewReference("org.nordador.orqa.results.ResultsView") != null);		
				}
			});
		}
		return active.get();
	}

	@Override
	public int getSuportedModes() {
		return ExecutionContext.DEFAULT_MODE;
	}

	@Override
	public void executionStarted(ExecutionContext context) {
		if (context.hasResult()) {
			UUID id = context.getId();
			synchronized (previews) {
				// A null value marks the preview as pending.
				previews.put(id, null);
			}
		}
	}

	@Override
	public void executionRestarted(ExecutionContext context) {
		// This listener does not support these modes
	}

	@Override
	public void executionFinished(ExecutionContext context) {
		if (context.hasResult()) {
			UUID id = context.getId();
			synchronized (previews) {
				// Only fills a slot reserved by executionStarted and not yet filled, so a preview
				// is never overwritten.
				if (previews.containsKey(id) && previews.get(id) == null && !context.shouldSkip()) {
					previews.put(id, createPreview(context));
				}
			}
		}
	}

	@Override
	public void problemReported(ExecutionContext context, Problem problem) {
		// This listener does not support this mode
	}

	@Override
	public void logProblem(ExecutionContext problemContext, ExecutionContext suppressorContext, Problem problem) {
		// This listener does not support this mode
	}

	@Override
	public void statusUpdated(ExecutionContext context) {
		// This listener does not support this mode
	}

	@Override
	public void artifactAdded(ExecutionContext context, IFileStore artifact) {
		// This listener does not support this mode	
	}

	@Override
	public void artifactRemoved(ExecutionContext context, IFileStore artifact) {
		// This listener does not support this mode		
	}

	private ISummary createPreview(ExecutionContext context) {
		ISummary preview = SummaryFactory.createSummary(context.getLoggableLastReturnValue());
		// A null summary becomes the placeholder, so a finished slot is never null again.
		return preview != null ? preview : NO_PREVIEW;
	}

	/**
	 * Placeholder whose viewer is null.
	 */
	private static final ISummary NO_PREVIEW = new ISummary() {
		@Override
		public Control createViewer(Composite parent) {
			return null;
		}
	};

}
