/*
 * OSGi bundle activator whose start and stop callbacks do nothing, so the bundle needs no setup.
 */
package org.nordador.orqa.debug;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class DebugActivator implements BundleActivator {
  
  @Override
  public void start( BundleContext context ) throws Exception {}
  
  
  @Override
  public void stop( BundleContext context ) throws Exception {}

}
