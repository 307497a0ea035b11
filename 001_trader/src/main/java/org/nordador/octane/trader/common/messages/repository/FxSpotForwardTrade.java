/*
 * Holds the terms of an FX spot or forward deal as a mutable bean extending Trade. It covers the
 * contract, call/put and buy/sell direction, strike, maturity and settlement dates, option style,
 * a warrant flag, the two currency rates, and the amounts premium, margin, flat and flatMargin.
 * Every accessor just reads or replaces one field, with no checks or defaults. Unlike
 * FxSimpleTarnTrade, the buy/sell side lives in a field declared here. A further Trade can also be
 * attached by reference.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

/**
 * FX spot/forward trade.
 */
public class FxSpotForwardTrade extends Trade implements Serializable {

	/** Serial Version UID */
	private static final long serialVersionUID = 752875646706540037L;
	/**
	 * The contract name
	 */
	private String contract;
	
	/**
	 * Call-put
	 */
	private CallPut callPut;
	
	/**
	 * Buy-Sell
	 */
	private BuySell buySell;
	
	/**
	 * The strike
	 */
	private BigDecimal strike;
	/**
	 * Maturity date of the contract
	 */
	private LocalDate maturityDate;
	/**
	 * Settlement date of the contract
	 */
	private LocalDate settlementDate;
	/**
	 * The option style
	 */
	private OptionStyle optionStyle;
	/**
	 * Indicates whether warrant or not
	 */
	private boolean warrantChecked;
	/**
	 * The base-currency-rate
	 */
	private BigDecimal baseRate;
	/**
	 * The target-currency-rate
	 */
	private BigDecimal targetRate; 
	/**
	 * The premium
	 */
	private BigDecimal premium, margin, flat, flatMargin;
	
	/**
	 * A separate Trade held by reference and serialized with this object, so it must be
	 * serializable once set.
	 */
	private Trade trade;
	
	public String getContract() {
		return contract;
	}
	public void setContract(String contract) {
		this.contract = contract;
	}
	public CallPut getCallPut() {
		return callPut;
	}
	public void setCallPut(CallPut callPut) {
		this.callPut = callPut;
	}
	/**
	 * Overrides the Trade accessor to read this class's own private buySell field, which hides any
	 * field of that name in Trade. Values set through these overrides are therefore stored only in
	 * this class's field.
	 */
	@Override
	public BuySell getBuySell() {
		return buySell;
	}
	@Override
	public void setBuySell(BuySell buySell) {
		this.buySell = buySell;
	}
	public BigDecimal getStrike() {
		return strike;
	}
	public void setStrike(BigDecimal strike) {
		this.strike = strike;
	}
	public LocalDate getMaturityDate() {
		return maturityDate;
	}
	public void setMaturityDate(LocalDate maturityDate) {
		this.maturityDate = maturityDate;
	}
	public LocalDate getSettlementDate() {
		return settlementDate;
	}
	public void setSettlementDate(LocalDate settlementDate) {
		this.settlementDate = settlementDate;
	}
	public OptionStyle getOptionStyle() {
		return optionStyle;
	}
	public void setOptionStyle(OptionStyle optionStyle) {
		this.optionStyle = optionStyle;
	}
	/**
	 * A primitive flag, so it reads false on a new instance.
	 */
	public boolean isWarrantChecked() {
		return warrantChecked;
	}
	public void setWarrantChecked(boolean warrantChecked) {
		this.warrantChecked = warrantChecked;
	}
	public BigDecimal getBaseRate() {
		return baseRate;
	}
	public void setBaseRate(BigDecimal baseRate) {
		this.baseRate = baseRate;
	}
	public BigDecimal getTargetRate() {
		return targetRate;
	}
	public void setTargetRate(BigDecimal targetRate) {
		this.targetRate = targetRate;
	}
	public BigDecimal getPremium() {
		return premium;
	}
	public void setPremium(BigDecimal premium) {
		this.premium = premium;
	}
	public BigDecimal getMargin() {
		return margin;
	}
	public void setMargin(BigDecimal margin) {
		this.margin = margin;
	}
	public BigDecimal getFlat() {
		return flat;
	}
	public void setFlat(BigDecimal flat) {
		this.flat = flat;
	}
	public BigDecimal getFlatMargin() {
		return flatMargin;
	}
	public void setFlatMargin(BigDecimal flatMargin) {
		this.flatMargin = flatMargin;
	}
	/**
	 * Returns the attached reference, not a copy.
	 */
	public Trade getTrade() {
		return trade;
	}
	public void setTrade(Trade trade) {
		this.trade = trade;
	}
}
