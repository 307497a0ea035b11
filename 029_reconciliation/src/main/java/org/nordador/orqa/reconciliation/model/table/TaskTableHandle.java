package org.nordador.orqa.reconciliation.model.table;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.recordset.Recordset;

import groovy.lang.Binding;

/**
 * The table a model file returns when it is run.
 */
public class TaskTableHandle extends TableHandle {

	@EditorSetting(description = "Task Path", required = true, titular = true)
	private String taskPath = "";

	@EditorSetting(description = "Task Arguments", editorType = Map.class)
	private String taskArguments = "";

	@Override
	protected Recordset readTable(DataSource dataSource, ExecutionContext context, Binding binding) throws Exception {
		String path = EditorSettings.evaluateSetting(this, "taskPath", String.class, binding);
		IExecutorDescriptor descriptor = ExecutionRegistry.getDefaultInstance().getDescriptorForFile(Path.fromPortableString(path), ExecutionShell.getRootStore());
		if (!(descriptor instanceof FileExecutorDescriptor)) {
			throw new Exception(String.format("'%s' can not be run", path));
		}
		Map<String, String> arguments = new LinkedHashMap<>();
		Map<?, ?> evaluatedArguments = EditorSettings.evaluateSetting(this, "taskArguments", Map.class, binding);
		for (Map.Entry<?, ?> argument : evaluatedArguments.entrySet()) {
			arguments.put(String.valueOf(argument.getKey()), argument.getValue() != null ? argument.getValue().toString() : null);
		}
		ExecutionContext taskContext = new ExecutionShell().execute((FileExecutorDescriptor) descriptor, arguments);
		if (taskContext.hasFailed()) {
			throw new Exception(String.format("Task '%s' failed", path));
		}
		return TypeCoercion.coerce(taskContext.getLastReturnValue(), Recordset.class);
	}

	public String getTaskPath() {
		return taskPath;
	}

	public void setTaskPath(String taskPath) {
		this.taskPath = taskPath;
	}

	public String getTaskArguments() {
		return taskArguments;
	}

	public void setTaskArguments(String taskArguments) {
		this.taskArguments = taskArguments;
	}
}
