/*
 * Contract for pricing an equity swap: takes the swap request and returns the matching response.
 */
package org.nordador.octane.trader.common.service;

import org.nordador.octane.trader.common.messages.pricing.EquitySwapRequest;
import org.nordador.octane.trader.common.messages.pricing.EquitySwapResponse;

public interface EquityService {
    EquitySwapResponse equitySwap(EquitySwapRequest equitySwapRequest);
}
