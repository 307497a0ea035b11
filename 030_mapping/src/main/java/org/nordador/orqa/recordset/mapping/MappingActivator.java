/*
 * OSGi bundle activator whose start and stop do nothing, so the bundle needs no setup or teardown.
 */
package org.nordador.orqa.recordset.mapping;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class MappingActivator implements BundleActivator {
	public void start(BundleContext context) throws Exception {
	}
	
	public void stop(BundleContext context) throws Exception {
	}
}
