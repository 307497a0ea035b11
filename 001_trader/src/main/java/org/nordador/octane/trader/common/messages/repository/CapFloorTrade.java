/*
 * Swap trade extended with a payout string, a strike and a premium. Each is stored by a bare
 * setter with no range check, so unset values read back as null.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.math.BigDecimal;

public class CapFloorTrade extends SwapsTrade{

	private static final long serialVersionUID = 8777692414439472313L;
	
	private String payout;
	private BigDecimal strike;
	private BigDecimal premium;

	

	/**
	 * @return the strike
	 */
	public BigDecimal getStrike() {
		return strike;
	}

	/**
	 * @param strike
	 *            the strike to set
	 */
	public void setStrike(BigDecimal strike) {
		this.strike = strike;
	}

	public BigDecimal getPremium() {
		return premium;
	}

	public void setPremium(BigDecimal premium) {
		this.premium = premium;
	}

	public String getPayout() {
		return payout;
	}

	public void setPayout(String payout) {
		this.payout = payout;
	}
	

}
