/*
 * Contract for bond pricing with two calls: plain bond options are priced from the request alone,
 * while callable bonds also need a rate curve passed beside the request.
 */
package org.nordador.octane.trader.common.service;

import org.nordador.octane.trader.common.messages.pricing.BondOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.BondOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.CallableBondRequest;
import org.nordador.octane.trader.common.messages.pricing.CallableBondResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;

public interface BondService {
    BondOptionResponse priceBond(BondOptionRequest bondOptionRequest);
    
    CallableBondResponse priceCallableBond(CallableBondRequest callableBondRequest, 
            RateCurveMessage rateCurve);
}
