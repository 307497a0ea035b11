/*
 * Holds the terms of a loan trade as a Trade subclass: strings, BigDecimal amounts and rates, and
 * two Joda LocalDate period bounds behind plain getters and setters, with no validation or derived
 * values. Instances go through Java serialization and through JAXB. In JAXB the root element is
 * named trade, and the two dates pass through XmlLocalDateAdapter because JAXB has no built-in
 * mapping for Joda types. Every field starts null until its setter stores the value as passed.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.xml.adapters.XmlLocalDateAdapter;
import org.joda.time.LocalDate;

/**
 * SimpleBarrierTrade uses the same root name trade, so the XML root alone does not say which
 * subclass a document holds; the class given to JAXB decides which one is built.
 */
@XmlRootElement(name = "trade")
public class LoansTrade extends Trade implements Serializable {
	/**
	 * Fixed version id: changing it makes previously serialized LoansTrade instances fail to
	 * deserialize.
	 */
	private static final long		serialVersionUID	= 1L;
	
    /**
     * Static, so FAMILY and GROUP belong to the class and are written by neither Java
     * serialization nor JAXB; they are shared constants, not per-trade state.
     */
    public static final String      FAMILY = "IRD";
    public static final String      GROUP = "LOAN";
    
    private String					nature;
    private String					instrument;
    private String					templateDetails;
    private String					payout;
    private String					quantityCurrency;
    /**
     * BigDecimal keeps the quantity's exact decimal scale; its currency is the separate string
     * above, and nothing here checks that both are set together.
     */
    private BigDecimal				quantity;
    
    @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
    private LocalDate				startPeriod;
    
    @XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
    private LocalDate				maturityPeriod;

    private String					couponsPayment;	
    private String					rateConvention;
    private BigDecimal				rateMargin;
    private BigDecimal				salesMargin;
    private BigDecimal				corporateMargin;
    /**
     * netRate is stored, not derived from the three margins; changing a margin leaves it as it
     * was.
     */
    private BigDecimal				netRate;	
    private BigDecimal				repayment;	
    private String					compoundingMode;	
    /**
     * amortizing and backToBack are strings rather than booleans, so their values are whatever the
     * producer writes, and an unset one is null, not false.
     */
    private String					amortizing;
    private String					backToBack;
    
    
	public String getNature() {
		return nature;
	}
	public void setNature(String nature) {
		this.nature = nature;
	}
	
	public String getTemplateDetails() {
		return templateDetails;
	}
	public void setTemplateDetails(String templateDetails) {
		this.templateDetails = templateDetails;
	}
	public String getPayout() {
		return payout;
	}
	public void setPayout(String payout) {
		this.payout = payout;
	}
	public String getQuantityCurrency() {
		return quantityCurrency;
	}
	public void setQuantityCurrency(String quantityCurrency) {
		this.quantityCurrency = quantityCurrency;
	}
	public BigDecimal getQuantity() {
		return quantity;
	}
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}
	
	public LocalDate getStartPeriod() {
		return startPeriod;
	}
	public void setStartPeriod(LocalDate startPeriod) {
		this.startPeriod = startPeriod;
	}
	
	public LocalDate getMaturityPeriod() {
		return maturityPeriod;
	}
	public void setMaturityPeriod(LocalDate maturityPeriod) {
		this.maturityPeriod = maturityPeriod;
	}
	public String getCouponsPayment() {
		return couponsPayment;
	}
	public void setCouponsPayment(String couponsPayment) {
		this.couponsPayment = couponsPayment;
	}
	public String getRateConvention() {
		return rateConvention;
	}
	public void setRateConvention(String rateConvention) {
		this.rateConvention = rateConvention;
	}
	public BigDecimal getRateMargin() {
		return rateMargin;
	}
	public void setRateMargin(BigDecimal rateMargin) {
		this.rateMargin = rateMargin;
	}
	public BigDecimal getSalesMargin() {
		return salesMargin;
	}
	public void setSalesMargin(BigDecimal salesMargin) {
		this.salesMargin = salesMargin;
	}
	public BigDecimal getCorporateMargin() {
		return corporateMargin;
	}
	public void setCorporateMargin(BigDecimal corporateMargin) {
		this.corporateMargin = corporateMargin;
	}
	public BigDecimal getNetRate() {
		return netRate;
	}
	public void setNetRate(BigDecimal netRate) {
		this.netRate = netRate;
	}
	public BigDecimal getRepayment() {
		return repayment;
	}
	public void setRepayment(BigDecimal repayment) {
		this.repayment = repayment;
	}
	public String getCompoundingMode() {
		return compoundingMode;
	}
	public void setCompoundingMode(String compoundingMode) {
		this.compoundingMode = compoundingMode;
	}
	public String getAmortizing() {
		return amortizing;
	}
	public void setAmortizing(String amortizing) {
		this.amortizing = amortizing;
	}
	public String getBackToBack() {
		return backToBack;
	}
	public void setBackToBack(String backToBack) {
		this.backToBack = backToBack;
	}
	public String getInstrument() {
		return instrument;
	}
	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}
	
}
