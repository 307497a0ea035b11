package org.nordador.orqa.refactoring;

import java.io.InputStream;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;

/**
 * Delegates come from the org.nordador.orqa.refactoring.delegates extension point and are matched
 * by file extension or editor id. Stream refactoring runs in a background job, while editor
 * refactoring runs on the UI thread.
 */
public interface IRefactoringDelegate {
	/**
	 * Called when the file contents should be refactored.
	 * 
	 * @param contents
	 *            the input stream of the original file contents
	 * @param changeSet
	 *            the change set
	 * @param path
	 *            the original path to the file, relative to the project
	 * @param projectStore
	 *            the location of the project
	 * @return an input stream of the modified file contents or null to
	 *         leave the file unchanged
	 */
	InputStream refactorStream(InputStream contents, IPath path, RefactoringChangeSet changeSet, IFileStore projectStore) throws Exception;

	/**
	 * Called when an active editor should be refactored
	 * 
	 * @param editor
	 *            the editor
	 * @param changeSet
	 *            the change set
	 */
	void refactorEditor(IEditorPart editor, RefactoringChangeSet changeSet) throws Exception;
}
