package org.nordador.orqa.core.problem;

/**
 * Problem severities, most severe first: log filtering compares them by this order.
 */
public enum ProblemLevel {
	ERROR,
	WARNING,
	INFO,
	DEBUG
}
