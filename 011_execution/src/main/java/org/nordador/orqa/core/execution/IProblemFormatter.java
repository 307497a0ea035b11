package org.nordador.orqa.core.execution;

import java.util.List;
import java.util.Map;

/**
 * Turns an exception into a user message. Contributed through the extension point
 * org.nordador.orqa.core.execution.problem.format; the first non-null message wins.
 */
public interface IProblemFormatter {

	/**
	 * @return the message, or null when this formatter does not handle the exception
	 */
	String formatMessage(String message, String localisedMessage, String displayName, List<String> classHierarchy,
			Map<String, String> properties);
}
