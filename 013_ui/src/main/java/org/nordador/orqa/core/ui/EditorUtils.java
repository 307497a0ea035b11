/*
 * Opens a file in a workbench editor on the active page. If the internal editor fails to open, it
 * falls back to the system external editor. For a file-store input, the fallback first looks for
 * an existing workspace file at the same location, so workspace-aware input is used where
 * possible.
 */
package org.nordador.orqa.core.ui;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class EditorUtils {
	public static IEditorPart openEditor(IFileStore input) throws PartInitException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			return IDE.openEditorOnFileStore(page, input);
		} catch (PartInitException e) {
			IFile workspaceFile = null;
			// One location can map to several workspace files; the first one that exists is used.
			for (IFile file: ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(input.toURI())) {
				if (file.exists()) {
					workspaceFile = file;
					break;
				}
			}

			// A PartInitException from this external-editor attempt propagates to the caller.
			openExternalEditor(workspaceFile != null ? new FileEditorInput(workspaceFile) : new FileStoreEditorInput(input), page);
		}

		// Null means the file went to the external editor, so no editor part is available.
		return null;
	}

	public static IEditorPart openEditor(IFile input) throws PartInitException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			return IDE.openEditor(page, input);
		} catch (PartInitException e) {
			openExternalEditor(new FileEditorInput(input), page);
		}

		return null;
	}

	private static void openExternalEditor(IEditorInput editorInput, IWorkbenchPage page) throws PartInitException {
		IEditorDescriptor externalEditor = PlatformUI.getWorkbench().getEditorRegistry().findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
		page.openEditor(editorInput, externalEditor.getId());
	}
}
