package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

/**
 * An equity swap is an exchange of a fixed rate payment for the rate of return on a stock or equity index.
 */
public class EquitySwapResponse extends ResponseBase implements Serializable {

	/**
	 * Declares no fields, so it carries only what ResponseBase holds.
	 */
	private static final long serialVersionUID = 928165990821816951L;

}
