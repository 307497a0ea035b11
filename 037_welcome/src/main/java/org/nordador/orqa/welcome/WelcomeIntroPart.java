package org.nordador.orqa.welcome;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IntroPart;

/**
 * The welcome page of the orqa workbench: what the parts of the window do, with links to create a task and to go
 * to the workbench.
 */
public class WelcomeIntroPart extends IntroPart {

	private static final String TASK_WIZARD = "org.nordador.orqa.task.TaskWizard"; //$NON-NLS-1$

	private Composite page;

	@Override
	public void createPartControl(Composite parent) {
		page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout());

		Label title = new Label(page, SWT.NONE);
		title.setText("Welcome to orqa");
		title.setFont(JFaceResources.getHeaderFont());

		text("orqa writes and runs tasks: steps calling operations and other model files of the Model project.");
		text("The Navigator shows the files of the Model project (a double-click opens one) and the operations of the toolbox "
				+ "(a double-click or a drag adds one to the open task). Run runs the selected task; its output shows in the "
				+ "System Output console and its steps in the Progress view.");

		Link newTask = new Link(page, SWT.NONE);
		newTask.setText("<a>Create a task</a>");
		newTask.addListener(SWT.Selection, event -> createTask());

		Link workbench = new Link(page, SWT.NONE);
		workbench.setText("<a>Go to the workbench</a>");
		workbench.addListener(SWT.Selection, event -> PlatformUI.getWorkbench().getIntroManager().closeIntro(this));
	}

	private void text(String text) {
		Label label = new Label(page, SWT.WRAP);
		label.setText(text);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.widthHint = 400;
		label.setLayoutData(data);
	}

	private void createTask() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		Shell shell = getIntroSite().getShell();
		workbench.getIntroManager().closeIntro(this);
		try {
			IWorkbenchWizard wizard = workbench.getNewWizardRegistry().findWizard(TASK_WIZARD).createWizard();
			wizard.init(workbench, StructuredSelection.EMPTY);
			new WizardDialog(shell, wizard).open();
		} catch (CoreException e) {
			Platform.getLog(WelcomeIntroPart.class).error(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void standbyStateChanged(boolean standby) {
	}

	@Override
	public void setFocus() {
		page.setFocus();
	}
}
