/*
 * Collects the values of the variables, properties and indexed elements a script expression reads,
 * for use in assertion failure messages. getArgumentValues builds a fresh analyzer and runs the
 * inherited parse, which drives the reference callbacks. Each callback looks up the current value
 * in the execution context and stores it under a display key. The map keeps insertion order, so
 * keys appear in order of first reference, and a repeated reference overwrites the value but keeps
 * its place.
 */
package org.nordador.orqa.assertion;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ReflectionUtils;
import org.nordador.orqa.core.execution.ScriptAnalyzer;

public class AssertionScriptAnalyzer extends ScriptAnalyzer {

	private static final Logger LOG = Logger.getLogger(AssertionScriptAnalyzer.class);

	private final ExecutionContext context;

	private final Map<String, Object> result;

	private AssertionScriptAnalyzer(ExecutionContext context) {
		this.context = context;
		this.result = new LinkedHashMap<>();
	}

	public static Map<String, Object> getArgumentValues(String scriptText, ExecutionContext scope) {
		AssertionScriptAnalyzer analyzer = new AssertionScriptAnalyzer(scope);
		// A parse failure returns whatever was collected before it, which may be an empty map.
		try {
			analyzer.parse(scriptText);
		} catch (Exception e) {
			// Interruptions are propagated; other failures are only logged.
			if (e instanceof InterruptedException)
				throw e;

			LOG.error(e.getLocalizedMessage(), e);
		}
		return analyzer.result;
	}

	private Object getVariableValue(
			String name) {
		// $lastReturnValue comes from the context's last return value rather than from the scope's
		// variables.
		if (name.equals("$lastReturnValue")) {
			return context.getLastReturnValue();
		}

		return context.getScope().getVariables().get(name);
	}

	@Override
	public void onVariableReference(
			String variableName,
			boolean isAssignment) {
		// References that are written to are skipped; only values the expression reads are
		// reported.
		if (isAssignment)
			return;

		result.put(variableName, getVariableValue(variableName));
	}

	@Override
	public void onPropertyReference(
			String objectName,
			String propertyName,
			boolean isAssignment) {
		if (isAssignment)
			return;

		Object object = getVariableValue(objectName);
		Object propertyValue = ReflectionUtils.getProperty(object, propertyName);
		// Property names that are not plain identifiers are shown quoted.
		String quotedPropertyName = propertyName.matches("(?i)[_a-z][_a-z0-9]*") ? propertyName
				: "\"" + propertyName + "\"";
		// For example, an object named user with property "first name" gives the key user."first
		// name", while property age gives user.age.
		result.put(objectName + "." + quotedPropertyName, propertyValue);
	}

	@Override
	public void onArrayReference(
			String arrayName,
			Object indexValue,
			boolean isAssignment) {
		if (isAssignment)
			return;

		Object array = getVariableValue(arrayName);
		Object arrayValue = getArrayReference(array, indexValue);
		String arrayIndexString;
		// Numeric indexes are truncated to int for the key, so 2.7 shows as [2]; any other index
		// is quoted, as in ["id"].
		if (indexValue == null)
			arrayIndexString = "null";
		else if (indexValue instanceof Number)
			arrayIndexString = Integer.toString(((Number) indexValue).intValue());
		else
			arrayIndexString = "\"" + indexValue.toString() + "\"";

		result.put(arrayName + "[" + arrayIndexString + "]", arrayValue);
	}

	private static Object getArrayReference(
			Object array,
			Object indexValue) {
		if (array == null)
			return null;
		// Lists and Object arrays are indexed directly, and any other Iterable is walked until the
		// count reaches the index. An index past the end yields null.
		if (indexValue instanceof Number) {
			int index = ((Number) indexValue).intValue();
			if (array instanceof List && index < ((List<?>) array).size())
				return ((List<?>) array).get(index);
			if (array instanceof Object[] && index < ((Object[]) array).length)
				return ((Object[]) array)[index];
			if (array instanceof Iterable) {
				Iterator<?> iterator = ((Iterable<?>) array).iterator();
				int i = 0;
				while (iterator.hasNext()) {
					Object item = iterator.next();
					if (i == index)
						return item;
					i++;
				}
				return null;
			}
			return null;
		}

		// A non-numeric index is looked up as a property named by the index's text.
		return ReflectionUtils.getProperty(array, indexValue != null ? indexValue.toString() : null);
	}
}
