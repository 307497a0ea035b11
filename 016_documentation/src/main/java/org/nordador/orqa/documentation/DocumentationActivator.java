package org.nordador.orqa.documentation;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class DocumentationActivator implements BundleActivator {

	// The plug-in ID
	public static String PLUGIN_ID;

	// The bundle context
	private static BundleContext bundleContext;

	/*
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {

		// Both statics stay null until the framework calls start. Stop never clears them, so
		// getBundleContext still returns the old context after the bundle stops.
		PLUGIN_ID = context.getBundle().getSymbolicName();
		DocumentationActivator.bundleContext = context;

	}

	/*
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {

	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

}
