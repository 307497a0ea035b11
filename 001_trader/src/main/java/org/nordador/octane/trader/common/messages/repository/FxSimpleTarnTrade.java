/*
 * Holds the terms of an FX trade as a mutable bean extending Trade. It covers deal id and
 * strategy, tarfType, the currency pair, call/put and buy/sell direction, nominal and notional
 * amounts, and the customer premium with its currency and date. It also holds start and end dates,
 * strike and target, and text settings for the fixing schedule and target handling. Accessors only
 * read or replace fields, and nothing checks dates, amounts or currencies against each other. The
 * buy/sell side is not a field of this class; it is the buySell field inherited from Trade.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class FxSimpleTarnTrade extends Trade implements Serializable{
	
	/**
	 * Set explicitly so Java serialization does not compute one from the class shape. Keep it
	 * unchanged across compatible edits, or earlier serialized forms will no longer load.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The identifiers and settings held as String in this class are free text, never parsed or
	 * validated here.
	 */
	private String dealId;
	private String strategy;
	private String tarfType;
	private String baseCurrency;
	private String targetCurrency;
	private CallPut callPut;
	/**
	 * nominal and notional are separate fields, and no rule in this class ties them together.
	 */
	private BigDecimal nominal;
	private String nominalCurrency;
	private BigDecimal customerPremium;
	private String customerPremiumCCY;
	private LocalDate customerPremiumDate;
	private LocalDate startDate;
	private LocalDate endDate;
	private BigDecimal notional;
	/**
	 * strike and target are BigDecimal and stay null until set; no range is enforced.
	 */
	private BigDecimal strike;
	private BigDecimal target;
	private String fixingSchedule;
	private String targetQuotation;
	private String targetStyle;
	private String accumStrikeMode;
	private String crossTarget;
	
	public String getDealId() {
		return dealId;
	}
	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
	public String getStrategy() {
		return strategy;
	}
	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
	public String getTarfType() {
		return tarfType;
	}
	public void setTarfType(String tarfType) {
		this.tarfType = tarfType;
	}
	public String getBaseCurrency() {
		return baseCurrency;
	}
	public void setBaseCurrency(String baseCurrency) {
		this.baseCurrency = baseCurrency;
	}
	public String getTargetCurrency() {
		return targetCurrency;
	}
	public void setTargetCurrency(String targetCurrency) {
		this.targetCurrency = targetCurrency;
	}
	public CallPut getCallPut() {
		return callPut;
	}
	public void setCallPut(CallPut callPut) {
		this.callPut = callPut;
	}
	/**
	 * Reads the buySell field inherited from Trade, which must therefore be accessible from this
	 * package; this class declares no field of its own for it.
	 */
	@Override
	public BuySell getBuySell() {
		return buySell;
	}
	/**
	 * Writes that same inherited field, so code in Trade that reads buySell sees the value set
	 * here.
	 */
	@Override
	public void setBuySell(BuySell buySell) {
		this.buySell = buySell;
	}
	public BigDecimal getNominal() {
		return nominal;
	}
	public void setNominal(BigDecimal nominal) {
		this.nominal = nominal;
	}
	public String getNominalCurrency() {
		return nominalCurrency;
	}
	public void setNominalCurrency(String nominalCurrency) {
		this.nominalCurrency = nominalCurrency;
	}
	public BigDecimal getCustomerPremium() {
		return customerPremium;
	}
	public void setCustomerPremium(BigDecimal customerPremium) {
		this.customerPremium = customerPremium;
	}
	public String getCustomerPremiumCCY() {
		return customerPremiumCCY;
	}
	public void setCustomerPremiumCCY(String customerPremiumCCY) {
		this.customerPremiumCCY = customerPremiumCCY;
	}
	/**
	 * The start and end dates are stored independently, so an end date before the start date is
	 * accepted.
	 */
	public LocalDate getStartDate() {
		return startDate;
	}
	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}
	public LocalDate getEndDate() {
		return endDate;
	}
	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}
	public BigDecimal getNotional() {
		return notional;
	}
	public void setNotional(BigDecimal notional) {
		this.notional = notional;
	}
	public BigDecimal getStrike() {
		return strike;
	}
	public void setStrike(BigDecimal strike) {
		this.strike = strike;
	}
	public BigDecimal getTarget() {
		return target;
	}
	public void setTarget(BigDecimal target) {
		this.target = target;
	}
	public String getFixingSchedule() {
		return fixingSchedule;
	}
	public void setFixingSchedule(String fixingSchedule) {
		this.fixingSchedule = fixingSchedule;
	}
	public String getTargetQuotation() {
		return targetQuotation;
	}
	public void setTargetQuotation(String targetQuotation) {
		this.targetQuotation = targetQuotation;
	}
	public String getTargetStyle() {
		return targetStyle;
	}
	public void setTargetStyle(String targetStyle) {
		this.targetStyle = targetStyle;
	}
	public String getAccumStrikeMode() {
		return accumStrikeMode;
	}
	public void setAccumStrikeMode(String accumStrikeMode) {
		this.accumStrikeMode = accumStrikeMode;
	}
	public String getCrossTarget() {
		return crossTarget;
	}
	public void setCrossTarget(String crossTarget) {
		this.crossTarget = crossTarget;
	}
	/**
	 * Stored apart from customerPremium and customerPremiumCCY; setting one does not set the
	 * others.
	 */
	public LocalDate getCustomerPremiumDate() {
		return customerPremiumDate;
	}
	public void setCustomerPremiumDate(LocalDate customerPremiumDate) {
		this.customerPremiumDate = customerPremiumDate;
	}
}
