/*
 * A serializable subtype of PricingModelBase that adds no fields or methods of its own.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

public class IRSPricingModel extends PricingModelBase implements Serializable {
	
	private static final long serialVersionUID = -2854583596036868013L;
	
}
