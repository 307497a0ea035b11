/*
 * Stub batch pricer whose batchPrice ignores its request.
 */
package org.nordador.octane.trader.common.service.noop;

import org.nordador.octane.trader.common.messages.pricing.BatchPricingRequest;
import org.nordador.octane.trader.common.messages.pricing.BatchPricingResponse;
import org.nordador.octane.trader.common.service.BatchPricingService;

public class NoOpBatchPricingServiceImpl implements BatchPricingService
{
    @Override
    public BatchPricingResponse batchPrice(BatchPricingRequest request)
    {
        // Callers get null, not an empty response object, so they must check for it before use.
        return null;
    }
}
