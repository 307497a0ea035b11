/*
 * Stores the bundle's symbolic name in the static PLUGIN_ID when the bundle starts; it stays null
 * until then, and stop leaves it set.
 */
package org.nordador.orqa.core.ui;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CoreUIActivator implements BundleActivator {

	public static String PLUGIN_ID;

	@Override
	public void start(BundleContext context) throws Exception {
		setPluginId(context.getBundle().getSymbolicName());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

    private static void setPluginId(String pluginId) {
    	PLUGIN_ID = pluginId;
    }
}
