package org.nordador.orqa.reconciliation;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Keeps the bundle context, through which the executor reads the summary template of the bundle.
 */
public class ReconciliationActivator implements BundleActivator {

	/**
	 * Set when the bundle starts, and null before then.
	 */
	public static String PLUGIN_ID;

	private static BundleContext bundleContext;

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public void start(BundleContext context) throws Exception {
		PLUGIN_ID = context.getBundle().getSymbolicName();
		bundleContext = context;
	}

	public void stop(BundleContext context) throws Exception {
		bundleContext = null;
	}
}
