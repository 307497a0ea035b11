/*
 * Bundle activator for the welcome plug-in; start and stop only delegate to AbstractUIPlugin,
 * adding no setup of their own.
 */
package org.nordador.orqa.welcome;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WelcomeActivator extends AbstractUIPlugin {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

}
