/*
 * Decides whether moved or copied resources should trigger reference updates. It reads the stored
 * preference first and otherwise asks with a modal Yes/No dialog. If the remember checkbox is
 * ticked and the user answers Yes or No, the answer is written back to the preference as always or
 * never, so later changes skip the question.
 */
package org.nordador.orqa.refactoring;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RefactoringDialog extends Dialog {
	/**
	 * Copied from the checkbox when a button is pressed, because the widget no longer exists after
	 * close.
	 */
	private boolean rememberChoice;
	private Button rememberChoiceButton;

	public RefactoringDialog(Shell parentShell) {
		super(parentShell);
	}

	public boolean getRememberChoice() {
		return rememberChoice;
	}

	/**
	 * Unknown stored values fall through to asking. Without a running workbench nothing can be
	 * asked, so the answer is no.
	 */
	public static boolean shouldRefactor() {
		String refactoringAction = RefactoringPreferences.getStore().getString(RefactoringPreferences.REFACTORING_ACTION);

		if (RefactoringPreferences.REFACTORING_ACTION_ALWAYS.equals(refactoringAction)) {
			return true;
		}

		if (RefactoringPreferences.REFACTORING_ACTION_NEVER.equals(refactoringAction)) {
			return false;
		}

		if (!PlatformUI.isWorkbenchRunning()) {
			return false;
		}

		// 2. Ask the user. Note that we need to do this on the UI thread
		final AtomicBoolean shouldRefactor = new AtomicBoolean();
		// syncExec runs the dialog on the UI thread and blocks the calling thread until the user
		// answers.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				RefactoringDialog dialog = new RefactoringDialog(Display.getCurrent().getActiveShell());

				int dialogResult = dialog.open();
				// Closing the window instead of pressing a button yields neither YES_ID nor NO_ID,
				// so it counts as no and is never remembered.
				shouldRefactor.set(dialogResult == IDialogConstants.YES_ID);

				boolean hasResult = dialogResult == IDialogConstants.YES_ID || dialogResult == IDialogConstants.NO_ID;

				if (dialog.getRememberChoice() && hasResult) {
					RefactoringPreferences.getStore().setValue(RefactoringPreferences.REFACTORING_ACTION,
							shouldRefactor.get() ? RefactoringPreferences.REFACTORING_ACTION_ALWAYS : RefactoringPreferences.REFACTORING_ACTION_NEVER);
				}
			}
		});

		return shouldRefactor.get();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setText("Update File References");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The cast relies on the parent dialog area using a GridLayout; two columns put the icon
		// beside the text.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 2;
		
		Image icon = parent.getDisplay().getSystemImage(SWT.ICON_QUESTION);
		Label iconLabel = new Label(composite, SWT.NONE);
		icon.setBackground(iconLabel.getBackground());
		iconLabel.setImage(icon);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(iconLabel);

		Composite textComposite = new Composite(composite, SWT.NONE);
		GridLayout textLayout = new GridLayout();
		textLayout.marginBottom = 0;
		textLayout.marginTop = 0;
		textLayout.marginHeight = 0;
		// Dialog units keep the gap between the question and the checkbox proportional to the
		// dialog font.
		textLayout.verticalSpacing = convertVerticalDLUsToPixels(10);
		textComposite.setLayout(textLayout);
		applyDialogFont(textComposite);

		Label label = new Label(textComposite, SWT.NONE);
		label.setText("Update all references to moved and renamed files?");

		rememberChoiceButton = new Button(textComposite, SWT.CHECK);
		rememberChoiceButton.setText("Remember my choice for future moved and renamed files.");

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Yes is the default button, so pressing Enter agrees to refactor.
		createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The pressed button's id becomes the open() result that shouldRefactor reads.
		setReturnCode(buttonId);
		this.rememberChoice = rememberChoiceButton.getSelection();
		this.close();
	}
}
