package org.nordador.orqa.reconciliation.model.datasource;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.reconciliation.model.table.TableHandle;
import org.nordador.orqa.reconciliation.model.table.TaskTableHandle;

/**
 * Tables returned by model files (tasks) of the current project.
 */
public class OrqaTask extends DataSource {

	/**
	 * The folder task paths are relative to: the project's model folder.
	 */
	public File getRootDirectory() {
		try {
			return ProjectManager.getDefaultInstance().getProjectStore().toLocalFile(EFS.NONE, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getDisplayName() {
		return "Task";
	}

	@Override
	public Class<? extends TableHandle> getTableType() {
		return TaskTableHandle.class;
	}
}
