/*
 * Runs a task file through a TestScenarioExecutionShell, collects the generated scenarios as a map
 * from name to TaskModel, and hands them to a GeneratedScenarioSaveWizard opened on the UI thread,
 * or shows an information dialog when the map is empty.
 */
package org.nordador.orqa.documentation;

import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.execution.RunHandler;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.task.TaskModel;

public class GenerateTestScenarioHandler extends RunHandler {

    @Override
    protected void execute(final FileExecutorDescriptor descriptor, final Map<String, String> arguments) {
        if (!"task".equalsIgnoreCase(descriptor.getFilePath().getFileExtension())) {
            // Only task files are handled, so any other extension returns before anything runs.
            return;
        }

        final TestScenarioExecutionShell executionShell = new TestScenarioExecutionShell(descriptor.getName());

        executionShell.execute(descriptor, arguments);

        // The scenarios are read on the calling thread before the runnable is queued, so the
        // runnable only sees this map; its keys later become the names of the saved task files.
        final Map<String, TaskModel> outputTasks = executionShell.getScenarios(true);

        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                Shell shell = Display.getDefault().getActiveShell();
                IWorkbench workbench = PlatformUI.getWorkbench();
                if (outputTasks.isEmpty()) {
                    MessageDialog.openInformation(shell, "No Test Scenarios Generated",
                            "The task did not produce any test scenarios or steps.");
                } else {
                    IWorkbenchWizard wizard = new GeneratedScenarioSaveWizard(outputTasks);
                    wizard.init(workbench, StructuredSelection.EMPTY);
                    new WizardDialog(shell, wizard).open();
                }
            }
        });

    }

}
