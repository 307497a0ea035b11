/*
 * Holds a single constant, KNOCKOUT; no knock-in value is defined here.
 */
package org.nordador.octane.trader.common.types;

public enum KnockType {
	KNOCKOUT
}
