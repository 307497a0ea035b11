/*
 * Builds a single-window FX outright entry screen and turns what is typed into it into an
 * FXOutrightTrade. initialize lays out a scrollable detail form above a compact footer.
 * populateTradeFromScreen later reads that same form and footer, so it needs initialize to have
 * created outrightDetail and tradeFooterPanel first. invokePricing sends nothing and returns an
 * empty response. Validation goes to UIValidationHelper, and insert requests go to the parent
 * screen.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXOutrightTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

public class FXOutright extends ETradepadInsertScreen {
	
	private final static Log log = LogFactory.getLog(FXOutright.class);

	/**
	 * Used both as the window title and as the suffix of the navigation address, so changing it
	 * changes both.
	 */
	String title = "FX Outright";
	
	JPanel containerPanel;
	/**
	 * The form that every trade field is read from; it is only created in initialize, so it is
	 * null until that runs.
	 */
	FXOutrightDetail outrightDetail;

	@Override
	protected void initialize() {
		
		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		// The navigation address is the eTradePad base URL with the title appended, for example
		// the base followed by "FX Outright".
		setNavigationURL(geteTradePadURL() + title);
	  
	 	frame.setTitle(title);

    // The form gets the screen's repository and title and is told it prices
    // PricingInstrument.FxOutright.
    outrightDetail = new FXOutrightDetail(repository, title, PricingInstrument.FxOutright);

    // The form sits left-aligned in a flow layout with no horizontal gap and a one-pixel vertical
    // gap. It is placed inside a wrapper panel that becomes the scroll pane's view, so the form
    // can be scrolled when the window is smaller than it.
    FlowLayout tradeDetailLayout = new FlowLayout(FlowLayout.LEFT, 0, 1);
    tradeDetailLayout.setAlignOnBaseline(true);
    tradeDetailPanel = new JPanel();
    tradeDetailPanel.add(outrightDetail);
    tradeDetailPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    tradeDetailPanel.setLayout(tradeDetailLayout);
    JScrollPane tradeDetailScrollPane = new JScrollPane();
    tradeDetailScrollPane.setAutoscrolls(true);
    tradeDetailScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    tradeDetailScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    tradeDetailScrollPane.setViewportView(tradeDetailPanel);
    
    // The compact TradeFooterPanelMin is used as the footer. attachListeners gets it as soon as it
    // exists, and populateTradeFromScreen reads the same instance later.
    tradeFooterPanel = new TradeFooterPanelMin();
		attachListeners(tradeFooterPanel);
    
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        
        containerPanelLayout.setHorizontalGroup(
  				containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
  				.addComponent(tradeDetailScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
  				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
  			);
  			
  			// The scroll pane has minimum and maximum equal to its preferred size, with 580 pixels
  			// as the preferred height. The footer keeps its preferred height below it, so extra
  			// window height is not given to the form.
  			containerPanelLayout.setVerticalGroup(
  				containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
  				.addGroup(containerPanelLayout.createSequentialGroup()
  				.addComponent(tradeDetailScrollPane, 			GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
  				.addComponent(tradeFooterPanel, 		GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
  				)
  			);
  			
  			// The content pane's own GroupLayout stretches containerPanel in both directions. It
  			// is only set as the content pane's layout at the end of the method.
  			GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(containerPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(containerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        
        // The parent's popup listener is attached to the wrapper panel only, not to the scroll
        // pane or the footer.
        tradeDetailPanel.addMouseListener(getPopupListner());
        
        frame.getContentPane().setLayout(layout);		
	}
	
	/**
	 * Nothing is sent through flexServiceRunner or flexRequestHelper. After an info log entry,
	 * callers get a new FXOptionResponse, never null.
	 */
	@Override
	synchronized ResponseBase invokePricing(FlexServiceRunner flexServiceRunner, FlexRequestHelper flexRequestHelper, Trade t) {
		log.info("No implementation found!!!");
		return new FXOptionResponse();
	}	

	/**
	 * Copies every form value onto a trade and creates a new FXOutrightTrade when null is passed.
	 * A non-null trade must already be an FXOutrightTrade, because it is cast without a check.
	 */
	@Override
	FXOutrightTrade populateTradeFromScreen(Trade trade) {
		
		if(null == trade)
  		trade = new FXOutrightTrade();
		
		FXOutrightTrade fxOutrightTrade = (FXOutrightTrade)trade;
  	
		fxOutrightTrade.setContractId(outrightDetail.txtFldContractID.getText());
 		fxOutrightTrade.setContractVersion(outrightDetail.txtFldContractVersion.getText());
 		// The trade id text is stored as both the trade id and the external id.
 		fxOutrightTrade.setTradeId(outrightDetail.txtFldTradeID.getText());
 		fxOutrightTrade.setExternalId(outrightDetail.txtFldTradeID.getText());
 		fxOutrightTrade.setTradeDateTime(TradeInsertScreen.getTimestamp(outrightDetail.txtFldDate));
 		// The booked date is the moment this method runs, not a value from the form.
 		fxOutrightTrade.setBookedDate(new Timestamp(new Date().getTime()));
 		fxOutrightTrade.setPortfolio(TradeInsertScreen.getComboString(outrightDetail.comboBoxPortfolio));
 		fxOutrightTrade.setCounterParty(TradeInsertScreen.getComboString(outrightDetail.comboBoxCounterparty));
 		fxOutrightTrade.setContract(TradeInsertScreen.getComboString(outrightDetail.comboBoxContract));
 		// Quantity and base currency amount both come from the base currency amount field, so the
 		// two are always equal.
 		fxOutrightTrade.setQuantity(TradeInsertScreen.getBigDecimal(outrightDetail.txtFldBaseCurrencyAmount));
 		fxOutrightTrade.setBaseCurrency(TradeInsertScreen.getString(outrightDetail.txtFldBaseCurrency));
 		fxOutrightTrade.setTargetCurrency(TradeInsertScreen.getString(outrightDetail.txtFldTargetCurrency));
 		fxOutrightTrade.setBaseCurrencyAmount(TradeInsertScreen.getBigDecimal(outrightDetail.txtFldBaseCurrencyAmount));
 		fxOutrightTrade.setTargetCurrencyAmount(TradeInsertScreen.getBigDecimal(outrightDetail.txtFldTargetCurrencyAmount));
 		fxOutrightTrade.setCallable(TradeInsertScreen.getYesOrNoComboBoolean(outrightDetail.comboBoxCallable));
 		fxOutrightTrade.setNonDelivarable(TradeInsertScreen.getYesOrNoComboBoolean(outrightDetail.comboBoxNonDeliverable));
 		fxOutrightTrade.setSecondaryDelivery(TradeInsertScreen.getYesOrNoComboBoolean(outrightDetail.comboBoxSecondDelivery));
 		fxOutrightTrade.setFixing(TradeInsertScreen.getYesOrNoComboBoolean(outrightDetail.comboBoxFixing));
 		fxOutrightTrade.setProrata(TradeInsertScreen.getYesOrNoComboBoolean(outrightDetail.comboBoxProrata));
 		fxOutrightTrade.setMargin(TradeInsertScreen.getBigDecimal(outrightDetail.txtFldMargin));
 		// Only a selection reading "Buy" in any letter case gives BUY. Any other selection,
 		// including an empty or null one, becomes SELL.
 		if("Buy".equalsIgnoreCase(TradeInsertScreen.getComboString(outrightDetail.comboBoxBuySellCur1)))
 			fxOutrightTrade.setBuySell(BuySell.BUY);
 		else
 			fxOutrightTrade.setBuySell(BuySell.SELL);
 		fxOutrightTrade.setStrike(TradeInsertScreen.getBigDecimal(outrightDetail.txtFldStrike));
 		// Maturity and settlement dates both come from the maturity field's value, converted to a
 		// Joda LocalDate. Under Joda's rules a null value gives today's date.
 		fxOutrightTrade.setMaturityDate(new LocalDate(outrightDetail.txtFldMaturityDate.getValue()));
 		fxOutrightTrade.setSettlementDate(new LocalDate(outrightDetail.txtFldMaturityDate.getValue()));

		//Market information
 		fxOutrightTrade.setCalendar(TradeInsertScreen.getComboString(outrightDetail.comboBoxCalendar));
 		fxOutrightTrade.setRateCurve(TradeInsertScreen.getComboString(outrightDetail.comboBoxRateCurve));
 		fxOutrightTrade.setPricingLibrary(TradeInsertScreen.getComboString(outrightDetail.comboPricingLibrary));
 		fxOutrightTrade.setPricingLibModel(TradeInsertScreen.getComboString(outrightDetail.comboPricingModel));
 		
		// The footer writes to the trade after the market fields and before spot, ATM vol, vol
		// curve, swap and back-to-back. Anything it set for those five would be replaced by the
		// form's values.
		TradeFooterPanel.updateTradeFromPanel(fxOutrightTrade, tradeFooterPanel);

 		fxOutrightTrade.setSpot(TradeInsertScreen.getBigDecimal(outrightDetail.txtSpot));
 	  fxOutrightTrade.setAtmVol(TradeInsertScreen.getBigDecimal(outrightDetail.txtAtmVol));
 		fxOutrightTrade.setVolsSurfaceCurve(TradeInsertScreen.getComboString(outrightDetail.comboBoxFXVolCurve));
 		

 		fxOutrightTrade.setSwap(TradeInsertScreen.getBigDecimal(outrightDetail.txtFldSwapPrice));	
 		fxOutrightTrade.setBacktoback(TradeInsertScreen.getYesOrNoComboBoolean(outrightDetail.comboBoxBacktoBack));
 		
 		return fxOutrightTrade;
	}	

	/**
	 * The result of UIValidationHelper.validateOutright for the frame, form and footer is returned
	 * unchanged.
	 */
	@Override
	boolean validationCheck() {
		return UIValidationHelper.validateOutright(frame, outrightDetail, tradeFooterPanel);
	}
	
	/**
	 * demo does nothing, whatever index it is given.
	 */
	@Override
	protected void demo(int index) {}
	
	/**
	 * Only forwards to the parent's insert handling with the same trade type.
	 */
	@Override
	protected void handleInsertRequest(String tradeType) {
		super.handleInsertRequest(tradeType);
	}
}
