/*
 * Five deal labels; unlike DealType, these include a touch-rebate barrier label.
 */
package org.nordador.octane.trader.common.types;

public enum DealTypeLabel {
	FX_SINGLE_BARRIER,
	FX_DOUBLE_BARRIER,
	FX_TOUCH_REBATE_BARRIER,
	FX_SIMPLE_TARN,
	CALLABLE_BOND,
}
