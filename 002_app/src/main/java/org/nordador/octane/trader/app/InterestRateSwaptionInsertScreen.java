/*
 * Builds the Swing screen for entering an interest rate swaption trade, stacking a header, a
 * detail panel, a pricing library and model panel, two side-by-side leg panels and a footer inside
 * a scroll pane. initialize has to run first, because every other method reads the panels it
 * creates. populateTradeFromScreen copies those panels into a trade. calculate does that on a
 * background thread, builds the pricing request and the curve messages, sends them to the pricing
 * service, and writes the returned figures back on the event thread. demo fills the panels from a
 * numbered set of static demo values, and leaving the nominal field pushes its value into both
 * legs.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.pricing.VolatilityCurveMessage;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwaptionTrade;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataResponseHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

/**
 * Specializes the generic trade insert screen for InterestRateSwaptionTrade. The base class
 * supplies frame, the header and footer panels, repository, flexRequestHelper and
 * flexServiceRunner.
 */
public class InterestRateSwaptionInsertScreen extends TradeInsertScreen<InterestRateSwaptionTrade> {
	
	private static final Log log = LogFactory.getLog(InterestRateSwaptionInsertScreen.class);
	
	/**
	 * Used as the window title and as the suffix of the navigation URL, and passed to the model
	 * panel.
	 */
	String title="Interest Rate Swaption";
	
	/**
	 * These panels are created in initialize and stay null until it has run.
	 */
	JPanel containerPanel;									InterestRateSwaptionTradeDetailPanel		tradeDetailPanel;
	PricingLibModelPanel						libModelPanel;
	LegDetailsPanel						legDetailsPanelOne;	LegDetailsPanel				legDetailsPanelTwo;	
	
	@Override
	protected void initialize() {
		
		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		
		setNavigationURL(getTradeInsertURL()+title);
		frame.setTitle(title);
		
		tradeHeaderPanel = new TradeHeaderPanel(repository,null);
		tradeDetailPanel = new InterestRateSwaptionTradeDetailPanel(repository);
		// The listener is attached before the leg panels are created, which is why its notional
		// updates check both panels for null.
		tradeDetailPanel.textFieldNominal.addFocusListener(new FocusListener(){					
			@Override
			public void focusLost(FocusEvent e) {
				// On leaving the nominal field, its value becomes both legs' notional and the
				// flows are regenerated. Blank text leaves the notionals as they were, but flows
				// are still regenerated; text that is not a number is logged and leaves them too.
				try {
				// For example, leaving the field with "1000000" sets each leg's notional to
				// 1000000.0.
				if(legDetailsPanelOne!=null && StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText()))legDetailsPanelOne.setNotional(new Double(tradeDetailPanel.textFieldNominal.getText().toString()));
				if(legDetailsPanelTwo!=null && StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText()))legDetailsPanelTwo.setNotional(new Double(tradeDetailPanel.textFieldNominal.getText().toString()));
				} catch (NumberFormatException ex) {
					log.warn("Nominal is not a number: " + tradeDetailPanel.textFieldNominal.getText());
				}
				// Flows are regenerated on every focus loss, even when neither notional changed.
				callGenerateFlows();
			}
			public void focusGained(FocusEvent e) {}			
		});
		libModelPanel = new PricingLibModelPanel(repository,title,PricingInstrument.InterestRateSwapOption,null);
		legDetailsPanelOne = new LegDetailsPanel(repository,null);
		legDetailsPanelTwo = new LegDetailsPanel(repository,null);
		
		tradeFooterPanel = new TradeFooterPanel(null);		
		// Hooks the footer up to this screen through the base class's attachListeners.
		attachListeners(tradeFooterPanel);
		
		// The scroll pane wraps containerPanel, so the stacked panels stay reachable when the
		// frame is smaller than their total height.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);		
		scrollPane.setViewportView(containerPanel);
		
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally, each panel stretches to full width, and the two leg panels share one row
		// through a sequential group.
		containerPanelLayout.setHorizontalGroup(
				containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(containerPanelLayout.createSequentialGroup()
						.addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				);
		// Vertically, the header, detail, model and footer panels keep their preferred height. The
		// leg row, with both leg panels in parallel, is the only part that grows.
		containerPanelLayout.setVerticalGroup(
				containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
						.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGroup(containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								)
								.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)
				);
		// The frame's content pane holds only the scroll pane, which fills it in both directions.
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
	 * Dereferences both leg panels without checks, so it can only be used after initialize.
	 */
	private void callGenerateFlows() {
		legDetailsPanelOne.generateFlows();
		legDetailsPanelTwo.generateFlows();
	}
	
	@Override
	InterestRateSwaptionTrade populateTradeFromScreen(InterestRateSwaptionTrade trade) {
		if(trade==null){
			trade = new InterestRateSwaptionTrade();
		}
		if(tradeHeaderPanel!=null){
			tradeHeaderPanel.updateTradeFromHeader(trade,true);
		}
		trade.setPortfolio(getComboString(tradeDetailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(tradeDetailPanel.comboBoxCounterparty));
		trade.setGenerator(getComboString(tradeDetailPanel.comboBoxGenerator));
		// Family, group and type are fixed here and are not read from the screen.
		trade.setTradeFamily("IRD");
		trade.setTradeGroup("IRS");
		trade.setTradeType(null);
		// Any choice other than "Sell to", compared without case, becomes BUYFROM, including an
		// empty selection.
		if("Sell to".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBuySell)))
			trade.setBuySell(BuySell.SELLTO);
		else
			trade.setBuySell(BuySell.BUYFROM);
		// The nominal is kept on the trade as the string form of the parsed BigDecimal.
		trade.setNominal(getBigDecimal(tradeDetailPanel.textFieldNominal).toString());
		trade.setNominalCurrency(getComboString(tradeDetailPanel.comboBoxNominalCurrency));
		// Descriptions are set only when non-blank, so a blank field leaves whatever value the
		// trade already had.
		if (StringUtils.isNotBlank(tradeDetailPanel.textFieldOptionMaturityDesc.getText())){trade.setOptionMaturityDesc (tradeDetailPanel.textFieldOptionMaturityDesc.getText().toString());}
		trade.setOptionMaturityDate(new LocalDate(tradeDetailPanel.textFieldOptionMaturityDate.getValue()));
		if (StringUtils.isNotBlank(tradeDetailPanel.textFieldSwapMaturityDesc.getText())){trade.setSwapMaturityDesc (tradeDetailPanel.textFieldSwapMaturityDesc.getText().toString());}
		trade.setSwapMaturityDate(new LocalDate (tradeDetailPanel.textFieldSwapMaturityDate.getValue()));					
		trade.setVolatility(getBigDecimal(tradeDetailPanel.textFieldVolatality));
		trade.setStrike(getBigDecimal(tradeDetailPanel.textFieldStrike));
		trade.setPremium(getBigDecimal(tradeDetailPanel.textFieldPremium));
		trade.setPayout(getComboString(tradeDetailPanel.comboBoxPayout));
		trade.setDelivery(getComboString(tradeDetailPanel.comboBoxType));
		// Any style other than "American" becomes EUROPEAN.
		if("American".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxStyle)))
			trade.setOptionStyle(OptionStyle.AMERICAN);
		else
			trade.setOptionStyle(OptionStyle.EUROPEAN);
		trade.setCalendar(getComboString(tradeDetailPanel.comboBoxCalendar));		
		trade.setAmortized(tradeDetailPanel.checkBoxAmortized.isSelected());
		trade.setExotic(tradeDetailPanel.checkBoxExotic.isSelected());
		trade.setFlex(tradeDetailPanel.checkBoxFlex.isSelected());
		trade.setAdditionalflows(tradeDetailPanel.checkBoxAdditionalflows.isSelected());
		trade.setCompute(tradeDetailPanel.checkBoxCompute.isSelected());
		trade.setEvaluationDate(new LocalDate(tradeDetailPanel.textFieldEvaluationDate.getValue()));
		trade.setModel(getComboString(libModelPanel.comboPricingModel));
		// The rate curve, plain volatility curve and start date description are fixed values and
		// are not taken from the panels.
		trade.setRateCurve("USDEUR DF");
		trade.setVolatilityCurve("");
		trade.setStartDateDesc("2D");
		trade.setSwaptionVolatilityCurve(getComboString(tradeDetailPanel.comboBoxSwapVolCurve));
		trade.setCapletVolatilityCurve(getComboString(tradeDetailPanel.comboBoxCapletVolCurve));
		// Runs after the fields above are set, so anything it writes to the same fields replaces
		// those values.
		if(libModelPanel!=null){
			libModelPanel.updateTradeFromPane(trade);
		}
		TradeFooterPanel.updateTradeFromPanel(trade, this.tradeFooterPanel);
		if(legDetailsPanelOne!=null)trade.addLegs(legDetailsPanelOne.populateLegDetails(repository));
	    if(legDetailsPanelTwo!=null)trade.addLegs(legDetailsPanelTwo.populateLegDetails(repository));
	    // The detail panel's calendar is copied onto every leg, replacing whatever calendar the
	    // leg panels set.
	    for (LegDetails legDetails : trade.getLegs()) {
			legDetails.setCalendar(trade.getCalendar());
		}
		return trade;
	}
	
	
	@Override
	synchronized void calculate() {
		Thread thread = new Thread(new Runnable(){
			public void run() {		
					try{
					indicateBusy();				
						// A fresh trade is built from the screen on each run, so pricing always
						// reflects the current field values.
						InterestRateSwaptionTrade trade = populateTradeFromScreen(null);
						InterestRateSwapOptionRequest irswaptionrequest = flexRequestHelper.getInterestRateSwapOptionRequest(trade);	
						RateCurveMessage ratecurvemsg = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
						// The volatility data is looked up by the swaption and caplet curve names
						// chosen in the detail panel.
						VolatilityCurveMessage volatilitycurvemsg = flexRequestHelper.getVolatilityCurveMessage(trade.getSwaptionVolatilityCurve(),trade.getCapletVolatilityCurve());
						System.out.println(irswaptionrequest.toString());
						final InterestRateSwapOptionResponse irs = flexServiceRunner.priceInterestRateSwapOption(trade.getPricingLibrary(),irswaptionrequest,ratecurvemsg,volatilitycurvemsg);	
						System.out.println(irs.toString());
						// An error reported in the response is shown and logged, and the result
						// fields are left as they are.
						if(irs.hasError()){
							handleErrors(irs.getError());
							// This return still passes through finally, so the busy indicator is
							// cleared on the error path as well.
							return;
						}
						
						// Swing text fields are updated only on the event dispatch thread. irs is
						// final so that this inner Runnable can read it.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								tradeDetailPanel.textFieldFwdRate.setText(format(irs.getForwardRate()));
								tradeDetailPanel.textFieldDelta.setText(format(irs.getDelta()));	
								tradeDetailPanel.textFieldGamma.setText(format(irs.getGamma()));	
								tradeDetailPanel.textFieldBPV.setText(format(irs.getBPV()));	
								tradeDetailPanel.textFieldTheta.setText(format(irs.getTheta()));	
								tradeDetailPanel.textFieldNormalDelta.setText(format(irs.getNormalDelta()));	
								tradeDetailPanel.textFieldVega.setText(format(irs.getVega()));	
								tradeDetailPanel.textFieldNormalVega.setText(format(irs.getNormalVega()));	
							}
						});
						
				}catch(Exception e){
					// Any exception raised while reading the screen, building the messages or
					// pricing ends here and is shown and logged.
					handleErrors(e);
				}finally{
					// Runs on every path. Because the field update is only queued, the screen may
					// turn idle before the new values appear.
					indicateIdle();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Called from the background pricing thread; it shows the message first and then logs it with
	 * its stack trace.
	 */
	private void handleErrors(Exception e){
		displayErrorMessage(e);
		log.error("Error pricing InterestRateSwaption ",e);
	}
	
	@Override
	boolean validationCheck() {
		// Delegates to UIValidationHelper, passing the frame and the detail and footer panels.
		return UIValidationHelper.validateInterestRateSwaption(frame,tradeDetailPanel,tradeFooterPanel);
    }
	
	@Override
	protected void demo(int i) {
		HashMap<String, String> demoInput =StaticDemoDataInputHelper.getInterestRateSwaptionInsertDemoValues().get(i);
		StaticDemoDataResponseHelper.demoValueInput = demoInput;
		StaticDemoDataResponseHelper.index = i;
		if(demoInput!=null){
			// java.sql.Date.valueOf accepts only the year-month-day form and throws
			// IllegalArgumentException otherwise. The header date is shown using the pattern
			// stored under "sdateformat".
			java.sql.Date todaysdate = java.sql.Date.valueOf(demoInput.get("todaysDate")) ;
			java.sql.Date evaluationdate = java.sql.Date.valueOf(demoInput.get("textFieldEvaluationDate"));
			SimpleDateFormat sdateFormat =new SimpleDateFormat(demoInput.get("sdateformat"));
			java.sql.Date maturitydate = java.sql.Date.valueOf(demoInput.get("textFieldMaturityDate"));
			
			tradeHeaderPanel.textFieldDate.setText(sdateFormat.format(todaysdate));
			
			tradeDetailPanel.comboBoxPortfolio.setSelectedItem(demoInput.get("comboBoxPortfolio"));
			tradeDetailPanel.comboBoxCounterparty.setSelectedItem(demoInput.get("comboBoxCounterparty"));
			tradeDetailPanel.comboBoxGenerator.setSelectedItem(demoInput.get("comboBoxGenerator"));	
			tradeDetailPanel.comboBoxBuySell.setSelectedItem(demoInput.get("comboBoxBuySell"));
			tradeDetailPanel.textFieldNominal.setText(demoInput.get("textFieldNominal"));
			tradeDetailPanel.comboBoxNominalCurrency.setSelectedItem(demoInput.get("comboBoxNominalCurrency"));
			// The demo keys "textFieldMaturityDesc" and "textFieldMaturityDate" fill the option
			// maturity fields. The swap maturity fields are left as they are.
			tradeDetailPanel.textFieldOptionMaturityDesc.setText(demoInput.get("textFieldMaturityDesc"));
			tradeDetailPanel.textFieldOptionMaturityDate.setValue(maturitydate);
			tradeDetailPanel.textFieldStrike.setText(demoInput.get("txtFieldStrike"));
			
			tradeDetailPanel.comboBoxCalendar.setSelectedItem(demoInput.get("comboBoxCalendar"));		
			
			tradeDetailPanel.textFieldEvaluationDate.setValue(evaluationdate);
			
			// Each pair of radio buttons is set from one boolean as complements. A missing value
			// parses as false, which selects floating and receive.
			legDetailsPanelOne.rdbtnFixedRate.setSelected(Boolean.parseBoolean(demoInput.get("legOneFixed")));
			legDetailsPanelOne.rdbtnFloatingRate.setSelected(!Boolean.parseBoolean(demoInput.get("legOneFixed")));			
			legDetailsPanelTwo.rdbtnFixedRate.setSelected(Boolean.parseBoolean(demoInput.get("legTwoFixed")));
			legDetailsPanelTwo.rdbtnFloatingRate.setSelected(!Boolean.parseBoolean(demoInput.get("legTwoFixed")));
			
			legDetailsPanelOne.rdbtnPay.setSelected(Boolean.parseBoolean(demoInput.get("legOnePay")));
			legDetailsPanelOne.rdbtnReceive.setSelected(!Boolean.parseBoolean(demoInput.get("legOnePay")));
			legDetailsPanelTwo.rdbtnPay.setSelected(Boolean.parseBoolean(demoInput.get("legTwoPay")));
			legDetailsPanelTwo.rdbtnReceive.setSelected(!Boolean.parseBoolean(demoInput.get("legTwoPay")));
			
			legDetailsPanelOne.textFieldRate.setText(demoInput.get("textFieldRateOne"));
			legDetailsPanelTwo.textFieldRate.setText(demoInput.get("textFieldRateTwo"));
			
			// These keys are optional and are applied only when non-blank, so otherwise the leg
			// panels keep their current frequency, convention and start date.
			if (StringUtils.isNotBlank(demoInput.get("LEG_ONE_FREQUENCY")))legDetailsPanelOne.comboBoxFrequency.setSelectedItem(demoInput.get("LEG_ONE_FREQUENCY"));
			if (StringUtils.isNotBlank(demoInput.get("LEG_ONE_CONVENTION")))legDetailsPanelOne.comboBoxConvention.setSelectedItem(demoInput.get("LEG_ONE_CONVENTION"));
			if (StringUtils.isNotBlank(demoInput.get("LEG_ONE_START_DATE")))legDetailsPanelOne.textFieldStartDate.setValue(java.sql.Date.valueOf(demoInput.get("LEG_ONE_START_DATE")));					
						
			if (StringUtils.isNotBlank(demoInput.get("LEG_TWO_FREQUENCY")))legDetailsPanelTwo.comboBoxFrequency.setSelectedItem(demoInput.get("LEG_TWO_FREQUENCY"));
			if (StringUtils.isNotBlank(demoInput.get("LEG_TWO_CONVENTION")))legDetailsPanelTwo.comboBoxConvention.setSelectedItem(demoInput.get("LEG_TWO_CONVENTION"));
			if (StringUtils.isNotBlank(demoInput.get("LEG_TWO_START_DATE")))legDetailsPanelTwo.textFieldStartDate.setValue(java.sql.Date.valueOf(demoInput.get("LEG_TWO_START_DATE")));		
			
			// Selects the pricing library and the model on the model panel by the names given in
			// the demo entry.
			libModelPanel.comboPricingLibrary.setSelectedItem(demoInput.get("library"));
			libModelPanel.comboPricingModel.setSelectedItem(demoInput.get("comboPricingModel"));							

			// Sets the swaption and caplet volatility curve choices, which calculate later uses to
			// look up the volatility data.
			tradeDetailPanel.comboBoxSwapVolCurve.setSelectedItem(demoInput.get("swaptionVolatilityCurve"));
			tradeDetailPanel.comboBoxCapletVolCurve.setSelectedItem(demoInput.get("capletVolatilityCurve"));
		}
	}

}
