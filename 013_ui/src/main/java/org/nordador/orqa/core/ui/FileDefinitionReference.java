package org.nordador.orqa.core.ui;

import org.eclipse.core.resources.IFile;

/**
 * Holds a reference to a definition file.
 */
public class FileDefinitionReference {

	private IFile definitionFile;

	/**
	 * The file is stored as given, with no null or existence check.
	 */
	public FileDefinitionReference(IFile definitionFile) {
		this.definitionFile = definitionFile;
	}

	public IFile getDefinitionFile() {
		return definitionFile;
	}
}
