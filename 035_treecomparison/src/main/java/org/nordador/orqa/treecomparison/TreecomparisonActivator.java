/*
 * OSGi bundle activator whose start and stop hooks are empty, so the bundle needs no setup or
 * teardown.
 */
package org.nordador.orqa.treecomparison;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class TreecomparisonActivator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
    }

    public void stop(BundleContext context) throws Exception {
    }
}
