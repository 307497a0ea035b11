/*
 * Extends the interest rate swap request with an option maturity label, strike, integer payout
 * type, ATM volatility and a buy/sell flag. toString prints the inherited swap fields first, then
 * the option fields, one per line.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.types.BuyOrSell;
import org.nordador.octane.trader.common.utility.SystemUtils;

public class CLNRequest extends InterestRateSwapRequest implements Serializable {

	private static final long serialVersionUID = 9088819360427672129L;
	
	/**
	 * The field name is capitalised; the setter assigns it without this because the parameter name
	 * differs in case.
	 */
	private String OptionMaturityLabel;
	
	private double strike;
	
	private int payOutType;
	
	private double atmVolatility;
	
	private BuyOrSell buyOrSell;

	public double getAtmVolatility() {
		return atmVolatility;
	}

	public void setAtmVolatility(double atmVolatility) {
		this.atmVolatility = atmVolatility;
	}

	public int getPayOutType() {
		return payOutType;
	}

	public void setPayOutType(int payOutType) {
		this.payOutType = payOutType;
	}

	public double getStrike() {
		return strike;
	}

	public void setStrike(double strike) {
		this.strike = strike;
	}
	
	public String getOptionMaturityLabel() {
		return OptionMaturityLabel;
	}

	public void setOptionMaturityLabel(String optionMaturityLabel) {
		OptionMaturityLabel = optionMaturityLabel;
	}
	
	

	public BuyOrSell getBuyOrSell() {
		return buyOrSell;
	}

	public void setBuyOrSell(BuyOrSell buyOrSell) {
		this.buyOrSell = buyOrSell;
	}

	/**
	 * buyOrSell is left out of this output, so two requests that differ only in direction print
	 * the same text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("OptionMaturity: " + OptionMaturityLabel).append(SystemUtils.newline);
		sb.append("Strike: " + strike).append(SystemUtils.newline);
		sb.append("PayOutType: " + payOutType).append(SystemUtils.newline);
		sb.append("AtmVolatility: " + atmVolatility).append(SystemUtils.newline);
		
		return sb.toString();
	}



	
	
	

}
