package org.nordador.orqa.core;

import java.io.Serializable;
import java.util.List;

import org.nordador.orqa.core.problem.Problem;

/**
 * The error a catch step hands to its scripts: the message and the exception type of a problem.
 */
public class ErrorMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Problem problem;

	public ErrorMessage(Problem problem) {
		this.problem = problem;
	}

	public String getMessage() {
		return problem.getMessage();
	}

	/**
	 * @return the class name of the exception that caused the problem, or null if there was none
	 */
	public String getType() {
		List<String> hierarchy = problem.getExceptionHeirarchy();
		return hierarchy == null || hierarchy.isEmpty() ? null : hierarchy.get(0);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
