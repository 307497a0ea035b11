/*
 * Describes an option trade: contract, side, strike, quantity, dates and style, a currency pair
 * with rates, premium and margin figures, market inputs (spot, ATM volatility, calendar, rate and
 * volatility-surface curve names) and an optional nested Trade. Apart from two getters, every
 * accessor stores or returns its field unchanged. getSpot and getAtmVol return zero for a missing
 * value, so callers never receive null but also cannot tell an unset value from an explicit zero.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class SimpleOptionTrade extends Trade implements Serializable {
	
	private static final long 		serialVersionUID = 4476611665784968305L;
	
   	private	String					contract;
   	private	CallPut					callPut;
   	private	BuySell					buySell;
	private BigDecimal 				strike;
   	private	BigDecimal				quantity;	
		
   	private LocalDate 				maturityDate;
   	private LocalDate 				settlementDate;
   	private OptionStyle				optionStyle;	
	/**
	 * Primitive, so an option that was never flagged as a warrant reads false rather than null.
	 */
	private boolean 					warrantChecked;
   	private String					baseCurrency;
	private String					targetCurrency;
   	private BigDecimal 				baseRate;
   	private BigDecimal 				targetRate;
   	private BigDecimal 				premium;
   	private BigDecimal 				margin;
   	/**
   	 * flat and flatMargin are stored independently of premium and margin; none of the four is
   	 * computed from the others.
   	 */
   	private BigDecimal 				flat;
   	private BigDecimal 				flatMargin;
  	
  	/**
  	 * A second Trade held by reference inside this one; it is stored as passed, not copied, and
  	 * may be null.
  	 */
  	private Trade					trade;
  
  	 /**
  	  * Market inputs for the option; spot and atmVol have zero-defaulting getters below.
  	  */
  	 private BigDecimal				spot;	 
   	 private BigDecimal 			atmVol;   
  	 private String					calendar;
  	 private String					rateCurve;
   	 private String					volsSurfaceCurve;
  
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
	 * Overriding Trade's buySell accessors keeps the side in this class's own field; calls made
	 * through a Trade reference dispatch here and read that field.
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
	public BigDecimal getQuantity() {
		return quantity;
	}
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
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
	public boolean isWarrantChecked() {
		return warrantChecked;
	}
	public void setWarrantChecked(boolean warrantChecked) {
		this.warrantChecked = warrantChecked;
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
	public Trade getTrade() {
		return trade;
	}
	public void setTrade(Trade trade) {
		this.trade = trade;
	}
	public BigDecimal getSpot() {
		// Returns a new BigDecimal with value 0 and scale 0 when spot is unset, and leaves the
		// field null. For example, on an untouched trade getSpot().signum() is 0 while the field
		// stays null, so copying with get-then-set writes an explicit zero into the target.
		if (spot == null){
			return new BigDecimal(0);
		}
		else return spot;
	}
	public void setSpot(BigDecimal spot) {
		this.spot = spot;
	}
	public BigDecimal getAtmVol() {
		// Same zero fallback as getSpot: a fresh zero is built on each call, so compare with
		// compareTo or signum rather than by identity.
		if (atmVol == null){
			return new BigDecimal(0);
		}
		else return atmVol;
	}
	public void setAtmVol(BigDecimal atmVol) {
		this.atmVol = atmVol;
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
	public void setRateCurve(String rateCurve) {
		this.rateCurve = rateCurve;
	}
	public String getVolsSurfaceCurve() {
		return volsSurfaceCurve;
	}
	public void setVolsSurfaceCurve(String volsSurfaceCurve) {
		this.volsSurfaceCurve = volsSurfaceCurve;
	}
	
}
