/*
 * Lets the user pick a folder in the current project and writes each generated scenario there as
 * its name plus .task. The single CreationPage tracks the path chosen in a container selection
 * group and checks it against the project. On finish it asks before overwriting, creates missing
 * folders, writes or replaces every file and refreshes the folder. performFinish delegates to that
 * page, whose result decides whether the dialog closes.
 */
package org.nordador.orqa.documentation;

import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.ide.misc.ContainerSelectionGroup;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.task.TaskModel;

public class GeneratedScenarioSaveWizard extends Wizard implements INewWizard {

    private final String description;

    /**
     * Captured once when the wizard is built; every path check and write is made against this
     * project.
     */
    private final IProject project = ProjectManager.getDefaultInstance().getProject();

    private final Map<String, TaskModel> outputTasks;

    protected class CreationPage extends WizardPage {

        private IPath containerPath;

        private ContainerSelectionGroup containerSelectionGroup;

        public CreationPage() {
            super(GeneratedScenarioSaveWizard.this.getWindowTitle());
            setTitle(GeneratedScenarioSaveWizard.this.getWindowTitle());
            setDescription(GeneratedScenarioSaveWizard.this.description);
            setPageComplete(false);
        }

        /**
         * Maps the selected full path to a container in the wizard's project, or null when nothing
         * is chosen or the first segment names another project; with project P, /P/docs/gen gives
         * folder docs/gen and /P alone gives the project.
         */
        private IContainer getContainerFolder() {
            if (containerPath == null) {
                return null;
            }
            if (containerPath.segmentCount() == 0 || !containerPath.segment(0).equals(project.getName())) {
                return null;
            }

            if (containerPath.segmentCount() == 1) {
                return project;
            } else {
                return project.getFolder(containerPath.removeFirstSegments(1));
            }
        }

        /**
         * Called on each change in the selection group, so Finish is enabled only while the path
         * resolves inside this project.
         */
        private void validatePage() {
            if (getContainerFolder() == null) {
                setErrorMessage("Please select a folder.");
                setPageComplete(false);
            } else {
                setErrorMessage(null);
                setPageComplete(true);
            }
        }

        @Override
        public void createControl(Composite parent) {
            initializeDialogUnits(parent);
            Composite topLevel = new Composite(parent, SWT.NONE);
            topLevel.setLayout(new GridLayout());
            topLevel.setLayoutData(new GridData(GridData.FILL_BOTH));
            // The listener copies the group's full path into containerPath on each selection
            // event; the page stays incomplete until the first valid selection.
            containerSelectionGroup = new ContainerSelectionGroup(topLevel, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    containerPath = containerSelectionGroup.getContainerFullPath();
                    validatePage();
                }
            }, true, null, false, 250, 250);
            containerSelectionGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
            setControl(containerSelectionGroup);
        }

        /**
         * Tells whether any target file already exists so finish can ask first; it relies on a
         * valid folder, which page completion ensures.
         */
        private boolean checkForExistingFiles() {
            IContainer parentDir = getContainerFolder();
            for (Map.Entry<String, TaskModel> entry : outputTasks.entrySet()) {
                IFile target = parentDir.getFile(Path.fromPortableString(entry.getKey() + ".task"));
                if (target.exists()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Creates path inside container, recursing on the parent path first, so a/b/c makes a,
         * then a/b, then a/b/c, skipping any level that already exists.
         */
        private void createFolder(IPath path, IContainer container) throws CoreException {
            if (!container.exists(path)) {
                if (path.segmentCount() > 1) {
                    createFolder(path.removeLastSegments(1), container);
                }
                container.getFolder(path).create(true, true, null);
            }
        }

        private void writeFiles() throws Exception {

            IContainer parentDir = getContainerFolder();
            createFolder(parentDir.getProjectRelativePath(), parentDir.getProject());

            for (Map.Entry<String, TaskModel> entry : outputTasks.entrySet()) {

                IFile target = parentDir.getFile(Path.fromPortableString(entry.getKey() + ".task"));
                // Existing files are overwritten through save(target); new ones are created from
                // the result of save() with force set.
                if (target.exists()) {
                    entry.getValue().save(target);
                } else {
                    target.create(entry.getValue().save(), true, null);
                }

            }

            // Refresh so the workspace sees every file and folder written below the target.
            parentDir.refreshLocal(IResource.DEPTH_INFINITE, null);
        }

        /**
         * Returns false to keep the wizard open when the user declines the overwrite or when
         * writing throws, and in the second case shows the message on the page; files written
         * before the failure stay.
         */
        public boolean finish() {
            if (checkForExistingFiles()) {
                boolean overwrite = MessageDialog.openConfirm(getShell(), "Overwrite existing files?",
                        "This will overwrite existing task files, are you sure?");
                if (!overwrite) {
                    return false;
                }
            }

            try {
                writeFiles();
                return true;
            } catch (Exception e) {
                setErrorMessage("Unable to Save Scenarios: " + ExceptionMessages.getExceptionMessage(e));
                return false;
            }
        }

    }

    public GeneratedScenarioSaveWizard(Map<String, TaskModel> outputTasks) {
        setWindowTitle("Save Generated Test Scenarios");
        description = "Select the location for the generated test scenarios";
        this.outputTasks = outputTasks;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public void addPages() {
        addPage(new CreationPage());
    }

    @Override
    public boolean performFinish() {
        // addPages adds only a CreationPage, so the first page is always that type.
        CreationPage creationPage = (CreationPage) getPages()[0];
        return creationPage.finish();
    }

}
