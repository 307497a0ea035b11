/*
 * Decides whether a TaskModel needs migrating and carries out the migration.
 */
package org.nordador.orqa.task;

public interface ITaskMigrationHandler {
    boolean needsMigrating(TaskModel task);
    void migrateTask(TaskModel task);
}
