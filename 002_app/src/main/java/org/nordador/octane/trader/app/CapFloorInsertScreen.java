/*
 * Builds the Cap/Floor trade-entry window, keeps its two leg panels in step with the main detail
 * panel, turns the screen into a CapFloorTrade and prices it off the event thread. initialize must
 * run first: it creates the header, detail, pricing-model, leg and footer panels and adds
 * listeners that copy the start date, maturity date and nominal into both legs and then regenerate
 * their flows. populateTradeFromScreen gathers every panel into one trade. calculate turns that
 * trade into a request and a rate curve, calls the pricing service and writes the fixed and
 * floating NPVs back onto the legs. demo fills the same fields from a static map chosen by index.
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
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.CapFloorRequest;
import org.nordador.octane.trader.common.messages.pricing.CapFloorResponse;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.CapFloorTrade;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataResponseHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

/**
 * Screen for entering and pricing one cap/floor trade. The base class supplies the frame,
 * repository, header and footer fields, the request helper and the pricing runner used below.
 */
public class CapFloorInsertScreen extends TradeInsertScreen<CapFloorTrade> {
	private static final Log log = LogFactory.getLog(CapFloorInsertScreen.class);
	/**
	 * Used three ways: as the suffix of the navigation URL, as the frame title and as the name
	 * given to the pricing-model panel.
	 */
	String title = "Cap/Floor";
	JPanel containerPanel;
	CapFloorTradeDetailPanel tradeDetailPanel;
	PricingLibModelPanel libModelPanel;
	/**
	 * The listeners in initialize read both leg fields when they fire, not when they are
	 * registered, so the legs only have to exist before the first date change or focus loss.
	 */
	LegDetailsPanel legDetailsPanelOne;
	LegDetailsPanel legDetailsPanelTwo;

	@Override
	protected void initialize() {
		//Start with the base frame
		frame = getBaseFrame();

		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		// With the title above, the URL is the trade-insert URL followed by "Cap/Floor".
		setNavigationURL(getTradeInsertURL() + title);
		//Set the title of the panel
		frame.setTitle(title);

		// first finish up drawing all the components

		//Create and add a header panel
		tradeHeaderPanel = new TradeHeaderPanel(repository, null);

		//Add the main trade detail panel
		tradeDetailPanel = new CapFloorTradeDetailPanel(this.repository);
		// A new trade start date becomes the start date of both legs before the flows are
		// regenerated, so the new flows use the new date.
		tradeDetailPanel.textFieldStartDate.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				legDetailsPanelOne.textFieldStartDate.setValue(tradeDetailPanel.textFieldStartDate.getValue());
				legDetailsPanelTwo.textFieldStartDate.setValue(tradeDetailPanel.textFieldStartDate.getValue());
				callGenerateFlows();
			}
		});

		// Same pattern for maturity: both legs take the trade maturity first, then the flows are
		// rebuilt.
		tradeDetailPanel.textFieldMaturityDate.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				legDetailsPanelOne.textFieldMaturity.setValue(tradeDetailPanel.textFieldMaturityDate.getValue());
				legDetailsPanelTwo.textFieldMaturity.setValue(tradeDetailPanel.textFieldMaturityDate.getValue());
				callGenerateFlows();
			}
		});
		// The nominal is pushed to the legs only when the field loses focus, not on each
		// keystroke.
		tradeDetailPanel.textFieldNominal.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// A single try covers both legs, so text that fails to parse (for example "1,000")
				// skips leg two as well and is only logged. Text such as "1e6" parses to
				// 1000000.0. Flows are regenerated either way.
				try {
				if (legDetailsPanelOne != null) {
					// Blank or non-numeric text is skipped and the legs keep their last notional.
					if (StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText())) {
						legDetailsPanelOne.setNotional(new Double(
								tradeDetailPanel.textFieldNominal.getText().toString()));
					}
				}
				if (legDetailsPanelTwo != null) {
					if (StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText())) {
						legDetailsPanelTwo.setNotional(new Double(
								tradeDetailPanel.textFieldNominal.getText().toString()));
					}
				}
				} catch (NumberFormatException ex) {
					log.warn("Nominal is not a number: " + tradeDetailPanel.textFieldNominal.getText());
				}
				callGenerateFlows();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// Add in library pricing panel
		libModelPanel = new PricingLibModelPanel(this.repository, title, PricingInstrument.CapFloor, null);

		//Add the leg details
		legDetailsPanelOne = new LegDetailsPanel(repository, null);
		legDetailsPanelTwo = new LegDetailsPanel(repository, null);

		//Add the TradeFooter panel
		tradeFooterPanel = new TradeFooterPanel(null);
		attachListeners(tradeFooterPanel);

		// The whole form sits in a scroll pane, so a window shorter or narrower than the form
		// shows scroll bars instead of clipping it.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);

		containerPanel.setLayout(containerPanelLayout);
		// Horizontally, every panel spans the full width, and the two leg panels sit side by side
		// in one sequential group.
		containerPanelLayout.setHorizontalGroup(containerPanelLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.addGroup(
						containerPanelLayout.createSequentialGroup()
								.addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		// Vertically, the header, detail, model and footer panels keep their preferred heights.
		// The two leg panels share one row and take any extra height.
		containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						containerPanelLayout
								.createSequentialGroup()
								.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGroup(
										containerPanelLayout.createParallelGroup(Alignment.LEADING)
												.addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE,
														GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// The frame's content pane holds only the scroll pane, which stretches in both directions.
		GroupLayout layout = new GroupLayout(this.frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(
				scrollPane, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		this.frame.getContentPane().setLayout(layout);

	}

	/**
	 * Called by every listener in initialize after the legs have been updated.
	 */
	private void callGenerateFlows() {
		legDetailsPanelOne.generateFlows();
		legDetailsPanelTwo.generateFlows();
	}

	@Override
	CapFloorTrade populateTradeFromScreen(CapFloorTrade trade) {
		// calculate passes null, so pricing always starts from a fresh trade. A trade that is
		// passed in is filled in place and keeps its existing legs.
		if (trade == null) {
			trade = new CapFloorTrade();
		}
		//Grab the common details
		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}

		//Common details
		trade.setPortfolio(getComboString(tradeDetailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(tradeDetailPanel.comboBoxCounterparty));
		trade.setGenerator(getComboString(tradeDetailPanel.comboBoxGenerator));
		// The family and group are fixed to "IRD" and "IRS", and the trade type is cleared,
		// whatever the screen shows.
		trade.setTradeFamily("IRD");
		trade.setTradeGroup("IRS");
		trade.setTradeType(null);
		// Only "Sell to", in any letter case, gives SELLTO. Any other selection gives BUYFROM.
		if ("Sell to".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBuySell))) {
			trade.setBuySell(BuySell.SELLTO);
		} else {
			trade.setBuySell(BuySell.BUYFROM);
		}
		// The nominal is stored as the string form of the parsed BigDecimal.
		trade.setNominal(getBigDecimal(tradeDetailPanel.textFieldNominal).toString());

		trade.setNominalCurrency(getComboString(tradeDetailPanel.comboBoxCurrency));
		trade.setStrike(getBigDecimal(tradeDetailPanel.textFieldStrike));
		trade.setPremium(getBigDecimal(tradeDetailPanel.textFieldPremium));

		trade.setVolatility(getBigDecimal(tradeDetailPanel.textFieldVolatility));

		trade.setPayout(getComboString(tradeDetailPanel.comboBoxPayout));
		// The spinner-style date values are turned into Joda LocalDates for the trade.
		trade.setStartDate(new LocalDate(tradeDetailPanel.textFieldStartDate.getValue()));
		trade.setMaturityDate(new LocalDate(tradeDetailPanel.textFieldMaturityDate.getValue()));
		trade.setStartDateDesc(tradeDetailPanel.textFieldStartDateDesc.getText().toString());
		trade.setMaturityDesc(tradeDetailPanel.textFieldMaturityDesc.getText().toString());
		trade.setCalendar(getComboString(tradeDetailPanel.comboBoxCalendar));

		trade.setAmortized(tradeDetailPanel.checkBoxAmortized.isSelected());
		trade.setExotic(tradeDetailPanel.checkBoxExotic.isSelected());
		trade.setFlex(tradeDetailPanel.checkBoxFlex.isSelected());
		trade.setAdditionalflows(tradeDetailPanel.checkBoxAdditionalflows.isSelected());
		trade.setCompute(tradeDetailPanel.checkBoxCompute.isSelected());
		trade.setDisableCnvAdj(tradeDetailPanel.checkBoxDisableCnvAdj.isSelected());

		trade.setEvaluationDate(new LocalDate(tradeDetailPanel.textFieldEvaluationDate.getValue()));

		trade.setModel(getComboString(libModelPanel.comboPricingModel));
		trade.setRateCurve(getComboString(tradeDetailPanel.comboBoxRateCurve));

		if (libModelPanel != null) {
			libModelPanel.updateTradeFromPane(trade);
		}
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);
		// The legs are appended in screen order, leg one first, and the NPV mapping in calculate
		// relies on that.
		if (legDetailsPanelOne != null) {
			trade.addLegs(legDetailsPanelOne.populateLegDetails(repository));
		}
		if (legDetailsPanelTwo != null) {
			trade.addLegs(legDetailsPanelTwo.populateLegDetails(repository));
		}
		// Each leg's calendar is overwritten with the trade-level calendar, including legs already
		// on a trade that was passed in.
		for (LegDetails legDetails : trade.getLegs()) {
			legDetails.setCalendar(trade.getCalendar());
		}
		return trade;
	}

	/**
	 * The lock covers only creating and starting the worker thread, not the pricing that runs on
	 * it.
	 */
	@Override
	synchronized void calculate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				//Update the screen to show the server is busy.
				try {
					// indicateIdle in the finally block undoes this on every path, including the
					// early return after a service error.
					indicateBusy();

					CapFloorTrade trade = populateTradeFromScreen(null);

					// The request is built from the freshly populated trade, and the rate curve is
					// looked up by the curve name chosen on the detail panel.
					CapFloorRequest request = flexRequestHelper.getCapFloorRequest(trade);

					System.out.println(request.toString());

					RateCurveMessage rate = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());

					// The library used is the one carried on the trade.
					CapFloorResponse response = flexServiceRunner.priceCapFloor(
							trade.getPricingLibrary(), request, rate);

					System.out.println(response.toString());

					// When the service reports an error, it is shown and logged, and the NPVs
					// already on screen are left as they were.
					if (response.hasError()) {
						handleErrors(response.getError());
						return;
					}

					// Only leg one's fixed-rate button decides the mapping. If it is fixed, leg
					// one shows the fixed NPV and leg two the floating NPV. Otherwise leg one
					// shows the floating NPV and leg two the fixed NPV.
					if (legDetailsPanelOne.rdbtnFixedRate.isSelected()) {
						legDetailsPanelOne.setLegNPV(format(response.getFixedLegNpv()));
						legDetailsPanelTwo.setLegNPV(format(response.getFloatingLegNpv()));
					} else {
						legDetailsPanelOne.setLegNPV(format(response.getFloatingLegNpv()));
						legDetailsPanelTwo.setLegNPV(format(response.getFixedLegNpv()));
					}
				} catch (Exception e) {
					// Any exception from populating, building the request or pricing is shown to
					// the user and logged in the same way.
					handleErrors(e);
				} finally {
					indicateIdle();
				}
			}
		}).start();
	}

	/**
	 * Reports the error in the window and also writes it, with its stack trace, to the log.
	 */
	private void handleErrors(Exception e) {
		displayErrorMessage(e);
		log.error("Error pricing CapFloor ", e);
	}

	/**
	 * Entry is accepted or rejected by the shared validation helper, based on the detail and
	 * footer panels only.
	 */
	@Override
	boolean validationCheck() {
		return UIValidationHelper.validateCapFloor(this.frame, this.tradeDetailPanel, this.tradeFooterPanel);

	}

	/**
	 * Fills the screen with canned values for the given index. The chosen map is also stored in
	 * static fields of the response helper so that demo responses can match the input.
	 */
	@Override
	protected void demo(int index) {

		HashMap<String, String> map = StaticDemoDataInputHelper.getCapFloorInsertDemoValues().get(index);
		StaticDemoDataResponseHelper.demoValueInput = map;
		StaticDemoDataResponseHelper.index = index;

		// A null map leaves the screen unchanged.
		if (map != null) {
			// Each date string must be in the JDBC escape form yyyy-mm-dd, or valueOf throws.
			Date textFieldStartDate = Date.valueOf(map.get("textFieldStartDate"));
			Date textFieldMaturityDate = Date.valueOf(map.get("textFieldMaturityDate"));
			Date todayDate = Date.valueOf(map.get("todaysDate"));
			Date textFieldEvaluationDate = Date.valueOf(map.get("textFieldEvaluationDate"));
			// The date pattern also comes from the map. It is used only to format today's date
			// into the header.
			SimpleDateFormat sdateformat = new SimpleDateFormat(map.get("sdateformat"));

			tradeHeaderPanel.textFieldDate.setText(sdateformat.format(todayDate));
			tradeDetailPanel.comboBoxPortfolio.setSelectedItem(map.get("comboBoxPortfolio"));
			tradeDetailPanel.comboBoxCounterparty.setSelectedItem(map.get("comboBoxCounterparty"));
			tradeDetailPanel.comboBoxGenerator.setSelectedItem(map.get("comboBoxGenerator"));
			tradeDetailPanel.comboBoxBuySell.setSelectedItem(map.get("comboBoxBuySell"));
			tradeDetailPanel.textFieldNominal.setText(map.get("textFieldNominal"));
			tradeDetailPanel.comboBoxCurrency.setSelectedItem(map.get("comboBoxNominalCurrency"));
			tradeDetailPanel.textFieldStrike.setText(map.get("strike"));
			tradeDetailPanel.textFieldVolatility.setText(map.get("volatility"));
			tradeDetailPanel.textFieldPremium.setText(map.get("premium"));
			// Setting the start and maturity dates can fire the listeners from initialize, which
			// copy those dates into both legs and regenerate flows. The per-leg start dates set
			// further down are applied later and so take precedence.
			tradeDetailPanel.textFieldStartDate.setValue(textFieldStartDate);

			tradeDetailPanel.textFieldMaturityDate.setValue(textFieldMaturityDate);
			tradeDetailPanel.textFieldStartDateDesc.setText(map.get("textFieldStartDateDesc"));
			tradeDetailPanel.textFieldMaturityDesc.setText(map.get("textFieldMaturityDesc"));
			tradeDetailPanel.comboBoxCalendar.setSelectedItem(map.get("comboBoxCalendar"));
			tradeDetailPanel.textFieldEvaluationDate.setValue(textFieldEvaluationDate);

			// Each radio pair is set to opposite values. A missing key parses as false, which
			// selects floating and receive.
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

			// The library is selected before the model, so the model is chosen from whatever the
			// newly selected library makes available.
			libModelPanel.comboPricingLibrary.setSelectedItem(map.get("library"));
			libModelPanel.comboPricingModel.setSelectedItem(map.get("comboPricingModel"));

		}
	}

}
