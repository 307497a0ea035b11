package org.nordador.orqa.core.execution.l10n;

import org.eclipse.osgi.util.NLS;

/**
 * Localised texts of the execution plug-in, from messages.properties beside this class.
 */
public class ExecutionMessages extends NLS {

	private static final String BUNDLE_NAME = "org.nordador.orqa.core.execution.l10n.messages"; //$NON-NLS-1$

	public static String testcase_label;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ExecutionMessages.class);
	}

	private ExecutionMessages() {
	}
}
