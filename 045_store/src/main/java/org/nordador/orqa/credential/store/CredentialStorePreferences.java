package org.nordador.orqa.credential.store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.execution.preferences.ModelPreferenceTools;

/**
 * The preferences of a kind of credential store. The local store ("LOCAL") is set in the local (workspace instance)
 * preferences, where system properties may override its settings; further named stores are set in the model
 * preferences, so they travel with the model.
 */
public abstract class CredentialStorePreferences {

	public static final String LOCAL_STORE_NAME = "LOCAL";

	private static final String STORE_COUNT = "stores";
	private static final String STORE_PREFIX = "store.";

	private final String localStoreId;
	private final String modelStoreId;
	private final String displayName;
	private final String collectionDisplayName;
	private final String prefPrefix;
	private final String defaultLocalStoreLocation;
	private final List<String> additionalLocalProperties;
	private final Map<String, String> localPrefToSystemProperty;

	private IPersistentPreferenceStore localPreferencesStore;
	private IPersistentPreferenceStore modelPreferencesStore;

	protected CredentialStorePreferences(String localStoreId, String modelStoreId, String displayName,
			String collectionDisplayName, String prefPrefix, String defaultLocalStoreLocation,
			List<String> additionalLocalProperties, Map<String, String> localPrefToSystemProperty) {
		this.localStoreId = localStoreId;
		this.modelStoreId = modelStoreId;
		this.displayName = displayName;
		this.collectionDisplayName = collectionDisplayName;
		this.prefPrefix = prefPrefix;
		this.defaultLocalStoreLocation = defaultLocalStoreLocation;
		this.additionalLocalProperties = additionalLocalProperties;
		this.localPrefToSystemProperty = localPrefToSystemProperty;
	}

	public static String getLocalPreferenceName(String prefix, String name) {
		return prefix + "." + name;
	}

	protected abstract void initLocalPreferenceStore(IPersistentPreferenceStore localPreferencesStore);

	protected abstract void initModelPreferenceStore(IPersistentPreferenceStore modelPreferenceStore);

	public String getDisplayName() {
		return displayName;
	}

	public String getCollectionDisplayName() {
		return collectionDisplayName;
	}

	public synchronized IPersistentPreferenceStore getLocalPreferencesStore() {
		if (localPreferencesStore == null) {
			// Set before the initialisation, which may read the local store configuration.
			localPreferencesStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, localStoreId);
			initLocalPreferenceStore(localPreferencesStore);
		}
		return localPreferencesStore;
	}

	public synchronized IPersistentPreferenceStore getModelPreferencesStore() {
		if (modelPreferencesStore == null) {
			modelPreferencesStore = (IPersistentPreferenceStore) ModelPreferenceTools.getModelPreferenceStore(modelStoreId);
			initModelPreferenceStore(modelPreferencesStore);
		}
		return modelPreferencesStore;
	}

	public static boolean isSystemPropertyDefined(String propertyName) {
		String value = System.getProperty(propertyName);
		return value != null && !value.trim().isEmpty();
	}

	/**
	 * Gets if the system property that overrides a local preference is defined. The preference is named without
	 * prefix ("storefile", "keyfile", ...); a name that is no such preference is taken as the system property's own.
	 */
	public boolean isSystemPropertyDefinedForPreference(String name) {
		String propertyName = localPrefToSystemProperty.get(name);
		return isSystemPropertyDefined(propertyName != null ? propertyName : name);
	}

	private List<String> getLocalPropertyNames() {
		List<String> names = new ArrayList<>();
		names.add(CredentialStoreConfig.STORE_FILE);
		names.add(CredentialStoreConfig.KEY_FILE);
		names.addAll(additionalLocalProperties);
		return names;
	}

	/**
	 * Gets the local store's configuration from the local preferences.
	 *
	 * @param applySystemProperties whether defined system properties override the preferences
	 */
	public CredentialStoreConfig getLocalStoreConfig(boolean applySystemProperties) {
		IPersistentPreferenceStore store = getLocalPreferencesStore();
		CredentialStoreConfig config = new CredentialStoreConfig();
		config.put(CredentialStoreConfig.NAME, LOCAL_STORE_NAME);
		for (String name : getLocalPropertyNames()) {
			String value = store.getString(getLocalPreferenceName(prefPrefix, name));
			if (applySystemProperties && isSystemPropertyDefinedForPreference(name)) {
				value = System.getProperty(localPrefToSystemProperty.get(name)).trim();
			}
			config.put(name, value);
		}
		if (config.getStoreFile() == null || config.getStoreFile().isEmpty()) {
			config.put(CredentialStoreConfig.STORE_FILE, defaultLocalStoreLocation);
		}
		return config;
	}

	/**
	 * Saves the local store's configuration into the local preferences.
	 */
	public void setLocalStoreConfig(CredentialStoreConfig config) throws IOException {
		IPersistentPreferenceStore store = getLocalPreferencesStore();
		for (String name : getLocalPropertyNames()) {
			String value = config.get(name);
			store.setValue(getLocalPreferenceName(prefPrefix, name), value != null ? value : "");
		}
		store.save();
	}

	public List<CredentialStoreConfig> getModelCredentialStoreConfigurations() {
		IPersistentPreferenceStore store = getModelPreferencesStore();
		List<CredentialStoreConfig> result = new ArrayList<>();
		int count = store.getInt(getLocalPreferenceName(prefPrefix, STORE_COUNT));
		for (int i = 0; i < count; i++) {
			String value = store.getString(getLocalPreferenceName(prefPrefix, STORE_PREFIX + i));
			result.add(new CredentialStoreConfig(MapUtils.mapFromReparsableString(value)));
		}
		return result;
	}

	public void setModelCredentialStoreConfigurations(List<CredentialStoreConfig> configs) throws IOException {
		IPersistentPreferenceStore store = getModelPreferencesStore();
		int oldCount = store.getInt(getLocalPreferenceName(prefPrefix, STORE_COUNT));
		for (int i = configs.size(); i < oldCount; i++) {
			store.setToDefault(getLocalPreferenceName(prefPrefix, STORE_PREFIX + i));
		}
		store.setValue(getLocalPreferenceName(prefPrefix, STORE_COUNT), configs.size());
		for (int i = 0; i < configs.size(); i++) {
			store.setValue(getLocalPreferenceName(prefPrefix, STORE_PREFIX + i),
					MapUtils.mapToReparsableString(configs.get(i), null, false));
		}
		store.save();
	}
}
