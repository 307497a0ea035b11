/*
 * Builds a Swing screen for entering and pricing a power reverse dual currency trade. initialize
 * creates a header, a trade-detail panel, a pricing-library panel, two leg panels and a footer,
 * and stacks them inside a scroll pane. populateTradeFromScreen copies every widget into a trade.
 * calculate runs that copy on a background thread, sends a pricing request with rate and
 * volatility curve messages, and writes the NPVs and Greeks back into the panels. demo fills the
 * widgets from a static data map chosen by index. Every other method dereferences the panel fields
 * without a null check, so initialize must run before any of them.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.PRDCSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.PowerReverseDualCurrencyTrade;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataResponseHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

/**
 * Trade insert screen typed to PowerReverseDualCurrencyTrade, so the base class's populate,
 * calculate and validate hooks work on that trade type.
 */
public class PRDCInsertScreen extends TradeInsertScreen<PowerReverseDualCurrencyTrade> {
    private static final Log log = LogFactory
            .getLog(PRDCInsertScreen.class);

    /**
     * Used in three places: as the suffix of the navigation URL, as the frame title, and as the
     * caption passed to the pricing-library panel.
     */
    String title = "Power Reverse Dual Currency";
    JPanel containerPanel;

    PRDCTradeDetailPanel prdcDetail;
    PricingLibModelPanel libModelPanel;
    LegDetailsPanel legDetailsPanelOne;
    LegDetailsPanel legDetailsPanelTwo;

    @Override
    protected void initialize() {                   

        // The frame comes from the base class and receives the whole layout built below. The
        // navigation URL is the trade insert URL with the title appended.
        frame = getBaseFrame();
        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        setNavigationURL(getTradeInsertURL()+title);
        frame.setTitle(title);

        tradeHeaderPanel = new TradeHeaderPanel(repository, null);           
        prdcDetail = new PRDCTradeDetailPanel(repository);
        // When the nominal field loses focus, its value is read as a BigDecimal, narrowed to
        // double and pushed to both legs, and then both legs regenerate their flows. The leg
        // panels are only assigned further down, but this listener runs on later focus events, so
        // by then they are set.
        prdcDetail.textFieldNominal.addFocusListener(
                new FocusListener(){
                    @Override
                    public void focusLost(FocusEvent e) {
                        legDetailsPanelOne.setNotional(getBigDecimal(prdcDetail.textFieldNominal).doubleValue());                    
                        legDetailsPanelTwo.setNotional(getBigDecimal(prdcDetail.textFieldNominal).doubleValue());                    
                        // Runs after both setNotional calls, so each leg regenerates its flows
                        // once its notional has been updated.
                        callGenerateFlows();
                    }
                    @Override
                    public void focusGained(FocusEvent e) {                    
                    }                
                }                
        );

        // The library panel is told the instrument is PowerReverseDualCurrency; its combos later
        // supply the pricing library and model names for the trade.
        libModelPanel = new PricingLibModelPanel(repository, title,PricingInstrument.PowerReverseDualCurrency, null); 
        legDetailsPanelOne = new LegDetailsPanel(repository, null);
        legDetailsPanelTwo = new LegDetailsPanel(repository, null);
        tradeFooterPanel = new TradeFooterPanel(null);
        attachListeners(tradeFooterPanel);

        // The stacked panels can be taller or wider than the frame, so they sit in a scroll pane
        // that shows each scrollbar only when needed.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(containerPanel);

        // Horizontally, the header, detail, library and footer panels each stretch to the full
        // width. The two leg panels share one row side by side, and each can grow without limit.
        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);        
        containerPanel.setLayout(containerPanelLayout);
        containerPanelLayout.setHorizontalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)            
                .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(prdcDetail, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(containerPanelLayout.createSequentialGroup()                    
                        .addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
                        .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );
        // Vertically, the header, detail, library and footer panels are pinned to their preferred
        // heights. Only the leg row has maximum Short.MAX_VALUE, so any extra height goes to the
        // two leg panels. For example, if the frame is 200 pixels taller than needed, the legs
        // absorb all 200.
        containerPanelLayout.setVerticalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(containerPanelLayout.createSequentialGroup()
                        .addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(prdcDetail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)                                
                                )                        
                        .addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))                            
                );

        // The frame's content pane holds only the scroll pane, which stretches in both directions
        // to fill it.
        GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );
        frame.getContentPane().setLayout(layout);                        
    }

    /**
     * Regenerates flows on leg one and then leg two; the nominal focus listener calls it after
     * updating the notionals.
     */
    private void callGenerateFlows() {
    	legDetailsPanelOne.generateFlows();
    	legDetailsPanelTwo.generateFlows();
	}

	/**
	 * Fills the given trade, or a new one when the argument is null; calculate always passes null,
	 * so each pricing run starts from a fresh trade. Values are read straight from the widgets
	 * through the base-class helpers getComboString, getBigDecimal, getComboBoolean and
	 * getComboInt.
	 */
	@Override
    PowerReverseDualCurrencyTrade populateTradeFromScreen(PowerReverseDualCurrencyTrade trade) {        
        if(trade == null){
            trade = new PowerReverseDualCurrencyTrade();
        }
        // The header is only applied when present; the detail and library panels are dereferenced
        // without a check.
        if(tradeHeaderPanel != null) {
            tradeHeaderPanel.updateTradeFromHeader(trade, true);
        }        
        trade.setPortfolio(getComboString(prdcDetail.comboBoxPortfolio));
        trade.setCounterParty(getComboString(prdcDetail.comboBoxCounterparty));
        trade.setGenerator(getComboString(prdcDetail.comboBoxGenerator));
        // Family, group and type are constants for this screen and do not depend on any widget.
        trade.setTradeFamily("CURR");
        trade.setTradeGroup("OPT");
        trade.setTradeType("SMP");
        trade.setCalendar(getComboString(prdcDetail.comboBoxCalendar));      
        // Only the text "Call", in any case, gives CALL. Every other selection becomes PUT,
        // including an empty one. For example, "CALL" maps to CALL and "Put" maps to PUT.
        if("Call".equalsIgnoreCase(getComboString(prdcDetail.comboBoxCallPut))){
            trade.setCallPut(CallPut.CALL);
        } else {
            trade.setCallPut(CallPut.PUT);
        }
        trade.setRateCurve(getComboString(prdcDetail.comboBoxRateCurve));
        trade.setNominal(getBigDecimal(prdcDetail.textFieldNominal).toString());
        trade.setNominalCurrency(getComboString(prdcDetail.comboBoxNominalCurrency));
        // Coupon and funding currencies are not read from the screen. They are copied from the
        // nominal currency, so all three always match.
        trade.setCouponCurrency(trade.getNominalCurrency());
        trade.setFundingCurrency(trade.getNominalCurrency());
        trade.setStrike(getBigDecimal(prdcDetail.textFieldStrike));

        trade.setIntroRate(getBigDecimal(prdcDetail.txtFldIntroRate));
        // Date fields hold a value object that is wrapped in a Joda LocalDate; the text fields
        // beside them carry free-form descriptions such as a maturity tenor.
        trade.setIntroEndDate(new LocalDate(prdcDetail.txtFldIntroEndDate.getValue()));
        trade.setDomesticRate(getBigDecimal(prdcDetail.txtFldDomesticRate));
        trade.setForeignRate(getBigDecimal(prdcDetail.txtFldForeignRate));
        trade.setCap(getBigDecimal(prdcDetail.txtFldCap));            
        trade.setFloor(getBigDecimal(prdcDetail.txtFldFloor));

        trade.setNominal(getBigDecimal(prdcDetail.textFieldNominal).toString());            
        trade.setStartDate(new LocalDate(prdcDetail.textFieldStartDate.getValue()));
        trade.setMaturityDate(new LocalDate(prdcDetail.textFieldMaturityDate.getValue()));
        trade.setStartDateDesc(prdcDetail.textFieldStartDateString.getText().toString());
        trade.setMaturityDesc(prdcDetail.textFieldMaturityString.getText().toString());

        trade.setCallStartDate(new LocalDate(prdcDetail.textFieldCallStartDate.getValue()));
        trade.setNonCallPeriod(prdcDetail.textFieldNonCallPeriod.getText().toString());
        trade.setCallNoticePeriod(prdcDetail.textFieldCallNoticePeriod.getText().toString());
        trade.setForeignCurrency(getComboString(prdcDetail.comboForeignCurrency));

        trade.setSwaptionVolatilityCurve(getComboString(prdcDetail.comboBoxSwapVolCurve));
        trade.setCapletVolatilityCurve(getComboString(prdcDetail.comboBoxCapletVolCurve));

        // populate booleans        
        trade.setAdjustLastCoupon(getComboBoolean(prdcDetail.comboBoxAdjustLastCoupon));
        trade.setNotionalEx(getComboBoolean(prdcDetail.comboBoxNotionalEx));
        trade.setIntroPeriod(getComboBoolean(prdcDetail.comboBoxIntroPeriod));
        trade.setOption(getComboBoolean(prdcDetail.comboBoxHasOption));
        
        // Quality is the only integer field and is read from a combo through getComboInt.
        trade.setQuality(getComboInt(prdcDetail.comboBoxQuality));
        trade.setRedemption(getBigDecimal(prdcDetail.txtFldRedemption));
        
        // populate legs
        if(legDetailsPanelOne != null ){
            // Leg one is added before leg two, and each leg builds its own details from the
            // repository.
            trade.addLegs(legDetailsPanelOne.populateLegDetails(repository));
        }
        if(legDetailsPanelTwo != null ){
            trade.addLegs(legDetailsPanelTwo.populateLegDetails(repository));
        }
        
        // populate library info
        trade.setPricingLibrary(getComboString(libModelPanel.comboPricingLibrary));
        trade.setPricingLibModel(getComboString(libModelPanel.comboPricingModel));

        // populate trade footer info
        TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);            
        return trade;
    }

    /**
     * The synchronized modifier only covers creating and starting the thread. The pricing itself
     * runs on the new thread outside that lock, so the UI thread returns at once.
     */
    @Override
    synchronized void calculate() {
        
        new Thread(
                new Runnable() {
                    public void run() {
                        try {
                            // Busy is set first, and idle is set in finally. That finally block
                            // also runs after the early return on an error reply and after any
                            // exception, so the busy state is cleared on every path.
                            indicateBusy();
                            PowerReverseDualCurrencyTrade trade = populateTradeFromScreen(null);

                            // The request and both curve messages are built from the trade. The
                            // curve messages are looked up by the names held in the trade: the
                            // rate curve name, and the swaption and caplet volatility curve names.
                            PRDCSwapRequest request = flexRequestHelper.getPRDCSwapRequest(trade);
                            RateCurveMessage rateCurveMessage = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
                            VolatilityCurveMessage volatilityCurveMessage =
                                    flexRequestHelper.getVolatilityCurveMessage(trade.getSwaptionVolatilityCurve(),
                                            trade.getCapletVolatilityCurve());
                            System.out.println(request.toString());
                            // The pricing library name chosen on the library panel is passed
                            // together with the request and both curve messages.
                            PRDCSwapResponse response = flexServiceRunner.pricePRDC(trade.getPricingLibrary(), request, rateCurveMessage, volatilityCurveMessage);
                            System.out.println(response.toString());
                            // An error reply is shown and logged here, and the run stops without
                            // filling the fields below from that response.
                            if(response.hasError()){
                                handleErrors(response.getError());
                                return;
                            }
                            prdcDetail.textFieldTotalNPV.setText(format(response.getTotalNpv()));
                            prdcDetail.textFieldOptionPremium.setText(format(response.getOptionPremium()));
                            // The response reports fixed and floating leg NPVs, not leg one and
                            // leg two. The mapping depends on which leg is fixed: if leg one has
                            // fixed rate selected, it shows the fixed NPV and leg two shows the
                            // floating one. Otherwise the two are swapped.
                            if(legDetailsPanelOne.rdbtnFixedRate.isSelected()){
                                legDetailsPanelOne.setLegNPV(format(response.getFixedLegNpv()));
                                legDetailsPanelTwo.setLegNPV(format(response.getFloatingLegNpv()));
                            } else {
                                legDetailsPanelOne.setLegNPV(format(response.getFloatingLegNpv()));
                                legDetailsPanelTwo.setLegNPV(format(response.getFixedLegNpv()));                                
                            }                            
                            prdcDetail.textFieldDelta.setText(format(response.getDelta()));
                            prdcDetail.textFieldGamma.setText(format(response.getGamma()));
                            prdcDetail.textFieldTheta.setText(format(response.getTheta()));
                            prdcDetail.textFieldVega.setText(format(response.getVega()));
                            prdcDetail.textFieldPhi.setText(format(response.getPhi()));                    
                            prdcDetail.textFieldVolga.setText(format(response.getVolga()));
                            prdcDetail.textFieldVanna.setText(format(response.getVanna()));
                        } catch(Exception e){
                            handleErrors(e);
                        } finally {
                            indicateIdle();
                        }
                    }

                }
                ).start();
    }

    /**
     * Shows the error to the user and logs it with its stack trace; both the error-reply path and
     * the exception path use it.
     */
    private void handleErrors(Exception e) {
        displayErrorMessage(e);                    
        log.error("Error pricing PowerReverseDualCurrency trade ",e);            
    }
    
        
    @Override
    boolean validationCheck() {    
       // Validation is delegated entirely to UIValidationHelper, which receives the frame, the
       // detail panel and the footer.
       return UIValidationHelper.validatePRDCTrade(frame, prdcDetail, tradeFooterPanel);        
    }
    
  @Override
    protected void demo(int index) {  	    	    
    	
    	// The index picks one map from the static demo input list. The same map and index are
    	// stored in static fields of StaticDemoDataResponseHelper before the null check, so they
    	// are recorded even when no entry exists.
    	HashMap<String, String> demoValueInput = StaticDemoDataInputHelper.getPRDCInsertDemoValues().get(index);
    	StaticDemoDataResponseHelper.demoValueInput=demoValueInput;    
    	StaticDemoDataResponseHelper.index=index;
    	
    	// A null map leaves every widget unchanged.
    	if(demoValueInput!=null){
    	
    	// java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws
    	// IllegalArgumentException for a malformed or missing value. That exception stops the demo
    	// fill partway.
    	java.sql.Date todayDate = java.sql.Date.valueOf(demoValueInput.get("todaysDate"));
    	// The date pattern also comes from the map; it is used only to render today's date into
    	// the header text field.
    	java.text.SimpleDateFormat sdateformat = new java.text.SimpleDateFormat(demoValueInput.get("sdateformat"));
    	java.sql.Date textFieldStartDate = java.sql.Date.valueOf(demoValueInput.get("textFieldStartDate"));
    	java.sql.Date textFieldMaturityDate = java.sql.Date.valueOf(demoValueInput.get("textFieldMaturityDate"));
	
		tradeHeaderPanel.textFieldDate.setText(sdateformat.format(todayDate));
		prdcDetail.comboBoxPortfolio.setSelectedItem(demoValueInput.get("comboBoxPortfolio"));
		prdcDetail.comboBoxCounterparty.setSelectedItem(demoValueInput.get("comboBoxCounterparty"));
		prdcDetail.comboBoxGenerator.setSelectedItem(demoValueInput.get("comboBoxGenerator"));

		prdcDetail.textFieldNominal.setText(demoValueInput.get("textFieldNominal"));
		prdcDetail.comboBoxNominalCurrency.setSelectedItem(demoValueInput.get("comboBoxNominalCurrency")); 
		prdcDetail.comboBoxCallPut.setSelectedItem(demoValueInput.get("comboBoxCallPut"));
		prdcDetail.textFieldMaturityString.setText(demoValueInput.get("textFieldMaturityDesc"));

		prdcDetail.textFieldStartDate.setValue(textFieldStartDate);		
		prdcDetail.textFieldMaturityDate.setValue(textFieldMaturityDate);
		prdcDetail.textFieldStrike.setText(demoValueInput.get("txtFieldStrike"));
		
		prdcDetail.txtFldIntroRate.setText(demoValueInput.get("txtFldCouponIntroRate"));
		prdcDetail.txtFldIntroEndDate.setValue(java.sql.Date.valueOf(demoValueInput.get("txtFldCouponEndDate")));
		prdcDetail.txtFldCap.setText(demoValueInput.get("txtFldCap"));
		prdcDetail.txtFldFloor.setText(demoValueInput.get("txtFldFloor"));

		prdcDetail.txtFldDomesticRate.setText(demoValueInput.get("txtFldDomesticRate"));
		prdcDetail.txtFldForeignRate.setText(demoValueInput.get("txtFldForeignRate"));
		prdcDetail.txtFldRedemption.setText(demoValueInput.get("txtFldRedemption"));

		prdcDetail.textFieldCallNoticePeriod.setText(demoValueInput.get("txtFldCallNoticePeriod"));
		prdcDetail.textFieldNonCallPeriod.setText(demoValueInput.get("txtFldNonCallPeriod"));
		// The call start date reads the same map entry as the intro end date, so the two fields
		// start with the same date.
		prdcDetail.textFieldCallStartDate.setValue(java.sql.Date.valueOf(demoValueInput.get("txtFldCouponEndDate")));
		prdcDetail.comboForeignCurrency.setSelectedItem(demoValueInput.get("foreignCurrency"));
		prdcDetail.comboBoxCalendar.setSelectedItem(demoValueInput.get("comboBoxCalendar"));
	
		// Each radio pair is set from one flag. Boolean.parseBoolean gives true only for "true" in
		// any case, so a missing or other value selects floating (or receive). For example, "TRUE"
		// selects fixed, and an absent key selects floating.
		legDetailsPanelOne.rdbtnFixedRate.setSelected(Boolean.parseBoolean(demoValueInput.get("legOneFixed")));
		legDetailsPanelOne.rdbtnFloatingRate.setSelected(!Boolean.parseBoolean(demoValueInput.get("legOneFixed")));
		legDetailsPanelTwo.rdbtnFixedRate.setSelected(Boolean.parseBoolean(demoValueInput.get("legTwoFixed")));
		legDetailsPanelTwo.rdbtnFloatingRate.setSelected(!Boolean.parseBoolean(demoValueInput.get("legTwoFixed")));
	
		legDetailsPanelOne.rdbtnPay.setSelected(Boolean.parseBoolean(demoValueInput.get("legOnePay")));
		legDetailsPanelOne.rdbtnReceive.setSelected(!Boolean.parseBoolean(demoValueInput.get("legOnePay")));
		legDetailsPanelTwo.rdbtnPay.setSelected(Boolean.parseBoolean(demoValueInput.get("legTwoPay")));
		legDetailsPanelTwo.rdbtnReceive.setSelected(!Boolean.parseBoolean(demoValueInput.get("legTwoPay")));
	
		legDetailsPanelOne.textFieldRate.setText(demoValueInput.get("textFieldRateOne"));
		legDetailsPanelTwo.textFieldRate.setText(demoValueInput.get("textFieldRateTwo"));
     
		// Leg frequency, convention and start date are optional. They are applied only when the
		// entry is non-blank, so a missing or blank entry leaves the leg panel's current choice.
		if (StringUtils.isNotBlank(demoValueInput.get("LEG_ONE_FREQUENCY"))){
			legDetailsPanelOne.comboBoxFrequency.setSelectedItem(demoValueInput.get("LEG_ONE_FREQUENCY"));
		}
		if (StringUtils.isNotBlank(demoValueInput.get("LEG_ONE_CONVENTION"))){
			legDetailsPanelOne.comboBoxConvention.setSelectedItem(demoValueInput.get("LEG_ONE_CONVENTION"));
		}
		if (StringUtils.isNotBlank(demoValueInput.get("LEG_ONE_START_DATE"))){
			legDetailsPanelOne.textFieldStartDate.setValue(java.sql.Date.valueOf(demoValueInput.get("LEG_ONE_START_DATE")));
		}
		if (StringUtils.isNotBlank(demoValueInput.get("LEG_TWO_FREQUENCY"))){
			legDetailsPanelTwo.comboBoxFrequency.setSelectedItem(demoValueInput.get("LEG_TWO_FREQUENCY"));
		}
		if (StringUtils.isNotBlank(demoValueInput.get("LEG_TWO_CONVENTION"))){
			legDetailsPanelTwo.comboBoxConvention.setSelectedItem(demoValueInput.get("LEG_TWO_CONVENTION"));
		}
		if (StringUtils.isNotBlank(demoValueInput.get("LEG_TWO_START_DATE"))){
			legDetailsPanelTwo.textFieldStartDate.setValue(java.sql.Date.valueOf(demoValueInput.get("LEG_TWO_START_DATE")));
		}
		// Both legs take the nominal currency as their currency, which matches
		// populateTradeFromScreen using that currency for coupon and funding.
		if (StringUtils.isNotBlank(demoValueInput.get("comboBoxNominalCurrency"))){
			legDetailsPanelOne.comboBoxCurrencyMap.setSelectedItem(demoValueInput.get("comboBoxNominalCurrency"));
			legDetailsPanelTwo.comboBoxCurrencyMap.setSelectedItem(demoValueInput.get("comboBoxNominalCurrency"));
		}
		// The pricing library is selected before the pricing model, and the two volatility curve
		// combos are filled last.
		libModelPanel.comboPricingLibrary.setSelectedItem(demoValueInput.get("library"));
		libModelPanel.comboPricingModel.setSelectedItem(demoValueInput.get("comboPricingModel"));
		prdcDetail.comboBoxSwapVolCurve.setSelectedItem(demoValueInput.get("swaptionVolatilityCurve"));
		prdcDetail.comboBoxCapletVolCurve.setSelectedItem(demoValueInput.get("capletVolatilityCurve"));
    	}
    } 
}
