/*
 * Serializable bean for a bond trade that JAXB marshals as a root element named trade. It records
 * the bond and quantity, settlement text, start, maturity and payment dates, several price
 * measures, margin, yield, currency, total amount, a nested Trade reference and a calendar string,
 * each through a bare getter and setter. Two public constants give the trade's family and group
 * codes.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.xml.adapters.XmlLocalDateAdapter;
import org.joda.time.LocalDate;

@XmlRootElement(name = "trade")
public class BondsTrade extends Trade implements Serializable{

	private static final long serialVersionUID = -5438696952935404337L;
	/**
	 * These static constants are not serialized with instances; they give the family and group
	 * codes for this trade type.
	 */
	public static final String TRADE_FAMILY="IRD";
	public static final String TRADE_GROUP="BOND";
	
	/**
	 * Because the id is primitive, an instance that was never assigned one reports 0 rather than
	 * null.
	 */
	private long bondTradeId;
	private String bond;
	private BigDecimal quantity;
	private String settlement;
	/**
	 * Each LocalDate field goes through XmlLocalDateAdapter, since JAXB cannot bind Joda dates on
	 * its own.
	 */
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate maturityDate;
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate startDate;
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate paymnetDate;
	/**
	 * Clearing, clean, dirty and sale prices are held independently; no method derives one from
	 * another or checks that they agree.
	 */
	private BigDecimal clearingPrice;
	private BigDecimal cleanPrice;
	private BigDecimal dirtyPrice;
	private BigDecimal margin;
	private BigDecimal yield;
	private String currency;
	private BigDecimal totalAmount;
	private BigDecimal salePrice;
	/**
	 * A nested Trade kept next to the inherited Trade state, with no copying between the two.
	 */
	private Trade trade;
	private String calendar;

	public long getBondTradeId() {
		return bondTradeId;
	}
	public void setBondTradeId(long bondTradeId) {
		this.bondTradeId = bondTradeId;
	}
	public String getBond() {
		return bond;
	}
	public void setBond(String bond) {
		this.bond = bond;
	}
	public BigDecimal getQuantity() {
		return quantity;
	}
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}
	public String getSettlement() {
		return settlement;
	}
	public void setSettlement(String settlement) {
		this.settlement = settlement;
	}
	public LocalDate getPaymnetDate() {
		return paymnetDate;
	}
	public void setPaymnetDate(LocalDate paymnetDate) {
		this.paymnetDate = paymnetDate;
	}
	public BigDecimal getClearingPrice() {
		return clearingPrice;
	}
	public void setClearingPrice(BigDecimal clearingPrice) {
		this.clearingPrice = clearingPrice;
	}
	public BigDecimal getDirtyPrice() {
		return dirtyPrice;
	}
	public void setDirtyPrice(BigDecimal dirtyPrice) {
		this.dirtyPrice = dirtyPrice;
	}
	public BigDecimal getMargin() {
		return margin;
	}
	public void setMargin(BigDecimal margin) {
		this.margin = margin;
	}
	public BigDecimal getYield() {
		return yield;
	}
	public void setYield(BigDecimal yield) {
		this.yield = yield;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}
	public BigDecimal getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}
	public Trade getTrade() {
		return trade;
	}
	public void setTrade(Trade trade) {
		this.trade = trade;
	}
	public BigDecimal getCleanPrice() {
		return cleanPrice;
	}
	public void setCleanPrice(BigDecimal cleanPrice) {
		this.cleanPrice = cleanPrice;
	}
	public String getCalendar() {
		return calendar;
	}
	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}
	public LocalDate getMaturityDate() {
		return maturityDate;
	}
	public void setMaturityDate(LocalDate maturityDate) {
		this.maturityDate = maturityDate;
	}
	public LocalDate getStartDate() {
		return startDate;
	}
	public void setStartDate(LocalDate startDate) {
		this.startDate = startDate;
	}
	

}
