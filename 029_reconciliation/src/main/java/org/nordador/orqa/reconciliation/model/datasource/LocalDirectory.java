package org.nordador.orqa.reconciliation.model.datasource;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;
import org.nordador.orqa.reconciliation.model.table.FileTableHandle;
import org.nordador.orqa.reconciliation.model.table.TableHandle;

import groovy.lang.Binding;

/**
 * Files in a directory; file paths of its tables are relative to it.
 */
public class LocalDirectory extends DataSource {

	@EditorSetting(description = "Local Directory", required = true)
	private String localDirectory = "";

	public String getLocalDirectory() {
		return localDirectory;
	}

	public void setLocalDirectory(String localDirectory) {
		this.localDirectory = localDirectory;
	}

	/**
	 * Evaluates the directory setting (a path or an "=" expression); a blank one is the current
	 * directory.
	 */
	public File getDirectory(Binding binding) throws Exception {
		String directory = localDirectory == null || localDirectory.trim().isEmpty() ? "." : localDirectory;
		return EditorSettings.evaluateGroovyExpression(directory, "Local Directory", IFileStore.class, binding)
				.toLocalFile(EFS.NONE, null);
	}

	@Override
	public String getDisplayName() {
		return "Local Directory";
	}

	@Override
	public Class<? extends TableHandle> getTableType() {
		return FileTableHandle.class;
	}
}
