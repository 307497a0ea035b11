package org.nordador.orqa.automation.events.exceptions;

import org.nordador.orqa.automation.java.common.JavaAppException;

/**
 * No node answers a target (an XPath). Being a JavaAppException, it also crosses RMI from the
 * target JVM.
 */
public class TargetNotFoundException extends JavaAppException {
	private static final long serialVersionUID = 1L;

	public TargetNotFoundException() {
		super("Target not found");
	}

	public TargetNotFoundException(String target) {
		super("Target not found: " + target);
	}
}
