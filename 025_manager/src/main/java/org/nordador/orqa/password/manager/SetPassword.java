/*
 * Executor that stores a password under an id in a named store from PasswordStoreManager, taking
 * the store name, id and password from the "store", "id" and "password" parameters.
 */
package org.nordador.orqa.password.manager;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class SetPassword implements IExecutor {

	@Override
	public Object execute(ExecutionContext ctx, Map<String, Object> parameters) throws Exception {

		String passwordStore = (String) parameters.get("store");
		String passwordId = (String) parameters.get("id");
		String password = (String) parameters.get("password");

		Map<String, String> store = PasswordStoreManager.getPasswordStore(passwordStore);
		// An existing entry with the same id is replaced.
		store.put(passwordId, password);

		return null;
	}

}
