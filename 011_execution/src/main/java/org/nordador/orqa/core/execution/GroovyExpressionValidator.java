/*
 * Checks a Groovy expression typed into an editor field against one parameter's constraints, and
 * evaluates it only when it references no variables. validate gets the script from ScriptCache
 * with the files from fetchDependencies. It returns null when the expected type is not one it can
 * check or when the expression uses variables. Otherwise it runs the script and applies, in order,
 * the required check, the regex, the whole-number and min/max checks, and a coercion to the
 * expected type. Resolved dependency files stay cached on the instance until setDependencies
 * replaces the definitions.
 */
package org.nordador.orqa.core.execution;

import groovy.lang.Binding;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.execution.dependencies.DependencyDefinition;
import org.nordador.orqa.core.execution.dependencies.DependencyManager;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.ui.editors.IEditorValidator;

public class GroovyExpressionValidator implements IEditorValidator {
	private static final ImageDescriptor ICON_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(ExecutionActivator.PLUGIN_ID, "images/groovy-validator-icon.png");

	private static final RegexUtils.Regex BRACKETLESS_MAP_PATTERN = RegexUtils.compile(RegexUtils.BRACKETLESS_MAP_EXPRESSION);

	@Override
	public ImageDescriptor getIcon() {
		return ICON_DESCRIPTOR;
	}

	/**
	 * When null, no result is checked: validate returns null right after getting the script.
	 */
	private final Class<?> expectedType;
	private final boolean required;
	private final BigDecimal maxValue;
	private final BigDecimal minValue;
	private final RegexUtils.Regex validationRegex;
	/**
	 * resolvedDependencies caches the files fetched for these definitions; null means they must be
	 * fetched again, and setDependencies forces that by clearing it.
	 */
	private List<DependencyDefinition> dependencies;
	private Set<File> resolvedDependencies;

	/**
	 * Optional, with no expected type and no dependencies, so validate returns null for any
	 * expression ScriptCache accepts.
	 */
	public GroovyExpressionValidator() {
		this(false, null, null);
	}

	@Override
	public boolean isExpression() {
		return true;
	}

	public GroovyExpressionValidator(boolean required, Class<?> expectedType, List<DependencyDefinition> dependencies) {
		this.expectedType = expectedType;
		this.required = required;
		maxValue = null;
		minValue = null;
		validationRegex = null;
		this.dependencies = dependencies;
	}

	public GroovyExpressionValidator(IExecutorParameter parameter, List<DependencyDefinition> dependencies) {
		expectedType = parameter.getMainType();
		required = !parameter.isOptional();
		maxValue = parameter.getMaxValue();
		minValue = parameter.getMinValue();
		validationRegex = parameter.getValidationRegex() == null ? null : RegexUtils.compile(parameter.getValidationRegex());
		this.dependencies = dependencies;
	}

	/**
	 * Synchronized together with fetchDependencies so that replacing the definitions cannot
	 * interleave with a fetch in progress.
	 */
	public synchronized void setDependencies(List<DependencyDefinition> dependencies) {
		this.dependencies = dependencies;
		resolvedDependencies = null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object validate(String expressionName, String expression) throws Exception {
		try {
			// Bracketless maps are accepted for map-typed parameters but cannot be run as a
			// script, so they pass unchecked.
			if (expectedType != null && Map.class.isAssignableFrom(expectedType) && BRACKETLESS_MAP_PATTERN.matcher(expression).matches()) {
				// Script cannot be parsed, do not try to coerce the result.
				return null;
			}

			// Get output value
			ScriptCache.CachedScript script = ScriptCache.getScript(expression, expressionName, new Binding(), false, fetchDependencies());

			// The script is fetched before the type and variable checks, so an exception from
			// ScriptCache is reported even for expressions that are never run.
			if (!resultCheckingSupported(expectedType)) {
				// Expected type doesn't correspond to what we know how to check
				return null;
			}

			// If we are not dealing with a simple (arithmetic) expression, do not run
			Set<String> variables = ScriptAnalyzer.collectVariableReferences(expression, false);
			// The implicit 'this' is not an outside value. For example, '2 * 60' leaves no
			// variables and is run, while 'timeout * 2' returns null without being run.
			variables.remove("this");

			if (!variables.isEmpty()) {
				return null;
			}

			Object result = script.run();

			// A null result is an error only for required parameters; RunDialog blanks this exact
			// message.
			if (result == null) {
				if (required) {
					throw new Exception("This is a required property.");
				} else {
					return null;
				}
			}

			String resultString;

			// The regex is matched against the string form of any result type, e.g. the number 42
			// is matched as '42'.
			if (validationRegex != null && (resultString = result.toString()) != null && !validationRegex.matches(resultString)) {
				throw new Exception(String.format("Invalid format for '%s'", expressionName));
			}

			BigDecimal numberValue;

			if (Number.class.isAssignableFrom(expectedType) && (numberValue = NumberUtils.toBigDecimal(result)) != null) {
				// Integral types reject fractions once trailing zeros are stripped: 4.00 becomes 4
				// with scale 0 and passes, while 3.50 becomes 3.5 with scale 1 and fails.
				if (Arrays.asList(Integer.class, Long.class, Short.class, int.class, long.class, short.class).contains(expectedType) && numberValue.stripTrailingZeros().scale() > 0) {
					throw new Exception(String.format("'%s' is not a whole number", numberValue.toString()));
				}

				// Both bounds are inclusive: with minValue 1, a result of 1 passes and 0 fails,
				// because 1 compared with 0 is greater than zero.
				if (minValue != null && minValue.compareTo(numberValue) > 0) {
					throw new Exception(String.format("'%s' must be greater than or equal to %s", expressionName, minValue));
				}

				if (maxValue != null && maxValue.compareTo(numberValue) < 0) {
					throw new Exception(String.format("'%s' must be less than or equal to %s", expressionName, maxValue));
				}
			}

			// A failed coercion becomes null, which is reported below as a type error when
			// required and otherwise returned as is.
			try {
				result = TypeCoercion.coerce(result, expectedType);
			} catch (Exception ex) {
				result = null;
			}

			if (result == null && required) {
				throw new Exception(String.format("Incorrect type; was expecting a %s.", typeToString(expectedType)));
			}

			return result;
		} catch (Throwable ex) {
			// Every throwable, including the ones raised above, is rethrown as a plain Exception
			// built from its message text. A leading 'startup failed:' is matched
			// case-insensitively and cut off.
			String message = ExceptionMessages.getExceptionMessage(ex);

			if (message.toLowerCase().startsWith("startup failed:")) {
				message = message.substring("Startup Failed:".length()).trim();
			}

			throw new Exception(message);
		}

	}

	/**
	 * An empty or null definition list caches an empty set without fetching. Otherwise
	 * DependencyManager runs on a new thread with a silent context that logs only errors, and the
	 * caller blocks in join until it ends. The join also makes that thread's write to
	 * resolvedDependencies visible to the caller.
	 */
	private synchronized Set<File> fetchDependencies() throws InterruptedException {
		if (dependencies == null || dependencies.isEmpty()) {
			resolvedDependencies = new HashSet<>();
			// Do not try to fetch dependencies if there are none defined
		}

		if (resolvedDependencies != null) {
			// Dependencies are already determined for the current set of dependency definitions.
			return resolvedDependencies;
		}

		// Fetch the dependencies in a separate thread and wait for it to finish.
		Thread fetchThread = new Thread() {
			@Override
			public void run() {
				SilentExecutionContext depenedencyFetchContext = new SilentExecutionContext(new ExecutionShell(), Logger.Level.ERROR);
				resolvedDependencies = DependencyManager.fetchDependencies(dependencies, depenedencyFetchContext);
			}
		};

		fetchThread.start();
		fetchThread.join();

		return resolvedDependencies;
	}

	/**
	 * Limits evaluation to the types validate knows how to check: List and Map subtypes, Number
	 * subtypes, String and Boolean.
	 */
	private boolean resultCheckingSupported(Class<?> expectedType) {
		if (expectedType == null) {
			return false;
		}

		if (List.class.isAssignableFrom(expectedType)) {
			return true;
		}

		if (Map.class.isAssignableFrom(expectedType)) {
			return true;
		}

		if (Number.class.isAssignableFrom(expectedType)) {
			return true;
		}

		if (String.class == expectedType) {
			return true;
		}

		if (Boolean.class == expectedType) {
			return true;
		}

		return false;
	}

	/**
	 * Gives the type name shown in the coercion error, e.g. Integer gives 'number', while String
	 * falls through to its simple name 'String'.
	 */
	private static String typeToString(Class<?> type) {
		if (type == null) {
			return "null";
		}

		if (List.class.isAssignableFrom(type)) {
			return "list";
		}

		if (Map.class.isAssignableFrom(type)) {
			return "dictionary";
		}

		if (Number.class.isAssignableFrom(type)) {
			return "number";
		}

		if (Boolean.class == type) {
			return "boolean";
		}

		return type.getSimpleName();
	}
}
