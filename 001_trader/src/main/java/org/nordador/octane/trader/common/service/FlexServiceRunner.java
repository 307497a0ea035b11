/*
 * Single entry point for pricing every product under a named pricing model. Each call takes the
 * model name first, then the request, then whatever market data that product needs. FX options and
 * TARNs take a domestic and a foreign rate curve plus an FX volatility surface, while swaps,
 * cap/floors and callable bonds take one rate curve. Swaptions and PRDC swaps take a rate curve
 * and a volatility curve, and the remaining products take the request alone. The request and
 * market data types are the ones that FlexRequestHelper declares builders for, and unlike the
 * per-asset service interfaces every call here declares throws Exception.
 */
package org.nordador.octane.trader.common.service;

import org.nordador.octane.trader.common.messages.pricing.BatchPricingRequest;
import org.nordador.octane.trader.common.messages.pricing.BatchPricingResponse;
import org.nordador.octane.trader.common.messages.pricing.BondOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.BondOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.CallableBondRequest;
import org.nordador.octane.trader.common.messages.pricing.CallableBondResponse;
import org.nordador.octane.trader.common.messages.pricing.CapFloorRequest;
import org.nordador.octane.trader.common.messages.pricing.CapFloorResponse;
import org.nordador.octane.trader.common.messages.pricing.EquitySwapRequest;
import org.nordador.octane.trader.common.messages.pricing.EquitySwapResponse;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxSimpleTarnResponse;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardRequest;
import org.nordador.octane.trader.common.messages.pricing.FxSpotForwardResponse;
import org.nordador.octane.trader.common.messages.pricing.FxTarnRequest;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;

public interface FlexServiceRunner
{
    /**
     * Same inputs as BondService.priceBond plus the model name, with no separate market data
     * argument.
     */
    BondOptionResponse priceBond(String pricingModel, BondOptionRequest bondOptionRequest) throws Exception;
    
    /**
     * Request-only, like BarrierService.priceSimpleBarrierOption, with the pricing model named up
     * front.
     */
    SimpleBarrierOptionResponse priceSimpleBarrierOption(String pricingModel, SimpleBarrierOptionRequest request) throws Exception;

    /**
     * Mirrors EquityService.equitySwap, adding the pricing model argument.
     */
    EquitySwapResponse priceEquitySwap(String pricingModel, EquitySwapRequest equitySwapRequest) throws Exception;

    /**
     * The two rate curves share one type and sit side by side, so passing domestic and foreign in
     * the wrong order still compiles.
     */
    FXOptionResponse priceFxBarrierOption(String pricingModel, FXOptionRequest fxOptionRequest, 
            RateCurveMessage domesticRateCurve, RateCurveMessage foreignRateCurve, 
            FxVolatilitySurfaceMessage fxVolatilitySurface) throws Exception;

    /**
     * Same parameter shape as the barrier call; the method chosen, not the FXOptionRequest type,
     * decides vanilla versus barrier pricing.
     */
    FXOptionResponse priceFxVanillaOption(String pricingModel, FXOptionRequest fxOptionRequest, 
            RateCurveMessage domesticRateCurve, RateCurveMessage foreignRateCurve, 
            FxVolatilitySurfaceMessage fxVolatilitySurface) throws Exception;

    /**
     * Spot/forward pricing takes no curves or surface, only the request.
     */
    FxSpotForwardResponse priceFxSpotForward(String pricingModel, FxSpotForwardRequest fxSpotForwardRequest) throws Exception;

    /**
     * One rate curve, the same single-curve shape used by cap/floor and callable bond pricing.
     */
    InterestRateSwapResponse priceInterestRateSwap(String pricingModel, 
            InterestRateSwapRequest interestRateSwapRequest,
            RateCurveMessage rateCurve) throws Exception;

    /**
     * Volatility comes as a VolatilityCurveMessage here, not the FX surface type used by the FX
     * calls.
     */
    InterestRateSwapOptionResponse priceInterestRateSwapOption(String pricingModel, 
            InterestRateSwapOptionRequest interestRateSwapOptionRequest, 
            RateCurveMessage rateCurve,
            VolatilityCurveMessage volatilityCurve) throws Exception;

    /**
     * Takes one rate curve, as the swap call does.
     */
    CapFloorResponse priceCapFloor(String pricingModel, CapFloorRequest capFloorRequest, 
            RateCurveMessage rateCurve) throws Exception;
    
    /**
     * Takes the swaption pair of rate curve and volatility curve, not the FX domestic/foreign
     * pair, matching InterestRateService.pRDCSwapOption.
     */
    PRDCSwapResponse pricePRDC(String pricingModel, PRDCSwapRequest prdcRequest, 
            RateCurveMessage rateCurve,
            VolatilityCurveMessage volatilityCurve) throws Exception;
    
    /**
     * A whole batch is priced under one model name, matching BatchPricingService.batchPrice.
     */
    BatchPricingResponse priceBatch(String pricingModel, BatchPricingRequest batchPricingRequest) throws Exception;
    
    /**
     * Takes the same FX trio as the option calls; the matching FxService method is priceTarn.
     */
    public FxSimpleTarnResponse priceFxSimpleTarn(String pricingModel, FxTarnRequest fxTarnRequest, 
            RateCurveMessage domesticRateCurve, RateCurveMessage foreignRateCurve, FxVolatilitySurfaceMessage fxVolatilitySurface)
       throws Exception;
    
    /**
     * Same inputs as BondService.priceCallableBond, with the model name placed first.
     */
    CallableBondResponse priceCallableBond(String pricingModel, 
            CallableBondRequest callableBondRequest,
            RateCurveMessage rateCurve) throws Exception;
}
