/*
 * Copies values from the Swing trade-entry panels into Trade and LegDetails objects. The header,
 * pricing library and footer methods each fill fields on the Trade they are given and return that
 * same object, so a caller can chain them. The leg method builds a new LegDetails from one leg
 * panel and asks the repository for the volatility of the chosen rate curve. Combo box values are
 * read by calling toString on the selected item, so each of those combo boxes needs a selection.
 */
package org.nordador.octane.trader.app;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;
import org.joda.time.LocalDate;

public class TradePopulationHelper {

	private static final Log log = LogFactory
			.getLog(TradePopulationHelper.class);

	/**
	 * Populate Header
	 * 
	 * @param trade
	 * @param headerPanel
	 * @return
	 */
	public static Trade populateHeader(Trade trade, TradeHeaderPanel headerPanel) {
		// With no header panel the trade comes back untouched, and the booked date is not stamped
		// either.
		if (headerPanel == null) {
			return trade;
		}

		trade.setContractId(headerPanel.textFieldContractID.getText());
		trade.setContractVersion(headerPanel.textFieldContractVer.getText());
		// The trade id is read from the typology field and the external id from the GID field.
		trade.setTradeId(headerPanel.textFieldTypology.getText());
		trade.setExternalId(headerPanel.textFieldGID.getText());

		// -- Trade Date
		SimpleDateFormat sdateformat = new SimpleDateFormat("dd MMM yyyy");
		// Date text that does not parse throws; a blank date field is logged and sets the trade
		// date to null, replacing any earlier value. A time that does not parse leaves midnight.
		Timestamp tradeDateTime = null;
		try {
			tradeDateTime = new Timestamp(sdateformat.parse(
					headerPanel.textFieldDate.getText()).getTime());
			// The date-only parse above has already set midnight of that day, so a failure here
			// keeps that value. For example, date "05 Mar 2021" with an empty time parses to
			// midnight on 5 March, and the error is only logged.
			tradeDateTime = new Timestamp(new SimpleDateFormat("dd MMM yyyy HH:mm:ss").parse(
					headerPanel.textFieldDate.getText() + " " + headerPanel.textFieldTime.getText()).getTime());
		} catch (Exception e) {
			// A null value here means the date on its own did not parse.
			if (tradeDateTime == null && headerPanel.textFieldDate.getText().trim().length() > 0) {
				throw new IllegalArgumentException("Trade date '" + headerPanel.textFieldDate.getText() + "' does not match dd MMM yyyy", e);
			}
			log.error("Parsing trade date failed", e);
		}
		trade.setTradeDateTime(tradeDateTime);

		// The booked date is always the current time of this call, so calling again overwrites it.
		trade.setBookedDate(new Timestamp(new Date().getTime()));

		return trade;
	}

	/**
	 * Populate Pricing library
	 * 
	 * @param trade
	 * @param libModelPanel
	 * @return
	 */
	public static Trade populatePricingLibDetails(Trade trade,
			PricingLibModelPanel libModelPanel) {

		trade.setPricingLibrary(libModelPanel.comboPricingLibrary
				.getSelectedItem().toString());
		trade.setPricingLibModel(libModelPanel.comboPricingModel
				.getSelectedItem().toString());

		return trade;
	}

	/**
	 * Populate Footer panel
	 * 
	 * @param trade
	 * @param footer
	 * @return
	 */
	public static Trade populateFooter(Trade trade, TradeFooter footer) {

		// The instanceof test also rejects null, and footers of any other type leave the trade
		// unchanged.
		if (footer != null && footer instanceof TradeFooterPanel) {
			TradeFooterPanel footerPanel = (TradeFooterPanel) footer;

			trade.setSrcTrader(footerPanel.comboSrcTrader.getSelectedItem()
					.toString());
			trade.setDestTrader(footerPanel.comboDestTrader.getSelectedItem()
					.toString());
			trade.setEntity(footerPanel.comboEntity.getSelectedItem()
					.toString());
			trade.setSrcComment1(footerPanel.srcComment1.getText());
			trade.setSrcComment2(footerPanel.srcComment2.getText());
			trade.setSrcComment3(footerPanel.srcComment3.getText());
			trade.setLegalEntity(footerPanel.comboLegalEntity
					.getSelectedItem().toString());
		}
		return trade;
	}

	/**
	 * Populate individual Leg deltails
	 * 
	 * @param repository
	 * @param legPanel
	 * @return
	 */
	public static LegDetails populateLegDetails(
			OctaneTraderRepository repository, LegDetailsPanel legPanel) {

		// A new LegDetails is built on every call, so nothing carries over between legs.
		LegDetails legDetails = new LegDetails();

		legDetails.setPay(legPanel.rdbtnPay.isSelected());
		legDetails.setReceive(legPanel.rdbtnReceive.isSelected());
		legDetails.setFixedRate(legPanel.rdbtnFixedRate.isSelected());
		legDetails.setFloatingRate(legPanel.rdbtnFloatingRate.isSelected());

		legDetails.setStartDate(new LocalDate(legPanel.textFieldStartDate
				.getValue()));
		legDetails.setMaturity(new LocalDate(legPanel.textFieldMaturity
				.getValue()));
		legDetails.setRate(getDecimalValue(legPanel.textFieldRate));
		legDetails.setIndex(legPanel.comboBoxIndex.getSelectedItem().toString());
		legDetails.setCurrency(legPanel.comboBoxCurrency.getSelectedItem()
				.toString());
		legDetails.setCurrencySelected(legPanel.comboBoxCurrencyMap
				.getSelectedItem().toString());
		legDetails.setFrequency(legPanel.comboBoxFrequency.getSelectedItem()
				.toString());
		legDetails.setConvention(legPanel.comboBoxConvention.getSelectedItem()
				.toString());
		legDetails.setFlows(legPanel.getFlows());
		legDetails.setDefinitionModel(legPanel.getDefinitionModel());

		// Without a curve combo box or a selection in it, the rate curve keeps whatever value a
		// new LegDetails starts with.
		if (legPanel.comboBoxMrktDataRateCurve != null
				&& legPanel.comboBoxMrktDataRateCurve.getSelectedItem() != null) {
			legDetails.setRateCurve(legPanel.comboBoxMrktDataRateCurve
					.getSelectedItem().toString());
		}

		// Volatility is only looked up when a rate curve was chosen
		if (StringUtils.isNotBlank(legDetails.getRateCurve())) {
			legDetails.setVolatility(new BigDecimal(repository.loadVolatility(
					legDetails.getRateCurve()).getVolatility()));
		}
		legDetails.setNumerator(legPanel.getNumerator());
		legDetails.setDenominator(legPanel.getDenominator());

		return legDetails;
	}

	/**
	 * Blank or all-whitespace text gives zero, and other text is parsed as it stands. For example,
	 * "2.5" gives 2.5, but " 2.5" with a leading space is not trimmed before parsing, so
	 * BigDecimal throws NumberFormatException, as it does for any non-numeric text.
	 */
	private static BigDecimal getDecimalValue(JTextField field) {
		return (field.getText().toString() == null || field.getText()
				.toString().trim().length() == 0) ? new BigDecimal("0")
				: new BigDecimal(field.getText().toString());
	}

}
