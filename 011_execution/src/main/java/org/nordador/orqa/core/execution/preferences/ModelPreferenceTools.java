package org.nordador.orqa.core.execution.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.ProjectManager;

/**
 * Preference stores kept in the model project, so that they travel with the model (saved under the project's
 * .settings folder). Each store is an IPersistentPreferenceStore.
 */
public class ModelPreferenceTools {

	private static final Map<String, IPreferenceStore> STORES = new HashMap<>();

	private ModelPreferenceTools() {
	}

	/**
	 * Gets if {@link #getModelPreferenceStore(String)} has already created the store with this id.
	 */
	public static synchronized boolean isStoreInitialised(String id) {
		return STORES.containsKey(id);
	}

	/**
	 * Gets the model preference store with this id, one instance for each id.
	 */
	public static synchronized IPreferenceStore getModelPreferenceStore(String id) {
		return STORES.computeIfAbsent(id, ModelPreferenceTools::createStore);
	}

	/**
	 * Gets a fresh store over the model preferences with this id, as stored, apart from the shared instance.
	 */
	public static IPreferenceStore getDefaultModelPreferenceStore(String id) {
		return createStore(id);
	}

	private static IPreferenceStore createStore(String id) {
		return new ScopedPreferenceStore(new ProjectScope(ProjectManager.getDefaultInstance().getProject()), id);
	}
}
