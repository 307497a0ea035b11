package org.nordador.orqa.xml;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator that does no work when the bundle starts or stops.
 */
public class XMLActivator implements BundleActivator {
	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
