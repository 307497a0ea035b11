/*
 * Carries the terms of a swaption pricing request as plain values: the underlying swap generator
 * and nominal, option and swap maturities, option type, delivery, strike, volatility, premium and
 * payout, calculation flags and the swap legs. Every date and amount is stored as a String, so
 * parsing and validation must happen outside this class. Unlike SwapsTrade it does not extend
 * Trade. Its leg list is created only on the first addLegs call, so getLegs returns null until
 * then.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A data transfer object of Swaptions Pricer model.
 */
public class SwaptionsPricingModel implements Serializable {
   /**
    * Fixed stream version; keep it unchanged while the field layout stays compatible, or earlier
    * serialized instances will no longer load.
    */
   private static final long serialVersionUID = 3588358365616783425L;

   /**
    * Primitive long, so an unset id reads as 0 rather than null.
    */
   private long id;
   private String generator; // M (SwapGen).

   private String nominal;
   private String nominalCurrency;

   private String optionMaturityDesc;
   /**
    * Dates are text here, not LocalDate, so no date adapter applies; each Desc field sits beside
    * its date string, and nothing here links the two.
    */
   private String optionMaturityDate;
   private String swapMaturityDesc;
   private String swapMaturityDate;
   
   
   private String type;   // Payer, Receiver, Straddle
   private String deliveryType; // PhysicalDelivery, CashDelivery
   private String strike;
   /**
    * A String here, whereas SwapsTrade keeps volatility as BigDecimal; moving values between the
    * two needs explicit parsing.
    */
   private String volatility;
   private String premium;
   private String premiumCurrency;
   private String payout;
   
   private boolean amortized; // ZCAmortizing
   private boolean exotic;
   private boolean flex;

   private boolean additionalflows;
   private boolean compute; // Compute (to run calculation)

   private boolean disableCnvAdj;

   // collection of LegDetails
   private List<LegDetails> legs;


   public long getId() {
      return id;
   }

   public void setId(long id) {
      this.id = id;
   }

   public String getGenerator() {
      return generator;
   }

   public void setGenerator(String generator) {
      this.generator = generator;
   }

   public String getNominal() {
      return nominal;
   }

   public void setNominal(String nominal) {
      this.nominal = nominal;
   }

   public String getNominalCurrency() {
      return nominalCurrency;
   }

   public void setNominalCurrency(String nominalCurrency) {
      this.nominalCurrency = nominalCurrency;
   }

   public String getOptionMaturityDesc() {
      return optionMaturityDesc;
   }

   public void setOptionMaturityDesc(String optionMaturityDesc) {
      this.optionMaturityDesc = optionMaturityDesc;
   }

   public String getOptionMaturityDate() {
      return optionMaturityDate;
   }

   public void setOptionMaturityDate(String optionMaturityDate) {
      this.optionMaturityDate = optionMaturityDate;
   }

   public String getSwapMaturityDesc() {
      return swapMaturityDesc;
   }

   public void setSwapMaturityDesc(String swapMaturityDesc) {
      this.swapMaturityDesc = swapMaturityDesc;
   }

   public String getSwapMaturityDate() {
      return swapMaturityDate;
   }

   public void setSwapMaturityDate(String swapMaturityDate) {
      this.swapMaturityDate = swapMaturityDate;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getDeliveryType() {
      return deliveryType;
   }

   public void setDeliveryType(String deliveryType) {
      this.deliveryType = deliveryType;
   }

   public String getStrike() {
      return strike;
   }

   public void setStrike(String strike) {
      this.strike = strike;
   }

   public String getVolatility() {
      return volatility;
   }

   public void setVolatility(String volatility) {
      this.volatility = volatility;
   }

   public String getPremium() {
      return premium;
   }

   public void setPremium(String premium) {
      this.premium = premium;
   }

   public String getPremiumCurrency() {
      return premiumCurrency;
   }

   public void setPremiumCurrency(String premiumCurrency) {
      this.premiumCurrency = premiumCurrency;
   }

   public String getPayout() {
      return payout;
   }

   public void setPayout(String payout) {
      this.payout = payout;
   }

   public boolean isAmortized() {
      return amortized;
   }

   public void setAmortized(boolean amortized) {
      this.amortized = amortized;
   }

   public boolean isExotic() {
      return exotic;
   }

   public void setExotic(boolean exotic) {
      this.exotic = exotic;
   }

   public boolean isFlex() {
      return flex;
   }

   public void setFlex(boolean flex) {
      this.flex = flex;
   }

   public boolean isAdditionalflows() {
      return additionalflows;
   }

   public void setAdditionalflows(boolean additionalflows) {
      this.additionalflows = additionalflows;
   }

   public boolean isCompute() {
      return compute;
   }

   public void setCompute(boolean compute) {
      this.compute = compute;
   }

   public boolean isDisableCnvAdj() {
      return disableCnvAdj;
   }

   public void setDisableCnvAdj(boolean disableCnvAdj) {
      this.disableCnvAdj = disableCnvAdj;
   }

   /**
    * Creates the list on first use, then appends. A list installed by setLegs is appended to
    * directly, so its owner sees the added leg.
    */
   public void addLegs(LegDetails leg) {
      if(legs == null) {
         legs = new ArrayList<LegDetails>();
      }
      legs.add(leg);
   }

   /**
    * Returns the internal list by reference, or null if neither addLegs nor setLegs has supplied
    * one, so callers must null-check before iterating.
    */
   public List<LegDetails> getLegs() {
      return legs;
   }

   /**
    * Keeps the given list without copying; passing null makes getLegs return null and lets the
    * next addLegs start a new list.
    */
   public void setLegs(List<LegDetails> legs) {
      this.legs = legs;
   }

}
