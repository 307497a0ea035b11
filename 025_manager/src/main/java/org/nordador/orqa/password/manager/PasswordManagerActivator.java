/*
 * Bundle activator that records the bundle's symbolic name in PLUGIN_ID on start and loads the
 * local password preferences store.
 */
package org.nordador.orqa.password.manager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class PasswordManagerActivator implements BundleActivator {
	
	public static String PLUGIN_ID;

	@Override
	public void start(BundleContext bc) throws Exception {
		PLUGIN_ID = bc.getBundle().getSymbolicName();
		PasswordStorePreferences.INSTANCE.getLocalPreferencesStore();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
