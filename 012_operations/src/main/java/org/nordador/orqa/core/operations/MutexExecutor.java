/*
 * Runs the sub-steps while holding a mutex named by the id argument, or by the step's id if no id
 * is given. LOCAL takes the mutex from the context's concurrency, and the sub-steps run unlocked
 * if there is none. Any other scope uses the global MutexScope. The release sits in finally, so
 * the mutex is freed even when a sub-step throws.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IConcurrency;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.MutexScope;

public class MutexExecutor implements IExecutor {

	public enum MutexType {
		LOCAL("Local"), GLOBAL("Global");

		private final String displayName;

		MutexType(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String id = (String)arguments.get("id");
		if (id == null)
			id = context.getStepId().toString();

		MutexType scope = (MutexType)arguments.get("scope");

		IConcurrency.IMutex mutex = null;
		// A null scope is not LOCAL, so it takes the global branch.
		if (scope == MutexType.LOCAL) {
			IConcurrency concurrency = context.getConcurrency();
			if (concurrency != null)
				mutex = concurrency.getMutex(id);
		} else {
			if (id == null)
				throw new Exception("Cross-execution mutual exclusions must have an I.D.");
			mutex = MutexScope.getGlobalScope().getMutex(id);
		}

		try {
			if (mutex != null)
				mutex.aquire();

			context.executeSubSteps();
		} finally {
			if (mutex != null)
				mutex.release();
		}

		return null;
	}

}
