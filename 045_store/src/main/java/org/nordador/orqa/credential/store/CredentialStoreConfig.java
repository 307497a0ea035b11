package org.nordador.orqa.credential.store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of one credential store: its name, store file, key file and the additional properties of the
 * store type (for example "security").
 */
public class CredentialStoreConfig extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public static final String NAME = "name";
	public static final String STORE_FILE = "storefile";
	public static final String KEY_FILE = "keyfile";

	public CredentialStoreConfig() {
	}

	public CredentialStoreConfig(Map<String, String> values) {
		super(values);
	}

	public String getName() {
		return get(NAME);
	}

	public String getStoreFile() {
		return get(STORE_FILE);
	}

	public String getKeyFile() {
		return get(KEY_FILE);
	}
}
