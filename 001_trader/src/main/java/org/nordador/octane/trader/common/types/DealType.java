/*
 * Four constants naming deal types: two barrier kinds, a simple TARN and a callable bond.
 */
package org.nordador.octane.trader.common.types;

public enum DealType {
	SINGLE_BARRIER,
	DOUBLE_BARRIER,
	FX_SIMPLE_TARN,
	CALLABLE_BOND
}
