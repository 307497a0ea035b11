package org.nordador.orqa.automation.java;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.automation.java.common.JvmTools;
import org.nordador.orqa.core.execution.prerequisites.ExecutionPrerequisite;
import org.nordador.orqa.core.execution.prerequisites.PrerequisiteException;

/**
 * The prerequisite "Java": the Java runtime that runs the task is of at least the given version ("17", "1.8"); an
 * empty version asks for any.
 */
public class JavaPrerequisite implements ExecutionPrerequisite {

	@Override
	public void validatePrerequisite(String version) throws PrerequisiteException {
		if (version == null || version.trim().isEmpty()) {
			return;
		}
		int required = JvmTools.getJavaMajorVersion(version.trim());
		if (required < 0) {
			throw new PrerequisiteException(String.format("'%s' is not a Java version", version));
		}
		if (JvmTools.getJavaMajorVersion() < required) {
			throw new PrerequisiteException(String.format("Java %s or later is required, this is Java %s", version,
					System.getProperty("java.version")));
		}
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return AbstractUIPlugin.imageDescriptorFromPlugin(JavaAutomationActivator.PLUGIN_ID, "images/java.png");
	}
}
