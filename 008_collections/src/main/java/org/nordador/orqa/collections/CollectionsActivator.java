/*
 * Bundle activator whose start and stop methods do nothing, so the bundle needs no setup or
 * teardown when it starts or stops.
 */
package org.nordador.orqa.collections;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CollectionsActivator implements BundleActivator {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start(BundleContext context) throws Exception {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop(BundleContext context) throws Exception {

	}
}
