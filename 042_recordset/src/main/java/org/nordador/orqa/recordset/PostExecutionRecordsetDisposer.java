package org.nordador.orqa.recordset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.problem.Problem;

/**
 * Disposes recordsets when the run they belong to finishes. A run is the root context (the one
 * holding the root report) of the context a recordset is registered with. Contributed to
 * org.nordador.orqa.core.execution.listeners.
 */
public class PostExecutionRecordsetDisposer implements IExecutionListener {

	private static final Map<ExecutionContext, List<Recordset>> RECORDSETS = new WeakHashMap<>();

	/**
	 * Disposes the recordset when the run of the context finishes.
	 */
	public static void disposeRecordsetOnExecutionCompletion(Recordset recordset, ExecutionContext context) {
		ExecutionContext root = context.getRootContext();
		synchronized (RECORDSETS) {
			RECORDSETS.computeIfAbsent(root != null ? root : context, c -> new ArrayList<>()).add(recordset);
		}
	}

	@Override
	public void executionFinished(ExecutionContext context) {
		List<Recordset> recordsets;
		synchronized (RECORDSETS) {
			recordsets = RECORDSETS.remove(context);
		}
		if (recordsets != null) {
			for (Recordset recordset : recordsets) {
				recordset.dispose();
			}
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int getSuportedModes() {
		return ExecutionContext.DEFAULT_MODE | ExecutionContext.BACKGROUND_MODE | ExecutionContext.INTERNAL_MODE;
	}

	@Override
	public void executionStarted(ExecutionContext context) {
	}

	@Override
	public void executionRestarted(ExecutionContext context) {
	}

	@Override
	public void problemReported(ExecutionContext context, Problem problem) {
	}

	@Override
	public void logProblem(ExecutionContext problemContext, ExecutionContext suppressorContext, Problem problem) {
	}

	@Override
	public void statusUpdated(ExecutionContext context) {
	}

	@Override
	public void artifactAdded(ExecutionContext context, IFileStore artifact) {
	}

	@Override
	public void artifactRemoved(ExecutionContext context, IFileStore artifact) {
	}
}
