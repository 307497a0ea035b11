package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

/**
 * An equity swap is an exchange of a fixed rate payment for the rate of return on a stock or equity index.
 */
public class EquitySwapRequest extends RequestBase implements Serializable {

	/**
	 * Declares no fields, so it carries only what RequestBase holds.
	 */
	private static final long serialVersionUID = -4327509833409816312L;

}
