/*
 * Two constants, American and European, naming a barrier's style.
 */
package org.nordador.octane.trader.common.types;

public enum BarrierStyle {
	American,
	European
}
