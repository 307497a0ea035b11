package org.nordador.orqa.core.operations;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionThreadLocalManager;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.problem.Problem;

/**
 * Base class for branching operations
 *
 *
 */
public class ConditionalExecutor implements IExecutor, IExecutionListener {

	/**
	 * The thread local variable holding the results of the last if branch
	 */
	private static ExecutionThreadLocalManager.ExecutionThreadLocal<Map<ExecutionContext, Boolean>> ifResults =
			new ExecutionThreadLocalManager.ExecutionThreadLocal<Map<ExecutionContext, Boolean>>(){
		/**
		 * Initializes the thread local object with an empty map
		 */
		@Override
		protected Map<ExecutionContext, Boolean> initValue() {
			return new HashMap<ExecutionContext, Boolean>();
		}
	};

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		// A missing condition fails here on unboxing instead of counting as false.
		boolean condition = (boolean) arguments.get("condition");
		// Stored before the skip decision so a following elseif sees the result whether or not
		// this branch runs.
		setCurrentThreadsLastIfResult(context.getParent(), condition);
		if(!condition) {
			context.setSkipped(true);
		}
		// Sub-steps are called also for a false condition; the skipped flag goes with the context.
		context.executeSubSteps();
		return null;
	}

	/**
	 * Sets the result of the if or else branch in the context of the parent's context
	 * so that a following elseif can access that information
	 */
	public static void setCurrentThreadsLastIfResult(ExecutionContext parentContext, boolean result) {
		// Keyed by the parent context so all branches under one parent share one slot, per thread.
		ifResults.get().put(parentContext, result);
	}

	/**
	 * @return Returns the result of the previous if branch
	 */
	public static Boolean getCurrentThreadsLastIfResult(ExecutionContext parentContext) {
		// Null when no if branch has run under this parent on this thread.
		return ifResults.get().get(parentContext);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int getSuportedModes() {
		// Integer.MAX_VALUE has every bit but the sign bit set, so every mode flag in that range
		// is reported.
		return Integer.MAX_VALUE;
	}

	@Override
	public void executionStarted(ExecutionContext context) {
	}

	@Override
	public void executionRestarted(ExecutionContext context) {
	}

	@Override
	public void executionFinished(ExecutionContext context) {
		// Drops the entry once the parent context finishes so the per-thread map does not keep
		// finished contexts.
		ifResults.get().remove(context);
	}

	@Override
	public void problemReported(ExecutionContext context, Problem problem) {
	}

	@Override
	public void logProblem(ExecutionContext problemContext, ExecutionContext reporterContext, Problem problem) {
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
