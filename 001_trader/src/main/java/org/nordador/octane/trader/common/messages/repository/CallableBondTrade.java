/*
 * Bond trade subtype adding no fields or behaviour to BondsTrade.
 */
package org.nordador.octane.trader.common.messages.repository;

public class CallableBondTrade extends BondsTrade {

	private static final long serialVersionUID = 1L;

}
