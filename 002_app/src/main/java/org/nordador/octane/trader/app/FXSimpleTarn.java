/*
 * Builds and drives a Swing entry screen for an FX Simple Tarn trade, whose named fields live in
 * one FxSimpleTarnDetail component shared by every method. initialize lays out that component
 * above a footer panel. demo fills it from static sample data, and populateTradeFromScreen reads
 * it back into an FxSimpleTarnTrade. calculate runs pricing on a background thread: it reads the
 * screen on the Swing event thread, builds the request and market-data messages, calls the pricing
 * service, then queues the PV and Greeks back onto the screen. The string field keys such as
 * "DealId" or "PV" must match across all these methods.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.FxSimpleTarnResponse;
import org.nordador.octane.trader.common.messages.pricing.FxTarnRequest;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.FxSimpleTarnTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.nordador.octane.trader.common.types.PricingMode;

public class FXSimpleTarn extends ETradepadInsertScreen {
	private static final Log LOG = LogFactory.getLog(FXSimpleTarn.class);
	
	/**
	 * Used both as the window title and as the suffix of the navigation URL.
	 */
	private String title = "FX Simple Tarn";
	private JPanel containerPanel;
	/**
	 * Holds every input and result field, addressed by string key. It is created in initialize, so
	 * the other methods rely on initialize having run first.
	 */
	private FxSimpleTarnDetail fxTarnBondDetail;
	
	@Override
	protected void initialize() {
		// frame, tradeDetailPanel and tradeFooterPanel are inherited fields that this method
		// assigns.
		frame = getBaseFrame();
		
        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        
        setNavigationURL(geteTradePadURL() + title);                    
        frame.setTitle(title);
        
        fxTarnBondDetail = new FxSimpleTarnDetail(repository, title, PricingInstrument.FxBarrierOption );
		
        // Left-aligned flow with no horizontal gap and a 1-pixel vertical gap, so the detail
        // component sits flush at the top left of the scrolled panel.
        FlowLayout tradeDetailLayout = new FlowLayout(FlowLayout.LEFT,0,1);
        tradeDetailLayout.setAlignOnBaseline(true);
        
		tradeDetailPanel = new JPanel();
		tradeDetailPanel.add(fxTarnBondDetail);
		tradeDetailPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		tradeDetailPanel.setLayout(tradeDetailLayout);
		
		JScrollPane tradeDetailScrollPane = new javax.swing.JScrollPane();
		tradeDetailScrollPane.setAutoscrolls(true);
		tradeDetailScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane.setViewportView(tradeDetailPanel);
		
		// Listeners go on the footer before it joins the layout, so its buttons work as soon as
		// the frame is shown.
		tradeFooterPanel = new TradeFooterPanelMin();
		attachListeners(tradeFooterPanel);
		
        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        // Both the scroll pane and the footer stretch to the full container width, up to
        // Short.MAX_VALUE.
        containerPanelLayout.setHorizontalGroup(
            containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tradeDetailScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The scroll pane is held at a fixed height of 580 pixels with the footer below it at its
        // preferred height, so a tall detail component scrolls instead of pushing the footer off
        // screen.
        containerPanelLayout.setVerticalGroup(
            containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(containerPanelLayout.createSequentialGroup()
                .addComponent(tradeDetailScrollPane, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
                .addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        
        // The bordered container fills the whole content pane in both directions.
        GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(containerPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(containerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));       

		
        // The popup listener is on the detail panel, so right-clicks inside the scrolled area open
        // the screen's popup menu.
        tradeDetailPanel.addMouseListener(getPopupListner());
        // The layout is installed on the content pane only after both groups are fully defined.
        frame.getContentPane().setLayout(layout);
	}

	
	@Override
	ResponseBase invokePricing(FlexServiceRunner flexServiceRunner,
			FlexRequestHelper flexRequestHelper, Trade t) {
		return null;
	}

	@Override
	protected void demo(int i) {
		// Demo keys such as "txtFldDealId" differ from the detail field keys, so each line maps
		// one demo key to one screen field.
		HashMap<String,String> map = StaticDemoDataInputHelper.getFXSimpleTarnDemoValues().get(i);
		if (map != null) {
			// Fields are filled in order, and one try covers them all. A missing or badly
			// formatted date makes Date.valueOf throw, which stops the remaining fields, while
			// those already filled keep their values.
			try {
				fxTarnBondDetail.setText("DealId", map.get("txtFldDealId"));
				fxTarnBondDetail.setText("Strategy", map.get("txtStrategy"));
				fxTarnBondDetail.setText("TARFType", map.get("txtTarfType"));
				fxTarnBondDetail.setSelectedItem("CurrencyPair", map.get("foreignCurrency"));
				fxTarnBondDetail.setSelectedItem("BuySell", map.get("comboBoxBuySell"));
				fxTarnBondDetail.setSelectedItem("CallPut", map.get("comboBoxCallPut"));
				fxTarnBondDetail.setText("TotalNominal", map.get("textFieldNominal"));
				fxTarnBondDetail.setSelectedItem("TotalNominalCCY", map.get("comboBoxNominalCurrency"));
				fxTarnBondDetail.setText("CustPrem", map.get("premium"));
				fxTarnBondDetail.setText("CustPremCCY", map.get("txtPremCCY"));
				fxTarnBondDetail.setText("Notional", map.get("txtFldNotional"));
				fxTarnBondDetail.setText("FixingSchedule", map.get("txtFixingSchedule"));
				fxTarnBondDetail.setText("TargetStyle", map.get("txtTargetStyle"));
				fxTarnBondDetail.setText("CrossTarget", map.get("txtCrossTarget"));
				fxTarnBondDetail.setText("AccumStrikeMode", map.get("txtAccumStrikeMode"));
				// Date.valueOf only parses the yyyy-mm-dd form, for example "2015-06-30".
				fxTarnBondDetail.setValue("ValuationDate", java.sql.Date.valueOf(map.get("txtFldDealValuationDate")));
				fxTarnBondDetail.setValue("StartDate", Date.valueOf(map.get("txtFldDealStartDate")));
				fxTarnBondDetail.setValue("Expiry", Date.valueOf(map.get("txtFldDealEndDate")));
				fxTarnBondDetail.setValue("CustPremDate", Date.valueOf(map.get("txtCustPremDate")));
				fxTarnBondDetail.setText("Strike", map.get("txtFldStrike"));
				fxTarnBondDetail.setText("Target", map.get("txtTarget"));
				fxTarnBondDetail.setSelectedItem("Counterparty", map.get("comboBoxCounterparty"));
				fxTarnBondDetail.setSelectedItem("Portfolio", map.get("comboBoxPortfolio"));
				fxTarnBondDetail.setSelectedItem("Trader", map.get("comTrader"));
				fxTarnBondDetail.setText("Comment", map.get("txtFldComment"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}

	@Override
	boolean validationCheck() {
		// The frame is passed so the helper can show its messages relative to this window.
		return UIValidationHelper.validateFXTarnBond(frame, fxTarnBondDetail );
	}

	
	/**
	 * Shows the error to the user first, then logs it with its stack trace.
	 */
	private void handleErrors ( Exception e ) {
		displayErrorMessage(e);
        LOG.error ( "Error pricing barrier option ", e );
	}
	
	@Override
	FxSimpleTarnTrade populateTradeFromScreen(Trade t) {
		// The cast throws ClassCastException if a caller passes any other Trade subtype.
		FxSimpleTarnTrade trade = (FxSimpleTarnTrade)t;

		try {
			trade.setContractId(fxTarnBondDetail.getString("DealId"));
			// The trade id is copied from the contract id, so both always hold the Deal Id field.
			trade.setTradeId(trade.getContractId());
			trade.setStrategy(fxTarnBondDetail.getString("Strategy"));
			trade.setTarfType(fxTarnBondDetail.getString("TARFType"));
			// Assumes a pair of the form "EUR/USD": characters 0 to 3 give "EUR" and characters 4
			// to 7 give "USD". A value shorter than 7 characters throws
			// StringIndexOutOfBoundsException.
			trade.setBaseCurrency(fxTarnBondDetail.getComboString("CurrencyPair").substring(0, 3));
			trade.setTargetCurrency(fxTarnBondDetail.getComboString("CurrencyPair").substring(4, 7));
			trade.setTargetStyle(fxTarnBondDetail.getString("TargetStyle"));
			trade.setTargetQuotation(fxTarnBondDetail.getComboString("TargetQuotation"));
			trade.setFixingSchedule(fxTarnBondDetail.getString("FixingSchedule"));
			trade.setCrossTarget(fxTarnBondDetail.getString("CrossTarget"));
			trade.setAccumStrikeMode(fxTarnBondDetail.getString("AccumStrikeMode"));
			trade.setNotional(fxTarnBondDetail.getBigDecimal("Notional"));
			// Any combo text that does not start with "Call" is treated as PUT, including an empty
			// string.
			if (fxTarnBondDetail.getComboString("CallPut").startsWith("Call")) {
				trade.setCallPut(CallPut.CALL);
			} else {
				trade.setCallPut(CallPut.PUT);
			}
			// Likewise, any text not starting with "Buy" is taken as SELL.
			if (fxTarnBondDetail.getComboString("BuySell").startsWith("Buy")) {
				trade.setBuySell(BuySell.BUY);
			} else {
				trade.setBuySell(BuySell.SELL);
			}
			trade.setNominal(fxTarnBondDetail.getBigDecimal("TotalNominal"));
			trade.setNominalCurrency(fxTarnBondDetail.getComboString("TotalNominalCCY"));
			trade.setCustomerPremium(fxTarnBondDetail.getBigDecimal("CustPrem"));
			trade.setCustomerPremiumCCY(fxTarnBondDetail.getString("CustPremCCY"));
			trade.setCustomerPremiumDate(fxTarnBondDetail.getDate("CustPremDate"));				
			trade.setValuationDate(fxTarnBondDetail.getDate("ValuationDate"));
			trade.setStartDate(fxTarnBondDetail.getDate("StartDate"));
			trade.setEndDate(fxTarnBondDetail.getDate("Expiry"));
			trade.setStrike(fxTarnBondDetail.getBigDecimal("Strike"));
			trade.setTarget(fxTarnBondDetail.getBigDecimal("Target"));
			trade.setCounterParty(fxTarnBondDetail.getComboString("Counterparty"));
			trade.setPortfolio(fxTarnBondDetail.getComboString("Portfolio"));
			trade.setSrcComment1(fxTarnBondDetail.getString("Comment"));

			// The pricing library and model are fixed strings rather than screen fields, and
			// calculate later passes the library name to the service.
			trade.setPricingLibrary("Numerix CAS");
			trade.setPricingLibModel("Numerix SLV Model");
			// valueOf needs the combo text to match a PricingMode constant name exactly, otherwise
			// it throws IllegalArgumentException.
			trade.setPricingMode(PricingMode.valueOf(fxTarnBondDetail.getComboString("PricingMode")));
		} catch (Exception e) {
			// Checked exceptions are wrapped, so the method can keep a plain signature, while
			// runtime exceptions pass through unchanged.
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		}
		
		return trade;
	}

	@Override
	protected void handleInsertRequest(String tradeType) {
		super.handleInsertRequest(tradeType);
	}


	@Override
	synchronized void calculate() {
		new Thread (new Runnable() {
			public void run() {
				
				try {
					// Both the base and quote rate curve messages below are requested with this
					// same curve name.
					String rateCurve="EURIBOR 3M";
					String volCurve="FX Volatility Surface";
					
					// Paired with indicateIdle in the finally block, so the idle state is restored
					// whether pricing succeeds or fails.
					indicateBusy();
					
					// A one-element array lets the event-thread Runnable hand its result back,
					// because the anonymous class can only capture final locals.
					final FxSimpleTarnTrade[] populated = new FxSimpleTarnTrade[1];
					// Swing components are read on the event thread. invokeAndWait blocks this
					// worker until the trade is built, and wraps any exception from it in
					// InvocationTargetException.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							populated[0] = populateTradeFromScreen(new FxSimpleTarnTrade());
						}
					});
					FxSimpleTarnTrade fxTarnBond = populated[0];
					
					FxTarnRequest request = flexRequestHelper.getFXSimpleTarnRequest(fxTarnBond);
					RateCurveMessage baseRateCurveMessage = flexRequestHelper.getRateCurveMessage(rateCurve);
					RateCurveMessage quoteRateCurveMessage = flexRequestHelper.getRateCurveMessage(rateCurve);
					FxVolatilitySurfaceMessage fxVolsSurfaceMessage = flexRequestHelper.getFxVolatilitySurfaceMessage(volCurve);
				
					final FxSimpleTarnResponse response = flexServiceRunner.priceFxSimpleTarn(
							fxTarnBond.getPricingLibrary(), 
							request, 
							baseRateCurveMessage, 
							quoteRateCurveMessage, 
							fxVolsSurfaceMessage) ;
					
					// A service-side error is rethrown here, so it reaches the general catch below
					// and is shown and logged.
					if (response.getError() != null) {
						throw response.getError();
					}
					// Results are written on the event thread. This only queues the update, so
					// indicateIdle in the finally block can run before the fields change.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
						try {
					// Each double is shown in Java's default text form, for example 1234.5 becomes
					// "1234.5".
					fxTarnBondDetail.setText("PV", Double.valueOf(response.getPv()).toString());
					fxTarnBondDetail.setText("Delta", Double.valueOf(response.getDelta()).toString());
					fxTarnBondDetail.setText("Gamma", Double.valueOf(response.getGamma()).toString());
					fxTarnBondDetail.setText("Vega", Double.valueOf(response.getVega()).toString());
					fxTarnBondDetail.setText("Vanna", Double.valueOf(response.getVanna()).toString());
					fxTarnBondDetail.setText("Volga", Double.valueOf(response.getVolga()).toString());
					fxTarnBondDetail.setText("Theta", Double.valueOf(response.getTheta()).toString());
					fxTarnBondDetail.setText("Rho", Double.valueOf(response.getRho()).toString());
					// The error message text from the response is shown in the Error field.
					fxTarnBondDetail.setText("Error", response.getErrorMessage());
						} catch (Exception e) {
							// A failure while writing results is handled on the event thread,
							// apart from the worker's own catch blocks.
							handleErrors(e);
						}
						}
					});
				
					
				} catch (InvocationTargetException e) {
					// Unwraps the exception thrown inside populateTradeFromScreen, so the user
					// sees the real cause rather than the wrapper.
					handleErrors(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
				} catch ( Exception e) {
					handleErrors(e);
				} finally {
					// Runs on every path, including after the result update has only been queued.
					indicateIdle();
				}
				
			}
		}).start();
	}


}
