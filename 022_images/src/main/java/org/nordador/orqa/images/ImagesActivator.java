/*
 * Bundle activator for this plugin; its start and stop hooks do nothing.
 */
package org.nordador.orqa.images;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ImagesActivator implements BundleActivator {
	
	@Override
	public void start(BundleContext bundleContext) throws Exception {}
	
	@Override
	public void stop(BundleContext bundleContext) throws Exception {}

}
