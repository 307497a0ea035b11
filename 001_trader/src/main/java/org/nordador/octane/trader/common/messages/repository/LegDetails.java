package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.xml.adapters.XmlLocalDateAdapter;
import org.joda.time.LocalDate;

/**
 * One leg of a swap: pay or receive, fixed or floating, its dates, rate, day count
 * (numerator/denominator such as "ACT"/"360"), frequency such as "6M", and its flows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LegDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	private boolean pay;
	private boolean receive;
	private boolean fixedRate;
	private boolean floatingRate;
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate startDate;
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate maturity;
	private BigDecimal rate;
	private BigDecimal volatility;
	private String index;
	private String currency;
	private String currencySelected;
	private String frequency;
	private String convention;
	private String rateCurve;
	private String calendar;
	private String numerator;
	private String denominator;
	private List<FlowModel> flows;
	private ScheduleDefinitionModel definitionModel;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isPay() {
		return pay;
	}

	public void setPay(boolean pay) {
		this.pay = pay;
	}

	public boolean isReceive() {
		return receive;
	}

	public void setReceive(boolean receive) {
		this.receive = receive;
	}

	public boolean isFixedRate() {
		return fixedRate;
	}

	public void setFixedRate(boolean fixedRate) {
		this.fixedRate = fixedRate;
	}

	public boolean isFloatingRate() {
		return floatingRate;
	}

	public void setFloatingRate(boolean floatingRate) {
		this.floatingRate = floatingRate;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}

	public LocalDate getMaturity() {
		return maturity;
	}

	public void setMaturity(LocalDate maturity) {
		this.maturity = maturity;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getVolatility() {
		return volatility;
	}

	public void setVolatility(BigDecimal volatility) {
		this.volatility = volatility;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrencySelected() {
		return currencySelected;
	}

	public void setCurrencySelected(String currencySelected) {
		this.currencySelected = currencySelected;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getConvention() {
		return convention;
	}

	public void setConvention(String convention) {
		this.convention = convention;
	}

	public String getRateCurve() {
		return rateCurve;
	}

	public void setRateCurve(String rateCurve) {
		this.rateCurve = rateCurve;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String getNumerator() {
		return numerator;
	}

	public void setNumerator(String numerator) {
		this.numerator = numerator;
	}

	public String getDenominator() {
		return denominator;
	}

	public void setDenominator(String denominator) {
		this.denominator = denominator;
	}

	public List<FlowModel> getFlows() {
		return flows;
	}

	public void setFlows(List<FlowModel> flows) {
		this.flows = flows;
	}

	public ScheduleDefinitionModel getDefinitionModel() {
		return definitionModel;
	}

	public void setDefinitionModel(ScheduleDefinitionModel definitionModel) {
		this.definitionModel = definitionModel;
	}
}
