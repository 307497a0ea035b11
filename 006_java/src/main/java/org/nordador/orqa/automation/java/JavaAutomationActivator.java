package org.nordador.orqa.automation.java;

import org.nordador.orqa.automation.AutomationSessionManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the Java session manager with the automation sessions, and lets Java sessions drop
 * their callbacks when Orqa stops (the applications keep running).
 */
public class JavaAutomationActivator implements BundleActivator {
	public static final String PLUGIN_ID = "org.nordador.orqa.automation.java";

	@Override
	public void start(BundleContext context) throws Exception {
		AutomationSessionManager.registerChildSessionManager(JavaSessionManager.INSTANCE);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		for (ProxySession session : JavaSessionManager.INSTANCE.getSessions(false)) {
			session.prepareForOrqaShutdown();
		}
	}
}
