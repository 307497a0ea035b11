/*
 * Two constants, American and European, naming an option's exercise style.
 */
package org.nordador.octane.trader.common.types;

public enum OptionStyle {
	American,
	European
}
