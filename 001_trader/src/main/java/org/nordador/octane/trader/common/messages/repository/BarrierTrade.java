/*
 * Holds the terms of a barrier trade as a serializable bean: contract and warrant details, call or
 * put and option style, strike, spot, the two currencies with their rates, premium and margin
 * figures, start and end dates for the barrier, and the calendar, rate curve and volatility
 * surface held as strings. Every field is read and written through a bare getter and setter with
 * no validation or defaulting. As a result, unset BigDecimal, date and reference fields read back
 * as null, and the boolean reads back as false. The five LocalDate fields carry a JAXB adapter for
 * XML binding.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.xml.adapters.XmlLocalDateAdapter;
import org.joda.time.LocalDate;

public class BarrierTrade extends Trade implements Serializable{


    /**
     * A fixed serial version lets serialized instances stay readable after compatible edits;
     * changing it makes previously serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6856200667665505618L;
    private String contract;
    /**
     * This primitive flag defaults to false rather than null. It is stored independently of
     * warrant and warrantQuantity, and no setter links them.
     */
    private boolean warrantChecked;
    private String warrant;
    private BigDecimal warrantQuantity;
    private CallPut callPut;
    private BigDecimal strike;
    /**
     * Joda LocalDate has no built-in JAXB mapping, so XmlLocalDateAdapter converts it to and from
     * its XML form; the same adapter is applied to each LocalDate field in this class.
     */
    @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)    
    private LocalDate maturityDate;
    @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
    private LocalDate settlementDate;
    @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
    private LocalDate spotDate;
    private OptionStyle optionStyle;
    private BigDecimal rebate;
    private BigDecimal spot;
    private String baseCurrency;
    private String targetCurrency;
    private BigDecimal baseRate;
    private BigDecimal targetRate;
    /**
     * paymentAt and shadowBarrier are free-form strings, and nothing here restricts their values.
     */
    private String paymentAt;
    private String shadowBarrier;
    private BigDecimal premium;
    private BigDecimal margin;
    private BigDecimal flat;
    private BigDecimal flatMargin;
    /**
     * A separate Trade instance held alongside the state this object inherits from Trade; it is
     * neither copied from nor synchronised with that state, so the two can differ.
     */
    private Trade trade;
    private BigDecimal atmVol;
    @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)    
    private LocalDate barrierStartDate;
    @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)        
    private LocalDate barrierEndDate;
    /**
     * The calendar, rate curve and volatility surface are referenced by string only, and this
     * class never resolves those strings to data.
     */
    private String calendar;
    private String rateCurve;
    private String volsSurfaceCurve;
    /**
     * barrierSubType is a plain string, unlike callPut and optionStyle, which are typed, so any
     * value is accepted.
     */
    private String barrierSubType;

    public String getContract() {
        return contract;
    }
    public void setContract(String contract) {
        this.contract = contract;
    }
    public boolean isWarrantChecked() {
        return warrantChecked;
    }
    public void setWarrantChecked(boolean warrantChecked) {
        this.warrantChecked = warrantChecked;
    }
    public String getWarrant() {
        return warrant;
    }
    public void setWarrant(String warrant) {
        this.warrant = warrant;
    }
    public BigDecimal getWarrantQuantity() {
        return warrantQuantity;
    }
    public void setWarrantQuantity(BigDecimal warrantQuantity) {
        this.warrantQuantity = warrantQuantity;
    }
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
    /**
     * Joda LocalDate is immutable, so returning the field directly exposes no mutable state.
     */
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
    public LocalDate getSpotDate() {
        return spotDate;
    }
    public void setSpotDate(LocalDate spotDate) {
        this.spotDate = spotDate;
    }
    public OptionStyle getOptionStyle() {
        return optionStyle;
    }
    public void setOptionStyle(OptionStyle optionStyle) {
        this.optionStyle = optionStyle;
    }
    public BigDecimal getRebate() {
        return rebate;
    }
    public void setRebate(BigDecimal rebate) {
        this.rebate = rebate;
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
     * Returns the stored reference itself, so changes made through the returned object affect this
     * trade's nested Trade.
     */
    public Trade getTrade() {
        return trade;
    }
    public void setTrade(Trade trade) {
        this.trade = trade;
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
    public void setRateCurve(String rateCurve) {
        this.rateCurve = rateCurve;
    }
    public String getVolsSurfaceCurve() {
        return volsSurfaceCurve;
    }
    public void setVolsSurfaceCurve(String volsSurfaceCurve) {
        this.volsSurfaceCurve = volsSurfaceCurve;
    }
    public String getBarrierSubType() {
        return barrierSubType;
    }
    public void setBarrierSubType(String barrierSubType) {
      this.barrierSubType = barrierSubType;
    }
}
