package org.nordador.orqa.filesystem.jms;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator class that controls the plug-in lifecycle
 */
public class JMSActivator implements BundleActivator {
	public static String PLUGIN_ID;

	@Override
	public void start(BundleContext context) throws Exception {
		PLUGIN_ID = context.getBundle().getSymbolicName();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
