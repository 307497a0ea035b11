/*
 * Bundle activator whose start and stop do nothing, so the bundle needs no setup or teardown.
 */
package org.nordador.orqa.navigator.copycli;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CopyCLIActivator implements BundleActivator{

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {

	}
}
