/*
 * Detects and runs migrations of task files written under an older specification. Handlers are
 * created once, when the class loads, from the "org.nordador.orqa.task.migration" extension point.
 * A task needs migrating when its specification is older than current and at least one handler
 * says so. The project-level methods walk the project store recursively: stores whose names end in
 * ".task" in any case are tasks, and any other store is descended into. Load, save and listing
 * errors are logged and count as no migration.
 */
package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;

public class TaskMigrator {
	private static final Logger LOG = Logger.getLogger(TaskMigrator.class);
	private static final List<ITaskMigrationHandler> migrationHandlers;

	static {
		migrationHandlers = new ArrayList<>();
		IConfigurationElement[] configElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.nordador.orqa.task.migration");
		for (IConfigurationElement configElement : configElements) {
			try {
				// A handler that fails to instantiate is logged and skipped, so the remaining
				// handlers still load.
				migrationHandlers.add((ITaskMigrationHandler) configElement.createExecutableExtension("class"));
			} catch (CoreException e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
	}

	public static boolean needsMigrating(TaskModel task) {
		// The specification check comes first, so handlers are asked only about older tasks.
		if (!task.isSpecificationOlderThanCurrent())
			return false;
		for (ITaskMigrationHandler migrationHandler : migrationHandlers)
			if (migrationHandler.needsMigrating(task))
				return true;
		return false;
	}

	public static void migrateTask(TaskModel task) {
		// Every handler that reports the task needs it runs, in registry order; the specification
		// becomes "1.1" even when no handler ran.
		for (ITaskMigrationHandler migrationHandler : migrationHandlers) {
			if (migrationHandler.needsMigrating(task))
				migrationHandler.migrateTask(task);
		}
		task.setSpecification("1.1");
	}

	public static boolean projectNeedsMigrating() {
		return fileStoreNeedsMigrating(ProjectManager.getDefaultInstance().getProjectStore());
	}

	public static boolean fileStoreNeedsMigrating(IFileStore fileStore) {
		if (isTask(fileStore)) {
			try {
				TaskModel taskModel = new TaskModel();
				taskModel.load(fileStore);
				// A task that needs no migration is still saved back, so this check writes to
				// disk; a task that needs it is left as loaded.
				if (!TaskMigrator.needsMigrating(taskModel)) {
					taskModel.save(fileStore);
					return false;
				}
				return true;
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
				return false;
			}
		} else {
			try {
				// The walk stops at the first child that needs migrating; an error while listing
				// children ends the check with false.
				for (IFileStore child : fileStore.childStores(EFS.NONE, null)) {
					if (fileStoreNeedsMigrating(child))
						return true;
				}
				return false;
			} catch (CoreException e) {
				LOG.error(e.getLocalizedMessage(), e);
				return false;
			}
		}
	}

	public static void migrateProject() {
		migrateFileStore(ProjectManager.getDefaultInstance().getProjectStore());
	}

	public static void migrateFileStore(IFileStore fileStore) {
		// Each task is loaded, migrated and saved; a failure on one store is logged and the walk
		// goes on with its siblings.
		if (isTask(fileStore)) {
			try {
				TaskModel taskModel = new TaskModel();
				taskModel.load(fileStore);
				TaskMigrator.migrateTask(taskModel);
				taskModel.save(fileStore);
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		} else {
			try {
				for (IFileStore child : fileStore.childStores(EFS.NONE, null))
					migrateFileStore(child);
			} catch (CoreException e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
	}

	private static boolean isTask(IFileStore fileStore) {
		return fileStore.getName().toLowerCase().endsWith(".task");
	}
}
