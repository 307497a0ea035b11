/*
 * Stub equity swap pricer that returns a new, empty EquitySwapResponse for every request, without
 * reading the request.
 */
package org.nordador.octane.trader.common.service.noop;

import org.nordador.octane.trader.common.messages.pricing.EquitySwapRequest;
import org.nordador.octane.trader.common.messages.pricing.EquitySwapResponse;
import org.nordador.octane.trader.common.service.EquityService;

public class NoOpEquityServiceImpl implements EquityService
{
    @Override
    public EquitySwapResponse equitySwap(EquitySwapRequest equitySwapRequest)
    {
        return new EquitySwapResponse();
    }
}
