/*
 * Two constants, BUY and SELL, for which way a deal goes.
 */
package org.nordador.octane.trader.common.types;

public enum BuyOrSell {
	BUY,
	SELL
}
