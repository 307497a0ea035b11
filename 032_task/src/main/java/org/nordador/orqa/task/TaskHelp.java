/*
 * Command-line help extension that prints the usage help of one task given by path. getHelp takes
 * the path from the third argument and resolves it against the project store. A missing file gives
 * a "does not exist" message; otherwise the execution registry's descriptor for the file supplies
 * the usage text.
 */
package org.nordador.orqa.task;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.startup.HelpExtension;

public class TaskHelp implements HelpExtension {

	@Override
	public String getHelp(String[] args) {
		// The task path is the third argument; with fewer than three arguments this throws
		// ArrayIndexOutOfBoundsException.
		String path = args[2];
		IFileStore rootStore = ProjectManager.getDefaultInstance().getProjectStore();
		// makeRelative drops a leading separator, so "/tasks/a.task" resolves under the project
		// root instead of as an absolute path.
		IPath taskPath = Path.fromOSString(path).makeRelative();
		if (!rootStore.getFileStore(taskPath).fetchInfo().exists())
			return taskNotExist(path);
		IExecutorDescriptor executorDescriptor = ExecutionRegistry.getDefaultInstance().getDescriptorForFile(taskPath, rootStore);
		return executorDescriptor.getUsageHelp();
	}

	@Override
	public String getOptions() {
		return "<taskpath>";
	}

	@Override
	public String getDescription() {
		return "Displays help for the task with the given taskpath";
	}
	
	private String taskNotExist(String path) {
		return String.format("Task %s does not exist.", path);
	}

}
