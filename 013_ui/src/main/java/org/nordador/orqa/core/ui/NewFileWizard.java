package org.nordador.orqa.core.ui;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;

/**
 * Wizard that creates one file with a fixed extension in the model project and opens it in an
 * editor. Subclasses give the titles and the extension, and may supply initial contents.
 */
public class NewFileWizard extends Wizard implements INewWizard {

	private static final Logger LOG = Logger.getLogger(NewFileWizard.class);

	private final String description;
	private final String fileExtension;

	private IStructuredSelection selection = new StructuredSelection();

	public NewFileWizard(String windowTitle, String description, String fileExtension) {
		setWindowTitle(windowTitle);
		this.description = description;
		this.fileExtension = fileExtension;
	}

	/**
	 * The selection decides the folder the new file is offered in.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		if (selection != null) {
			this.selection = selection;
		}
	}

	@Override
	public void addPages() {
		addPage(new CreationPage());
	}

	@Override
	public boolean performFinish() {
		CreationPage creationPage = (CreationPage) getStartingPage();
		IFile file = creationPage.createNewFile();
		// Returning false keeps the wizard open when the file could not be created.
		if (file == null) {
			return false;
		}

		try {
			EditorUtils.openEditor(file);
		} catch (Exception e) {
			LOG.error(e.getClass().getSimpleName(), e);
		}
		return true;
	}

	/**
	 * Contents of the new file; null gives an empty file.
	 */
	protected InputStream getInitialContents() {
		return null;
	}

	public class CreationPage extends WizardNewFileCreationPage {

		public CreationPage() {
			super("CreationPage", selection);
			setTitle(getWindowTitle());
			setDescription(description);
			setFileExtension(fileExtension);
		}

		@Override
		protected InputStream getInitialContents() {
			return NewFileWizard.this.getInitialContents();
		}

		/**
		 * Without a folder in the selection the file goes to the model project's root.
		 */
		@Override
		protected void initialPopulateContainerNameField() {
			super.initialPopulateContainerNameField();
			if (getContainerFullPath() == null) {
				IProject project = ProjectManager.getDefaultInstance().getProject();
				setContainerFullPath(project.getFullPath());
			}
		}
	}
}
