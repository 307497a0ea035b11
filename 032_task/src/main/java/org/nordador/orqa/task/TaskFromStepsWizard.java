/*
 * Wizard that creates a new task file from steps selected in an open task editor. init hands the
 * base wizard a selection holding the editor's file instead of the steps, and keeps the step
 * selection aside. performFinish creates the file, then on the UI thread builds a new model from
 * the kept steps and saves it into that file. init must run before performFinish, because
 * taskSelection is set only there.
 */
package org.nordador.orqa.task;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ui.NewFileWizard;

public class TaskFromStepsWizard extends TaskWizard {
	private static final Logger LOG = Logger.getLogger(TaskFromStepsWizard.class);
	private IStructuredSelection taskSelection;

	public TaskFromStepsWizard() {
	}

	public void init(IWorkbench workbench, IStructuredSelection selection, TaskEditor editor) {
		// The editor input is cast to IFileEditorInput, so the editor must be showing a workspace
		// file.
		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		StructuredSelection taskFileSelection = new StructuredSelection(file);
		super.init(workbench, taskFileSelection);
		this.taskSelection = selection;
	}

	@Override
	public boolean performFinish() {
		NewFileWizard.CreationPage creationPage = (NewFileWizard.CreationPage) getStartingPage();
		// A null file means the creation page made nothing; returning false keeps the wizard open.
		IFile file = creationPage.createNewFile();
		if (file == null)
			return false;
		// The file is filled and saved on the UI thread before Finish returns. Save errors are
		// logged, shown to the user and keep the wizard open.
		final boolean[] saved = { false };
		// syncExec blocks until the runnable has finished, so saved[0] holds the final result when
		// it is read below; the one-element array lets the anonymous class write a result that a
		// captured local could not.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				TaskModel newModel = new TaskModel();
				// Fills the empty model from the step selection kept by init.
				TaskDropAdapter.insertData(newModel, null, taskSelection, TaskDropAdapter.LOCATION_NONE, null, true);
				try {
					newModel.save(file);
					saved[0] = true;
				} catch (Exception e) {
					LOG.error(e.getClass().getSimpleName(), e);
					MessageDialog.openError(getShell(), "Save Task", "The task could not be saved: " + e.getMessage());
				}
			}
		});
		return saved[0];
	}
}
