/*
 * Insert screen for an interest rate swap that stacks header, detail, pricing-model, two leg and
 * footer panels inside a scrollable container. Listeners on the detail panel copy start date,
 * maturity and nominal into both leg panels and regenerate their flows. calculate prices on a
 * background thread: it builds a trade from the screen on the event dispatch thread, sends the
 * request with its rate curve, and writes the leg NPVs back on that thread only if no newer
 * calculation has started. populateTradeFromScreen is shared by calculate and saveXml.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapRequest;
import org.nordador.octane.trader.common.messages.pricing.InterestRateSwapResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataResponseHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;

public class InterestRateSwapsInsertScreen extends TradeInsertScreen<InterestRateSwapsTrade> {
	private static final Log log = LogFactory.getLog(InterestRateSwapsInsertScreen.class);
	String title = "Interest Rate Swaps";

	JPanel containerPanel;
	
	InterestRateSwapsTradeDetailPanel tradeDetailPanel;
	PricingLibModelPanel libModelPanel;
	LegDetailsPanel legDetailsPanelOne;
	LegDetailsPanel legDetailsPanelTwo;

	/**
	 * Counts calculate calls; each run captures its own number, and its result is shown only if
	 * the counter still equals that number. For example, two quick calls capture 1 and 2, and if
	 * the first finishes last its check 1 != 2 drops it. It is volatile so the event dispatch
	 * thread reads the latest count.
	 */
	private volatile int calculationSeq;


	@Override
	protected void initialize() {
		frame = getBaseFrame();
		containerPanel = new JPanel();

		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		setNavigationURL(getTradeInsertURL() + title);

		frame.setTitle(title);

		// The header and detail panels are created first because the listeners below are attached
		// to detail panel fields. Those listeners read the leg panels, which are only assigned
		// further down in this method.
		tradeHeaderPanel = new TradeHeaderPanel(repository, trade);
		tradeDetailPanel = new InterestRateSwapsTradeDetailPanel(repository, trade);

		// A new trade start date is copied to both legs' start dates before both legs' flows are
		// regenerated.
		tradeDetailPanel.textFieldStartDate.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				legDetailsPanelOne.textFieldStartDate.setValue(tradeDetailPanel.textFieldStartDate.getValue());
				legDetailsPanelTwo.textFieldStartDate.setValue(tradeDetailPanel.textFieldStartDate.getValue());
				callGenerateFlows();
			}
		});

		// Maturity follows the same pattern as the start date: copy to both legs, then regenerate
		// flows.
		tradeDetailPanel.textFieldMaturityDate.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				legDetailsPanelOne.textFieldMaturity.setValue(tradeDetailPanel.textFieldMaturityDate.getValue());
				legDetailsPanelTwo.textFieldMaturity.setValue(tradeDetailPanel.textFieldMaturityDate.getValue());
				callGenerateFlows();
			}
		});

		// Acts when the nominal field loses focus. Blank text leaves the leg notionals unchanged
		// but still regenerates flows. Text that is not a number makes new Double throw inside the
		// listener.
		tradeDetailPanel.textFieldNominal.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {

				if (legDetailsPanelOne != null && StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText())) {
					legDetailsPanelOne.setNotional(new Double(tradeDetailPanel.textFieldNominal.getText().toString()));
				}

				if (legDetailsPanelTwo != null && StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText())) {
					legDetailsPanelTwo.setNotional(new Double(tradeDetailPanel.textFieldNominal.getText().toString()));
				}

				callGenerateFlows();

			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		libModelPanel = new PricingLibModelPanel(repository, title, PricingInstrument.InterestRateSwap, trade);

		// The trade's first leg goes to panel one and its second to panel two. With no trade, or
		// too few legs, the matching panel is built with null; a one-leg list, for example, gives
		// panel two null.
		List<LegDetails> legs = trade != null ? trade.getLegs() : null;
		LegDetails leg1 = legs != null && legs.size() >= 1 ? legs.get(0) : null;
		legDetailsPanelOne = new LegDetailsPanel(repository, leg1);

		LegDetails leg2 = legs != null && legs.size() >= 2 ? legs.get(1) : null;
		legDetailsPanelTwo = new LegDetailsPanel(repository, leg2);

		tradeFooterPanel = new TradeFooterPanel(trade);
		attachListeners(tradeFooterPanel);

		// The container sits inside a scroll pane so the stacked panels can be scrolled when the
		// frame is smaller than they are.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Every panel spans the full width, and the two leg panels sit side by side in one
		// sequential group.
		containerPanelLayout.setHorizontalGroup(containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(containerPanelLayout.createSequentialGroup()
						.addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// Header, detail, model and footer keep their preferred heights, while the leg row may
		// grow to Short.MAX_VALUE and so takes any extra vertical space.
		containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
						.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGroup(containerPanelLayout
								.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// The frame's content pane holds only the scroll pane, which fills it in both directions.
		GroupLayout layout = new GroupLayout(frame.getContentPane());

		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane, GroupLayout.Alignment.TRAILING,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		frame.getContentPane().setLayout(layout);
	}

	/**
	 * Regenerates flows for leg one and then leg two from whatever dates and notional they
	 * currently hold.
	 */
	private void callGenerateFlows() {
		legDetailsPanelOne.generateFlows();
		legDetailsPanelTwo.generateFlows();
	}

	@Override
	InterestRateSwapsTrade populateTradeFromScreen(InterestRateSwapsTrade trade) {
		boolean firstUpdate = trade == null;
		if (trade == null) {
			trade = new InterestRateSwapsTrade();
		}

		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, firstUpdate);
		}

		tradeDetailPanel.updateTradeFromPanel(trade);

		trade.setTradeFamily("IRD");
		trade.setTradeGroup("IRS");

		trade.setTradeType(null);
		trade.setModel(getComboString(libModelPanel.comboPricingModel));

		if (libModelPanel != null) {
			libModelPanel.updateTradeFromPane(trade);
		}

		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);

		// Legs are cleared before re-adding so repeated calls replace them; without this, a second
		// call on the same trade would hold four legs.
		trade.clearLegs();

		trade.addLegs(legDetailsPanelOne.populateLegDetails(repository));
		trade.addLegs(legDetailsPanelTwo.populateLegDetails(repository));

		// This runs last, after every panel has written to the trade, so each leg gets the trade's
		// final calendar.
		for (LegDetails legDetails : trade.getLegs()) {
			legDetails.setCalendar(trade.getCalendar());
		}

		return trade;
	}


	@Override
	synchronized void calculate() {
		final int seq = ++calculationSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// The finally block always calls indicateIdle, whether the run succeeds,
					// returns early on an error response, or throws.
					indicateBusy();

					// Passing null builds a fresh trade from the screen and leaves the screen's
					// stored trade untouched. The screen is read on the event dispatch thread.
					final InterestRateSwapsTrade[] built = new InterestRateSwapsTrade[1];
					// The worker waits here until the trade is built. An exception thrown while
					// building arrives wrapped in InvocationTargetException.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							built[0] = populateTradeFromScreen(null);
						}
					});
					InterestRateSwapsTrade trade = built[0];

					InterestRateSwapRequest request = flexRequestHelper.getInterestRateSwapRequest(trade);
					RateCurveMessage rateCurveMessage = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());

					System.out.println(request.toString());

					// The pricing library chosen on the trade selects which library prices the
					// request together with the rate curve message.
					final InterestRateSwapResponse response = flexServiceRunner.priceInterestRateSwap(trade.getPricingLibrary(), request, rateCurveMessage);

					System.out.println(response.toString());

					// A reported error is shown and stops the run before the leg NPVs are filled in.
					if (response.hasError()) {
						// The NPVs already on screen stay as they were when an error is reported.
						handleErrors(response.getError());
						return;
					}

					// The NPV update is only queued and not waited for, so indicateIdle in finally
					// may run before the values appear.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Only the most recently started calculation fills in the NPVs.
							if (seq != calculationSeq) {
								return;
							}
							// The leg marked as fixed on the first panel decides which NPV goes where
							if (legDetailsPanelOne.rdbtnFixedRate.isSelected()) {
								// Only panel one's radio button is checked. If it is fixed, panel
								// one shows the fixed-leg NPV and panel two the floating-leg NPV;
								// otherwise the two are swapped, whatever panel two's own
								// selection is.
								legDetailsPanelOne.setLegNPV((format(response.getFixedLegNpv())));
								legDetailsPanelTwo.setLegNPV((format(response.getFloatingLegNpv())));

							} else {

								legDetailsPanelOne.setLegNPV((format(response.getFloatingLegNpv())));
								legDetailsPanelTwo.setLegNPV((format(response.getFixedLegNpv())));

							}
						}
					});

				} catch (InvocationTargetException e) {
					// Reports the underlying exception; if the cause is not an Exception, such as
					// an Error, the wrapper itself is reported.
					handleErrors(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
				} catch (Exception e) {
					handleErrors(e);
				} finally {
					indicateIdle();
				}
			}
		}).start();
	}

	/**
	 * Shows the message and logs it. Calls from calculate come from the worker thread.
	 */
	private void handleErrors(Exception e) {
		displayErrorMessage(e);
		log.error("Error pricing InterestRateSwap ", e);
	}

	@Override
	boolean validationCheck() {
		// Validation is given only the frame, the detail panel and the footer panel.
		return UIValidationHelper.validateInterestRateSwaps(frame, tradeDetailPanel, tradeFooterPanel);
	}

	@Override
	protected void demo(int index) {
		HashMap<String, String> map = StaticDemoDataInputHelper.getInterestRateSwapInsertDemoValues().get(index);

		StaticDemoDataResponseHelper.demoValueInput = map;
		StaticDemoDataResponseHelper.index = index;

		if (map != null) {
			// Date.valueOf needs yyyy-[m]m-[d]d text and throws IllegalArgumentException if an
			// entry is missing or in another format.
			Date textFieldStartDate = Date.valueOf(map.get("textFieldStartDate"));
			Date textFieldMaturityDate = Date.valueOf(map.get("textFieldMaturityDate"));
			Date todayDate = Date.valueOf(map.get("todaysDate"));
			Date textFieldEvaluationDate = Date.valueOf(map.get("textFieldEvaluationDate"));
			Date textFieldPaymentDate = Date.valueOf(map.get("textFieldPaymentDate"));
			SimpleDateFormat sdateformat = new SimpleDateFormat(map.get("sdateformat"));
			// The header date is text formatted with the pattern stored under "sdateformat", not a
			// date value.
			tradeHeaderPanel.textFieldDate.setText(sdateformat.format(todayDate));
			tradeDetailPanel.comboBoxPortfolio.setSelectedItem(map.get("comboBoxPortfolio"));
			tradeDetailPanel.comboBoxCounterparty.setSelectedItem(map.get("comboBoxCounterparty"));
			tradeDetailPanel.comboBoxGenerator.setSelectedItem(map.get("comboBoxGenerator"));
			tradeDetailPanel.comboBoxBuySell.setSelectedItem(map.get("comboBoxBuySell"));
			tradeDetailPanel.textFieldNominal.setText(map.get("textFieldNominal"));
			tradeDetailPanel.comboBoxNominalCurrency.setSelectedItem(map.get("comboBoxNominalCurrency"));
			tradeDetailPanel.comboBoxSettlement.setSelectedItem(map.get("comboBoxSettlement"));
			tradeDetailPanel.textFieldPaymentDate.setValue(textFieldPaymentDate);
			tradeDetailPanel.comboBoxSettlementCurrency.setSelectedItem(map.get("comboBoxSettlementCurrency"));
			tradeDetailPanel.comboBoxPymtCond.setSelectedItem(map.get("comboBoxPymtCond"));
			// Trade-level start and maturity dates are set here. Each leg's start date is then
			// written explicitly further down, after these.
			tradeDetailPanel.textFieldStartDate.setValue(textFieldStartDate);
			tradeDetailPanel.textFieldMaturityDate.setValue(textFieldMaturityDate);
			tradeDetailPanel.textFieldStartDateDesc.setText(map.get("textFieldStartDateDesc"));
			tradeDetailPanel.textFieldMaturityDesc.setText(map.get("textFieldMaturityDesc"));
			tradeDetailPanel.comboBoxCalendar.setSelectedItem(map.get("comboBoxCalendar"));
			tradeDetailPanel.textFieldEvaluationDate.setValue(textFieldEvaluationDate);
			tradeDetailPanel.comboBoxRateCurve.setSelectedItem(map.get("comboBoxRateCurve"));
			// Each radio pair is set from one boolean as complements; parseBoolean gives false for
			// a missing key, which selects floating and receive.
			legDetailsPanelOne.rdbtnFixedRate.setSelected(Boolean.parseBoolean(map.get("legOneFixed")));
			legDetailsPanelOne.rdbtnFloatingRate.setSelected(!Boolean.parseBoolean(map.get("legOneFixed")));
			legDetailsPanelTwo.rdbtnFixedRate.setSelected(Boolean.parseBoolean(map.get("legTwoFixed")));
			legDetailsPanelTwo.rdbtnFloatingRate.setSelected(!Boolean.parseBoolean(map.get("legTwoFixed")));
			legDetailsPanelOne.rdbtnPay.setSelected(Boolean.parseBoolean(map.get("legOnePay")));
			legDetailsPanelOne.rdbtnReceive.setSelected(!Boolean.parseBoolean(map.get("legOnePay")));
			legDetailsPanelTwo.rdbtnPay.setSelected(Boolean.parseBoolean(map.get("legTwoPay")));
			legDetailsPanelTwo.rdbtnReceive.setSelected(!Boolean.parseBoolean(map.get("legTwoPay")));
			legDetailsPanelOne.textFieldRate.setText(map.get("textFieldRateOne"));
			legDetailsPanelTwo.textFieldRate.setText(map.get("textFieldRateTwo"));
			legDetailsPanelOne.comboBoxFrequency.setSelectedItem(map.get("LEG_ONE_FREQUENCY"));
			legDetailsPanelOne.comboBoxConvention.setSelectedItem(map.get("LEG_ONE_CONVENTION"));
			legDetailsPanelOne.textFieldStartDate.setValue(Date.valueOf(map.get("LEG_ONE_START_DATE")));
			legDetailsPanelTwo.comboBoxFrequency.setSelectedItem(map.get("LEG_TWO_FREQUENCY"));
			legDetailsPanelTwo.comboBoxConvention.setSelectedItem(map.get("LEG_TWO_CONVENTION"));
			legDetailsPanelTwo.textFieldStartDate.setValue(Date.valueOf(map.get("LEG_TWO_START_DATE")));
			// The pricing library is selected before the model.
			libModelPanel.comboPricingLibrary.setSelectedItem(map.get("library"));
			libModelPanel.comboPricingModel.setSelectedItem(map.get("comboPricingModel"));
		}

	}
	
	@Override
	protected void saveXml() {
		if (trade == null) {
			InterestRateSwapsTrade newTrade = new InterestRateSwapsTrade();
			populateTradeFromScreen(newTrade);

			if (newTrade.getContractId() != null) {
				trade = newTrade;
			}
		}
		tradeXmlUtil.save(trade);
	}

}
