package org.nordador.orqa.core.ui;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.ProjectManager;

/**
 * Project-scoped preferences of the shared UI.
 */
public class UIPreferences {

	private static ScopedPreferenceStore store;

	public static synchronized IPreferenceStore getStore() {
		if (store == null) {
			ProjectScope scope = new ProjectScope(ProjectManager.getDefaultInstance().getProject());
			store = new ScopedPreferenceStore(scope, "org.nordador.orqa.core.ui");
		}
		return store;
	}
}
