/*
 * Stub bond pricer: plain and callable bond requests each get a freshly built, empty response, and
 * neither the request nor the rate curve affects the result.
 */
package org.nordador.octane.trader.common.service.noop;

import org.nordador.octane.trader.common.messages.pricing.BondOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.BondOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.CallableBondRequest;
import org.nordador.octane.trader.common.messages.pricing.CallableBondResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.service.BondService;

public class NoOpBondServiceImpl implements BondService
{
    @Override
    public BondOptionResponse priceBond(BondOptionRequest request)
    {
        return new BondOptionResponse();
    }

    @Override
    public CallableBondResponse priceCallableBond(CallableBondRequest request, RateCurveMessage rateCurveMessage)
    {
        // The rate curve message is accepted but not read.
        return new CallableBondResponse();
    }
}
