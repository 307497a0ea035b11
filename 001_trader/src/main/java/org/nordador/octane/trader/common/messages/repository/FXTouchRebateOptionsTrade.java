/*
 * Holds the terms of an FX touch and rebate option deal as a mutable bean built on the fields
 * inherited from Trade. It covers the contract name and warrant flag and quantity, the maturity,
 * settlement and spot dates, and the barrier level with its window and observation dates. It also
 * holds the currency pair with its two rates, the spot and at-the-money volatility, and the
 * pricing amounts premium, margin, flat and flatMargin. Every accessor only reads or replaces one
 * field, with no validation, defaulting or cross-field checks. Callers can therefore set fields in
 * any order and must keep related values consistent themselves.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

/**
 * FX touch and rebate option trade.
 */
public class FXTouchRebateOptionsTrade extends Trade implements Serializable {
	
	/**
	 * Fixed explicitly so that Java serialization does not derive one from the class shape. If it
	 * is changed, instances serialized before the change will no longer deserialize.
	 */
	private static final long serialVersionUID = -6856200667665505618L;

	/**
	 * The contract name
	 */
	private String contract;
	/**
	 * Indicates whether warrant or not
	 */
	private boolean warrantChecked;
	/**
	 * The warrant quantity
	 */
	private BigDecimal warrantQuantity;
	/**
	 * Maturity date of the contract
	 */
	private LocalDate maturityDate;
	/**
	 * Settlement date of the contract
	 */
	private LocalDate settlementDate;
	/**
	 * The contract barrier
	 */
	private BigDecimal barrier;
	/**
	 * The option type values 
	 */
	private OptionType optionType;
	/**
	 * Stored next to optionType with no check that the two agree; it stays null until
	 * setOptionStyle is called.
	 */
	private OptionStyle optionStyle;
	/**
	 * The window
	 */
	private String window;
	/**
	 * The spot
	 */
	private BigDecimal spot;
	/**
	 * The spot date
	 */
	private LocalDate spotDate;
	/**
	 * The base currency
	 */
	private String baseCurrency;
	/**
	 * The target currency
	 */
	private String targetCurrency;
	/**
	 * The base-currency-rate
	 */
	private BigDecimal baseRate;
	/**
	 * The target-currency-rate
	 */
	private BigDecimal targetRate; 
	/**
	 * The payment at
	 */
	private String paymentAt;
	/**
	 * The shadow barrier
	 */
	private String shadowBarrier;
	/**
	 * The premium
	 */
	private BigDecimal premium, margin, flat, flatMargin;
	
	/**
	 * A separate Trade instance held by reference, apart from the Trade state this object
	 * inherits. It is not transient, so it is serialized with this object and whatever is set here
	 * must itself be serializable at that point.
	 */
	private Trade trade;
	
	/**
	 * A plain number with no scaling or unit conversion applied here; it stays null until set.
	 */
	private BigDecimal atmVol;
	
	/**
	 * Nothing here checks that the barrier start date comes before barrierEndDate or lies before
	 * maturity. Both dates stay null until set.
	 */
	private LocalDate barrierStartDate;
	private LocalDate barrierEndDate;
	/**
	 * The calendar and the rate curve are kept only as names; this class never resolves them to
	 * data.
	 */
	private String calendar;
	private String rateCurve;
	
	public String getContract() {
		return contract;
	}
	public void setContract(String contract) {
		this.contract = contract;
	}
	/**
	 * A primitive flag, so it reads false on a new instance rather than null. It is not tied to
	 * warrantQuantity, which may be set either way.
	 */
	public boolean isWarrantChecked() {
		return warrantChecked;
	}
	public void setWarrantChecked(boolean warrantChecked) {
		this.warrantChecked = warrantChecked;
	}
	public BigDecimal getWarrantQuantity() {
		return warrantQuantity;
	}
	public void setWarrantQuantity(BigDecimal warrantQuantity) {
		this.warrantQuantity = warrantQuantity;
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
	public BigDecimal getBarrier() {
		return barrier;
	}
	public void setBarrier(BigDecimal barrier) {
		this.barrier = barrier;
	}
	public OptionType getOptionType() {
		return optionType;
	}
	public void setOptionType(OptionType optionType) {
		this.optionType = optionType;
	}
	public OptionStyle getOptionStyle() {
		return optionStyle;
	}
	public void setOptionStyle(OptionStyle optionStyle) {
		this.optionStyle = optionStyle;
	}
	public String getWindow() {
		return window;
	}
	public void setWindow(String window) {
		this.window = window;
	}
	public BigDecimal getSpot() {
		return spot;
	}
	public void setSpot(BigDecimal spot) {
		this.spot = spot;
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
	public String getPaymentAt() {
		return paymentAt;
	}
	public void setPaymentAt(String paymentAt) {
		this.paymentAt = paymentAt;
	}
	/**
	 * Kept as free text, unlike the BigDecimal barrier, and never parsed or compared with it here.
	 */
	public String getShadowBarrier() {
		return shadowBarrier;
	}
	public void setShadowBarrier(String shadowBarrier) {
		this.shadowBarrier = shadowBarrier;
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
	 * Returns the held reference itself, so changes made through it show up in this object too.
	 */
	public Trade getTrade() {
		return trade;
	}
	public void setTrade(Trade trade) {
		this.trade = trade;
	}
	public LocalDate getSpotDate() {
		return spotDate;
	}
	public void setSpotDate(LocalDate spotDate) {
		this.spotDate = spotDate;
	}
	public BigDecimal getAtmVol() {
		return atmVol;
	}
	public void setAtmVol(BigDecimal atmVol) {
		this.atmVol = atmVol;
	}
	public LocalDate getBarrierStartDate() {
		return barrierStartDate;
	}
	public void setBarrierStartDate(LocalDate barrierStartDate) {
		this.barrierStartDate = barrierStartDate;
	}
	public LocalDate getBarrierEndDate() {
		return barrierEndDate;
	}
	public void setBarrierEndDate(LocalDate barrierEndDate) {
		this.barrierEndDate = barrierEndDate;
	}
	public String getCalendar() {
		return calendar;
	}
	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}
	public String getRateCurve() {
		return rateCurve;
	}
	/**
	 * Accepts null or any string and stores it unchanged.
	 */
	public void setRateCurve(String rateCurve) {
		this.rateCurve = rateCurve;
	}
}
