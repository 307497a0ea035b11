/*
 * Two constants saying whether a payout is received or paid.
 */
package org.nordador.octane.trader.common.types;

public enum PayoutSign {
	RECIEVE,
	PAY
}
