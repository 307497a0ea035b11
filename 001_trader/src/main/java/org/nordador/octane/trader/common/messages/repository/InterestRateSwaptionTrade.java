/*
 * Extends SwapsTrade with the option terms. It holds the option and swap maturities, each both as
 * a text description and as a date, along with payout and delivery texts, option style, call/put,
 * strike, premium, and the names of a swaption volatility curve and a caplet volatility curve.
 * Accessors only read or replace a field, and no field is derived from another.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class InterestRateSwaptionTrade extends SwapsTrade implements Serializable {
	
	/**
	 * Holds the same value as in InterestRateSwapsTrade. This causes no clash, because Java
	 * serialization compares it only against the same class.
	 */
	private static final long serialVersionUID = 5215323546879396000L;
	
	/**
	 * The description and the date of each maturity are independent: setting optionMaturityDesc
	 * does not change optionMaturityDate. Callers must keep each pair in step.
	 */
	private String optionMaturityDesc;
	private LocalDate optionMaturityDate;
	/**
	 * The same rule applies here: swapMaturityDesc and swapMaturityDate are set separately and
	 * never reconciled.
	 */
	private String swapMaturityDesc;
	private LocalDate swapMaturityDate;
	private String payout;
	private OptionStyle optionStyle;
	private String delivery;
	private BigDecimal premium;
	private BigDecimal strike;
	private CallPut callPut;
	/**
	 * These are curve names only; this class holds no curve data.
	 */
	private String swaptionVolatilityCurve;
	private String capletVolatilityCurve;
	
	public String getOptionMaturityDesc() {
		return optionMaturityDesc;
	}
	public void setOptionMaturityDesc(String optionMaturityDesc) {
		this.optionMaturityDesc = optionMaturityDesc;
	}
	public LocalDate getOptionMaturityDate() {
		return optionMaturityDate;
	}
	public void setOptionMaturityDate(LocalDate optionMaturityDate) {
		this.optionMaturityDate = optionMaturityDate;
	}
	public String getSwapMaturityDesc() {
		return swapMaturityDesc;
	}
	public void setSwapMaturityDesc(String swapMaturityDesc) {
		this.swapMaturityDesc = swapMaturityDesc;
	}
	public LocalDate getSwapMaturityDate() {
		return swapMaturityDate;
	}
	public void setSwapMaturityDate(LocalDate swapMaturityDate) {
		this.swapMaturityDate = swapMaturityDate;
	}
	public String getPayout() {
		return payout;
	}
	public void setPayout(String payout) {
		this.payout = payout;
	}
	public OptionStyle getOptionStyle() {
		return optionStyle;
	}
	public void setOptionStyle(OptionStyle optionStyle) {
		this.optionStyle = optionStyle;
	}
	public String getDelivery() {
		return delivery;
	}
	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}
	public BigDecimal getPremium() {
		return premium;
	}
	public void setPremium(BigDecimal premium) {
		this.premium = premium;
	}
	public BigDecimal getStrike() {
		return strike;
	}
	public void setStrike(BigDecimal strike) {
		this.strike = strike;
	}
	public CallPut getCallPut() {
		return callPut;
	}
	public void setCallPut(CallPut callPut) {
		this.callPut = callPut;
	}
	public String getSwaptionVolatilityCurve() {
		return swaptionVolatilityCurve;
	}
	public void setSwaptionVolatilityCurve(String swaptionVolatilityCurve) {
		this.swaptionVolatilityCurve = swaptionVolatilityCurve;
	}
	public String getCapletVolatilityCurve() {
		return capletVolatilityCurve;
	}
	public void setCapletVolatilityCurve(String capletVolatilityCurve) {
		this.capletVolatilityCurve = capletVolatilityCurve;
	}
}
