package org.nordador.orqa.reconciliation;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.ProjectManager;

public class ReconciliationPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public static final String PREVIEW_AUTOREFRESH = "reconciliation.preview.autorefresh";
	/** 0 or less means no limit. */
	public static final String PREVIEW_MAXROWS = "reconciliation.preview.maxrows";

	private static IPreferenceStore store;

	public synchronized static IPreferenceStore getStore() {
		if (store == null) {
			ProjectScope scope = new ProjectScope(ProjectManager.getDefaultInstance().getProject());
			store = new ScopedPreferenceStore(scope, "org.nordador.orqa.reconciliation");
			store.setDefault(PREVIEW_AUTOREFRESH, true);
			store.setDefault(PREVIEW_MAXROWS, 1000);
		}
		return store;
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(getStore());
	}

	@Override
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();
		addField(new BooleanFieldEditor(PREVIEW_AUTOREFRESH, "&Refresh preview data automatically", parent));
		IntegerFieldEditor maxRows = new IntegerFieldEditor(PREVIEW_MAXROWS, "&Maximum preview rows (0 = no limit)", parent);
		maxRows.setValidRange(0, Integer.MAX_VALUE);
		addField(maxRows);
	}
}
