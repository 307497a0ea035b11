package org.nordador.orqa.core.execution.prerequisites;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Something a task needs on the machine that runs it, e.g. an application in a given version. Contributed through
 * the extension point org.nordador.orqa.core.execution.prerequisites (element "prerequisite", attributes "name" and
 * "class").
 */
public interface ExecutionPrerequisite {

	/**
	 * Checks that the prerequisite is met.
	 *
	 * @param version the version the task asks for (may be empty)
	 * @throws PrerequisiteException when it is not met, with the reason as message
	 */
	void validatePrerequisite(String version) throws PrerequisiteException;

	ImageDescriptor getImageDescriptor();
}
