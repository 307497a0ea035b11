/*
 * Serializable bean for a trade carrying a contract, call or put, buy or sell, strike and
 * quantity, maturity and settlement dates, option style, two currencies and their amounts, boolean
 * feature flags, premium and margin figures, spot, swap, ATM volatility, a nested Trade, and the
 * calendar, rate curve and volatility surface as strings. Accessors store and return values
 * unchanged, except getSpot and getAtmVol, which substitute zero when the field is null.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class FXFixingSpotTrade extends Trade implements Serializable{


    /**
     * A pinned serialization version lets streams written with this class layout be read back;
     * changing it rejects older streams with InvalidClassException.
     */
    private static final long serialVersionUID = 4476611665784968305L;
    private String contract;
    private CallPut callPut;
    /**
     * Backing field for the overridden getBuySell and setBuySell. Dynamic dispatch routes calls
     * made through a Trade reference here too.
     */
    private BuySell buySell;
    private BigDecimal strike;
    private BigDecimal quantity;
    /**
     * Joda LocalDate values are immutable, so the getters can return them directly without
     * exposing shared mutable state.
     */
    private LocalDate maturityDate;
    private LocalDate settlementDate;
    private OptionStyle optionStyle;
    private String baseCurrency;
    private String targetCurrency;
    /**
     * Six primitive flags, each false until set. They are independent, and no setter enforces
     * combinations such as nonDelivarable together with secondaryDelivery.
     */
    private boolean callable;
    private boolean nonDelivarable;
    private boolean secondaryDelivery;
    private boolean fixing;
    private boolean prorata;
    private boolean backtoback;
    /**
     * The base and target currency amounts are independent; nothing here converts one into the
     * other using spot or swap.
     */
    private BigDecimal baseCurrencyAmount;
    private BigDecimal targetCurrencyAmount;
    private BigDecimal premium;
    private BigDecimal margin;
    private BigDecimal flat;
    private BigDecimal flatMargin;
    /**
     * Nested Trade reference kept apart from the inherited Trade state.
     */
    private Trade trade;
    private BigDecimal spot;
    private BigDecimal swap;
    private BigDecimal atmVol;
    private String calendar;
    private String rateCurve;
    private String volsSurfaceCurve;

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
    public boolean isBacktoback() {
        return backtoback;
    }
    public void setBacktoback(boolean backtoback) {
        this.backtoback = backtoback;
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
        // Falls back to a fresh BigDecimal of 0 when spot is unset, so callers can do arithmetic
        // without a null check. As a result, setSpot(null) reads back as 0 rather than null, and
        // each such call yields a new instance with scale 0.
        if(spot==null){
            return new BigDecimal(0);
        }
        return spot;
    }
    public void setSpot(BigDecimal spot) {
        this.spot = spot;
    }
    public BigDecimal getSwap() {
        return swap;
    }
    public void setSwap(BigDecimal swap) {
        this.swap = swap;
    }
    public BigDecimal getAtmVol() {
        // Uses the same null-to-zero fallback as getSpot: with no ATM volatility set this returns
        // 0, while other BigDecimal getters such as getSwap still return null.
        if(atmVol==null){
            return new BigDecimal(0);
        }
        return atmVol;
    }
    public void setAtmVol(BigDecimal atmVol) {
        this.atmVol = atmVol;
    }
    /**
     * The calendar, rate curve and volatility surface are kept as strings, and this class never
     * looks them up.
     */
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
