/*
 * Extends SwapsTrade with the settlement currency, settlement mode and payment date, and marshals
 * as an XML root element named trade. When bound to XML, the payment date is converted through
 * XmlLocalDateAdapter, while the other two fields are plain strings.
 */
package org.nordador.octane.trader.common.messages.repository;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.nordador.octane.trader.common.xml.adapters.XmlLocalDateAdapter;
import org.joda.time.LocalDate;

@XmlRootElement(name = "trade")
public class InterestRateSwapsTrade extends SwapsTrade implements Serializable {
	
	private static final long serialVersionUID = 5215323546879396000L;
	
	private String settlementCurrency;
	private String settlement;
	/**
	 * The field is spelled paymnetDate and its accessors match that spelling, so renaming any of
	 * them changes the bean property name.
	 */
	@XmlJavaTypeAdapter(XmlLocalDateAdapter.class)
	private LocalDate paymnetDate;
	
	public String getSettlementCurrency() {
		return settlementCurrency;
	}
	public void setSettlementCurrency(String settlementCurrency) {
		this.settlementCurrency = settlementCurrency;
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

}
