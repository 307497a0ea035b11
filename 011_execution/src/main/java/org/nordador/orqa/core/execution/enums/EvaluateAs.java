package org.nordador.orqa.core.execution.enums;

/**
 * How a parameter value is evaluated, when not decided by the parameter type (the "evaluateAs" attribute).
 */
public enum EvaluateAs {
	/**
	 * As text with ${...} substitutions, never as a Groovy expression.
	 */
	STRING
}
