/*
 * Contract for pricing a simple barrier option: one call turns a barrier request message into its
 * response message.
 */
package org.nordador.octane.trader.common.service;

import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.SimpleBarrierOptionResponse;

public interface BarrierService {
    SimpleBarrierOptionResponse priceSimpleBarrierOption(SimpleBarrierOptionRequest simpleBarrierOptionRequest);
}
