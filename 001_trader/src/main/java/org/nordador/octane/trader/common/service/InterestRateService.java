/*
 * Contract for rates products priced off a rate curve: swaps, cap/floors and CLNs take the request
 * plus that curve, while swaptions and PRDC swaps also need a volatility curve. Calls take no
 * pricing model name and declare no checked exceptions, unlike FlexServiceRunner.
 */
package org.nordador.octane.trader.common.service;

import org.nordador.octane.trader.common.messages.pricing.CLNRequest;
import org.nordador.octane.trader.common.messages.pricing.CLNResponse;
import org.nordador.octane.trader.common.messages.pricing.CapFloorRequest;
import org.nordador.octane.trader.common.messages.pricing.CapFloorResponse;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;

public interface InterestRateService {
    InterestRateSwapResponse interestRateSwap(InterestRateSwapRequest irsRequest, 
            RateCurveMessage rateCurve);
    
    InterestRateSwapOptionResponse interestRateSwapOption(InterestRateSwapOptionRequest irsoRequest, 
    		RateCurveMessage rateCurve,
            VolatilityCurveMessage volatilityCurve);
    
    /**
     * Named as an option call but takes a PRDCSwapRequest and returns a PRDCSwapResponse;
     * FlexServiceRunner.pricePRDC passes the same curve pair.
     */
    PRDCSwapResponse pRDCSwapOption(PRDCSwapRequest prdcoRequest, 
            RateCurveMessage rateCurve,
            VolatilityCurveMessage volatilityCurve);
    
    CapFloorResponse capFloor(CapFloorRequest interestRateCapFloorRequest, 
            RateCurveMessage rateCurve);
    
    /**
     * FlexServiceRunner has no CLN method, so this call is reachable only through this interface
     * among those here.
     */
    CLNResponse cln(CLNRequest clnRequest, RateCurveMessage rateCurve);
}
