package org.nordador.orqa.core.problem;

import java.util.List;

/**
 * Supplies problems. Return an empty list, never null, when there are none.
 */
public interface IProblemSource {
	/**
	 * @return a list of problems. This list must not be null.
	 */
	List<Problem> getProblems();
}
