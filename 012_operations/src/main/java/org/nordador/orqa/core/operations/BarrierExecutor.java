/*
 * Makes the running step wait at the barrier of the context's concurrency and returns what that
 * barrier's await returns, or returns 0 when no concurrency is set.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IConcurrency;
import org.nordador.orqa.core.execution.IExecutor;

public class BarrierExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		IConcurrency concurrency = context.getConcurrency();
		if(concurrency == null) {
			return 0;
		}
		return concurrency.getBarrier().await();
	}

}
