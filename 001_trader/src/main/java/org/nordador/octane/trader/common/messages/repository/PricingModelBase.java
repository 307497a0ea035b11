/*
 * Abstract base holding the inputs that pricing-model requests share: start and maturity dates,
 * each with descriptive text, nominal and settlement currency, boolean switches, a list of
 * LegDetails, and evaluation date, curve, model and calendar names. State is filled through
 * setters. Legs can be replaced wholesale with setLegs or appended one by one with addLegs, which
 * creates the list on first use. Nothing is validated or derived.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public abstract class PricingModelBase implements Serializable {

	private static final long serialVersionUID = -3160063254021868229L;
	private long 				id;
	private String 				generator;
	/**
	 * Each date has a parallel description string; the two are set separately and nothing keeps
	 * them consistent.
	 */
	private String 				startDateDesc;
	private LocalDate 			startDate;
	private String 				maturityDesc;
	private LocalDate 			maturityDate;
    /**
     * nominal is a String, unlike the BigDecimal quantities in the trade classes, so any numeric
     * parsing is left to the code that reads it.
     */
    private String 				nominal;
   	private String				settlementCurrency;
    private boolean				amortized;
   	private boolean				exotic;
   	private boolean				flex;
   	private boolean				additionalflows;
   	private boolean				compute;
   	private boolean				disableCnvAdj;  
   	/**
   	 * Null until addLegs or setLegs is first called, so getLegs can return null.
   	 */
   	private List<LegDetails> 	legs;  
   	
   	//common to all pricing model trades 
	private LocalDate evaluationDate;
   	private String		 		rateCurve;
   	private String		 		model;
  	private String		 		calendar;
	 
   	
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
	public String getStartDateDesc() {
		return startDateDesc;
	}
	public void setStartDateDesc(String startDateDesc) {
		this.startDateDesc = startDateDesc;
	}
	public LocalDate getStartDate() {
		return startDate;
	}
	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}
	public String getMaturityDesc() {
		return maturityDesc;
	}
	public void setMaturityDesc(String maturityDesc) {
		this.maturityDesc = maturityDesc;
	}
	public LocalDate getMaturityDate() {
		return maturityDate;
	}
	public void setMaturityDate(LocalDate maturityDate) {
		this.maturityDate = maturityDate;
	}
	public String getNominal() {
		return nominal;
	}
	public void setNominal(String nominal) {
		this.nominal = nominal;
	}
	public String getSettlementCurrency() {
		return settlementCurrency;
	}
	public void setSettlementCurrency(String settlementCurrency) {
		this.settlementCurrency = settlementCurrency;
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
	 * Creates an ArrayList on first use so callers can append without calling setLegs first;
	 * duplicate and null legs are accepted as given. After setLegs, appends go into the caller's
	 * own list object, because setLegs keeps that reference.
	 */
	public void addLegs(LegDetails leg) {
		if (this.legs==null){
			legs=new ArrayList<>();
		}
		legs.add(leg);
	}
	public List<LegDetails> getLegs() {
		return legs;
	}
	/**
	 * Stores the reference, not a copy; passing null makes the next addLegs start a fresh list.
	 */
	public void setLegs(List<LegDetails> legs) {
		this.legs = legs;
	}
	public LocalDate getEvaluationDate() {
		return evaluationDate;
	}
	public void setEvaluationDate(LocalDate evaluationDate) {
		this.evaluationDate = evaluationDate;
	}
	public String getRateCurve() {
		return rateCurve;
	}
	public void setRateCurve(String rateCurve) {
		this.rateCurve = rateCurve;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getCalendar() {
		return calendar;
	}
	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}	
	
}
