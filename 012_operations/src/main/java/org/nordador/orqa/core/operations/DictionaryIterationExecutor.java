/*
 * Loops over a map's entries and binds the key, value and a 1-based entry index to the named scope
 * variables before each run of the sub-steps. At least one of the key or value names must be
 * non-empty. Entries come in the map's own entrySet order. The loop ends after the last entry, or
 * when the thread is interrupted, or when the context reports a skip after a pass.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.VariableScope;

public class DictionaryIterationExecutor implements IExecutor {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Map<?, ?> dictionary = (Map)arguments.get("dictionary");
		String keyName = (String)arguments.get("keyName");
		String valueName = (String)arguments.get("valueName");
		String entryIndexName = (String)arguments.get("entryIndexName");

		if ((keyName == null || keyName.isEmpty()) && (valueName == null || valueName.isEmpty()))
			throw new Exception("At least one of the key or value parameters must be provided.");

		VariableScope scope = context.getScope();
		// The count starts at 1, so the third entry gets index 3, both as the scope variable and
		// as the context's loop index.
		int idx = 1;

		loop: for (Map.Entry<?, ?> entry : dictionary.entrySet()) {
			if (keyName != null)
				scope.setVariable(keyName, entry.getKey());
			if (valueName != null)
				scope.setVariable(valueName, entry.getValue());
			if (entryIndexName != null)
				scope.setVariable(entryIndexName, idx);

			context.setLoopIndex(idx);
			
			context.executeSubSteps();

			// Thread.interrupted also clears the interrupt flag, so the interrupt turns into an
			// exception that ends the whole operation.
			if (Thread.interrupted())
				throw new InterruptedException();

			if (context.shouldSkip()) {
				 context.setBreaking(false);
				 break loop;
			 }

			idx++;
		}

		return null;
	}

}
