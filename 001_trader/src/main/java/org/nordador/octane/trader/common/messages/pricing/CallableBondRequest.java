/*
 * Adds no fields or behaviour to BondOptionRequest; it only gives the bond request its own type.
 */
package org.nordador.octane.trader.common.messages.pricing;

public class CallableBondRequest extends BondOptionRequest {

	private static final long serialVersionUID = 1L;

}
