/*
 * Stores the bundle's symbolic name in a static field when the bundle starts; stopping does
 * nothing.
 */
package org.nordador.orqa.db;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class DbActivator implements BundleActivator {
	public static String PLUGIN_ID; 

	public void start(BundleContext context) throws Exception {
		PLUGIN_ID = context.getBundle().getSymbolicName();
	}

	public void stop(BundleContext context) throws Exception {}
}
