/*
 * Resolves a named secret by looking it up in the password stores and, when it is missing,
 * optionally asking the user for it. The executor entry reads the "store" and "id" arguments and
 * wraps the result in a PasswordString. A lookup searches one named store or every store, and
 * falls back to a prompt only if prompting is allowed. The prompt is a console line read when no
 * workbench is running, and otherwise an SWT dialog opened on the UI thread with a countdown
 * thread that cancels it. A null prompt result always ends in an exception.
 */
package org.nordador.orqa.password.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.PasswordString;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class GetPassword implements IExecutor {

	private static final Logger LOG = Logger.getLogger(GetPassword.class);
	
	/**
	 * Format arguments are the type name, the id, then the type name again; the console prompt and
	 * the dialog label both use this text.
	 */
	private static final String PASSWORD_UNDEFINED_ALL_STORES_MESSAGE = "There is no %s with name '%s' defined in any password store, please provide a %s:";
	/**
	 * Format arguments are the type name, the id, the store name, then the type name again.
	 */
	private static final String PASSWORD_UNDEFINED_SINGLE_STORE_MESSAGE = "There is no %s with name '%s' defined in password store '%s', please provide a %s:";
	
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {

		String storeName = (String)arguments.get("store");
		String passwordName = (String)arguments.get("id");

		// Prompting is always allowed from the executor, so a missing password may block on user
		// input.
		return new PasswordString(getPassword(storeName, passwordName, true));
	}
	
	public static String getPassword(String storeName, String passwordName, boolean allowPasswordPrompt) throws Exception {
		// "password" is only the type name shown in prompts and error messages.
		return getPassword(storeName, passwordName, "password", allowPasswordPrompt);
	}
	
	public static String getPassword(String storeName, String passwordName, String passwordTypeName, boolean allowPasswordPrompt) throws Exception {

		// The timeout is in seconds; zero or a negative value disables both the console deadline
		// and the dialog countdown.
		int timeout = PasswordStorePreferences.INSTANCE.getModelPreferencesStore().getInt(PasswordStorePreferences.PASSWORD_PROMPT_TIMEOUT);
		
		// A null or empty store name means every store is searched in the order the manager
		// returns them; the first store holding the id wins, and later stores with the same id are
		// ignored.
		if (storeName == null || storeName.isEmpty()) {
			for(String name: PasswordStoreManager.getPasswordStoreNames()) {
				Map<String, String> store = PasswordStoreManager.getPasswordStore(name);
				if (store.containsKey(passwordName)) {
					return store.get(passwordName);
				}
			}
			// A null here comes from prompting being disabled, a declined or cancelled dialog, a
			// timeout, or console end of input; each of these leads to the exception below.
			String userSuppliedPassword = allowPasswordPrompt ? promptForPassword(null, passwordName, passwordTypeName, timeout) : null;
			if (userSuppliedPassword != null) {
				return userSuppliedPassword;
			} else {
				throw new Exception(String.format("No %s with id '%s' defined in any password store", passwordTypeName, passwordName));
			}
		} else {
			// Only the named store is consulted; passing its name to the prompt locks the dialog's
			// store choice to it.
			Map<String, String> store = PasswordStoreManager.getPasswordStore(storeName);
			if (store.containsKey(passwordName)) {
				return store.get(passwordName);
			}
			String userSuppliedPassword = allowPasswordPrompt ? promptForPassword(storeName, passwordName, passwordTypeName, timeout) : null;
			if (userSuppliedPassword != null) {
				return userSuppliedPassword;
			} else {
				throw new Exception(String.format("No %s with id '%s' store defined in store '%s'", passwordTypeName, passwordName, storeName));
			}
		}
		
	}

	private static String promptForPassword(final String storeName, final String passwordName, final String passwordTypeName, final int timeout) throws Exception {
		// Without a workbench, only the CLI preference enables a prompt; with a workbench, only
		// the GUI preference does.
		if (!PlatformUI.isWorkbenchRunning()) {
			if (!PasswordStorePreferences.INSTANCE.getModelPreferencesStore().getBoolean(PasswordStorePreferences.PASSWORD_PROMPT_CLI)) {
				return null;
			} else {
				return promptForPasswordInConsole(storeName, passwordName, passwordTypeName, timeout);
			}
		} else {
			if (!PasswordStorePreferences.INSTANCE.getModelPreferencesStore().getBoolean(PasswordStorePreferences.PASSWORD_PROMPT_GUI)) {
				return null;
			}
		}
		
		// syncExec runs the dialog on the UI thread and blocks the caller until it finishes, so
		// results and errors come back through these references and are rethrown on the calling
		// thread.
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		final AtomicReference<String> result = new AtomicReference<>();
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				try {
					SetPasswordEditDialog setPasswordDialog = new SetPasswordEditDialog(Display.getCurrent().getActiveShell(), storeName, passwordName, passwordTypeName, timeout);
					int dialogResult = setPasswordDialog.open();
					// Cancel, closing the window or the countdown leaves the result null.
					if (dialogResult == SetPasswordEditDialog.USE_PASSWORD_ID) {
						result.set(setPasswordDialog.getPassword());
					} else if (dialogResult == SetPasswordEditDialog.USE_PASSWORD_AND_ADD_TO_STORE_ID) {
						result.set(setPasswordDialog.getPassword());
						// If the store write throws, the error is recorded and rethrown below even
						// though a result was already set, so the password is not returned.
						PasswordStoreManager.getPasswordStore(setPasswordDialog.getStoreName()).put(passwordName,  setPasswordDialog.getPassword());
					}
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null) {
			throw error.get();
		} else {
			return result.get();
		}
	}
	
	private static String promptForPasswordInConsole(String storeName, String passwordName, String passwordTypeName, int timeout) throws InterruptedException {
		String message;
		// A null store name means all stores were searched, which selects the second message.
		if (storeName != null) {
			message = String.format(PASSWORD_UNDEFINED_SINGLE_STORE_MESSAGE, passwordTypeName, passwordName, storeName, passwordTypeName);
		} else {
			message = String.format(PASSWORD_UNDEFINED_ALL_STORES_MESSAGE, passwordTypeName, passwordName, passwordTypeName);
		}
		System.out.println(message + " ");
		try {
			return readLineFromSystemInWithTimeout(timeout);
		} catch (IOException | TimeoutException e) {
			// I/O errors and timeouts are logged and turned into null, so the caller reports the
			// password as undefined.
			LOG.error(e.getLocalizedMessage(), e);
		}
		return null;
	}
	
	/**
	 * With a timeout, polls available() instead of blocking in read() so the deadline can be checked every 200 ms.
	 * Reads one byte at a time up to and including '\n'. Returns null if nothing was read. One
	 * trailing "\n" or "\r\n" is removed, so "abc\r\n" gives "abc".
	 */
	private static String readLineFromSystemInWithTimeout(int timeout) throws IOException, TimeoutException, InterruptedException {
		ByteArrayOutputStream lineOut = new ByteArrayOutputStream();
		// For example, a timeout of 30 puts the deadline 30000 ms from now; the deadline is
		// checked only when the timeout is positive.
		long endTime = System.currentTimeMillis() + (timeout * 1000);
		int read;
		while (true) {
			if (timeout > 0 && System.currentTimeMillis() >= endTime) {
				throw new TimeoutException(String.format("Timed out reading line from std in after %d seconds", timeout));
			}
			// Without a timeout, pretending one byte is available sends the loop straight into a
			// blocking read.
			read = timeout > 0 ? System.in.available() : 1;
			if (read == -1) {
				return null;
			} else if (read == 0) {
				Thread.sleep(200);
			} else {
				read = System.in.read();
				// End of input stops reading; the bytes gathered so far become the line, or null
				// if there are none.
				if (read == -1) {
					break;
				}
				lineOut.write(read);
				// The whole buffer is decoded with the platform charset after every byte to test
				// for the newline.
				String charactersRead = new String(lineOut.toByteArray());
				if (charactersRead.endsWith("\n")) {
					break;
				}
			}
		}
		if (lineOut.size() == 0) {
			return null;
		}
		return new String(lineOut.toByteArray()).replaceAll("\r?\n$", "");
	}
	
	/**
	 * Dialog with a password field, a store drop-down and three buttons; the return code of open
	 * tells the caller which button closed it, and the getters are read afterwards.
	 */
	static class SetPasswordEditDialog extends Dialog {

		/**
		 * These ids differ from the JFace OK (0) and Cancel (1) ids, so the base dialog does not
		 * treat them as either.
		 */
		public static final int USE_PASSWORD_ID = 2;
		public static final int USE_PASSWORD_AND_ADD_TO_STORE_ID = 3; 

		private Thread timeoutThread;
		/**
		 * Set by cancelTimeout on the UI thread and polled by the countdown thread once per loop.
		 */
		boolean timeoutCancelled;
		Label timeoutLabel;
		final String[] storeNames;
		private final String passwordId;
		String storeName;
		String passwordValue;
		private String passwordTypeName;
		int timeout;
		
		public SetPasswordEditDialog(Shell parentShell, String storeName, String passwordId, String passwordTypeName, int timeout) {
			super(parentShell);
			this.passwordId = passwordId;
			this.storeName = storeName;
			// Taken once at construction; combo indices map directly onto this array.
			storeNames = PasswordStoreManager.getPasswordStoreNames().toArray(new String[0]);
			// Starts empty, so "Use once" with nothing typed returns an empty string rather than
			// null.
			passwordValue = "";
			this.passwordTypeName = passwordTypeName;
			this.timeout = timeout;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("Password Missing");
		}
		
		/**
		 * Called on every edit or store selection; the interrupt wakes the countdown from its
		 * sleep so it ends through InterruptedException.
		 */
		final void cancelTimeout() {
			timeoutCancelled = true;
			if (timeoutThread != null) {
				timeoutThread.interrupt();
			}
			if (timeoutLabel != null) {
				timeoutLabel.setText("");
			}
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			
			GridLayout layout = (GridLayout)composite.getLayout();
			// The message and timeout labels span both columns, and each other label sits left of
			// its input.
			layout.numColumns = 2;
			
			Label messageLabel = new Label(composite, SWT.NONE);
			messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
			
			Label passwordValueLabel = new Label(composite, SWT.RIGHT);
			passwordValueLabel.setText("Password:");
			
			final Text passwordValueText = new Text (composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
	        passwordValueText.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
			
			Label passwordStoreLabel = new Label(composite, SWT.RIGHT);
			passwordStoreLabel.setText("Password Store:");
			
            final Combo storeDropDown = new Combo(composite, SWT.READ_ONLY);
            storeDropDown.setLayoutData (new GridData (GridData.FILL_HORIZONTAL));
            storeDropDown.setItems(storeNames);
            // With no fixed store the combo stays enabled and a listener records the choice.
            if (storeName == null) {
    			messageLabel.setText(String.format(PASSWORD_UNDEFINED_ALL_STORES_MESSAGE, passwordTypeName, passwordId, passwordTypeName));
                storeDropDown.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (storeDropDown.getSelectionIndex() == -1) {
							storeName = null;
						} else {
							storeName = storeNames[storeDropDown.getSelectionIndex()];
						}
						cancelTimeout();
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);		
					}
				});
                storeDropDown.select(0);
                // Selecting an item from code sends no selection event in SWT, so storeName is set
                // here to match item 0, or null when there are no stores.
                storeName = storeNames.length > 0 ? storeNames[0] : null;
            } else {
    			messageLabel.setText(String.format(PASSWORD_UNDEFINED_SINGLE_STORE_MESSAGE, passwordTypeName, passwordId, storeName, passwordTypeName));
                storeDropDown.select(Arrays.asList(storeNames).indexOf(storeName));
                // Disabling the combo keeps storeName at the store that was requested.
                storeDropDown.setEnabled(false);
            }
            
			passwordValueText.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {
					// The text is copied on each change because the widget is disposed once the
					// dialog closes, and getPassword is read only after that.
					passwordValue = passwordValueText.getText();
					cancelTimeout();
				}
			});
			
			// The countdown and its label exist only for a positive timeout.
			if (timeout > 0) {
				timeoutLabel = new Label(composite, SWT.CENTER);
				timeoutLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));						
				// Counts down once per second and cancels the dialog when the timeout is reached
				timeoutThread = new Thread() {
		
					@Override
					public void run() {
						try {
							// With a timeout of 90 the first tick shows "1:30"; when
							// secondsElapsed reaches 90 the next tick presses Cancel.
							int secondsElapsed = 0;
							while (!timeoutCancelled) {
								Shell shell = getShell();
								// A closed dialog has no live shell, which ends the countdown.
								if (shell == null || shell.isDisposed()) {
									break;
								}
								final boolean timedOut = secondsElapsed >= timeout;
								final int timeRemaining = timeout - secondsElapsed;
								// Widget updates must run on the display thread; asyncExec avoids
								// blocking the countdown.
								Display.getDefault().asyncExec(new Runnable() {
									
									@Override
									public void run() {
										if (timedOut) {
											buttonPressed(IDialogConstants.CANCEL_ID);
										} else {
											int timeRemainingMinutes = timeRemaining / 60;
											// For 75 seconds remaining this gives 1 minute and 15
											// seconds, shown as "1:15".
											int timeRemainingSeconds = timeRemaining - (60 * timeRemainingMinutes);
											timeoutLabel.setText(String.format("Cancelling automaticaly in %d:%02d", timeRemainingMinutes, timeRemainingSeconds));
										}
									}
								});
								Thread.sleep(1000);
								secondsElapsed++;
							}
		
						} catch (InterruptedException e) { }
					}
				};
				timeoutThread.start();
			}

			return composite;
		}


	    @Override
	    protected void createButtonsForButtonBar(Composite parent) {
	        // Being the default button, "Use once" is chosen when Enter is pressed.
	        createButton(parent, USE_PASSWORD_ID, "Use once", true);
	        createButton(parent, USE_PASSWORD_AND_ADD_TO_STORE_ID, "Add password to store", false);
	        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	    }

	    @Override
	    protected void buttonPressed(int buttonId) {
	    	// The custom ids set the return code and close here; the base class then handles only
	    	// Cancel.
	    	if (buttonId == USE_PASSWORD_ID || buttonId == USE_PASSWORD_AND_ADD_TO_STORE_ID) {
	    		setReturnCode(buttonId);
	    		close();
	    	}
	    	super.buttonPressed(buttonId);
	    }

	    public String getPassword() {
	    	return passwordValue;
	    }
	    
	    public String getStoreName() {
	    	return storeName;
	    }
	}


}
