/*
 * OSGi activator with empty start and stop hooks, so the bundle does no setup or teardown.
 */
package org.nordador.orqa.preview;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class PreviewActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
