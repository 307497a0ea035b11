/*
 * Contract for batch pricing: one call turns a batch pricing request into a batch pricing
 * response.
 */
package org.nordador.octane.trader.common.service;

import org.nordador.octane.trader.common.messages.pricing.BatchPricingRequest;
import org.nordador.octane.trader.common.messages.pricing.BatchPricingResponse;

public interface BatchPricingService {
    
    BatchPricingResponse batchPrice(BatchPricingRequest batchPricingRequest);
    
}
