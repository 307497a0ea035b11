package org.nordador.orqa.core.execution.preferences;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.runtime.variables.GlobalVariableType;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The global variables ($GLOBAL): named values kept in the model preferences between runs, each as text with its
 * type.
 */
public class GlobalVariablePreferences {

	public static final String PREFERENCE_STORE_ID = "org.nordador.orqa.core.execution.globalvariables"; //$NON-NLS-1$

	private static final String VALUE_PREFIX = "value."; //$NON-NLS-1$
	private static final String TYPE_PREFIX = "type."; //$NON-NLS-1$

	private static final Logger LOG = Logger.getLogger(GlobalVariablePreferences.class);

	private GlobalVariablePreferences() {
	}

	private static IPreferenceStore getStore() {
		return ModelPreferenceTools.getModelPreferenceStore(PREFERENCE_STORE_ID);
	}

	public static synchronized void setGlobalVariable(String name, String value, GlobalVariableType type) {
		IPreferenceStore store = getStore();
		store.setValue(VALUE_PREFIX + name, value);
		store.setValue(TYPE_PREFIX + name, (type != null ? type : GlobalVariableType.STRING).name());
		save(store);
	}

	public static synchronized void removeGlobalVariable(String name) {
		IPreferenceStore store = getStore();
		store.setToDefault(VALUE_PREFIX + name);
		store.setToDefault(TYPE_PREFIX + name);
		save(store);
	}

	/**
	 * Gets the global variables, converted to their types.
	 */
	public static synchronized Map<String, Object> getGlobalVariables() {
		IPreferenceStore store = getStore();
		Map<String, Object> result = new LinkedHashMap<>();
		String[] keys;
		try {
			keys = new ProjectScope(ProjectManager.getDefaultInstance().getProject()).getNode(PREFERENCE_STORE_ID)
					.keys();
		} catch (BackingStoreException e) {
			LOG.error(e.getLocalizedMessage(), e);
			return result;
		}
		for (String key : keys) {
			if (key.startsWith(VALUE_PREFIX)) {
				String name = key.substring(VALUE_PREFIX.length());
				String typeName = store.getString(TYPE_PREFIX + name);
				GlobalVariableType type = typeName.isEmpty() ? GlobalVariableType.STRING
						: GlobalVariableType.valueOf(typeName);
				result.put(name, type.toValue(store.getString(key)));
			}
		}
		return result;
	}

	private static void save(IPreferenceStore store) {
		try {
			((IPersistentPreferenceStore) store).save();
		} catch (IOException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}
}
