/*
 * Two constants telling a FIXED loan apart from a FLOATING one.
 */
package org.nordador.octane.trader.common.types;

public enum LoanType {
	FIXED,
	FLOATING
}
