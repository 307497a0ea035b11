/*
 * A wizard dialog that swaps the standard progress monitor area for a label showing a help
 * message. createDialogArea builds the help container and label once. Each update then recomputes
 * the label's horizontal margin from the current page control and its parent, so the text lines up
 * with the page content. getDialogForPage lets a page reach this dialog through its wizard's
 * container. setHelpMessage depends on createDialogArea having run, because helpLabel is created
 * there.
 */
package org.nordador.orqa.core.ui;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

public class WizardDialogWithHelp extends WizardDialog {
	
	private FillLayout helpLayout;
	private Composite helpContainer;
	private Label helpLabel;
	
	public WizardDialogWithHelp(Shell parentShell, IWizard newWizard) {
		this(parentShell, newWizard, false);
	}
	
	/**
	 * Passing modeless as true clears the APPLICATION_MODAL bit from the shell style, so other
	 * windows of the application stay usable while the dialog is open.
	 */
	public WizardDialogWithHelp(Shell parentShell, IWizard newWizard, boolean modeless) {
		super(parentShell, newWizard);
		if (modeless) {
			setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL);
		}
	}
	
	/**
	 * Returns null when the page is not a WizardPage or its wizard's container is not this dialog
	 * type, so callers must check the result before using it.
	 */
	public static WizardDialogWithHelp getDialogForPage(DialogPage page) {
		if (page instanceof WizardPage) {
			IWizardContainer container = ((WizardPage) page).getWizard().getContainer();
			if (container instanceof WizardDialogWithHelp) {
				return (WizardDialogWithHelp) container;
			}
		}
		return null;
	}
	
	public void setHelpMessage(String message) {
		if (message == null) {
			helpLabel.setVisible(false);
		} else {
			// Ampersands are doubled so the Label shows them literally instead of treating them as
			// mnemonic markers. For example, "A & B" is stored as "A && B" and displayed as "A &
			// B".
			helpLabel.setText(message.replace("&", "&&"));
			helpLabel.setVisible(true);
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		
		helpLayout = new FillLayout();
		// The width set here is only a starting value, because update overwrites marginWidth with
		// the page-derived margin.
		helpLayout.marginHeight = convertHorizontalDLUsToPixels(7);
		helpLayout.marginWidth = convertHorizontalDLUsToPixels(7);
		helpContainer = new Composite(dialogArea, SWT.NONE);
		helpContainer.setLayout(helpLayout);
		GridData helpData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		helpContainer.setLayoutData(helpData);
		
		// Put the help container in place of the progress monitor
		Control progress = (Control) super.getProgressMonitor();
		// moveAbove puts the help container at the progress monitor's position in the child order
		// before the monitor is disposed. The help area therefore takes the monitor's slot in the
		// layout.
		helpContainer.moveAbove(progress);
		progress.dispose();
		
		helpLabel = new Label(helpContainer, SWT.LEFT);
		
		return dialogArea;
	}
	
	@Override
	protected void update() {
		// The margin is the sum of the page control's margin and its parent's margin. For example,
		// a page with a GridLayout margin of 5 inside a parent with margin 0 gives 5. The help
		// container is laid out again before super.update runs.
		Composite pageControl = (Composite) getCurrentPage().getControl();
		helpLayout.marginWidth =
			getMarginWidth(pageControl)
			+ getMarginWidth(pageControl.getParent());
		helpContainer.layout();
		
		super.update();
	}
	
	/**
	 * Returns 0 for a null layout or any layout type not listed here.
	 */
	private static int getMarginWidth(Composite composite) {
		Layout layout = composite.getLayout();
		if (layout instanceof GridLayout) {
			return ((GridLayout) layout).marginWidth;
		}
		if (layout instanceof FillLayout) {
			return ((FillLayout) layout).marginWidth;
		}
		if (layout instanceof FormLayout) {
			return ((FormLayout) layout).marginWidth;
		}
		if (layout instanceof RowLayout) {
			return ((RowLayout) layout).marginWidth;
		}
		if (layout instanceof PageContainerFillLayout) {
			return ((PageContainerFillLayout) layout).marginWidth;
		}
		return 0;
	}
}
