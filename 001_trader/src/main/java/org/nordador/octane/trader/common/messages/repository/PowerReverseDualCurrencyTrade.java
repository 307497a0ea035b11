/*
 * Extends SwapsTrade with option, rate, currency, call-schedule and volatility-curve fields, all
 * behind plain getters and setters that store what they receive. Primitive fields start at false
 * or 0 and the rest at null, so an unset flag cannot be told apart from an explicit false. Unlike
 * LoansTrade, the class carries no JAXB annotations, so its LocalDate fields get no
 * XmlLocalDateAdapter here.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class PowerReverseDualCurrencyTrade extends  SwapsTrade implements Serializable{

	/**
	 * Explicit version id; changing it breaks reading instances serialized under the old value.
	 */
	private static final long serialVersionUID = 6574795702636132647L;

	/**
	 * callPut uses the same CallPut type as SimpleOptionTrade.
	 */
	private CallPut					callPut;
	private BigDecimal				strike;
	private BigDecimal				introRate;
	/**
	 * introEndDate is independent of the introPeriod flag below: setting one neither sets nor
	 * clears the other.
	 */
	private LocalDate				introEndDate;
	private BigDecimal				domesticRate;
	private BigDecimal				foreignRate;
	/**
	 * The three currencies are free-form strings with no check that they differ or are valid
	 * codes.
	 */
	private String					foreignCurrency;
	private String					couponCurrency;
	private String					fundingCurrency;
	/**
	 * Notice and non-call periods are held as text, while callStartDate is a concrete date;
	 * nothing here keeps them in agreement.
	 */
	private String					callNoticePeriod;
	private String					nonCallPeriod;
	private LocalDate				callStartDate;
	/**
	 * cap and floor are stored as given, with no ordering between them enforced; null means unset.
	 */
	private BigDecimal				cap;
	private BigDecimal				floor;
	/**
	 * Curves are held by name only; this class neither loads nor checks them.
	 */
	private String					swaptionVolatilityCurve;
	private String					capletVolatilityCurve;
	/**
	 * Primitive booleans default to false, so a trade built without calling these setters reads as
	 * false for each of the four flags.
	 */
	private boolean					adjustLastCoupon;
	private boolean					notionalEx;
	private boolean					introPeriod;
	private boolean					option;
	private BigDecimal				redemption;
	/**
	 * quality is a primitive int, so an unset value reads as 0 rather than null.
	 */
	private int						quality;
	
	
	public CallPut getCallPut() {
		return callPut;
	}
	public void setCallPut(CallPut callPut) {
		this.callPut = callPut;
	}
	public BigDecimal getStrike() {
		return strike;
	}
	public void setStrike(BigDecimal strike) {
		this.strike = strike;
	}
	public BigDecimal getIntroRate() {
		return introRate;
	}
	public void setIntroRate(BigDecimal introRate) {
		this.introRate = introRate;
	}
	public LocalDate getIntroEndDate() {
		return introEndDate;
	}
	public void setIntroEndDate(LocalDate introEndDate) {
		this.introEndDate = introEndDate;
	}
	public BigDecimal getDomesticRate() {
		return domesticRate;
	}
	public void setDomesticRate(BigDecimal domesticRate) {
		this.domesticRate = domesticRate;
	}
	public BigDecimal getForeignRate() {
		return foreignRate;
	}
	public void setForeignRate(BigDecimal foreignRate) {
		this.foreignRate = foreignRate;
	}
	public String getForeignCurrency() {
		return foreignCurrency;
	}
	public void setForeignCurrency(String foreignCurrency) {
		this.foreignCurrency = foreignCurrency;
	}
	public String getCouponCurrency() {
		return couponCurrency;
	}
	public void setCouponCurrency(String couponCurrency) {
		this.couponCurrency = couponCurrency;
	}
	public String getFundingCurrency() {
		return fundingCurrency;
	}
	public void setFundingCurrency(String fundingCurrency) {
		this.fundingCurrency = fundingCurrency;
	}
	public String getCallNoticePeriod() {
		return callNoticePeriod;
	}
	public void setCallNoticePeriod(String callNoticePeriod) {
		this.callNoticePeriod = callNoticePeriod;
	}
	public String getNonCallPeriod() {
		return nonCallPeriod;
	}
	public void setNonCallPeriod(String nonCallPeriod) {
		this.nonCallPeriod = nonCallPeriod;
	}
	public LocalDate getCallStartDate() {
		return callStartDate;
	}
	public void setCallStartDate(LocalDate callStartDate) {
		this.callStartDate = callStartDate;
	}
	public BigDecimal getCap() {
		return cap;
	}
	public void setCap(BigDecimal cap) {
		this.cap = cap;
	}
	public BigDecimal getFloor() {
		return floor;
	}
	public void setFloor(BigDecimal floor) {
		this.floor = floor;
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
	public boolean isAdjustLastCoupon() {
		return adjustLastCoupon;
	}
	public void setAdjustLastCoupon(boolean adjustLastCoupon) {
		this.adjustLastCoupon = adjustLastCoupon;
	}
	public boolean isNotionalEx() {
		return notionalEx;
	}
	public void setNotionalEx(boolean notionalEx) {
		this.notionalEx = notionalEx;
	}
	public boolean isIntroPeriod() {
		return introPeriod;
	}
	public void setIntroPeriod(boolean introPeriod) {
		this.introPeriod = introPeriod;
	}
	public boolean isOption() {
		return option;
	}
	public void setOption(boolean option) {
		this.option = option;
	}
	public BigDecimal getRedemption() {
		return redemption;
	}
	public void setRedemption(BigDecimal redemption) {
		this.redemption = redemption;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}

	
}
