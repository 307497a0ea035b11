/*
 * Two constants marking whether an option is digital or not.
 */
package org.nordador.octane.trader.common.types;

public enum OptionDigitalType {
	YES_DIGITAL,
	NO_DIGITAL
}
