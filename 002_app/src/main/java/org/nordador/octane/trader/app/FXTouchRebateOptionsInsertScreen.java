/*
 * Builds the insert screen for an FX touch rebate option trade and converts its widgets into a
 * FXTouchRebateOptionsTrade. initialize stacks a header, a detail panel, a pricing-library panel
 * and a footer inside a scrollable container that fills the frame. populateTradeFromScreen reads
 * those panels into the trade, validationCheck hands the detail panel to UIValidationHelper, and
 * demo fills the widgets from a demo data row. The frame, repository and header/footer fields come
 * from TradeInsertScreen. populateTradeFromScreen and demo dereference the panels built in
 * initialize, so initialize has to run first.
 */
package org.nordador.octane.trader.app;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXTouchRebateOptionsTrade;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.messages.repository.OptionType;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

public class FXTouchRebateOptionsInsertScreen extends TradeInsertScreen<FXTouchRebateOptionsTrade> {

	private static final Log log = LogFactory.getLog(FXTouchRebateOptionsInsertScreen.class);
	/**
	 * Used three ways: as the frame title, as the suffix of the navigation URL, and as the label
	 * passed to PricingLibModelPanel.
	 */
	String title = "FX Touch Rebate Options";

	JPanel containerPanel;
	FXTouchRebateOptionsTradeDetailPanel tradeDetailPanel;
	PricingLibModelPanel libModelPanel;

	protected void initialize() {
		frame = getBaseFrame();

		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		setNavigationURL(getTradeInsertURL() + title);
		frame.setTitle(title);

		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		tradeDetailPanel = new FXTouchRebateOptionsTradeDetailPanel(repository);
		libModelPanel = new PricingLibModelPanel(repository, title, PricingInstrument.FxTouchRebateOption, null);
		tradeFooterPanel = new TradeFooterPanelMin();

		// Called once the footer exists, so the base class can attach its handlers to that footer
		// instance.
		attachListeners(tradeFooterPanel);

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally every panel may stretch to the container's width, because the maximum is
		// Short.MAX_VALUE.
		containerPanelLayout.setHorizontalGroup(containerPanelLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(tradeHeaderPanel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(libModelPanel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE));
		// Vertically the panels are stacked top to bottom at their preferred heights, so the
		// container is as tall as their sum and the scroll pane shows any overflow.
		containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
						.addComponent(tradeHeaderPanel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
						.addComponent(tradeDetailPanel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
						.addComponent(libModelPanel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)
						.addComponent(tradeFooterPanel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);

		// The content pane holds only the scroll pane, which grows with the frame in both
		// directions.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane,
				Alignment.TRAILING, DEFAULT_SIZE, DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane, DEFAULT_SIZE,
				DEFAULT_SIZE, Short.MAX_VALUE));
		frame.getContentPane().setLayout(layout);
	}

	/**
	 * Fills the given trade in place, or a new one when null. The header is applied first, then
	 * the detail fields, then the library panel, and finally spot, volatility and the barrier
	 * dates.
	 */
	@Override
	FXTouchRebateOptionsTrade populateTradeFromScreen(FXTouchRebateOptionsTrade trade) {
		if (trade == null) {
			trade = new FXTouchRebateOptionsTrade();
		}

		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}

		trade.setPortfolio(getComboString(tradeDetailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(tradeDetailPanel.comboBoxCounterparty));
		// These three classification values are fixed for this screen and do not depend on any
		// widget.
		trade.setTradeFamily("CURR");
		trade.setTradeGroup("OPT");
		trade.setTradeType("BAR");
		trade.setContract(getComboString(tradeDetailPanel.comboBoxContract));
		trade.setWarrantChecked(tradeDetailPanel.checkBoxWarrant.isSelected());
		// Quantity is set only for non-blank text; blank input leaves whatever the trade already
		// held. Non-numeric text makes new BigDecimal throw NumberFormatException.
		if (StringUtils.isNotBlank(tradeDetailPanel.txtFldWarrantQty.getText())) {
			trade.setWarrantQuantity(new BigDecimal(tradeDetailPanel.txtFldWarrantQty.getText()));
		}
		// equalsIgnoreCase returns false for a null selection, so anything other than "Buy",
		// including no selection, becomes SELL.
		if ("Buy".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBuySell))) {
			trade.setBuySell(BuySell.BUY);
		} else {
			trade.setBuySell(BuySell.SELL);
		}
		// The contract is split by position: characters 0-2 are the base currency and 4-6 the
		// target. For example, "EUR/USD" gives "EUR" and "USD", and the character at index 3 is
		// ignored. A contract shorter than 7 characters throws StringIndexOutOfBoundsException.
		trade.setBaseCurrency(getComboString(tradeDetailPanel.comboBoxContract).substring(0, 3));
		trade.setTargetCurrency(getComboString(tradeDetailPanel.comboBoxContract).substring(4, 7));

		trade.setBarrier(getBigDecimal(tradeDetailPanel.txtFldBarrier));

		// Joda's LocalDate constructor takes the field's value object, for example a
		// java.util.Date, and converts it using the default time zone.
		trade.setMaturityDate(new LocalDate(tradeDetailPanel.txtFldMaturityDate.getValue()));

		trade.setSettlementDate(new LocalDate(tradeDetailPanel.txtFldSettlementDate.getValue()));
		trade.setBaseRate(getBigDecimal(tradeDetailPanel.txtFldBasePrice));
		trade.setTargetRate(getBigDecimal(tradeDetailPanel.txtFldTargetPrice));
		trade.setPremium(getBigDecimal(tradeDetailPanel.txtFldPremium));
		trade.setMargin(getBigDecimal(tradeDetailPanel.txtFldMargin));
		trade.setFlat(getBigDecimal(tradeDetailPanel.txtFldFlat));
		trade.setFlatMargin(getBigDecimal(tradeDetailPanel.txtFldFlatMargin));
		trade.setBarrier(getBigDecimal(tradeDetailPanel.txtFldBarrier));

		// Only the exact label "No touch up" (case-insensitive) maps to NOTOUCHUP; every other
		// selection becomes ONETOUCHUP.
		if ("No touch up".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBarrierType))) {
			trade.setOptionType(OptionType.NOTOUCHUP);
		} else {
			trade.setOptionType(OptionType.ONETOUCHUP);
		}

		// Likewise, only "American" selects AMERICAN; any other value, or none, gives EUROPEAN.
		if ("American".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBarrierStyle))) {
			trade.setOptionStyle(OptionStyle.AMERICAN);
		} else {
			trade.setOptionStyle(OptionStyle.EUROPEAN);
		}

		trade.setWindow(tradeDetailPanel.txtFldWindow.getText().toString());
		trade.setPaymentAt(tradeDetailPanel.txtFldPaymentAt.getText().toString());
		trade.setShadowBarrier(tradeDetailPanel.txtFldShadowBarrier.getText().toString());
		trade.setCalendar(getComboString(tradeDetailPanel.comboBoxCalendar));
		trade.setRateCurve(getComboString(tradeDetailPanel.comboBoxRateCurve));

		// Skipped when the panel was never built.
		if (libModelPanel != null) {
			libModelPanel.updateTradeFromPane(trade);
		}

		trade.setSpot(getBigDecimal(tradeDetailPanel.txtSpot));
		trade.setAtmVol(getBigDecimal(tradeDetailPanel.txtAtmVol));

		trade.setBarrierEndDate(new LocalDate(tradeDetailPanel.txtBarrierEnd.getValue()));
		trade.setBarrierStartDate(new LocalDate(tradeDetailPanel.txtBarrierStart.getValue()));
		return trade;
	}

	@Override
	boolean validationCheck() {
		return UIValidationHelper.validateFXTouchRebateOptions(frame, tradeDetailPanel);
	}

	/**
	 * No calculation exists for this product; the call only writes a log line.
	 */
	@Override
	synchronized void calculate() {
		log.info("No implementation found!!!");
	}

	/**
	 * index picks a row from the simple-barrier demo data list. A null row leaves the screen
	 * untouched.
	 */
	@Override
	protected void demo(int index) {
		HashMap<String, String> map = StaticDemoDataInputHelper.getSimpleBarrierInsertDemoValues().get(index);
		if (map != null) {
			// Date.valueOf accepts only yyyy-[m]m-[d]d text and throws IllegalArgumentException
			// otherwise.
			Date maturityDate = Date.valueOf(map.get("maturityDate"));
			Date settlementDate = Date.valueOf(map.get("settlementDate"));
			Date barrierstartdate = Date.valueOf(map.get("barrierStartDate"));
			Date barrierenddate = Date.valueOf(map.get("barrierEndDate"));
			// Today's date is shown in the header using the pattern taken from the demo row.
			SimpleDateFormat sdateformat = new SimpleDateFormat(map.get("sdateformat"));
			Date todaysDate = Date.valueOf(map.get("todaysDate"));

			tradeHeaderPanel.textFieldDate.setText(sdateformat.format(todaysDate));
			tradeDetailPanel.txtFldBarrier.setText(map.get("txtFldStrike"));
			tradeDetailPanel.txtFldBarrier.setText(map.get("txtFldBarrier"));
			tradeDetailPanel.txtFldWarrantQty.setText(map.get("txtFldWarrantQty"));
			tradeDetailPanel.txtFldMaturityDate.setValue(maturityDate);
			tradeDetailPanel.txtFldSettlementDate.setValue(settlementDate);
			tradeDetailPanel.comboBoxContract.setSelectedItem(map.get("comboBoxContract"));
			tradeDetailPanel.comboBoxBuySell.setSelectedItem(map.get("comboBoxBuySell"));
			tradeDetailPanel.comboBoxBarrierStyle.setSelectedItem(map.get("comboBoxBarrierStyle"));
			tradeDetailPanel.txtFldRebate.setText(map.get("txtFldRebate"));
			tradeDetailPanel.comboBoxCounterparty.setSelectedItem(map.get("comboBoxCounterparty"));
			tradeDetailPanel.comboBoxPortfolio.setSelectedItem(map.get("comboBoxPortfolio"));
			tradeDetailPanel.comboBoxCalendar.setSelectedItem(map.get("comboBoxCalendar"));
			tradeDetailPanel.comboBoxRateCurve.setSelectedItem(map.get("comboBoxRateCurve"));
			tradeDetailPanel.txtAtmVol.setText(map.get("txtAtmVol"));
			tradeDetailPanel.txtSpot.setText(map.get("txtSpot"));
			tradeDetailPanel.txtBarrierStart.setValue(barrierstartdate);
			tradeDetailPanel.txtBarrierEnd.setValue(barrierenddate);

			// calc runs only after every input has been filled, so it works from the demo values;
			// the pricing library is chosen last.
			tradeDetailPanel.calc();
			libModelPanel.comboPricingLibrary.setSelectedItem(map.get("library"));
		}

	}

}
