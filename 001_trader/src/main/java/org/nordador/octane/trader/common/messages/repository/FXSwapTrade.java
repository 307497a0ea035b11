/*
 * Carries the terms and per-leg pricing figures of an FX trade with two maturity dates. It is a
 * mutable Trade subclass that can be both Java-serialized and marshalled by JAXB under a root
 * element named trade. Setters and getters only store and return values, so related figures such
 * as nearPrice, nearMargin and nearNet stay independent and none is recomputed from another.
 * Unlike the spot and time option beans, getSpot and getAtmVol return null when unset. The two
 * maturity dates are the only fields annotated with XmlLocalDateAdapter.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.xml.adapters.XmlLocalDateAdapter;
import org.joda.time.LocalDate;

@SuppressWarnings("serial")
@XmlRootElement(name="trade")
public class FXSwapTrade extends Trade implements Serializable {
	
	/**
	 * Java serialization checks this value on read; changing it makes existing serialized swap
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 4476611665784968305L;
	
	/**
	 * Static constants belong to the class rather than to an instance, so neither Java
	 * serialization nor JAXB writes them with a trade. FAMILY and GROUP hold the same literal.
	 */
	public static final String FAMILY = "FXD";
	public static final String GROUP  = "FXD"; 
	public static final String TYPE   = "SWAP";
	
	private String contract;
	
	private CallPut callPut;
	
	private BuySell buySell;
	
	private BigDecimal strike;
	
	private BigDecimal quantity;
	
	/**
	 * The adapter converts between a Joda LocalDate and its XML text for this field and
	 * secondMaturityDate. callableDateFrom and callableDateTo below carry no such annotation.
	 */
	@XmlJavaTypeAdapter(value=XmlLocalDateAdapter.class)
	private LocalDate firstMaturityDate;
	
	@XmlJavaTypeAdapter(value=XmlLocalDateAdapter.class)
	private LocalDate secondMaturityDate;
	
	private String baseCurrency;
	
	private String targetCurrency;
	
	private boolean callable;
	
	/**
	 * The flags come in pairs numbered 1 and 2 and are set separately; setting one never changes
	 * its partner, and each starts false.
	 */
	private boolean nonDelivarable1;
	
	private boolean nonDelivarable2;
	
	private boolean secondaryDelivery1;
	
	private boolean secondaryDelivery2;
	
	/**
	 * Four independent amounts: no code here derives a target amount from a base amount, spot or
	 * strike, or keeps the fm and sm pairs in step.
	 */
	private BigDecimal fmBaseCurrencyAmount;
	
	private BigDecimal fmTargetCurrencyAmount;
	
	private BigDecimal smBaseCurrencyAmount;
	
	private BigDecimal smTargetCurrencyAmount;
	
	private BigDecimal margin;
	
	private BigDecimal flat;
	
	/**
	 * Held by reference and assigned without copying, so changes made to that Trade after setTrade
	 * show through getTrade.
	 */
	private Trade trade;
	
	/**
	 * No zero default here: spot and atmVol stay null until set. Code moved from the spot or time
	 * option beans must guard against null before doing arithmetic.
	 */
	private BigDecimal spot;
	
	private BigDecimal atmVol;
	
	private String calendar;
	
	private String rateCurve;
	
	private String volsSurfaceCurve;
	
	/**
	 * The two bounds are stored independently. Nothing checks that callableDateFrom precedes
	 * callableDateTo, or that either is set when callable is true.
	 */
	private LocalDate callableDateFrom;
	
	private LocalDate callableDateTo;

	/**
	 * The price, margin and net fields for each leg, and the swap-point triples below, are plain
	 * storage. For example, setting nearPrice to 1.1000 and nearMargin to 0.0010 leaves nearNet at
	 * its last set value, or null.
	 */
	private BigDecimal netPrice ;

	private BigDecimal nearPrice;

	private BigDecimal nearMargin;

	private BigDecimal nearNet;

	private BigDecimal farNet;

	private BigDecimal farPrice;
	
	private BigDecimal farMargin;
	
	private BigDecimal nearSwapPoints;
	
	private BigDecimal nearSwapMargin;
	
	private BigDecimal nearSwapNet;
	
	private BigDecimal farSwapPoints;
	
	private BigDecimal farSwapMargin;
	
	private BigDecimal farSwapNet;
	
	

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
	public LocalDate getFirstMaturityDate() {
		return firstMaturityDate;
	}
	/**
	 * No ordering check against secondMaturityDate; either date may be set alone or left null.
	 */
	public void setFirstMaturityDate(LocalDate firstMaturityDate) {
		this.firstMaturityDate = firstMaturityDate;
	}
	public LocalDate getSecondMaturityDate() {
		return secondMaturityDate;
	}
	public void setSecondMaturityDate(LocalDate secondMaturityDate) {
		this.secondMaturityDate = secondMaturityDate;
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

	public boolean isNonDelivarable1() {
		return nonDelivarable1;
	}
	public void setNonDelivarable1(boolean nonDelivarable1) {
		this.nonDelivarable1 = nonDelivarable1;
	}
	public boolean isNonDelivarable2() {
		return nonDelivarable2;
	}
	public void setNonDelivarable2(boolean nonDelivarable2) {
		this.nonDelivarable2 = nonDelivarable2;
	}
	public boolean isSecondaryDelivery1() {
		return secondaryDelivery1;
	}
	public void setSecondaryDelivery1(boolean secondaryDelivery1) {
		this.secondaryDelivery1 = secondaryDelivery1;
	}
	public boolean isSecondaryDelivery2() {
		return secondaryDelivery2;
	}
	public void setSecondaryDelivery2(boolean secondaryDelivery2) {
		this.secondaryDelivery2 = secondaryDelivery2;
	}
	
	public BigDecimal getFmBaseCurrencyAmount() {
		return fmBaseCurrencyAmount;
	}
	public void setFmBaseCurrencyAmount(BigDecimal fmBaseCurrencyAmount) {
		this.fmBaseCurrencyAmount = fmBaseCurrencyAmount;
	}
	public BigDecimal getFmTargetCurrencyAmount() {
		return fmTargetCurrencyAmount;
	}
	public void setFmTargetCurrencyAmount(BigDecimal fmTargetCurrencyAmount) {
		this.fmTargetCurrencyAmount = fmTargetCurrencyAmount;
	}
	public BigDecimal getSmBaseCurrencyAmount() {
		return smBaseCurrencyAmount;
	}
	public void setSmBaseCurrencyAmount(BigDecimal smBaseCurrencyAmount) {
		this.smBaseCurrencyAmount = smBaseCurrencyAmount;
	}
	public BigDecimal getSmTargetCurrencyAmount() {
		return smTargetCurrencyAmount;
	}
	public void setSmTargetCurrencyAmount(BigDecimal smTargetCurrencyAmount) {
		this.smTargetCurrencyAmount = smTargetCurrencyAmount;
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
	
	public Trade getTrade() {
		return trade;
	}
	public void setTrade(Trade trade) {
		this.trade = trade;
	}
	/**
	 * Returns the stored reference unchanged, including null, unlike the other trade beans that
	 * substitute zero.
	 */
	public BigDecimal getSpot() {
		return spot;
	}
	public void setSpot(BigDecimal spot) {
		this.spot = spot;
	}
	public BigDecimal getAtmVol() {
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
	public LocalDate getCallableDateFrom() {
		return callableDateFrom;
	}
	public void setCallableDateFrom(LocalDate callableDateFrom) {
		this.callableDateFrom = callableDateFrom;
	}
	public LocalDate getCallableDateTo() {
		return callableDateTo;
	}
	public void setCallableDateTo(LocalDate callableDateTo) {
		this.callableDateTo = callableDateTo;
	}
	
	public BigDecimal getNetPrice() {
		return netPrice;
	}
	/**
	 * netPrice is set on its own; it is not derived from nearNet, farNet or any swap-point field.
	 */
	public void setNetPrice(BigDecimal netPrice) {
		this.netPrice = netPrice;
	}
	
	public BigDecimal getNearPrice() {
		return nearPrice;
	}
	
	public void setNearPrice(BigDecimal nearPrice) {
		this.nearPrice = nearPrice;
	}
	
	public BigDecimal getNearMargin() {
		return nearMargin;
	}
	
	public void setNearMargin(BigDecimal nearMargin) {
		this.nearMargin = nearMargin;
	}
	
	public BigDecimal getNearNet() {
		return nearNet;
	}
	
	public void setNearNet(BigDecimal nearNet) {
		this.nearNet = nearNet;
	}
	
	public BigDecimal getFarNet() {
		return farNet;
	}

	public void setFarNet(BigDecimal farNet) {
		this.farNet = farNet;
	}

	
	public BigDecimal getFarPrice() {
		return farPrice;
	}
	
	public void setFarPrice(BigDecimal farPrice) {
		this.farPrice = farPrice;
	}
	
	public BigDecimal getFarMargin() {
		return farMargin;
	}
	
	public void setFarMargin(BigDecimal farMargin) {
		this.farMargin = farMargin;
	}
	
	public BigDecimal getNearSwapPoints() {
		return nearSwapPoints;
	}

	public void setNearSwapPoints(BigDecimal nearSwapPoints) {
		this.nearSwapPoints = nearSwapPoints;
	}

	public BigDecimal getNearSwapMargin() {
		return nearSwapMargin;
	}

	public void setNearSwapMargin(BigDecimal nearSwapMargin) {
		this.nearSwapMargin = nearSwapMargin;
	}

	public BigDecimal getNearSwapNet() {
		return nearSwapNet;
	}

	public void setNearSwapNet(BigDecimal nearSwapNet) {
		this.nearSwapNet = nearSwapNet;
	}

	public BigDecimal getFarSwapPoints() {
		return farSwapPoints;
	}

	public void setFarSwapPoints(BigDecimal farSwapPoints) {
		this.farSwapPoints = farSwapPoints;
	}

	public BigDecimal getFarSwapMargin() {
		return farSwapMargin;
	}

	public void setFarSwapMargin(BigDecimal farSwapMargin) {
		this.farSwapMargin = farSwapMargin;
	}

	public BigDecimal getFarSwapNet() {
		return farSwapNet;
	}

	public void setFarSwapNet(BigDecimal farSwapNet) {
		this.farSwapNet = farSwapNet;
	}



	
}
