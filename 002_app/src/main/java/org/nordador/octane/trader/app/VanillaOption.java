/*
 * Swing insert screen for simple FX vanilla options. initialize builds the frame: a
 * VanillaOptionDetail form in a scroll pane, with a footer panel below it. populateTradeFromScreen
 * copies the form and footer into a SimpleOptionTrade. invokePricing turns such a trade into a
 * request plus rate curve and volatility surface messages and prices it through a
 * FlexServiceRunner, showing and logging any error. demo fills the form from static demo rows.
 * vanillaOptionDetail and tradeFooterPanel are created in initialize, so the other methods rely on
 * it having run first.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.messages.repository.SimpleOptionTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VanillaOption extends ETradepadInsertScreen {
	private static final Log log = LogFactory.getLog(VanillaOption.class);
	JPanel containerPanel;
	/**
	 * One title serves as the navigation URL suffix, the frame title and the name handed to the
	 * detail form.
	 */
	String title = "Simple FX Options";
	/**
	 * Null until initialize runs; populateTradeFromScreen, validationCheck and demo all read the
	 * form's fields through it.
	 */
	VanillaOptionDetail vanillaOptionDetail;
	
	@Override
	protected void initialize() {

		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory
				.createLineBorder(Color.black));
		// The navigation URL is the base trade pad URL with the title appended as is, so it ends
		// in "Simple FX Options", spaces included.
		setNavigationURL(geteTradePadURL() + title);
		frame.setTitle(title);

		// trade detail
		vanillaOptionDetail = new VanillaOptionDetail(repository, title, PricingInstrument.FxVanillaOption);
		// Left-aligned flow with no horizontal gap and a 1 pixel vertical gap; baseline alignment
		// keeps labels and fields in line.
		FlowLayout tradeDetailLayout = new FlowLayout(FlowLayout.LEFT, 0, 1);
		tradeDetailLayout.setAlignOnBaseline(true);
		tradeDetailPanel = new JPanel();
		tradeDetailPanel.add(vanillaOptionDetail);
		tradeDetailPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		tradeDetailPanel.setLayout(tradeDetailLayout);

		// scroll panel for trade details
		JScrollPane tradeDetailScrollPane = new JScrollPane();
		tradeDetailScrollPane.setAutoscrolls(true);
		tradeDetailScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane.setViewportView(tradeDetailPanel);

		// buttons footers panel
		tradeFooterPanel = new TradeFooterPanelMin();
		// The footer is wired to this screen's listeners before it is placed in the layout.
		attachListeners(tradeFooterPanel);

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally, both the scroll pane and the footer stretch to the full container width,
		// up to Short.MAX_VALUE.
		containerPanelLayout
				.setHorizontalGroup(containerPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(tradeDetailScrollPane,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(tradeFooterPanel,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)

				);
		// Vertically, the scroll pane is fixed at 580 pixels because its minimum and maximum are
		// both its preferred size. The footer sits below at its preferred height. A taller detail
		// form scrolls instead of pushing the footer out of view.
		containerPanelLayout
				.setVerticalGroup(containerPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								containerPanelLayout.createSequentialGroup()
										.addComponent(tradeDetailScrollPane,
												GroupLayout.PREFERRED_SIZE,
												580,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tradeFooterPanel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)));
		// The outer layout makes the bordered container fill the frame's content pane in both
		// directions.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(containerPanel,
				GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(containerPanel,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE));
		
		tradeDetailPanel.addMouseListener(getPopupListner());
        // The layout is installed only after both groups are defined on it.
        frame.getContentPane().setLayout(layout);        
	}

	@Override
	synchronized ResponseBase invokePricing(FlexServiceRunner flexServiceRunner, FlexRequestHelper flexRequestHelper, Trade t) {
		// Starts as an empty response, so the method never returns null even when an exception
		// happens before the service call assigns a real one.
		FXOptionResponse response = new FXOptionResponse();
		try 
		{
			// A trade that is not a SimpleOptionTrade throws ClassCastException here. The catch
			// below reports it, and the empty response is returned.
			SimpleOptionTrade trade = (SimpleOptionTrade) t;
			FXOptionRequest request 	= flexRequestHelper.getFXOptionRequest(trade);
			// The base and quote curve messages are both built from the trade's single rate curve
			// name.
			RateCurveMessage baseRateCurveMessage  	= flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
			RateCurveMessage quoteRateCurveMessage  	= flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
			FxVolatilitySurfaceMessage fxVolsSurfaceMessage = flexRequestHelper.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve());
			System.out.println(request.toString());
		    response = flexServiceRunner.priceFxVanillaOption(trade.getPricingLibrary(), request, baseRateCurveMessage, quoteRateCurveMessage, fxVolsSurfaceMessage);
		    System.out.println(response.toString());
		    
		    // An error reported inside the response is shown and logged, but the response is still
		    // returned to the caller.
		    if(response.hasError()) {
		    	handleErrors(response.getError());
			}
		}
		catch(Exception e) {
			// Any exception from the helpers or the service ends up here. The caller then gets
			// whichever response was last assigned.
			handleErrors(e);
		}
		return response;
	}
	/**
	 * Shows the error to the user first, then logs it with its stack trace.
	 */
	private void handleErrors(Exception e) {
		displayErrorMessage(e);
		log.error("Error pricing fx option ", e);
	}
	
	
	@Override
	SimpleOptionTrade populateTradeFromScreen(Trade trade) {
		// Dates on screen are a short day name, a space and eight digits (year, month, day). demo
		// writes them in this same pattern, so its output parses here.
		DateTimeFormatter dfIn  = DateTimeFormat.forPattern("E yyyyMMdd");
		if(trade == null)
			trade = new SimpleOptionTrade();
		SimpleOptionTrade simpleOptionTrade = (SimpleOptionTrade) trade;
		
		simpleOptionTrade.setContractId(vanillaOptionDetail.txtFldContractID.getText());
		simpleOptionTrade.setContractVersion(vanillaOptionDetail.txtFldContractVersion.getText());
		simpleOptionTrade.setTradeId(vanillaOptionDetail.txtFldTradeID.getText());
		// The external id is filled from the same trade id field.
		simpleOptionTrade.setExternalId(vanillaOptionDetail.txtFldTradeID.getText());
		simpleOptionTrade.setTradeDateTime(TradeInsertScreen.getTimestamp(vanillaOptionDetail.txtFldDate));
		// The booked time is the moment this method runs, not a value from the screen.
		simpleOptionTrade.setBookedDate(new Timestamp(new Date().getTime()));
		simpleOptionTrade.setPortfolio(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxPortfolio));
		simpleOptionTrade.setCounterParty(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxCounterparty));
		// Family, group and type are fixed codes for every trade from this screen.
		simpleOptionTrade.setTradeFamily("CURR");
		simpleOptionTrade.setTradeGroup("OPT");
		simpleOptionTrade.setTradeType("SMP");
		
		simpleOptionTrade.setContract(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxContract));
		simpleOptionTrade.setWarrantChecked(vanillaOptionDetail.checkBoxWarrant.isSelected());
		simpleOptionTrade.setQuantity(TradeInsertScreen.getBigDecimal(vanillaOptionDetail.textFieldQuantity));
		// Any Call/Put text starting with "Call" gives CALL; every other value, blank included,
		// gives PUT.
		if(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxCallPut).startsWith("Call"))
			simpleOptionTrade.setCallPut(CallPut.CALL);
		else
			simpleOptionTrade.setCallPut(CallPut.PUT);
		
		// The contract text is split by position: characters 0 to 2 give the base currency and 4
		// to 6 the target, so "EUR/USD" gives EUR and USD. Text shorter than 7 characters throws
		// StringIndexOutOfBoundsException.
		simpleOptionTrade.setBaseCurrency(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxContract).substring(0,3));
		simpleOptionTrade.setTargetCurrency(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxContract).substring(4,7));
		// "Buy" in any case gives BUY; anything else gives SELL.
		if("Buy".equalsIgnoreCase(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxBuySell)))
			simpleOptionTrade.setBuySell(BuySell.BUY);
		else
			simpleOptionTrade.setBuySell(BuySell.SELL);
		
		simpleOptionTrade.setStrike(TradeInsertScreen.getBigDecimal((vanillaOptionDetail.txtFldStrike)));
		// Text that does not match the day-name pattern throws IllegalArgumentException from the
		// parse, and nothing catches it in this method.
		simpleOptionTrade.setMaturityDate(LocalDate.parse(vanillaOptionDetail.txtFldMaturityDate.getText(), dfIn));
		simpleOptionTrade.setSettlementDate(LocalDate.parse(vanillaOptionDetail.txtFldSettlementDate.getText(), dfIn));
		simpleOptionTrade.setBaseRate(TradeInsertScreen.getBigDecimal(vanillaOptionDetail.txtFldBasePrice));
		simpleOptionTrade.setTargetRate(TradeInsertScreen.getBigDecimal(vanillaOptionDetail.txtFldTargetPrice));
		simpleOptionTrade.setPremium(TradeInsertScreen.getBigDecimal(vanillaOptionDetail.txtFldPremium));
		simpleOptionTrade.setMargin(TradeInsertScreen.getBigDecimal(vanillaOptionDetail.txtFldMargin));
		
		
		// The barrier style combo sets the option style: "American" in any case, else EUROPEAN.
		if("American".equalsIgnoreCase(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxBarrierStyle)))
			simpleOptionTrade.setOptionStyle(OptionStyle.AMERICAN);
		else
			simpleOptionTrade.setOptionStyle(OptionStyle.EUROPEAN);
		
		simpleOptionTrade.setCalendar(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxCalendar));
		simpleOptionTrade.setRateCurve(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxRateCurve));
		simpleOptionTrade.setPricingLibrary(TradeInsertScreen.getComboString(vanillaOptionDetail.comboPricingLibrary));
		simpleOptionTrade.setPricingLibModel(TradeInsertScreen.getComboString(vanillaOptionDetail.comboPricingModel));
		// The footer panel's fields are copied onto the same trade by a static helper.
		TradeFooterPanel.updateTradeFromPanel(simpleOptionTrade, tradeFooterPanel);
		simpleOptionTrade.setSpot(TradeInsertScreen.getBigDecimal((vanillaOptionDetail.txtSpot)));
		simpleOptionTrade.setAtmVol(TradeInsertScreen.getBigDecimal((vanillaOptionDetail.txtAtmVol)));
		simpleOptionTrade.setVolsSurfaceCurve(TradeInsertScreen.getComboString(vanillaOptionDetail.comboBoxFXVolCurve));

		return simpleOptionTrade;
	}
					

	@Override
	boolean validationCheck() {
		// Checks the form and footer through UIValidationHelper, showing its results against this
		// frame.
		return UIValidationHelper.validateVanillaOption(frame, vanillaOptionDetail, tradeFooterPanel);
	}
	
	@Override
	protected void demo(int index){
		// Demo rows store dates as year-month-day with dashes; they are reformatted to the
		// screen's day-name pattern so populateTradeFromScreen can parse them.
		DateTimeFormatter dfIn = DateTimeFormat.forPattern("yyyy-MM-dd");
		DateTimeFormatter dfOut = DateTimeFormat.forPattern("E yyyyMMdd");
		
		// Unchecked cast of the demo row at the given index; a null row leaves the form untouched.
		HashMap<String, String> map = (HashMap) StaticDemoDataInputHelper.getSimpleVanillaInsertDemoValues().get(index);
		if(map != null){
			LocalDate maturityDate = LocalDate.parse(map.get("maturityDate"), dfIn);
			LocalDate settlementDate = LocalDate.parse(map.get("settlementDate"), dfIn);
			LocalDate todaysDate = LocalDate.parse(map.get("todaysDate"), dfIn);
			
			vanillaOptionDetail.txtFldDate.setText(dfOut.print(todaysDate));
			vanillaOptionDetail.txtFldStrike.setText(map.get("txtFldStrike"));
			// The quantity field is filled from the row's "txtFldWarrantQty" key.
			vanillaOptionDetail.textFieldQuantity.setText(map.get("txtFldWarrantQty"));
			vanillaOptionDetail.txtFldMaturityDate.setText(dfOut.print(maturityDate));
			vanillaOptionDetail.txtFldSettlementDate.setText(dfOut.print(settlementDate));
			
			vanillaOptionDetail.comboBoxCallPut.setSelectedItem(map.get("comboBoxCallPut"));
			vanillaOptionDetail.comboBoxContract.setSelectedItem(map.get("comboBoxContract"));
			vanillaOptionDetail.comboBoxBuySell.setSelectedItem(map.get("comboBoxBuySell"));
			vanillaOptionDetail.comboBoxBarrierStyle.setSelectedItem(map.get("comboBoxBarrierStyle"));
			vanillaOptionDetail.comboBoxCounterparty.setSelectedItem(map.get("comboBoxCounterparty"));
			vanillaOptionDetail.comboBoxPortfolio.setSelectedItem(map.get("comboBoxPortfolio"));
			vanillaOptionDetail.comboBoxCalendar.setSelectedItem(map.get("comboBoxCalendar"));
			vanillaOptionDetail.comboBoxRateCurve.setSelectedItem(map.get("comboBoxRateCurve"));
			vanillaOptionDetail.txtAtmVol.setText(map.get("txtAtmVol"));
			vanillaOptionDetail.txtSpot.setText(map.get("txtSpot"));
			// calc runs after the dates, strike, quantity, combos, vol and spot are filled. The
			// pricing library and vol curve are selected only after it.
			vanillaOptionDetail.calc();
			
			vanillaOptionDetail.comboPricingLibrary.setSelectedItem(map.get("library"));
			vanillaOptionDetail.comboBoxFXVolCurve.setSelectedItem(map.get("fxVolsCurve"));
		}
	}
	

	@Override
	protected void handleInsertRequest(String tradeType){
		// No behaviour of its own; it passes the trade type straight to the parent's insert
		// handling.
		super.handleInsertRequest(tradeType);
	}
	
	
}
