package org.nordador.orqa.core.execution;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the execution plug-in.
 */
public class ExecutionActivator implements BundleActivator {

	public static final String PLUGIN_ID = "org.nordador.orqa.core.execution";

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
