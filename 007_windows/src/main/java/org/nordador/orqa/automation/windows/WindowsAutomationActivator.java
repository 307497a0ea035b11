package org.nordador.orqa.automation.windows;

import org.nordador.orqa.automation.AutomationSessionManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Registers the Windows session manager with the automation sessions. */
public class WindowsAutomationActivator implements BundleActivator {
	public static final String PLUGIN_ID = "org.nordador.orqa.automation.windows";

	@Override
	public void start(BundleContext context) throws Exception {
		AutomationSessionManager.registerChildSessionManager(WindowsSessionManager.INSTANCE);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
