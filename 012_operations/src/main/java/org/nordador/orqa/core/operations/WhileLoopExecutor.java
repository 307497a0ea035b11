/*
 * Runs sub-steps repeatedly while a script condition coerces to true. The condition is fetched
 * once through ScriptCache against the scope's binding and rerun before each pass, so it sees
 * variables changed by the sub-steps. An optional named variable carries a 1-based counter.
 */
package org.nordador.orqa.core.operations;

import groovy.lang.Binding;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.ScriptCache;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.execution.VariableScope;

public class WhileLoopExecutor implements IExecutor{

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {

		String condition = (String)arguments.get("condition");
		String loopIndex = (String)arguments.get("loopIndex");
		// Example: with a condition true three times, the passes run with loop index 1, 2 and 3,
		// and the loopIndex variable is 4 at the final false check.
		int index = 1;
		
		VariableScope variableScope = context.getScope();
		if(loopIndex != null) {
			variableScope.setVariable(loopIndex, index);
		}		
		Binding binding = variableScope.getBinding(false);
		ScriptCache.CachedScript script = ScriptCache.getScript(condition, binding, false, variableScope.getLibraries());
		
		while(TypeCoercion.coerce(script.run(), boolean.class) ) {
			context.setLoopIndex(index ++);
			context.executeSubSteps();
			
			// Thread.interrupted clears the flag while testing it; this lets an interrupt, such as
			// one from a TimeoutListener watchdog, end the loop.
			if(Thread.interrupted()) {
				throw new InterruptedException();
			}
			
			// A skip ends the loop, and the breaking flag is reset here.
			if(context.shouldSkip()) {
				context.setBreaking(false);
				break;
			}
			
			if(loopIndex != null) {
				variableScope.setVariable(loopIndex, index);
			}
		}
		
		return null;
	}
}
