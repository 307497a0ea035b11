/*
 * Provides a Swing screen for entering and pricing a simple FX vanilla option trade. initialize
 * builds a scrolling frame that stacks the header, detail, pricing-library and footer panels.
 * calculate turns the screen into a SimpleOptionTrade through populateTradeFromScreen, prices it
 * on a worker thread, and writes the price and greeks back on the event thread. demo fills the
 * same fields from static demo data. The panels created in initialize are shared by every other
 * method, so initialize must run before calculate, populateTradeFromScreen, validationCheck or
 * demo.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.messages.repository.SimpleOptionTrade;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

public class VanillaOptionInsertScreen extends TradeInsertScreen<SimpleOptionTrade> {

	private static final Log log = LogFactory.getLog(VanillaOptionInsertScreen.class);

	/**
	 * The title is used three ways: as the window title, as the suffix of the navigation URL, and
	 * as an argument to the pricing library panel.
	 */
	String title = "Simple FX Options";

	/**
	 * Holds all four panels and serves as the scroll pane's viewport.
	 */
	JPanel containerPanel;

	VanillaOptionTradeDetailPanel tradeDetailPanel;
	
	PricingLibModelPanel libModelPanel;

	@Override
	protected void initialize() {

		frame = getBaseFrame();

		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		setNavigationURL(getTradeInsertURL() + title);

		frame.setTitle(title);
		
		// tradeHeaderPanel and tradeFooterPanel are inherited fields that populateTradeFromScreen,
		// validationCheck and demo read later.
		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		tradeDetailPanel = new VanillaOptionTradeDetailPanel(repository);
		libModelPanel = new PricingLibModelPanel(repository, title, PricingInstrument.FxVanillaOption, null);
		tradeFooterPanel = new TradeFooterPanel(null);
		attachListeners(tradeFooterPanel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Putting the panel stack inside a scroll pane lets it scroll when the frame is smaller
		// than the panels' combined preferred height.
		scrollPane.setViewportView(containerPanel);

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally, each panel can stretch to the full width because its maximum size is
		// Short.MAX_VALUE.
		containerPanelLayout.setHorizontalGroup(containerPanelLayout.createParallelGroup(Alignment.LEADING)
		        .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		        .addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		        .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// Vertically, the panels are stacked in order (header, detail, library, footer), and each
		// is held at its preferred height.
		containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
		        containerPanelLayout.createSequentialGroup().addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				        .addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// The content pane holds only the scroll pane, which fills it in both directions.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane, Alignment.TRAILING,
		        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane,
		        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		frame.getContentPane().setLayout(layout);

	}

	/**
	 * The lock is held only while the thread is created and started; pricing runs after calculate
	 * returns, so repeated calls do not wait for one another.
	 */
	@Override
	synchronized void calculate() {

		// Price the option in a separate thread of execution
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Paired with indicateIdle in the finally block, so the idle state is restored
					// on every path, including the early return on a response error.
					indicateBusy();

					FXOptionRequest fxoRequest;
					RateCurveMessage rateCurveBase;
					RateCurveMessage rateCurveQuote;
					FxVolatilitySurfaceMessage volSurface;
					
					// Passing null makes populateTradeFromScreen build a fresh trade from the
					// current field values.
					SimpleOptionTrade trade = populateTradeFromScreen(null);
					
					// Build the Flex Request Object.
					fxoRequest = flexRequestHelper.getFXOptionRequest(trade); 
					rateCurveBase = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
					rateCurveQuote = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
					volSurface = flexRequestHelper.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve());
			        
			       System.out.println(fxoRequest.toString());
				   // This call blocks only the worker thread, so the UI stays responsive while
				   // pricing runs.
				   final FXOptionResponse fxoResponse =  flexServiceRunner.priceFxVanillaOption(trade.getPricingLibrary(), fxoRequest, rateCurveBase, rateCurveQuote, volSurface);
				   System.out.println(fxoResponse.toString());
					// On a response error the method reports it and returns, leaving the result
					// fields with their previous values; finally still runs.
					if (fxoResponse.hasError()) {
						handleErrors(fxoResponse.getError());
						return;
					}

					// Swing components must be changed on the event dispatch thread, so the result
					// fields are updated through invokeLater rather than from this worker thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							tradeDetailPanel.textFieldPrice.setText(format(fxoResponse.getPrice()));
							tradeDetailPanel.textFieldDelta.setText(format(fxoResponse.getDelta()));
							tradeDetailPanel.textFieldGamma.setText(format(fxoResponse.getGamma()));
							tradeDetailPanel.textFieldRho.setText(format(fxoResponse.getRho()));
							tradeDetailPanel.textFieldTheta.setText(format(fxoResponse.getTheta()));
							tradeDetailPanel.textFieldVanna.setText(format(fxoResponse.getVanna()));
							tradeDetailPanel.textFieldVega.setText(format(fxoResponse.getVega()));
							tradeDetailPanel.textFieldVolga.setText(format(fxoResponse.getVolga()));
						}
					});

				} catch (Exception e) {
					// Catches any failure while reading the screen or pricing, such as a contract
					// name too short to split, and shows and logs it.
					handleErrors(e);
				} finally {
					indicateIdle();

				}
			}
		}).start();

	}

	/**
	 * Shows the error to the user first and then logs it; calculate calls this from the worker
	 * thread.
	 */
	private void handleErrors(Exception e) {
		displayErrorMessage(e);
		log.error("Error pricing fx option ", e);
	}

	@Override
	SimpleOptionTrade populateTradeFromScreen(SimpleOptionTrade trade) {
		if (trade == null) {
			trade = new SimpleOptionTrade();
		}

		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}

		trade.setPortfolio(getComboString(tradeDetailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(tradeDetailPanel.comboBoxCounterparty));
		// Family, group and type are fixed codes for this screen and do not depend on any input.
		trade.setTradeFamily("CURR");
		trade.setTradeGroup("OPT");
		trade.setTradeType("SMP");
		trade.setContract(getComboString(tradeDetailPanel.comboBoxContract));
		trade.setWarrantChecked(tradeDetailPanel.checkBoxWarrant.isSelected());
		trade.setQuantity(getBigDecimal(tradeDetailPanel.textFieldQuantity));

		// Any entry that begins with "Call" gives CALL; any other text, including an empty string,
		// gives PUT.
		if (getComboString(tradeDetailPanel.comboBoxCallPut).startsWith("Call")) {
			trade.setCallPut(CallPut.CALL);
		} else {
			trade.setCallPut(CallPut.PUT);
		}

		// Base and target currencies are read from fixed positions in the contract name
		trade.setBaseCurrency(getComboString(tradeDetailPanel.comboBoxContract).substring(0, 3));
		// This needs a contract name of at least seven characters with the separator at index 3.
		// For example, "EUR/USD" gives base "EUR" and target "USD". Shorter names throw
		// StringIndexOutOfBoundsException.
		trade.setTargetCurrency(getComboString(tradeDetailPanel.comboBoxContract).substring(4, 7));

		// The match is case-insensitive, and anything other than "Buy" becomes SELL.
		if ("Buy".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBuySell))) {
			trade.setBuySell(BuySell.BUY);
		} else {
			trade.setBuySell(BuySell.SELL);
		}
		trade.setStrike(getBigDecimal(tradeDetailPanel.txtFldStrike));
		// Both dates are built from the formatted fields' current values, not from their displayed
		// text.
		trade.setMaturityDate(new LocalDate(tradeDetailPanel.txtFldMaturityDate.getValue()));
		trade.setSettlementDate(new LocalDate(tradeDetailPanel.txtFldSettlementDate.getValue()));

		trade.setBaseRate(getBigDecimal(tradeDetailPanel.txtFldBasePrice));
		trade.setTargetRate(getBigDecimal(tradeDetailPanel.txtFldTargetPrice));
		trade.setPremium(getBigDecimal(tradeDetailPanel.txtFldPremium));
		trade.setMargin(getBigDecimal(tradeDetailPanel.txtFldMargin));

		// The exercise style comes from the barrier style combo: "American" in any case gives
		// AMERICAN, and anything else gives EUROPEAN.
		if ("American".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBarrierStyle))) {
			trade.setOptionStyle(OptionStyle.AMERICAN);
		} else {
			trade.setOptionStyle(OptionStyle.EUROPEAN);
		}

		trade.setCalendar(getComboString(tradeDetailPanel.comboBoxCalendar));
		trade.setRateCurve(getComboString(tradeDetailPanel.comboBoxRateCurve));

		// The library panel adds its own settings to the trade when it exists; calculate later
		// reads the pricing library from the trade.
		if (libModelPanel != null) {
			libModelPanel.updateTradeFromPane(trade);
		}
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);
		// Spot, ATM vol and the vol surface name are set last. calculate uses the vol surface name
		// to build the volatility surface message.
		trade.setSpot(getBigDecimal(tradeDetailPanel.txtSpot));
		trade.setAtmVol(getBigDecimal(tradeDetailPanel.txtAtmVol));
		trade.setVolsSurfaceCurve(getComboString(tradeDetailPanel.comboBoxFXVolCurve));

		return trade;

	}

	@Override
	boolean validationCheck() {
		// Delegates to UIValidationHelper, passing the frame together with the detail and footer
		// panels.
		return UIValidationHelper.validateVanillaOption(frame, tradeDetailPanel, tradeFooterPanel);
	}

	@Override
	protected void demo(int index) {

		// The index picks one demo entry; when no map is returned, nothing on the screen changes.
		HashMap<String, String> map = StaticDemoDataInputHelper.getSimpleVanillaInsertDemoValues().get(index);

		if (map != null) {
			// java.sql.Date.valueOf expects the yyyy-[m]m-[d]d form and throws
			// IllegalArgumentException for any other text.
			Date maturityDate = Date.valueOf(map.get("maturityDate"));
			Date settlementDate = Date.valueOf(map.get("settlementDate"));
			SimpleDateFormat sdateformat = new SimpleDateFormat(map.get("sdateformat"));
			Date todaysDate = Date.valueOf(map.get("todaysDate"));

			// Today's date is formatted with the pattern supplied in the same demo entry before it
			// goes into the header.
			tradeHeaderPanel.textFieldDate.setText(sdateformat.format(todaysDate));
			tradeDetailPanel.txtFldStrike.setText(map.get("txtFldStrike"));
			// The quantity field is filled from the "txtFldWarrantQty" key.
			tradeDetailPanel.textFieldQuantity.setText(map.get("txtFldWarrantQty"));
			tradeDetailPanel.txtFldMaturityDate.setValue(maturityDate);
			tradeDetailPanel.txtFldSettlementDate.setValue(settlementDate);
			tradeDetailPanel.comboBoxCallPut.setSelectedItem(map.get("comboBoxCallPut"));
			tradeDetailPanel.comboBoxContract.setSelectedItem(map.get("comboBoxContract"));
			tradeDetailPanel.comboBoxBuySell.setSelectedItem(map.get("comboBoxBuySell"));
			tradeDetailPanel.comboBoxBarrierStyle.setSelectedItem(map.get("comboBoxBarrierStyle"));
			tradeDetailPanel.comboBoxCounterparty.setSelectedItem(map.get("comboBoxCounterparty"));
			tradeDetailPanel.comboBoxPortfolio.setSelectedItem(map.get("comboBoxPortfolio"));
			tradeDetailPanel.comboBoxCalendar.setSelectedItem(map.get("comboBoxCalendar"));
			tradeDetailPanel.comboBoxRateCurve.setSelectedItem(map.get("comboBoxRateCurve"));
			tradeDetailPanel.txtAtmVol.setText(map.get("txtAtmVol"));
			tradeDetailPanel.txtSpot.setText(map.get("txtSpot"));
			// calc runs after the strike, dates, spot and ATM vol are filled, so it sees the demo
			// values; the library and vol curve are selected after it.
			tradeDetailPanel.calc();
			libModelPanel.comboPricingLibrary.setSelectedItem(map.get("library"));
			tradeDetailPanel.comboBoxFXVolCurve.setSelectedItem(map.get("fxVolsCurve"));
			
			
		}

	}

}
