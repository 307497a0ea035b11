/*
 * Two constants, CALL and PUT, telling which kind an option is.
 */
package org.nordador.octane.trader.common.types;

public enum CallOrPut {
	CALL,
	PUT
}
