/*
 * Bundle activator for the operations bundle; start and stop do nothing, so loading and unloading
 * it needs no setup or teardown.
 */
package org.nordador.orqa.core.operations;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class OperationsActivator implements BundleActivator {
	
	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
