/*
 * Infers a folder copy from the current local drag selection. A single selected folder becomes the
 * source and the first added resource becomes the destination. Each later addition is mapped back
 * to its counterpart under the source.
 */
package org.nordador.orqa.refactoring;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class RefactoringCopyChangeSet extends RefactoringChangeSet {
	private static final LocalSelectionTransfer LOCAL_TRANSFER = LocalSelectionTransfer.getTransfer();

	private IPath sourcePath;
	private IPath destPath;
	private IFolder destFolder;

	/**
	 * Read when the set is built, during the resource event. Anything other than exactly one
	 * selected folder leaves sourcePath null and disables copy tracking.
	 */
	public RefactoringCopyChangeSet() {
		ISelection selection = LOCAL_TRANSFER.getSelection();
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			Object selectedItem = ((IStructuredSelection) selection).getFirstElement();
			if (selectedItem instanceof IFolder) {
				this.sourcePath = ((IFolder) selectedItem).getProjectRelativePath();
			}
		}
	}

	public void addNewResource(IResource newResource, IPath rootPath) {
		if (sourcePath != null) {
			if (destPath == null) {
				// we're not sure yet what the actual destination folder is
				if (!(newResource instanceof IFolder)) {
					// if the first resource is not a folder, then it cannot be the
					// top-level copied folder
					sourcePath = null;
				} else {
					destFolder = (IFolder) newResource;
					destPath = destFolder.getProjectRelativePath();
				}
			} else {
				IPath to = newResource.getProjectRelativePath();
				// For example, with source src/lib, destination copy/lib and added copy/lib/x.txt,
				// the relative part x.txt gives from src/lib/x.txt. The top folder itself is never
				// recorded as a change.
				IPath from = sourcePath.append(to.makeRelativeTo(destPath));

				addChange(from, to, rootPath);
			}
		}
	}

	/**
	 * Null until a folder has been taken as the destination.
	 */
	public IFolder getDestination() {
		return destFolder;
	}
}
