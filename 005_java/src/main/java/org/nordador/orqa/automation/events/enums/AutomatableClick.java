package org.nordador.orqa.automation.events.enums;

/**
 * Mouse button of a click sent to, or captured from, an automated application.
 */
public enum AutomatableClick {
	LEFT,
	MIDDLE,
	RIGHT,
	DOUBLE
}
