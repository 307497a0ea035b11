/*
 * Describes one cash-flow period of a schedule: its start, end, payment and fixing dates, the
 * capital outstanding, the interest for the period, the fixing rate and margin, and day-count
 * figures. It is bound to XML field by field, with each Joda LocalDate converted through
 * XmlLocalDateAdapter, and it is also Java-serializable. Callers either use the no-arg constructor
 * and fill in fields through setters, or pass the main values to the second constructor and set
 * the rest afterwards.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.xml.adapters.XmlLocalDateAdapter;
import org.joda.time.LocalDate;

/**
 * FIELD access makes JAXB read and write the private fields directly. Accessor names such as
 * getoInterest therefore play no part in the XML element names, which follow the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FlowModel implements Serializable {
	
	private static final long serialVersionUID = -3129408962362833583L;
	
	private long id;
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate startDate;
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate endDate;
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate paymentDate;
	private double remainingCapital;
	private double periodInterest;
	private double fixingRate;
	private double margin;
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate fixingDate;
	private double oInterest;
	/**
	 * The numerator and denominator are stored independently and nothing here divides them, so a
	 * denominator of 0 raises no error in this class.
	 */
	private int actualDaysInPeriod;
	private int numerator;
	private int denominator;
	
	/**
	 * JAXB also uses this constructor when unmarshalling. Because all four dates start as today's
	 * date, any date element missing from the XML comes back as today rather than null.
	 */
	public FlowModel() {
		this.startDate = new LocalDate();
		this.endDate = new LocalDate();
		this.paymentDate = new LocalDate();
		this.fixingDate = new LocalDate();
	}
	
	/**
	 * notional goes into remainingCapital and amount into periodInterest. id, oInterest,
	 * actualDaysInPeriod, numerator and denominator stay 0, and the four dates are stored as
	 * given, including null.
	 */
	public FlowModel(double notional, 
			double amount, LocalDate startDate, 
			LocalDate endDate, 
			LocalDate paymentDate, 
			LocalDate fixingDate, 
			double fixingRate, 
			double margin) {
		this.remainingCapital = notional;
		this.periodInterest = amount;
		this.startDate = startDate;
		this.endDate = endDate;
		this.paymentDate = paymentDate;
		this.fixingDate = fixingDate;
		this.fixingRate = fixingRate;
		this.margin = margin;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public LocalDate getStartDate() {
		return startDate;
	}
	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}
	public LocalDate getEndDate() {
		return endDate;
	}
	public void setEndDate(LocalDate endDate) {
		this.endDate = endDate;
	}
	public LocalDate getPaymentDate() {
		return paymentDate;
	}
	public void setPaymentDate(LocalDate paymentDate) {
		this.paymentDate = paymentDate;
	}
	public double getRemainingCapital() {
		return remainingCapital;
	}
	public void setRemainingCapital(double remainingCapital) {
		this.remainingCapital = remainingCapital;
	}
	public double getPeriodInterest() {
		return periodInterest;
	}
	public void setPeriodInterest(double periodInterest) {
		this.periodInterest = periodInterest;
	}
	public double getFixingRate() {
		return fixingRate;
	}
	public void setFixingRate(double fixingRate) {
		this.fixingRate = fixingRate;
	}
	public double getMargin() {
		return margin;
	}
	public void setMargin(double margin) {
		this.margin = margin;
	}
	public LocalDate getFixingDate() {
		return fixingDate;
	}
	public void setFixingDate(LocalDate fixingDate) {
		this.fixingDate = fixingDate;
	}
	public double getoInterest() {
		return oInterest;
	}
	public void setoInterest(double oInterest) {
		this.oInterest = oInterest;
	}
	public int getActualDaysInPeriod() {
		return actualDaysInPeriod;
	}
	public void setActualDaysInPeriod(int actualDaysInPeriod) {
		this.actualDaysInPeriod = actualDaysInPeriod;
	}
	public int getNumerator() {
		return numerator;
	}
	public void setNumerator(int numerator) {
		this.numerator = numerator;
	}
	public int getDenominator() {
		return denominator;
	}
	public void setDenominator(int denominator) {
		this.denominator = denominator;
	}
	
	

}
