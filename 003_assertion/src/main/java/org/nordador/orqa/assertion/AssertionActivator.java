/*
 * Bundle activator that does no setup or teardown when the bundle starts or stops.
 */
package org.nordador.orqa.assertion;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class AssertionActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
