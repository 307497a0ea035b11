/*
 * Seventeen constants naming the instrument kinds that can be priced, from equity swaps and bonds
 * to FX swaps.
 */
package org.nordador.octane.trader.common.types;

public enum PricingInstrument {
	EquitySwap,
	Bond,
	SimpleBarrierOption,
	DouleBarrierOption,
	FxSpotForward,
	FxVanillaOption,
	FxBarrierOption,
	CapFloor,
	InterestRateSwapOption,
	InterestRateSwap,
	FxTouchRebateOption,
	FxFlexOption,
	PowerReverseDualCurrency,
	DoubleAverageFXD,
	FxOutright,
	FxTimeOption,
	FxSwap
}
