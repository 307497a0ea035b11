/*
 * Records the bundle's symbolic name in PLUGIN_ID when the bundle starts; it stays null before
 * that.
 */
package org.nordador.orqa.automation;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class AutomationActivator implements BundleActivator {

	public static String PLUGIN_ID;
	
	public void start(BundleContext context) throws Exception {
		PLUGIN_ID = context.getBundle().getSymbolicName();
	}

	public void stop(BundleContext context) throws Exception {
	}

}
