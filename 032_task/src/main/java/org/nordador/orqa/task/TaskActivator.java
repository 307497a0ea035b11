/*
 * Records the bundle's symbolic name in the static PLUGIN_ID when the bundle starts; the field
 * stays null until then, and stopping does nothing.
 */
package org.nordador.orqa.task;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class TaskActivator implements BundleActivator {
    // The plug-in ID
    public static String PLUGIN_ID;

    @Override
    public void start(BundleContext context) throws Exception {
        PLUGIN_ID = context.getBundle().getSymbolicName();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
