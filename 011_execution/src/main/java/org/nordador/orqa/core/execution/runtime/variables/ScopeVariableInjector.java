package org.nordador.orqa.core.execution.runtime.variables;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.preferences.GlobalVariablePreferences;

/**
 * Puts the run variables into the scope of a run, where scripts and every model file of the run see them:
 * <ul>
 * <li><code>$RUNTIME</code>, a map that lives as long as the run;</li>
 * <li><code>$GLOBAL</code>, the global variables kept in the model preferences.</li>
 * </ul>
 */
public class ScopeVariableInjector {

	private static final String RUNTIME_VARIABLE_NAME = "$RUNTIME"; //$NON-NLS-1$
	private static final String GLOBAL_VARIABLE_NAME = "$GLOBAL"; //$NON-NLS-1$

	/**
	 * Keyed by the top context of each run.
	 */
	private static final Map<ExecutionContext, Map<String, Object>> RUNTIME_MAPS = new WeakHashMap<>();

	private ScopeVariableInjector() {
	}

	/**
	 * Gets the $RUNTIME map of the run the context belongs to.
	 */
	public static Map<String, Object> getRuntimeMapForExecutionContext(ExecutionContext context) {
		ExecutionContext top = context;
		for (ExecutionContext parent = top.getTrueParent(); parent != null; parent = parent.getTrueParent()) {
			top = parent;
		}
		synchronized (RUNTIME_MAPS) {
			return RUNTIME_MAPS.computeIfAbsent(top,
					key -> Collections.synchronizedMap(new LinkedHashMap<String, Object>()));
		}
	}

	/**
	 * Sets $RUNTIME and $GLOBAL as inheritable variables of the context.
	 */
	public static void injectVariables(ExecutionContext context) {
		context.setInheritableVariable(RUNTIME_VARIABLE_NAME, getRuntimeMapForExecutionContext(context));
		context.setInheritableVariable(GLOBAL_VARIABLE_NAME, new GlobalVariableMap());
	}

	/**
	 * A live view of the global variables; values written to it are stored.
	 */
	private static class GlobalVariableMap extends AbstractMap<String, Object> {

		@Override
		public Set<Map.Entry<String, Object>> entrySet() {
			return GlobalVariablePreferences.getGlobalVariables().entrySet();
		}

		@Override
		public Object get(Object name) {
			return GlobalVariablePreferences.getGlobalVariables().get(name);
		}

		@Override
		public Object put(String name, Object value) {
			Object previous = get(name);
			if (value == null) {
				GlobalVariablePreferences.removeGlobalVariable(name);
			} else {
				GlobalVariablePreferences.setGlobalVariable(name, value.toString(), GlobalVariableType.fromObject(value));
			}
			return previous;
		}

		@Override
		public Object remove(Object name) {
			Object previous = get(name);
			GlobalVariablePreferences.removeGlobalVariable((String) name);
			return previous;
		}
	}
}
