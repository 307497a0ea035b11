/*
 * Stub barrier option pricer that returns a new, empty SimpleBarrierOptionResponse for every
 * request and never reads the request.
 */
package org.nordador.octane.trader.common.service.noop;

import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionResponse;
import org.nordador.octane.trader.common.service.BarrierService;

public class NoOpBarrierServiceImpl implements BarrierService {

    @Override
    public SimpleBarrierOptionResponse priceSimpleBarrierOption(SimpleBarrierOptionRequest request) {
        return new SimpleBarrierOptionResponse();
    }
}
