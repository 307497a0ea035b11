/*
 * Contract for FX pricing without a model name or checked exceptions. Option and TARN pricing take
 * a domestic and a foreign rate curve plus an FX volatility surface, while spot/forward pricing
 * needs only its request. Barrier and vanilla options share the FXOptionRequest type, so the
 * method called picks the product.
 */
package org.nordador.octane.trader.common.service;

import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxSimpleTarnResponse;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardRequest;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardResponse;
import org.nordador.octane.trader.common.messages.pricing.FxTarnRequest;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;

public interface FxService
{
    /**
     * Barrier pricing takes the same FXOptionRequest type, which FlexRequestHelper builds from
     * simple barrier, double barrier and simple option trades alike.
     */
    FXOptionResponse priceFxBarrierOption(FXOptionRequest vanillaRequest, 
            RateCurveMessage domesticRateCurve, RateCurveMessage foreignRateCurve,
            FxVolatilitySurfaceMessage fxVolatilitySurface);
    
    FXOptionResponse priceFxVanillaOption(FXOptionRequest vanillaRequest, 
            RateCurveMessage domesticRateCurve, RateCurveMessage foreignRateCurve,
            FxVolatilitySurfaceMessage fxVolatilitySurface);

	FxSpotForwardResponse priceFxSpotForward(FxSpotForwardRequest fxFwdRequest);
	
	FxSimpleTarnResponse priceTarn(FxTarnRequest tarnRequest, 
	        RateCurveMessage domesticRateCurve, RateCurveMessage foreignRateCurve,
	        FxVolatilitySurfaceMessage fxVolatilitySurface);
}
