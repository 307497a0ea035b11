/*
 * Runs one case of a switch: it finds the enclosing switch, runs its own sub-steps when the case
 * value matches, and otherwise marks itself skipped; outside a switch it throws.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class CaseExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		Object value = arguments.get("value");
		SwitchExecutor.Switch switchObject = SwitchExecutor.getSwitch(context);
		if(switchObject == null) {
			throw new Exception("A case must be within a switch");
		}
		if(switchObject.matchesCase(value)) {
			if(!context.getSubSteps().isEmpty()) {
				context.executeSubSteps();
			}
		} else {
			context.setSkipped(true);
		}
		return null;
	}

}
