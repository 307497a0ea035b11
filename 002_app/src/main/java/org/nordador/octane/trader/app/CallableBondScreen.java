/*
 * Builds the callable bond entry screen and prices the entered trade away from the Swing event
 * thread. initialize wraps a CallableBondDetail in a scroll pane above a TradeFooterPanelMin and
 * lays both out in the frame. populateTradeFromScreen copies the detail panel's fields into a
 * CallableBondTrade. calculate runs that conversion on a new thread, sends the trade and a rate
 * curve through the inherited flexRequestHelper and flexServiceRunner, and posts the returned PV
 * and sensitivities back into the panel. demo fills the inputs from indexed demo value maps;
 * initialize must run before calculate or demo, since both use the detail panel it creates.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.sql.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.CallableBondRequest;
import org.nordador.octane.trader.common.messages.pricing.CallableBondResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.CallableBondTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.nordador.octane.trader.common.types.PricingMode;
import org.joda.time.LocalDate;

public class CallableBondScreen extends ETradepadInsertScreen {

	private static final Log LOG = LogFactory.getLog(CallableBondScreen.class);
	/**
	 * Appended to the base navigation URL, and also used as the frame title and as the Type text
	 * shown on the detail panel.
	 */
	private String title = "Callable Bond";
	private JPanel containerPanel;
	/**
	 * Created in initialize and read by populateTradeFromScreen, calculate and demo; null until
	 * initialize has run.
	 */
	private CallableBondDetail callableBondDetail;

	@Override
	protected void initialize() {

		frame = getBaseFrame();

		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		setNavigationURL(geteTradePadURL() + title);
		frame.setTitle(title);

		// Instantiate Callable Bond trade detail panel.
		callableBondDetail = new CallableBondDetail(repository, title,
				PricingInstrument.FxBarrierOption);

		// A left-aligned flow with no horizontal gap and a 1-pixel vertical gap keeps the detail
		// panel at its preferred size in the top-left corner. The surrounding scroll pane then
		// shows scroll bars instead of shrinking the form.
		FlowLayout tradeDetailLayout = new FlowLayout(FlowLayout.LEFT, 0, 1);
		tradeDetailLayout.setAlignOnBaseline(true);

		tradeDetailPanel = new JPanel();
		tradeDetailPanel.add(callableBondDetail);
		tradeDetailPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// Setting the layout after the add works because FlowLayout keeps no per-component
		// constraints.
		tradeDetailPanel.setLayout(tradeDetailLayout);

		JScrollPane tradeDetailScrollPane = new JScrollPane();
		tradeDetailScrollPane.setAutoscrolls(true);
		tradeDetailScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane.setViewportView(tradeDetailPanel);

		// Instantiate Trade footer panel.
		tradeFooterPanel = new TradeFooterPanelMin();
		attachListeners(tradeFooterPanel);

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);

		containerPanelLayout
				.setHorizontalGroup(containerPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(tradeDetailScrollPane,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(tradeFooterPanel,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE));
		// The scroll pane is fixed at 580 pixels tall (PREFERRED_SIZE as minimum and maximum),
		// with the footer directly below at its preferred height; horizontally, both stretch to
		// the container width.
		containerPanelLayout.setVerticalGroup(containerPanelLayout
				.createParallelGroup(Alignment.LEADING).addGroup(
						containerPanelLayout.createSequentialGroup()
								.addComponent(tradeDetailScrollPane, GroupLayout.PREFERRED_SIZE,
										580, GroupLayout.PREFERRED_SIZE)
								.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		// The bordered container fills the frame's content pane in both directions.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(
				containerPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(
				containerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE));

		tradeDetailPanel.addMouseListener(getPopupListner());
		frame.getContentPane().setLayout(layout);
	}

	@Override
	ResponseBase invokePricing(FlexServiceRunner flexServiceRunner,
							   FlexRequestHelper flexRequestHelper,
							   Trade t) {
		return null;
	}

	@Override
	boolean validationCheck() {
		return false;
	}

	@Override
	CallableBondTrade populateTradeFromScreen(Trade trade) {

		// The cast throws ClassCastException for any other Trade subtype; calculate passes a new
		// CallableBondTrade.
		CallableBondTrade t = (CallableBondTrade) trade;

		t.setContractId(callableBondDetail.txtDealId.getText());
		// Trade id is set equal to the contract id, and both come from the Deal Id text.
		t.setTradeId(t.getContractId());
		t.setBond(this.getComboString(callableBondDetail.comBond));
		t.setCounterParty(this.getComboString(callableBondDetail.comCounterparty));
		t.setPortfolio(this.getComboString(callableBondDetail.comPortfolio));
		
		// Any selection whose text does not start with "Buy" becomes SELL; for example, "Sell" or
		// any other entry maps to SELL.
		if (this.getComboString(callableBondDetail.comBuySell).startsWith("Buy"))
			t.setBuySell(BuySell.BUY);
		else
			t.setBuySell(BuySell.SELL);
		
		t.setSrcComment1(this.getString(callableBondDetail.txtComment));
		t.setQuantity(this.getBigDecimal(callableBondDetail.txtTotalNominal) );
		
		t.setYield(this.getBigDecimal(callableBondDetail.txtYield));
		t.setDirtyPrice(this.getBigDecimal(callableBondDetail.txtDirtyPrice));
		t.setCleanPrice(this.getBigDecimal(callableBondDetail.txtCleanPrice));
		t.setCurrency(callableBondDetail.txtCurrency.getText());
		
		// The spinner values are Date objects, and joda's LocalDate keeps only the calendar day in
		// the default time zone.
		t.setStartDate(new LocalDate(callableBondDetail.txtStartDate.getValue()));
		t.setMaturityDate(new LocalDate(callableBondDetail.txtMaturityDate.getValue()));
		t.setPaymnetDate(new LocalDate(callableBondDetail.txtPaymentDate.getValue()));
		
		// Pricing library, model and calendar are fixed strings rather than screen inputs;
		// calculate passes the library name to priceCallableBond.
		t.setPricingLibrary(("Numerix CAS"));
		t.setPricingLibModel("Numerix HW2F Model");
		// valueOf requires the combo text to equal a PricingMode constant name exactly. Otherwise
		// it throws IllegalArgumentException, which calculate's catch reports through
		// handleErrors.
		t.setPricingMode(PricingMode.valueOf(this.getComboString(callableBondDetail.comPricingMode))); 
		
		t.setCalendar("UK");
		return t;
	}


	@Override
	protected void handleInsertRequest(String tradeType) {
		super.handleInsertRequest(tradeType);
	}

	@Override
	synchronized void calculate() {

		// The lock is held only while the worker thread is created and started; the pricing itself
		// runs after this method has returned.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String rateCurve = "EURIBOR 3M";
					indicateBusy();
					
					CallableBondTrade trade = populateTradeFromScreen(new CallableBondTrade());
					
					CallableBondRequest request = flexRequestHelper.getCallableBondRequest(trade);
					RateCurveMessage rateCurveMessage = flexRequestHelper.getRateCurveMessage(rateCurve);
					
					// The pricer is chosen by the library name set in populateTradeFromScreen; the
					// request and the rate curve message are built just above from the same trade
					// and curve name.
					final CallableBondResponse response = flexServiceRunner.priceCallableBond(trade.getPricingLibrary(), request, rateCurveMessage);

					// A service-side error comes back inside the response. Rethrowing it sends it
					// to the same catch as local failures, so no result fields are written.
					if (response.getError() != null)
						throw response.getError();
					
					// Swing components are updated on the event dispatch thread, so indicateIdle
					// in the finally block can run before this runnable does.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Values use Double.toString formatting, so 0.0001 shows as 1.0E-4 and
							// 12345678.0 shows as 1.2345678E7.
							callableBondDetail.txtPv.setText(Double.valueOf(response.getPv()).toString());
							callableBondDetail.txtDelta.setText(Double.valueOf(response.getDelta()).toString());
							callableBondDetail.txtGamma.setText(Double.valueOf(response.getGamma()).toString());
							callableBondDetail.txtVega.setText(Double.valueOf(response.getVega()).toString());
							callableBondDetail.txtRho.setText(Double.valueOf(response.getRho()).toString());
							callableBondDetail.txtCr01.setText(Double.valueOf(response.getCr01()).toString());
							// The error field is overwritten on every successful response with
							// whatever message the response carries.
							callableBondDetail.txtError.setText(response.getErrorMessage());
						}
					});
					
				} 
				catch (Exception e) {
					// Runs on the worker thread, not on the event dispatch thread.
					handleErrors(e);
				}
				finally {
					// Runs after both success and failure, so the busy indication is cleared
					// either way.
					indicateIdle();
				}
			}
		}).start();
	}
	
	private void handleErrors(Exception e) {
		displayErrorMessage(e);
		LOG.error("Error pricing callable bond ", e);
	}

	@Override
	protected void demo(int index) {
		// Unchecked cast of the demo entry at index; a null entry leaves every field unchanged.
		HashMap<String, String> map = (HashMap) StaticDemoDataInputHelper.getCallableBondDemoValues().get(index);
		
		if (map != null) {
			callableBondDetail.txtDealId.setText(map.get("txtFldDealId"));
			callableBondDetail.comPortfolio.setSelectedItem(map.get("comboBoxPortfolio"));
			callableBondDetail.comCounterparty.setSelectedItem(map.get("comboBoxCounterparty"));
			callableBondDetail.comBond.setSelectedItem(map.get("comBond"));
			callableBondDetail.comBuySell.setSelectedItem(map.get("comboBoxBuySell"));
			callableBondDetail.txtTotalNominal.setText((map.get("textFieldNominal")));
			
			// java.sql.Date.valueOf parses yyyy-[m]m-[d]d text and throws IllegalArgumentException
			// for anything else, and nothing here catches it.
			callableBondDetail.txtPaymentDate.setValue(java.sql.Date.valueOf(map.get("textFieldPaymentDate")));
			
			callableBondDetail.txtStartDate.setValue(java.sql.Date.valueOf(map.get("startDate")));
			
			callableBondDetail.txtMaturityDate.setValue(java.sql.Date.valueOf(map.get("maturityDate")));
			
			callableBondDetail.txtYield.setText(map.get("txtYield"));
			callableBondDetail.txtCurrency.setText(map.get("txtCurrency"));
			callableBondDetail.txtLotSize.setText(map.get("txtLotSize"));
			callableBondDetail.txtCleanPrice.setText(map.get("txtCleanPrice"));
			callableBondDetail.txtDirtyPrice.setText(map.get("txtDirtyPrice"));
			callableBondDetail.comTrader.setSelectedItem(map.get("comTrader"));
			// demo leaves the pricing mode selector and all result fields as they were.
			callableBondDetail.txtComment.setText(map.get("txtFldComment"));
		}
	}
	
}
