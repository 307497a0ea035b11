/*
 * Singleton password-store configuration built on CredentialStorePreferences. It passes the two
 * store IDs, the display names, the default local store location and the map from local preference
 * suffixes to system property names to the base constructor. The local-store init hook first
 * copies an older security, storefile and keyfile setting from the default model preferences, then
 * picks a working password provider if no security value is set yet. The model-store hook supplies
 * defaults for the missing-password prompt settings.
 */
package org.nordador.orqa.password.manager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.internal.security.storage.PasswordProviderSelector;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.execution.preferences.ModelPreferenceTools;
import org.nordador.orqa.credential.store.CredentialStorePreferences;

public class PasswordStorePreferences extends CredentialStorePreferences{
	private static final String LOCAL_PREFERENCE_STORE_ID="org.nordador.orqa.password.manager.local";
	
	private static final String MODEL_PREFERENCE_STORE_ID="org.nordador.orqa.password.manager";
	
	private static final String PASSWORD_PREFERENCE_PREFIX="password";
	private static final String DISPLAY_NAME="Password";
	private static final String COLLECTION_DISPLAY_NAME="Passwords";
	
	private static final String DEFAULT_LOCAL_STORE_LOCATION="@user.home/ORQA/.secure_storage";
	public static final String SECURITY_PREFERENCE_KEY="security";
	/**
	 * Keys are built from the "password" prefix plus a suffix. The suffixes storefile, keyfile and
	 * security are also the keys of LOCAL_PREFERENCE_SYSTEM_PROPERTIES.
	 */
	public static final String LOCAL_STORE_PASSWORD_STOREFILE=getLocalPreferenceName(PASSWORD_PREFERENCE_PREFIX, "storefile");
	public static final String LOCAL_STORE_PASSWORD_KEYFILE=getLocalPreferenceName(PASSWORD_PREFERENCE_PREFIX, "keyfile");
	public static final String LOCAL_STORE_PASSWORD_SECURITY=getLocalPreferenceName(PASSWORD_PREFERENCE_PREFIX, SECURITY_PREFERENCE_KEY);
	private static final List<String> ADDITIONAL_LOCAL_PROPERTIES= Arrays.asList(new String[] {SECURITY_PREFERENCE_KEY});
	public static final String LOCAL_STORE_FILE_PROPERTY="localPasswordStore";
	public static final String LOCAL_STORE_KEYFILE_PROPERTY="localPasswordStoreKeyFile";
	public static final String LOCAL_PASSWORD_STORE_SECURITY_PROPERTY="localPasswordStoreSecurity";
	/**
	 * Immutable map from each local preference suffix to its system property name, e.g. "keyfile"
	 * to "localPasswordStoreKeyFile".
	 */
	private static final Map<String,String> LOCAL_PREFERENCE_SYSTEM_PROPERTIES= new MapUtils.MapBuilder()
			.p("storefile",LOCAL_STORE_FILE_PROPERTY)
			.p("keyfile",LOCAL_STORE_KEYFILE_PROPERTY)
			.p(SECURITY_PREFERENCE_KEY,LOCAL_PASSWORD_STORE_SECURITY_PROPERTY)
			.buildImmutable();
	
	public static final String PASSWORD_PROMPT_TIMEOUT=getLocalPreferenceName(PASSWORD_PREFERENCE_PREFIX, "prompt.timeout");
	public static final String PASSWORD_PROMPT_GUI=getLocalPreferenceName(PASSWORD_PREFERENCE_PREFIX, "prompt.gui");
	public static final String PASSWORD_PROMPT_CLI=getLocalPreferenceName(PASSWORD_PREFERENCE_PREFIX, "prompt.cli");
	
	/**
	 * Static fields initialise in textual order, so INSTANCE must stay below the non-constant
	 * lists and maps it hands to the constructor, or it would pass nulls. LOG is initialised after
	 * INSTANCE and is therefore still null while the constructor runs.
	 */
	public static final PasswordStorePreferences INSTANCE= new PasswordStorePreferences();
	
	private static final Logger LOG = Logger.getLogger(PasswordStorePreferences.class);
	
	

	/**
	 * Private, so INSTANCE is the only instance.
	 */
	private PasswordStorePreferences() {	
		super(LOCAL_PREFERENCE_STORE_ID, MODEL_PREFERENCE_STORE_ID, DISPLAY_NAME, COLLECTION_DISPLAY_NAME,
				PASSWORD_PREFERENCE_PREFIX, DEFAULT_LOCAL_STORE_LOCATION,ADDITIONAL_LOCAL_PROPERTIES,LOCAL_PREFERENCE_SYSTEM_PROPERTIES);
	}

	@Override
	protected void initLocalPreferenceStore(IPersistentPreferenceStore localPreferencesStore) {
		/* Use password configured in old local model preferences.*/
		if(localPreferencesStore.isDefault(LOCAL_STORE_PASSWORD_STOREFILE)&&localPreferencesStore.isDefault(LOCAL_STORE_PASSWORD_SECURITY)&&localPreferencesStore.isDefault(LOCAL_STORE_PASSWORD_KEYFILE)) {
			IPreferenceStore defaultModelPreferencesStore = ModelPreferenceTools.getDefaultModelPreferenceStore(MODEL_PREFERENCE_STORE_ID);
			if(!defaultModelPreferencesStore.getString(LOCAL_STORE_PASSWORD_SECURITY).isEmpty()) {
				localPreferencesStore.setValue(LOCAL_STORE_PASSWORD_SECURITY, defaultModelPreferencesStore.getString(LOCAL_STORE_PASSWORD_SECURITY));
				localPreferencesStore.setValue(LOCAL_STORE_PASSWORD_STOREFILE, defaultModelPreferencesStore.getString(LOCAL_STORE_PASSWORD_STOREFILE));	
				localPreferencesStore.setValue(LOCAL_STORE_PASSWORD_KEYFILE, defaultModelPreferencesStore.getString(LOCAL_STORE_PASSWORD_KEYFILE));	
				try {
					localPreferencesStore.save();
				} catch (IOException e) {
					LOG.error(e.getLocalizedMessage(),e);
				}
			}
		}
		
		// Provider selection runs only when neither a non-blank system property nor the local
		// preference already gives a security value.
		if((System.getProperty(LOCAL_PASSWORD_STORE_SECURITY_PROPERTY)==null||System.getProperty(LOCAL_PASSWORD_STORE_SECURITY_PROPERTY).trim().isEmpty())&&localPreferencesStore.getString(LOCAL_STORE_PASSWORD_SECURITY).isEmpty()) {
			boolean passwordProviderFound=false;
			try {
				//Explicitly choose a working password provider.		
				FilePasswordStore store = FilePasswordStore.getLocalStore();
				for(PasswordProviderSelector.ExtStorageModule provider:FilePasswordStore.getPasswordProviderModules()) {
					// If the local store file does not exist yet, the first provider is accepted
					// untested. Otherwise each provider must unlock it with a non-null store
					// password, and any Throwable just moves on to the next provider.
					boolean providerWorks=!store.existsOnDisk();
					if(!providerWorks) {
						try {
							providerWorks=store.getStorePassword(provider)!=null;
						} catch (Throwable e) {
							LOG.error(e.getLocalizedMessage(),e);
						}
					}
					
					if(providerWorks) {
						localPreferencesStore.setValue(LOCAL_STORE_PASSWORD_SECURITY, provider.moduleID);
						LOG.info(String.format("Using password provider: '%s' for password store encryption.",provider.moduleID));
						try {
							localPreferencesStore.save();
						} catch (IOException e) {
							LOG.error(e.getLocalizedMessage(),e);
						}
						passwordProviderFound=true;				
						break;
					}
				}
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(),e);
			}
			// "keyfile" is the same key the preference page offers as its Key File option.
			if(!passwordProviderFound) {
				localPreferencesStore.setValue(LOCAL_STORE_PASSWORD_SECURITY, "keyfile");
				LOG.info("Using key file for password store encryption.");
				try {
					localPreferencesStore.save();
				} catch (IOException e) {
					LOG.error(e.getLocalizedMessage(),e);
				}
			}
		}
		
		
	}
	@Override
	protected
	void initModelPreferenceStore(IPersistentPreferenceStore modelPreferenceStore) {
		// These are defaults only, and stored values take precedence: GUI prompt on, CLI prompt
		// off, timeout 300.
		modelPreferenceStore.setDefault(PASSWORD_PROMPT_GUI, true);
		modelPreferenceStore.setDefault(PASSWORD_PROMPT_CLI, false);
		modelPreferenceStore.setDefault(PASSWORD_PROMPT_TIMEOUT, 300);
	}
	
	
}
