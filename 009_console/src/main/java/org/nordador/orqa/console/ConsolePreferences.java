/*
 * Preference page and static access point for the console settings: whether log lines carry a
 * timestamp, and whether the execution log is shown in the console view. Values live in a model
 * preference store obtained by id. Its default for the execution-log flag is set only on the call
 * that first initialises it. The page edits the same store, and after OK it pushes the saved
 * values to the logger and ExecutionListener at once.
 */
package org.nordador.orqa.console;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.nordador.orqa.core.execution.preferences.ModelPreferenceTools;
import org.nordador.orqa.core.execution.results.ExecutionListener;

public class ConsolePreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private static final String USE_TIMESTAMP = "console.timestamp";
	private static final String PREFERENCE_STORE_ID = "org.nordador.orqa.console";
	/**
	 * Public because ConsoleManager reads this key directly from the store.
	 */
	public static final String SHOW_EXECUTION_LOG_IN_CONSOLE_VIEW = "console.view.showexectuionlog";

	public ConsolePreferences() {
	}

	/**
	 * Checks initialisation before fetching the store, since fetching may initialise it; that way
	 * the default is written only once. Synchronized so two first callers don't race on that
	 * check.
	 */
	public static synchronized IPreferenceStore getStore() {
		boolean isStoreInitialised = ModelPreferenceTools.isStoreInitialised(PREFERENCE_STORE_ID);
		IPersistentPreferenceStore store = (IPersistentPreferenceStore) ModelPreferenceTools.getModelPreferenceStore(PREFERENCE_STORE_ID);
		if (!isStoreInitialised) {
			store.setDefault(SHOW_EXECUTION_LOG_IN_CONSOLE_VIEW, false);
		}
		return store;
	}

	@Override
	public void init(IWorkbench workbench) {
		// Binds the page's editors to the same store that the static getters read.
		setPreferenceStore(getStore());
	}

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginHeight = 0;
		parentLayout.marginWidth = 0;
		parentLayout.marginRight = 0;
		parentLayout.marginLeft = 0;
		parentLayout.marginBottom = 0;
		parentLayout.marginTop = 0;
		parent.setLayout(parentLayout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Three choices are stored as strings, and "Default" keeps the key unset so
		// getTimestampOverride returns null.
		addField(new ComboFieldEditor(USE_TIMESTAMP, "&Use Timestamp", new String[][] {
				{ "True", Boolean.TRUE.toString() }, 
				{ "False", Boolean.FALSE.toString() },
				{ "Default", "" } //$NON-NLS-1$ //$NON-NLS-2$
		}, newEditorComposite(parent, 2)));
		addField(new BooleanFieldEditor(SHOW_EXECUTION_LOG_IN_CONSOLE_VIEW, "Show Execution Log in &Console View.", parent));
	}

	/**
	 * Holds the combo's label and control side by side in a two-column grid, with no margins,
	 * filling the width.
	 */
	private static Composite newEditorComposite(Composite parent, int width) {
		Composite editorComposite = new Composite(parent, SWT.NONE);
		GridLayout editorLayout = new GridLayout(width, false);
		editorLayout.marginHeight = 0;
		editorLayout.marginWidth = 0;
		editorLayout.marginRight = 0;
		editorLayout.marginLeft = 0;
		editorLayout.marginBottom = 0;
		editorLayout.marginTop = 0;
		editorComposite.setLayout(editorLayout);
		editorComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		return editorComposite;
	}

	/**
	 * Three-state result: null while the key is still at its default, otherwise the stored true or
	 * false boxed.
	 */
	public static Boolean getTimestampOverride() {
		if (getStore().isDefault(USE_TIMESTAMP)) {
			return null;
		}
		return getStore().getBoolean(USE_TIMESTAMP);
	}
	
	@Override
	public boolean performOk() {
		// Saves the field values first, so the reads below see the new choices.
		boolean result = super.performOk();
		// Pushes the saved choices to the logger and the runs at once, so they take effect without a restart.
		ConsoleManager.setTimestampOverride(getTimestampOverride());
		ExecutionListener.setShowExecutionLog(getStore().getBoolean(SHOW_EXECUTION_LOG_IN_CONSOLE_VIEW));
		return result;
	}
}
