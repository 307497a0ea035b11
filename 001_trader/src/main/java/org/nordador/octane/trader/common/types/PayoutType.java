/*
 * Two constants, FLOOR and RATE, naming the kind of a payout.
 */
package org.nordador.octane.trader.common.types;

public enum PayoutType {
	FLOOR,
	RATE
}
