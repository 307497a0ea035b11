/*
 * Resolves a password store by name as a String-to-String map. The reserved name LOCAL gives the
 * local file store. Any other name is matched against the model credential store configurations
 * held by the PasswordStorePreferences singleton, and getPasswordStoreNames lists those same names
 * after LOCAL.
 */
package org.nordador.orqa.password.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.credential.store.CredentialStoreConfig;

public class PasswordStoreManager {
	public static Map<String, String> getPasswordStore(String storeName) throws Exception{
		// Null or blank names are rejected with a message-less IllegalArgumentException before any
		// lookup.
		if(storeName==null||storeName.trim().isEmpty()) {
			throw new IllegalArgumentException();
		}
		if(storeName.equals("LOCAL")){
			return FilePasswordStore.getLocalStore();
		}else {
			// The first configuration whose name equals storeName exactly (case-sensitive,
			// untrimmed) wins, and unnamed configurations are skipped.
			for(CredentialStoreConfig passwordStoreConfig:PasswordStorePreferences.INSTANCE.getModelCredentialStoreConfigurations()) {
				if(passwordStoreConfig.getName()!=null&&storeName.equals(passwordStoreConfig.getName())) {
					return new FilePasswordStore(passwordStoreConfig);
				}
			}
		}
		// Reached when nothing matches, e.g. "Foo" when only "foo" is configured.
		throw new Exception(String.format("No password store defined with name '%s'", storeName));
	}
	
	public static List<String> getPasswordStoreNames() {
		List<String> result=new    ArrayList<String>();
		// LOCAL comes first and configured names follow in their given order, with blank names
		// dropped and duplicates kept. A configuration named "LOCAL" is listed twice, but
		// getPasswordStore resolves it to the local store.
		result.add("LOCAL");
		for(CredentialStoreConfig passwordStoreConfig:PasswordStorePreferences.INSTANCE.getModelCredentialStoreConfigurations()) {
			if(passwordStoreConfig.getName()!=null&&!passwordStoreConfig.getName().trim().isEmpty()) {
				result.add(passwordStoreConfig.getName());
			}
		}
		return result;
	}
}
