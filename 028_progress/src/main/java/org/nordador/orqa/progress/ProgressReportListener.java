package org.nordador.orqa.progress;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.problem.Problem;

/**
 * Records the artifacts (files) that the steps of a run add and remove, under the run's root report, for the
 * artifacts tab of its progress form. The records go when the form or the view closes; the files stay.
 */
public class ProgressReportListener implements IExecutionListener {

	private static final Map<ExecutionReport, Set<IFileStore>> ARTIFACTS = new ConcurrentHashMap<>();

	public static void removeReportArtifacts(ExecutionReport report) {
		ARTIFACTS.remove(report);
	}

	public static void removeAllArtifacts() {
		ARTIFACTS.clear();
	}

	/**
	 * The artifacts of the run, in the order they were added.
	 */
	public static List<IFileStore> getArtifacts(ExecutionReport rootReport) {
		Set<IFileStore> artifacts = ARTIFACTS.get(rootReport);
		if (artifacts == null) {
			return new ArrayList<>();
		}
		synchronized (artifacts) {
			return new ArrayList<>(artifacts);
		}
	}

	private static Set<IFileStore> artifactsOf(ExecutionContext context) {
		ExecutionReport root = context.getReport();
		while (root != null && root.getParent() != null) {
			root = root.getParent();
		}
		return root == null ? new LinkedHashSet<>() : ARTIFACTS.computeIfAbsent(root, r -> new LinkedHashSet<>());
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int getSuportedModes() {
		return ExecutionContext.DEFAULT_MODE;
	}

	@Override
	public void artifactAdded(ExecutionContext context, IFileStore artifact) {
		Set<IFileStore> artifacts = artifactsOf(context);
		synchronized (artifacts) {
			artifacts.add(artifact);
		}
	}

	@Override
	public void artifactRemoved(ExecutionContext context, IFileStore artifact) {
		Set<IFileStore> artifacts = artifactsOf(context);
		synchronized (artifacts) {
			artifacts.remove(artifact);
		}
	}

	@Override
	public void executionStarted(ExecutionContext context) {
	}

	@Override
	public void executionRestarted(ExecutionContext context) {
	}

	@Override
	public void executionFinished(ExecutionContext context) {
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
}
