package org.nordador.orqa.automation.windows.interfaces;

import com4j.COM4J;

/**
 * Creates the COM classes of UIAutomationCore (com4j type-library wrapper, as tlbimp makes it).
 */
public abstract class ClassFactory {
	private ClassFactory() {
	}

	/** The CUIAutomation coclass. */
	public static IUIAutomation createCUIAutomation() {
		return COM4J.createInstance(IUIAutomation.class, "{FF48DBA4-60EF-4201-AA87-54103EEF594E}");
	}
}
