/*
 * Builds a two-column form for an FX TARF trade. The constructor declares every field in one
 * builder chain and then calls build(). The inputs come first: text fields, combos filled from
 * StaticDataHelper, and date fields that all start at the same day. A second headers call then
 * opens a Results section holding PV, the greeks and Error. Every public method forwards a field
 * name to the builder, so none of them should be used before the constructor has finished
 * building.
 */
package org.nordador.octane.trader.app;

import java.math.BigDecimal;
import java.util.Date;

import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.app.utils.SimpleTwoColumnScreenBuilder;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

public class FxSimpleTarnDetail extends TradeDetailPanel {
	OctaneTraderRepository repository;

	/**
	 * Owns all the widgets of this panel; the accessor methods below hold no state of their own
	 * and only look fields up through it.
	 */
	private SimpleTwoColumnScreenBuilder builder;

	public FxSimpleTarnDetail(OctaneTraderRepository repository, String title, PricingInstrument pricingInstrument) {
		this.repository = repository;

		// Computed once and shared as the starting value of every date field, so the valuation,
		// premium, start and expiry dates all begin on the same day.
		final Date today = DateHelper.getDateOnly();

		this.builder = new SimpleTwoColumnScreenBuilder(this, "TradeDetailPanel");
		// Calls that give a second string pass a name that differs from the label, for example
		// "Trade ID" with "DealId"; calls with one string pass only the label.
		builder.headers("Type", title).textField("Trade ID", "DealId").textField("Strategy")
				.textField("TARF Type", "TARFType")
				.dateField("Valuation Date", "ValuationDate", today)
				.combo("Currency pair", "CurrencyPair", StaticDataHelper.getContract())
				.combo("Buy/Sell", "BuySell", StaticDataHelper.getBuySell())
				.combo("Call/Put", "CallPut", StaticDataHelper.getCallPut())
				.currency("Total Nominal", "TotalNominal")
				.textField("Cutomer Premium", "CustPrem")
				.textField("Cutomer Premium CCY", "CustPremCCY")
				.dateField("Customer Premium Date", "CustPremDate", today)
				.textField("Notional").dateField("Start Date", "StartDate", today)
				.dateField("Expiry Date", "Expiry", today).textField("Fixing Schedule", "FixingSchedule")
				.textField("Fixing Strike", "Strike")
				.textField("Target").combo("Target Quotation", "TargetQuotation", StaticDataHelper.getTargetQuotation())
				.textField("Target Style", "TargetStyle")
				.textField("Cross Target", "CrossTarget").textField("Acc Strike", "AccumStrikeMode")
				.combo("Counterparty", StaticDataHelper.getCounterParty())
				.combo("Portfolio", StaticDataHelper.getPortfolio()).textField("Comment")
				.combo("Trader", StaticDataHelper.getSourceTrader())
				.combo("PricingMode", StaticDataHelper.getPricingMode())
				.headers("Results", "")
				.textField("Price (PV)", "PV")
				.textField("Delta")
				.textField("Gamma")
				.textField("Vega", "Vega")
				.textField("Vanna")
				.textField("Volga")
				.textField("Theta")
				.textField("Rho")
				.textField("Error");

		// Must run after the whole chain has been declared and before any accessor is called.
		builder.build();
	}

	/**
	 * Like the other accessors, this passes the field name straight to the builder and lets any
	 * exception the builder throws reach the caller.
	 */
	public void setText(String name, String text) throws Exception {
		builder.setText(name, text);
	}

	public BigDecimal getBigDecimal(String name) throws Exception {
		return builder.getBigDecimal(name);
	}

	public String getComboString(String name) throws Exception {
		return builder.getComboString(name);
	}

	public String getString(String name) throws Exception {
		return builder.getString(name);
	}

	/**
	 * Dates come back as a Joda LocalDate, while setValue below takes a java.sql.Date.
	 */
	public LocalDate getDate(String name) throws Exception {
		return builder.getDate(name);
	}

	public void setSelectedItem(String name, String value) throws Exception {
		builder.setSelectedItem(name, value);
	}

	public void setValue(String name, java.sql.Date date) throws Exception {
		builder.setValue(name, date);
	}
}
