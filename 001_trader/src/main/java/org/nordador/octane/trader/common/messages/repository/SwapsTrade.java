/*
 * Holds the booking data for a swap trade: schedule descriptions and resolved dates, nominal,
 * pricing inputs and flags, plus an ordered list of leg details. It extends Trade and so inherits
 * every common booking field, yet it also keeps a separate Trade reference in its own field. The
 * two are independent, so setting one never changes the other. The leg list is created lazily by a
 * private helper that addLegs, getLegs and clearLegs all call, so those three never work on a null
 * list. The LocalDate fields use XmlLocalDateAdapter so JAXB can convert them to and from XML
 * text.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.xml.adapters.XmlLocalDateAdapter;
import org.joda.time.LocalDate;

public class SwapsTrade extends Trade implements Serializable
{
   /**
    * Fixed stream version for Java serialization; changing it makes instances written with the old
    * value fail to deserialize with InvalidClassException.
    */
   private static final long serialVersionUID = -897509229565579664L;

   private String generator;           // M (SwapGen). 
   /**
    * Text form of the start, kept beside the resolved startDate; nothing here keeps the two in
    * step, so callers must update both together.
    */
   private String startDateDesc;          // tenor or actual date or flow
   @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
   private LocalDate startDate;

   /**
    * Same pairing as the start fields: maturityDesc and maturityDate are set separately and never
    * derived from each other here.
    */
   private String maturityDesc;           // tenor or actual date
   @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
   private LocalDate maturityDate;
   private String nominal;
   private String nominalCurrency;
   
   private boolean amortized; //ZCAmortizing       
   private boolean exotic;
   private boolean flex;

   private boolean additionalflows;
   private boolean compute;      //Compute (to run calculation) 
   
   private boolean disableCnvAdj;  
   @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
   private LocalDate evaluationDate;
   
   private String rateCurve;          // rate: value picked up from Curves
   private String volatilityCurve;    // volatility: value picked up from Curves
   private String model;              // model: value picked up from Models
   private String calendar;           // for converting flow to date
   /**
    * Holds a numeric value, whereas volatilityCurve holds only a String.
    */
   private BigDecimal volatility;
   
   
   // A swaps trade has Trade and collections of LegDetails
   private Trade trade;
   /**
    * Null until addLegs, getLegs or clearLegs first touches it, or whatever setLegs last stored;
    * insertion order is the leg order.
    */
   private List<LegDetails> legs;

   
   // getter and setters
   public String getGenerator()
   {
      return generator;
   }
   public void setGenerator(String generator)
   {
      this.generator = generator;
   }
   
   public String getStartDateDesc()
   {
      return startDateDesc;
   }
 
   public void setStartDateDesc(String startDateDesc)
   {
      this.startDateDesc = startDateDesc;
   }
 
   public LocalDate getStartDate()
   {
      return startDate;
   }
   
   public void setStartDate(LocalDate startDate)
   {
      this.startDate = startDate;
   }
   
   public String getMaturityDesc()
   {
      return maturityDesc;
   }
   
   public void setMaturityDesc(String maturityDesc)
   {
      this.maturityDesc = maturityDesc;
   }
   
   public LocalDate getMaturityDate()
   {
      return maturityDate;
   }
   
   public void setMaturityDate(LocalDate maturityDate)
   {
      this.maturityDate = maturityDate;
   }
   
   public String getNominal()
   {
      return nominal;
   }
   
   public void setNominal(String nominal)
   {
      this.nominal = nominal;
   }
   
   public String getNominalCurrency()
   {
      return nominalCurrency;
   }
   
   public void setNominalCurrency(String nominalCurrency)
   {
      this.nominalCurrency = nominalCurrency;
   }
 
   public boolean isAmortized()
   {
      return amortized;
   }
   
   public void setAmortized(boolean amortized)
   {
      this.amortized = amortized;
   }
   
   public boolean isExotic()
   {
      return exotic;
   }
   
   public void setExotic(boolean exotic)
   {
      this.exotic = exotic;
   }
   
   public boolean isFlex()
   {
      return flex;
   }
   
   public void setFlex(boolean flex)
   {
      this.flex = flex;
   }
   
   public boolean isAdditionalflows()
   {
      return additionalflows;
   }

   public void setAdditionalflows(boolean additionalflows)
   {
      this.additionalflows = additionalflows;
   }
   
   public boolean isCompute()
   {
      return compute;
   }
   
   public void setCompute(boolean compute)
   {
      this.compute = compute;
   }

   public boolean isDisableCnvAdj() {
      return disableCnvAdj;
   }

   public void setDisableCnvAdj(boolean disableCnvAdj) {
      this.disableCnvAdj = disableCnvAdj;
   }

   public LocalDate getEvaluationDate() {
      return evaluationDate;
   }

   public void setEvaluationDate(LocalDate evaluationDate) {
      this.evaluationDate = evaluationDate;
   }

   public String getVolatilityCurve()
   {
      return volatilityCurve;
   }

   public void setVolatilityCurve(String volatilityCurve)
   {
      this.volatilityCurve = volatilityCurve;
   }

   public String getRateCurve()
   {
      return rateCurve;
   }
   
   public void setRateCurve(String rateCurve)
   {
      this.rateCurve = rateCurve;
   }

   public String getModel()
   {
      return model;
   }

   public void setModel(String model)
   {
      this.model = model;
   }

   public String getCalendar()
   {
      return calendar;
   }

   public void setCalendar(String calendar)
   {
      this.calendar = calendar;
   }

   public BigDecimal getVolatility() {
      return volatility;
   }

   public void setVolatility(BigDecimal volatility) {
      this.volatility = volatility;
   }
   
   /**
    * Returns the composed Trade, not this object; it may be null and has no link to the fields
    * this class inherits from Trade.
    */
   public Trade getTrade()
   {
      return trade;
   }
   
   public void setTrade(Trade trade)
   {
      this.trade = trade;
   }
   
   /**
    * Creates an empty ArrayList only when legs is null, so an existing list, including one passed
    * to setLegs, is kept and reused.
    */
   private void initLegs() {
      if (legs==null) legs = new ArrayList<LegDetails>();
   }
   /**
    * Appends to the end; ArrayList accepts duplicates and null legs.
    */
   public void addLegs(LegDetails leg) {
      initLegs();
      legs.add(leg);
   }
   /**
    * Never returns null: after setLegs(null), for example, it installs a fresh empty list. The
    * list returned is the live internal one, so changes made through it change this trade.
    */
   public List<LegDetails> getLegs() {
      initLegs();
      return legs;
   }
   /**
    * Empties the list in place, so any caller holding the list from getLegs, or the one it passed
    * to setLegs, sees it empty too.
    */
   public void clearLegs() {
      initLegs();
      legs.clear();
   }
   /**
    * Stores the caller's list itself without copying; null is allowed and is replaced by an empty
    * list on the next getLegs, addLegs or clearLegs.
    */
   public void setLegs(List<LegDetails> legs)
   {
      this.legs = legs;
   }
   
}
