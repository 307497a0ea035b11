/*
 * Extends the interest rate swap request with cap/floor inputs: an option maturity label, strike,
 * integer payout type and ATM volatility. toString appends these to the inherited swap text, one
 * per line.
 */
package org.nordador.octane.trader.common.messages.pricing;

import java.io.Serializable;

import org.nordador.octane.trader.common.utility.SystemUtils;

public class CapFloorRequest extends InterestRateSwapRequest implements Serializable {

	private static final long serialVersionUID = 9088819360427672129L;
	
	
	/**
	 * The field name is capitalised; the setter assigns it without this because the parameter
	 * differs only in case.
	 */
	private String OptionMaturityLabel;
	
	private double strike;
	
	private int payOutType;
	
	private double atmVolatility;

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
	
	

	/**
	 * Calls super.toString() first so the swap fields come before the option fields. Labels are
	 * joined with string concatenation, so an unset maturity label prints as null.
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
