package org.nordador.orqa.xpath;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preferences for the XPaths built for recorded and explored elements.
 */
public class XPathPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public static final String OPTIMIZE = "xpath.optimize";

	private static IPreferenceStore store;

	public synchronized static IPreferenceStore getStore() {
		if (store == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.nordador.orqa.xpath");
		}
		return store;
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(getStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(OPTIMIZE, "&Build the shortest unique XPath", getFieldEditorParent()));
	}
}
