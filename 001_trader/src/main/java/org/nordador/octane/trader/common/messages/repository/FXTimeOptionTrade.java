/*
 * Holds the terms, pricing inputs and exercise details of one FX option trade as a mutable,
 * Java-serializable Trade subclass. It has the same fields as the spot trade bean except the
 * backtoback flag and the swap value, and adds a callable date and a holder string. Setters store
 * values as given, and getters return them unchanged. The exceptions are getSpot and getAtmVol,
 * which replace an unset value with a fresh zero.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

@SuppressWarnings("serial")
public class FXTimeOptionTrade extends Trade implements Serializable {
	
	/**
	 * Java serialization checks this value on read; changing it makes existing serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4476611665784968305L;
	
	private String contract;
	
	
	private CallPut callPut;
	
	private BuySell buySell;
	
	private BigDecimal strike;
	
	private BigDecimal quantity;
	
	private LocalDate maturityDate;
	
	private LocalDate settlementDate;
	
	private OptionStyle optionStyle;
	
	private String baseCurrency;
	
	private String targetCurrency;
	
	/**
	 * This and the flags below start as false; callable is stored independently of callableDate,
	 * so one may be set without the other.
	 */
	private boolean callable;
	
	private boolean nonDelivarable;
	
	private boolean secondaryDelivery;
	
	private boolean fixing;
	
	private boolean prorata;
	
	/**
	 * Base and target amounts, premium and the margin fields are stored as given; nothing here
	 * computes one from another or from spot and strike.
	 */
	private BigDecimal baseCurrencyAmount;
	
	private BigDecimal targetCurrencyAmount;

	private BigDecimal premium;
	
	private BigDecimal margin;
	
	private BigDecimal flat;
	
	private BigDecimal flatMargin;
	
	/**
	 * Held by reference and assigned without copying, so later changes to that Trade show through
	 * getTrade.
	 */
	private Trade trade;

	private BigDecimal spot;
	
	private BigDecimal atmVol;
	
	private String calendar;
	
	private String rateCurve;
	
	private String volsSurfaceCurve;
	
	/**
	 * Nothing here requires this date when callable is true or compares it with maturityDate and
	 * settlementDate.
	 */
	private LocalDate callableDate;
	
	/**
	 * A plain string that no code here parses or checks; it reads null until set.
	 */
	private String holder;
	
	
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

	public BuySell getBuySell() {
		return buySell;
	}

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

	public boolean isCallable() {
		return callable;
	}

	public void setCallable(boolean callable) {
		this.callable = callable;
	}

	public boolean isNonDelivarable() {
		return nonDelivarable;
	}

	public void setNonDelivarable(boolean nonDelivarable) {
		this.nonDelivarable = nonDelivarable;
	}

	public boolean isSecondaryDelivery() {
		return secondaryDelivery;
	}

	public void setSecondaryDelivery(boolean secondaryDelivery) {
		this.secondaryDelivery = secondaryDelivery;
	}

	public boolean isFixing() {
		return fixing;
	}

	public void setFixing(boolean fixing) {
		this.fixing = fixing;
	}

	public boolean isProrata() {
		return prorata;
	}

	public void setProrata(boolean prorata) {
		this.prorata = prorata;
	}

	public BigDecimal getBaseCurrencyAmount() {
		return baseCurrencyAmount;
	}

	public void setBaseCurrencyAmount(BigDecimal baseCurrencyAmount) {
		this.baseCurrencyAmount = baseCurrencyAmount;
	}

	public BigDecimal getTargetCurrencyAmount() {
		return targetCurrencyAmount;
	}

	public void setTargetCurrencyAmount(BigDecimal targetCurrencyAmount) {
		this.targetCurrencyAmount = targetCurrencyAmount;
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
		// An unset spot reads as a new zero of scale 0, so callers can do arithmetic without a
		// null check. Test it with compareTo, since new BigDecimal(0).equals(new
		// BigDecimal("0.00")) is false.
		if (spot == null) {
			return new BigDecimal(0);
		}
		return spot;
	}

	/**
	 * Setting null brings back the zero default, because getSpot only tests for null.
	 */
	public void setSpot(BigDecimal spot) {
		this.spot = spot;
	}

	public BigDecimal getAtmVol() {
		// Same rule as getSpot: a null atmVol yields a fresh 0, and a stored 0.12 comes back as
		// that same instance.
		if (atmVol == null) {
			return new BigDecimal(0);
		}
		return atmVol;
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

	public LocalDate getCallableDate() {
		return callableDate;
	}

	public void setCallableDate(LocalDate callableDate) {
		this.callableDate = callableDate;
	}

	public String getHolder() {
		return holder;
	}

	public void setHolder(String holder) {
		this.holder = holder;
	}


	
}
