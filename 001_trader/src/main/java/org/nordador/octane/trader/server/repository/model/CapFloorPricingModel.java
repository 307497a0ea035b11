/*
 * Empty subclass of PricingModelBase that adds no fields or behaviour, only a fixed serialization
 * version identifier.
 */
package org.nordador.octane.trader.server.repository.model;

import java.io.Serializable;

import org.nordador.octane.trader.common.messages.repository.PricingModelBase;

/**
 * Model subclass for CapFloorTrade
 */
@Deprecated
public class CapFloorPricingModel extends PricingModelBase implements Serializable {

	private static final long serialVersionUID = 2338966445519817987L;

}
