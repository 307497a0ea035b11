/*
 * Builds the entry screen for a simple barrier FX option trade: a detail panel and a footer inside
 * a bordered container on the base frame. It copies the widget values into a SimpleBarrierTrade,
 * checks them, and sends the trade to a pricing service. initialize must run first, because every
 * other method reads the simpleBarrierDetail and tradeFooterPanel it creates.
 * populateTradeFromScreen moves data from widgets to trade, saveXml relies on it, and demo goes
 * the other way by filling widgets from static demo maps. Pricing failures are shown to the user
 * and logged instead of being thrown.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;

public class SimpleBarrier extends ETradepadInsertScreen {

	private final static Log log = LogFactory.getLog(SimpleBarrier.class);
	/**
	 * One string serves as the suffix of the navigation URL, the frame title and the label passed
	 * to the detail panel, so changing it changes all three.
	 */
	String title = "Simple Barrier FX Options";
	JPanel containerPanel;
	SimpleBarrierDetail simpleBarrierDetail;

	@Override
	protected void initialize() {
		// frame, tradeDetailPanel and tradeFooterPanel are inherited fields; they are assigned
		// here and read by the later methods.
		this.frame = this.getBaseFrame();

		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		setNavigationURL(geteTradePadURL() + title);
		frame.setTitle(title);
		// The detail panel gets the repository, this title and the FxBarrierOption instrument; all
		// trade fields are read from its widgets.
		this.simpleBarrierDetail = new SimpleBarrierDetail(this.repository, this.title, PricingInstrument.FxBarrierOption);
		// Left-aligned flow with no horizontal gap and a 1-pixel vertical gap; components line up
		// on their text baseline.
		FlowLayout tradeDetailLayout = new FlowLayout(FlowLayout.LEFT, 0, 1);
		tradeDetailLayout.setAlignOnBaseline(true);
		this.tradeDetailPanel = new JPanel();
		tradeDetailPanel.add(simpleBarrierDetail);
		tradeDetailPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		tradeDetailPanel.setLayout(tradeDetailLayout);

		JScrollPane tradeDetailScrollPane = new JScrollPane();
		tradeDetailScrollPane.setAutoscrolls(true);
		tradeDetailScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane.setViewportView(tradeDetailPanel);

		// The footer needs its listeners attached before it is placed, so that its controls act on
		// this screen.
		tradeFooterPanel = new TradeFooterPanelMin();
		attachListeners(tradeFooterPanel);

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally, the scroll pane and the footer both stretch to the full container width
		// (maximum Short.MAX_VALUE).
		containerPanelLayout
				.setHorizontalGroup(containerPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(tradeDetailScrollPane,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(tradeFooterPanel, -1, -1, Short.MAX_VALUE));
		// Vertically, the scroll pane is pinned to 580 pixels: its minimum and maximum are the
		// preferred size, and the preferred size is 580. The footer sits below it at its own
		// preferred height, and larger content scrolls inside the pane.
		containerPanelLayout
				.setVerticalGroup(containerPanelLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								containerPanelLayout
										.createSequentialGroup()
										.addComponent(tradeDetailScrollPane,
												GroupLayout.PREFERRED_SIZE, 580,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tradeFooterPanel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)));

		// The container fills the whole content pane in both directions.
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
		frame.getContentPane().setLayout(layout);

	}

	@Override
	SimpleBarrierTrade populateTradeFromScreen(Trade trade) {
		// A null argument yields a fresh trade. Any other trade must already be a
		// SimpleBarrierTrade, or the cast below throws ClassCastException.
		if (trade == null)
			trade = new SimpleBarrierTrade();
		SimpleBarrierTrade simpleBarrierTrade = (SimpleBarrierTrade) trade;
		simpleBarrierTrade
				.setContractId(simpleBarrierDetail.txtFldContractID.getText());
		simpleBarrierTrade.setContractVersion(simpleBarrierDetail.txtFldContractVersion
				.getText());
		simpleBarrierTrade.setTradeId(simpleBarrierDetail.txtFldTradeID.getText());
		// The trade-ID field fills both the trade ID and the external ID.
		simpleBarrierTrade.setExternalId(simpleBarrierDetail.txtFldTradeID.getText());
		simpleBarrierTrade.setTradeDateTime(getTimestamp(simpleBarrierDetail.txtFldDate));
		// The booked date is the moment of this call, not a screen value, so each repopulation
		// moves it forward.
		simpleBarrierTrade.setBookedDate(new Timestamp(new java.util.Date()
				.getTime()));
		simpleBarrierTrade.setPortfolio(getComboString(simpleBarrierDetail.comboBoxPortfolio));
		simpleBarrierTrade.setCounterParty(getComboString(simpleBarrierDetail.comboBoxCounterparty));
		// Family, group and type are fixed codes for every trade this screen produces.
		simpleBarrierTrade.setTradeFamily("CURR");
		simpleBarrierTrade.setTradeGroup("OPT");
		simpleBarrierTrade.setTradeType("BAR");
		simpleBarrierTrade.setContract(getComboString(simpleBarrierDetail.comboBoxContract));
		simpleBarrierTrade.setWarrantChecked(simpleBarrierDetail.checkBoxWarrant.isSelected());
		simpleBarrierTrade.setWarrant(getComboString(simpleBarrierDetail.comboBoxWarrant));
		simpleBarrierTrade.setWarrantQuantity(getBigDecimal(simpleBarrierDetail.txtFldWarrantQty));

		// Any selection starting with "Call" gives CALL; every other value, including an empty
		// one, falls through to PUT.
		if (getComboString(simpleBarrierDetail.comboBoxCallPut).startsWith("Call"))
			simpleBarrierTrade.setCallPut(CallPut.CALL);
		else
			simpleBarrierTrade.setCallPut(CallPut.PUT);

		// The contract text is split by position. For "EUR/USD", substring(0,3) is "EUR" and
		// substring(4,7) is "USD". A string shorter than 7 characters throws
		// StringIndexOutOfBoundsException.
		simpleBarrierTrade.setBaseCurrency(getComboString(simpleBarrierDetail.comboBoxContract)
				.substring(0, 3));
		simpleBarrierTrade.setTargetCurrency(getComboString(simpleBarrierDetail.comboBoxContract)
				.substring(4, 7));

		simpleBarrierTrade.setStrike(getBigDecimal(simpleBarrierDetail.txtFldStrike));
		simpleBarrierTrade
				.setMaturityDate(getDateWithDay(simpleBarrierDetail.txtFldMaturityDate));
		simpleBarrierTrade
				.setSettlementDate(getDateWithDay(simpleBarrierDetail.txtFldSettlementDate));
		simpleBarrierTrade.setBaseRate(getBigDecimal(simpleBarrierDetail.txtFldBasePrice));
		simpleBarrierTrade.setTargetRate(getBigDecimal(simpleBarrierDetail.txtFldTargetPrice));
		simpleBarrierTrade.setPremium(getBigDecimal(simpleBarrierDetail.txtFldPremium));
		simpleBarrierTrade.setMargin(getBigDecimal(simpleBarrierDetail.txtFldMargin));
		simpleBarrierTrade.setBarrier(getBigDecimal(simpleBarrierDetail.txtFldBarrier));
		// The match is case-insensitive, so "american" also gives AMERICAN; anything else, blank
		// included, becomes EUROPEAN.
		if ("American".equalsIgnoreCase(getComboString(simpleBarrierDetail.comboBoxBarrierStyle)))
			simpleBarrierTrade.setOptionStyle(OptionStyle.AMERICAN);
		else
			simpleBarrierTrade.setOptionStyle(OptionStyle.EUROPEAN);
		simpleBarrierTrade.setRebate(getBigDecimal(simpleBarrierDetail.txtFldRebate));
		simpleBarrierTrade.setWindow(simpleBarrierDetail.txtFldWindow.getText().toString());
		simpleBarrierTrade.setPaymentAt(simpleBarrierDetail.txtFldPaymentAt.getText().toString());
		simpleBarrierTrade.setShadowBarrier(simpleBarrierDetail.txtFldShadowBarrier.getText()
				.toString());
		simpleBarrierTrade.setCalendar(getComboString(simpleBarrierDetail.comboBoxCalendar));
		simpleBarrierTrade.setRateCurve(getComboString(simpleBarrierDetail.comboBoxRateCurve));
		simpleBarrierTrade.setPricingLibrary(getComboString(simpleBarrierDetail.comboPricingLibrary));
		simpleBarrierTrade.setPricingLibModel(getComboString(simpleBarrierDetail.comboPricingModel));

		// Footer values are copied at this point, between the detail fields above and the spot,
		// volatility and barrier-window fields below.
		TradeFooterPanel.updateTradeFromPanel(simpleBarrierTrade, tradeFooterPanel);
		simpleBarrierTrade.setSpot(getBigDecimal(simpleBarrierDetail.txtSpot));
		simpleBarrierTrade.setAtmVol(getBigDecimal(simpleBarrierDetail.txtAtmVol));
		simpleBarrierTrade.setBarrierEndDate(getDateWithDay(simpleBarrierDetail.txtBarrierEnd));
		simpleBarrierTrade.setBarrierStartDate(getDateWithDay(simpleBarrierDetail.txtBarrierStart));
		simpleBarrierTrade.setBarrierSubType(getComboString(simpleBarrierDetail.comboBoxBarrierSubType));
		simpleBarrierTrade.setVolsSurfaceCurve(getComboString(simpleBarrierDetail.comboBoxFXVolCurve));
		return simpleBarrierTrade;
	}

	@Override
	boolean validationCheck() {

		// The trade is only valid if the helper accepts the detail panel's current field values;
		// the frame is passed along with them.
		return UIValidationHelper.validateSimpleBarrier(frame,
				simpleBarrierDetail);
	}

	@Override
	synchronized ResponseBase invokePricing(FlexServiceRunner flexServiceRunner, FlexRequestHelper flexRequestHelper,
			final Trade t) {

		// Starting from an empty response means an exception before pricing still returns a
		// non-null object.
		FXOptionResponse response = new FXOptionResponse();
		try {
			// Synchronizing on the screen instance lets only one pricing call per screen run at a
			// time.
			SimpleBarrierTrade trade = (SimpleBarrierTrade) t;
			FXOptionRequest request = flexRequestHelper.getFXBarrierRequest(trade);
			// Both the base and the quote curve messages are looked up from the trade's single
			// rate-curve name.
			RateCurveMessage baseRateCurveMessage = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
			RateCurveMessage quoteRateCurveMessage = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
			FxVolatilitySurfaceMessage fxVolsSurfaceMessage = flexRequestHelper
					.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve());

			System.out.println(request.toString());
			response = flexServiceRunner.priceFxBarrierOption(trade.getPricingLibrary(),
					request, baseRateCurveMessage, quoteRateCurveMessage, fxVolsSurfaceMessage);
			System.out.println(response.toString());

			// An error carried inside the response is reported, but the response is still returned
			// to the caller.
			if (response.hasError())
				this.handleErrors(response.getError());

		} catch (Exception e) {
			// Any exception, including a failed cast or lookup, is displayed and logged. The
			// method then returns whatever response was held: the empty initial one, unless the
			// exception came after pricing assigned it.
			handleErrors(e);
		}
		return response;
	}

	/**
	 * Shows the exception to the user first, then logs it with its stack trace.
	 */
	private void handleErrors(Exception e) {
		displayErrorMessage(e);
		log.error("Error pricing barrier option ", e);
	}

	@Override
	protected void demo(int index) {

		// The index selects one demo value set; a null map leaves every widget unchanged.
		HashMap<String, String> map = StaticDemoDataInputHelper.getSimpleBarrierInsertDemoValues()
				.get(index);

		if (map != null) {
			// The map supplies both the display pattern and the date. The date must be in the
			// yyyy-[m]m-[d]d form that java.sql.Date.valueOf accepts, or an
			// IllegalArgumentException is thrown.
			SimpleDateFormat sdateformat = new SimpleDateFormat(map.get("sdateformat"));
			java.sql.Date todaysDate = java.sql.Date.valueOf(map.get("todaysDate"));
			simpleBarrierDetail.txtFldDate.setText(sdateformat.format(todaysDate));

			simpleBarrierDetail.txtFldStrike.setText(map.get("txtFldStrike"));
			simpleBarrierDetail.txtFldBarrier.setText(map.get("txtFldBarrier"));
			simpleBarrierDetail.txtFldWarrantQty.setText(map.get("txtFldWarrantQty"));

			setDateWithDay(simpleBarrierDetail.txtFldMaturityDate, map.get("maturityDate"));
			setDateWithDay(simpleBarrierDetail.txtFldSettlementDate, map.get("settlementDate"));

			simpleBarrierDetail.comboBoxCallPut.setSelectedItem(map.get("comboBoxCallPut"));
			simpleBarrierDetail.comboBoxContract.setSelectedItem(map.get("comboBoxContract"));
			simpleBarrierDetail.comboBoxBuySell.setSelectedItem(map.get("comboBoxBuySell"));
			simpleBarrierDetail.comboBoxBarrierStyle.setSelectedItem(map.get("comboBoxBarrierStyle"));
			simpleBarrierDetail.txtFldRebate.setText(map.get("txtFldRebate"));
			simpleBarrierDetail.comboBoxWarrant.setSelectedItem(map.get("comboBoxWarrant"));

			simpleBarrierDetail.comboBoxCounterparty.setSelectedItem(map.get("comboBoxCounterparty"));
			simpleBarrierDetail.comboBoxPortfolio.setSelectedItem(map.get("comboBoxPortfolio"));
			simpleBarrierDetail.comboBoxCalendar.setSelectedItem(map.get("comboBoxCalendar"));
			simpleBarrierDetail.comboBoxRateCurve.setSelectedItem(map.get("comboBoxRateCurve"));
			simpleBarrierDetail.txtAtmVol.setText(map.get("txtAtmVol"));
			simpleBarrierDetail.txtSpot.setText(map.get("txtSpot"));
			setDateWithDay(simpleBarrierDetail.txtBarrierStart, map.get("barrierStartDate"));
			setDateWithDay(simpleBarrierDetail.txtBarrierEnd, map.get("barrierEndDate"));
			// calc runs after the strike, dates, combos, volatility and spot are set, and before
			// the pricing library, barrier sub-type and volatility curve are selected.
			simpleBarrierDetail.calc();
			simpleBarrierDetail.comboPricingLibrary.setSelectedItem(map.get("library"));
			simpleBarrierDetail.comboBoxBarrierSubType.setSelectedItem(map.get("barrierSubType"));
			simpleBarrierDetail.comboBoxFXVolCurve.setSelectedItem(map.get("fxVolsCurve"));
		}
	}

	@Override
	protected void handleInsertRequest(String tradeType) {
		// Adds nothing to the inherited insert handling.
		super.handleInsertRequest(tradeType);
	}

	@Override
	protected void saveXml() {
		// With no current trade, a trade is built from the screen. It is adopted only when its
		// contract ID is non-null; otherwise this.trade stays null when passed to save.
		if (this.trade == null) {
			SimpleBarrierTrade newTrade = new SimpleBarrierTrade();
			populateTradeFromScreen(newTrade);
			if (newTrade.getContractId() != null)
				trade = newTrade;
		}
		this.tradeXmlUtil.save(this.trade);
	}
}
