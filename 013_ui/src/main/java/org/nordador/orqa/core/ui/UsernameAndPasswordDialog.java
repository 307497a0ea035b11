package org.nordador.orqa.core.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a username and password, starting from the previous values. The values are read when
 * OK is pressed, so they stay available after the dialog has closed.
 */
public class UsernameAndPasswordDialog extends Dialog {

	private final String title;
	private final String message;

	private String username;
	private String password;

	private Text usernameText;
	private Text passwordText;

	public UsernameAndPasswordDialog(Shell parentShell, String oldUser, String oldPassword, String title, String message) {
		super(parentShell);
		this.username = oldUser;
		this.password = oldPassword;
		this.title = title;
		this.message = message;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 2;

		Label messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setText(message);
		GridData messageData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		messageData.widthHint = convertHorizontalDLUsToPixels(300);
		messageLabel.setLayoutData(messageData);

		Label usernameLabel = new Label(composite, SWT.RIGHT);
		usernameLabel.setText("&Username:");

		usernameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		usernameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		usernameText.setText(username != null ? username : "");

		Label passwordLabel = new Label(composite, SWT.RIGHT);
		passwordLabel.setText("&Password:");

		passwordText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		passwordText.setText(password != null ? password : "");

		return composite;
	}

	@Override
	protected void okPressed() {
		username = usernameText.getText();
		password = passwordText.getText();
		super.okPressed();
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
