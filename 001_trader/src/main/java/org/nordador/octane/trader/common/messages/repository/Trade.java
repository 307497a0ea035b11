/*
 * Holds the booking details shared by trade messages: identity, classification, source and
 * destination routing, traders and entities, caption comments, user-defined fields, additional and
 * broker flows, ticket identifiers, side, pricing settings and validation status. XmlAccessorType
 * FIELD makes JAXB bind the fields rather than the getters, so the field annotations decide the
 * XML form: both Timestamps go through XmlTimestampAdapter, and externalId appears as alternateId.
 * Several Strings and buySell start with non-null defaults. Each accessor reads or writes one
 * field with no checks.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.types.PricingMode;
import org.nordador.octane.trader.common.xml.adapters.XmlTimestampAdapter;
import org.joda.time.LocalDate;

/**
 * Base model class for a Trade.
 */

@XmlAccessorType(XmlAccessType.FIELD)
public class Trade implements Serializable {

   /**
    * Fixed stream version for Java serialization; subclasses such as SwapsTrade declare their own,
    * so each value guards only its own class's fields.
    */
   private static final long serialVersionUID = 105534333669277065L;

   /**
    * Named value for validationStatus; the field itself starts null, not this constant, until a
    * caller assigns it.
    */
   public static final String DEFAULT_VALIDATION_STATUS = "Default";

   /**
    * Boxed Long, so null can mean that no id has been assigned yet.
    */
   private Long id;

   private String tradeFamily; // entity id from portfolio
   private String tradeGroup; // (SourceAll.Source.DropdownValue)
   private String tradeType; // (SourceAll.BookingType.DropdownValue) SwapsTrade

   @XmlJavaTypeAdapter(XmlTimestampAdapter.class)
   private Timestamp tradeDateTime;
   private boolean internal; // (SourceAll.InternalFlag.CheckboxValue)
   private String source; // (SourceAll.BookingSource.DropdownValue)
   private String destination; // (TRADE_DESTINATION, DEFAULT)
   /**
    * Starts as the literal "action" rather than null, so a test for an unset action that checks
    * only for null will miss it.
    */
   private String action = "action"; // (SourceAll.Action.DropdownValue)

   private String srcTrader; // (SourceAll.Name.DropdownValue)
   private String srcStrategy; // (SourceAll.Strategy.DropdownValue)
   private String destTrader; // (SourceAll.Book.DropdownValue) (strategy)

   private String entity; // (SourceAll.Entity.DropdownValue)
   private String legalEntity; // (SourceAll.LegalEntity.DropdownValue)
   /**
    * Nothing here copies tradeFamily into srcSection or entity into srcEntity; each pair must be
    * set separately to stay equal.
    */
   private String srcSection; // (SourceAll.BookingSource.Section), same as tradeFamily
   private String srcEntity; // (SourceAll.Entity.DropdownValue), same as entity
   private String destEntity; // (TRADE_DESTINATION, Section)

   // Information for captions.
   // 1=Memo, 2=Block
   private String srcComment1; // (SourceAll.LastAction.TextValue; caption: “Memo)
   private String srcComment2;
   private String srcComment3; // (SourceAll.Description.DropdownValue;
   // caption: “Block 2)
   private String destComment1; // (TRADE_DESTINATION, 'Memo)
   private String destComment2;
   private String destComment3;

   /**
    * May be null; this class never creates a TradeUDF itself.
    */
   private TradeUDF tradeUDF; // contains all UDFs (User Defined Fields)

   // Additional Flows
   private List<AdditionalFlow> additionalFlows;

   // Broker Flows
   private List<BrokerFlow> brokerFlows;

   // Extra fields provided by Select trade ticket.
   // (internal ids for dropdowns etc).

   @XmlElement(name = "alternateId")
   private String externalId; // (SourceAll.Alternateid.DropdownValue)
   /**
    * This field and the five Strings after it start with a placeholder equal to their own name, so
    * a fresh Trade serializes that text until real values are set.
    */
   private String tradeId = "tradeId";
   private String contractId = "contractId"; // Strategy ID
   private String contractVersion = "contractVersion"; // (PortfVersion
   // for Strategy)
   private String portfolio = "portfolio"; // (SourceAll.Portfolio.DropdownValue)
   private String counterParty = "counterParty"; // (SourceAll.CounterParty.DropdownValue)
   private String paymentCondition = "paymentCondition";

   /**
    * Protected so subclasses can read or set it directly; defaults to BUY, so a trade never given
    * a side counts as a buy.
    */
   protected BuySell buySell = BuySell.BUY; // (SourceAll.Side.ObjectIndex)
   private String pricingLibrary;
   private String pricingLibModel;

   /**
    * Goes through XmlTimestampAdapter like tradeDateTime; the annotation sits before the type but
    * still applies to this field.
    */
   private @XmlJavaTypeAdapter(XmlTimestampAdapter.class) 
   Timestamp bookedDate; // SourceAll.BookedDateTime.DateTimeValue.

   private LocalDate valuationDate;

   /**
    * Null until set; no default mode is chosen here.
    */
   private PricingMode pricingMode;
   
   private String validationStatus;

   // Getter and setters for tradecontext
   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }
   
   public String getTradeFamily() {
      return tradeFamily;
   }

   public void setTradeFamily(String tradeFamily) {
      this.tradeFamily = tradeFamily;
   }

   public String getTradeGroup() {
      return tradeGroup;
   }
   
   public void setTradeGroup(String tradeGroup) {
      this.tradeGroup = tradeGroup;
   }

   public String getTradeType() {
      return tradeType;
   }
   
   public void setTradeType(String tradeType) {
      this.tradeType = tradeType;
   }

   public Timestamp getTradeDateTime() {
      return tradeDateTime;
   }
   
   /**
    * The Timestamp is stored by reference, and java.sql.Timestamp is mutable, so later changes to
    * the passed object alter this trade's value.
    */
   public void setTradeDateTime(Timestamp tradeDateTime) {
      this.tradeDateTime = tradeDateTime;
   }

   public boolean isInternal() {
      return internal;
   }
   
   public void setInternal(boolean internal) {
      this.internal = internal;
   }

   public String getSource() {
      return source;
   }
   
   public void setSource(String source) {
      this.source = source;
   }

   public String getDestination() {
      return destination;
   }
   
   public void setDestination(String destination) {
      this.destination = destination;
   }

   public String getAction() {
      return action;
   }
   
   public void setAction(String action) {
      this.action = action;
   }

   public String getSrcTrader() {
      return srcTrader;
   }
   
   public void setSrcTrader(String srcTrader) {
      this.srcTrader = srcTrader;
   }

   public String getDestTrader() {
      return destTrader;
   }
   
   public void setDestTrader(String destTrader) {
      this.destTrader = destTrader;
   }

   public String getEntity() {
      return entity;
   }
   
   public void setEntity(String entity) {
      this.entity = entity;
   }

   public String getLegalEntity() {
      return legalEntity;
   }
   
   public void setLegalEntity(String legalEntity) {
      this.legalEntity = legalEntity;
   }

   public String getSrcStrategy() {
      return srcStrategy;
   }
   
   public void setSrcStrategy(String srcStrategy) {
      this.srcStrategy = srcStrategy;
   }

   public String getSrcSection() {
      return srcSection;
   }
   
   public void setSrcSection(String srcSection) {
      this.srcSection = srcSection;
   }

   public String getSrcEntity() {
      return srcEntity;
   }
   
   public void setSrcEntity(String srcEntity) {
      this.srcEntity = srcEntity;
   }

   public String getDestEntity() {
      return destEntity;
   }
   
   public void setDestEntity(String destEntity) {
      this.destEntity = destEntity;
   }

   public String getSrcComment1() {
      return srcComment1;
   }
   
   public void setSrcComment1(String srcComment1) {
      this.srcComment1 = srcComment1;
   }

   public String getSrcComment2() {
      return srcComment2;
   }
   
   public void setSrcComment2(String srcComment2) {
      this.srcComment2 = srcComment2;
   }

   public String getSrcComment3() {
      return srcComment3;
   }
   
   public void setSrcComment3(String srcComment3) {
      this.srcComment3 = srcComment3;
   }

   public String getDestComment1() {
      return destComment1;
   }
   
   public void setDestComment1(String destComment1) {
      this.destComment1 = destComment1;
   }

   public String getDestComment2() {
      return destComment2;
   }
   
   public void setDestComment2(String destComment2) {
      this.destComment2 = destComment2;
   }

   public String getDestComment3() {
      return destComment3;
   }
   
   public void setDestComment3(String destComment3) {
      this.destComment3 = destComment3;
   }

   public TradeUDF getTradeUDF() {
      return tradeUDF;
   }

   public void setTradeUDF(TradeUDF tradeUDF) {
      this.tradeUDF = tradeUDF;
   }

   /**
    * Returns the stored list by reference, or null; unlike the legs in SwapsTrade, nothing creates
    * it lazily, so callers must null-check before iterating.
    */
   public List<AdditionalFlow> getAdditionalFlows() {
      return additionalFlows;
   }
   
   /**
    * Stores the caller's list without copying, so later changes to that list show through this
    * trade.
    */
   public void setAdditionalFlows(List<AdditionalFlow> additionalFlows) {
      this.additionalFlows = additionalFlows;
   }

   public List<BrokerFlow> getBrokerFlows() {
      return brokerFlows;
   }
   
   public void setBrokerFlows(List<BrokerFlow> brokerFlows) {
      this.brokerFlows = brokerFlows;
   }
   
   /**
    * Backs the alternateId XML element: renaming this field leaves the XML name unchanged, but
    * removing XmlElement would change it.
    */
   public String getExternalId() {
      return externalId;
   }
   
   public void setExternalId(String externalId) {
      this.externalId = externalId;
   }

   public String getTradeId() {
      return tradeId;
   }

   public void setTradeId(String tradeId) {
      this.tradeId = tradeId;
   }

   public String getContractId() {
      return contractId;
   }
   
   public void setContractId(String contractId) {
      this.contractId = contractId;
   }

   public String getContractVersion() {
      return contractVersion;
   }
   
   public void setContractVersion(String contractVersion) {
      this.contractVersion = contractVersion;
   }

   public String getPortfolio() {
      return portfolio;
   }
   
   public void setPortfolio(String portfolio) {
      this.portfolio = portfolio;
   }

   public String getCounterParty() {
      return counterParty;
   }
   
   public void setCounterParty(String counterparty) {
      this.counterParty = counterparty;
   }

   public String getPaymentCondition() {
      return paymentCondition;
   }
   
   public void setPaymentCondition(String paymentCondition) {
      this.paymentCondition = paymentCondition;
   }

   /**
    * Returns BUY unless setBuySell changed it; setBuySell accepts null, and this getter then
    * returns null.
    */
   public BuySell getBuySell() {
      return buySell;
   }
   
   public void setBuySell(BuySell buySell) {
      this.buySell = buySell;
   }

   public String getPricingLibrary() {
      return pricingLibrary;
   }
   
   public void setPricingLibrary(String pricingLibrary) {
      this.pricingLibrary = pricingLibrary;
   }

   public String getPricingLibModel() {
      return pricingLibModel;
   }
   
   public void setPricingLibModel(String pricingLibModel) {
      this.pricingLibModel = pricingLibModel;
   }

   public Timestamp getBookedDate() {
      return bookedDate;
   }
   
   public void setBookedDate(Timestamp bookedDate) {
      this.bookedDate = bookedDate;
   }

   public LocalDate getValuationDate() {
      return valuationDate;
   }
   
   /**
    * A LocalDate kept apart from the evaluationDate in SwapsTrade; nothing here keeps the two
    * synchronized.
    */
   public void setValuationDate(LocalDate valuationDate) {
      this.valuationDate = valuationDate;
   }

   public PricingMode getPricingMode() {
      return pricingMode;
   }
   
   /**
    * Accepts null, which clears any mode set before.
    */
   public void setPricingMode(PricingMode pricingMode) {
      this.pricingMode = pricingMode;
   }

   public String getValidationStatus() {
      return validationStatus;
   }
   
   /**
    * Accepts any String; no check limits it to DEFAULT_VALIDATION_STATUS or any other known value.
    */
   public void setValidationStatus(String validationStatus) {
      this.validationStatus = validationStatus;
   }

}
