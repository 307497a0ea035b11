/*
 * Builds the Swing screen for capturing an equity swap and converts its fields into an
 * EquitySwapsTrade. initialize stacks header, detail, pricing-model, two side-by-side leg panels
 * and a footer in a bordered panel, wrapped in a scroll pane that fills the frame. Listeners on
 * the detail panel's start date, maturity date and nominal copy those values into both leg panels
 * and then regenerate each leg's flows. populateTradeFromScreen reads every panel into one trade,
 * adding one leg per leg panel, and validationCheck hands the detail and footer panels to a shared
 * helper.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.EquitySwapsTrade;
import org.nordador.octane.trader.common.messages.repository.LegDetails;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

//************************************************************************/
//This class is used to capture Equity Swaps
//************************************************************************/


public class EquitySwapsInsertScreen extends TradeInsertScreen<EquitySwapsTrade> {
	private static final Log log = LogFactory.getLog(EquitySwapsInsertScreen.class);

	/**
	 * Used three ways: as the frame title, as the suffix of the navigation URL, and as the screen
	 * name passed to the pricing-model panel.
	 */
	String title ="Equity Swaps";
	JPanel containerPanel;
	EquitySwapsTradeDetailPanel tradeDetailPanel;
	PricingLibModelPanel libModelPanel;
	/**
	 * The two legs of the swap; each receives copies of the trade-level start date, maturity and
	 * nominal, and each contributes one leg to the trade.
	 */
	LegDetailsPanel legDetailsPanelOne, legDetailsPanelTwo;

	@Override
	protected void initialize() {

		frame       = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		// The navigation URL is the trade insert URL with the title appended, for example the
		// insert URL followed by "Equity Swaps".
		setNavigationURL(getTradeInsertURL() + title);
		frame.setTitle(title);

		// tradeHeaderPanel and tradeFooterPanel are inherited fields; populateTradeFromScreen and
		// validationCheck read them later.
		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		tradeDetailPanel = new EquitySwapsTradeDetailPanel();

		// Keeps both legs' start dates equal to the trade start date, then rebuilds both flow
		// schedules from the new date. The leg panels are dereferenced without a null check, so
		// they must exist whenever this fires.
		tradeDetailPanel.textFieldStartDate.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Redirect to the corresponding leg fields
				legDetailsPanelOne.textFieldStartDate.setValue(tradeDetailPanel.textFieldStartDate.getValue());
				legDetailsPanelTwo.textFieldStartDate.setValue(tradeDetailPanel.textFieldStartDate.getValue());

				callGenerateFlows();
			}
		});


		// Same pattern for maturity, except the leg field is textFieldMaturity rather than
		// textFieldMaturityDate.
		tradeDetailPanel.textFieldMaturityDate.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Redirect to the corresponding leg fields
				legDetailsPanelOne.textFieldMaturity.setValue(tradeDetailPanel.textFieldMaturityDate.getValue());
				legDetailsPanelTwo.textFieldMaturity.setValue(tradeDetailPanel.textFieldMaturityDate.getValue());

				callGenerateFlows();
			}
		});

		// Unlike the date listeners, this handler guards each leg panel against null and skips a
		// blank nominal. Non-numeric text is logged and leaves both legs' notional as it was. For
		// example, "1000000" sets a notional of 1000000.0 on both legs.
		tradeDetailPanel.textFieldNominal.addFocusListener(new FocusListener() {
			@Override public void focusLost(FocusEvent e) {
				//Redirect to the corresponding leg fields
				try {
				if (legDetailsPanelOne != null
						&& StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText())) {
					legDetailsPanelOne.setNotional(new Double(tradeDetailPanel.textFieldNominal.getText().toString()));
				}

				if (legDetailsPanelTwo != null
						&& StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText())) {
					legDetailsPanelTwo.setNotional(new Double(tradeDetailPanel.textFieldNominal.getText().toString()));
				}
				} catch (NumberFormatException ex) {
					log.warn("Nominal is not a number: " + tradeDetailPanel.textFieldNominal.getText());
				}


				// Runs even when the nominal is blank or rejected, so flows are rebuilt from
				// whatever notional the legs already hold.
				callGenerateFlows();
			}
			@Override public void focusGained(FocusEvent e) {}
		});


		libModelPanel = new PricingLibModelPanel(repository, title, PricingInstrument.EquitySwap,null);
		legDetailsPanelOne = new LegDetailsPanel(repository, null);
		legDetailsPanelTwo = new LegDetailsPanel(repository, null);
		tradeFooterPanel   = new TradeFooterPanel(null);
		// Registers the footer's action handling through the base class.
		attachListeners(tradeFooterPanel);


        // Scrolling lets the full stack of panels stay reachable when the frame is smaller than
        // their combined preferred height.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        //add the container panel to the scroll pane
        scrollPane.setViewportView(containerPanel);


		GroupLayout containerPanelLayout = new javax.swing.GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Each panel spans the full width; the two leg panels sit in one row and share that width.
		containerPanelLayout.setHorizontalGroup(
			containerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addGroup(containerPanelLayout.createSequentialGroup()
					.addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					)
					.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// Header, detail, model and footer keep their preferred heights, so any extra vertical
		// space goes to the leg row.
		containerPanelLayout.setVerticalGroup(
			containerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(containerPanelLayout.createSequentialGroup()
			.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addGroup(containerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(legDetailsPanelOne, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(legDetailsPanelTwo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					)
			.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		)
		);


		// The content pane holds only the scroll pane, which stretches in both directions.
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


	@Override
	synchronized void calculate() {
		// No pricing is done here; the call only writes a log line.
		log.info("No implementation found!!!");
	}


	/**
	 * Rebuilds the flows of leg one and then leg two, so the two schedules stay in step after any
	 * shared field changes.
	 */
	private void callGenerateFlows() {
		legDetailsPanelOne.generateFlows();
		legDetailsPanelTwo.generateFlows();
	}

	@Override
	EquitySwapsTrade populateTradeFromScreen(EquitySwapsTrade trade) {

		// A null argument gets a fresh trade; otherwise the given trade is filled in place and
		// returned.
		if(trade == null) trade = new EquitySwapsTrade();

		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}


		trade.setPortfolio(getComboString(tradeDetailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(tradeDetailPanel.comboBoxCounterparty));
		trade.setGenerator(getComboString(tradeDetailPanel.comboBoxGenerator));
		// Family and group are fixed for this screen, and any trade type is cleared to null.
		trade.setTradeFamily("EQD");
		trade.setTradeGroup("EQS");
		trade.setTradeType(null);

		// Only a selection equal to "Sell to", ignoring case, gives SELLTO; any other text,
		// including an empty selection, gives BUYFROM.
		if ("Sell to".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBuySell))) {
			trade.setBuySell(BuySell.SELLTO);
		} else {
			trade.setBuySell(BuySell.BUYFROM);
		}

		// The nominal is stored as raw text. A blank field leaves the trade's existing nominal
		// untouched.
		if (StringUtils.isNotBlank(tradeDetailPanel.textFieldNominal.getText()) ) {
			trade.setNominal(tradeDetailPanel.textFieldNominal.getText());
		}

		trade.setPaymentCondition(getComboString(tradeDetailPanel.comboBoxPymtCond));
		// Each date is built by wrapping the spinner's current value in a LocalDate.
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
		trade.setRateCurve(getComboString(tradeDetailPanel.comboBoxRateCurve));
		// The model is read from the pricing combo first; updateTradeFromPane then writes the
		// panel's remaining values.
		trade.setModel(getComboString(libModelPanel.comboPricingModel));
		if (libModelPanel != null) {
			libModelPanel.updateTradeFromPane(trade);
		}		

		// Footer values are copied through a static helper that takes both the trade and the
		// panel.
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);

		// Legs are added in panel order: leg one first, then leg two.
		if (legDetailsPanelOne != null){
			trade.addLegs(legDetailsPanelOne.populateLegDetails(repository));
		}
		if (legDetailsPanelTwo != null){
			trade.addLegs(legDetailsPanelTwo.populateLegDetails(repository));
		}

		// Every leg's calendar is overwritten with the trade-level calendar, so any calendar
		// chosen on a leg panel does not survive into the trade.
		for(LegDetails legDetails : trade.getLegs()){
			legDetails.setCalendar(trade.getCalendar());
		}

		return trade;
	}



	@Override
	boolean validationCheck() {
		// Returns the helper's verdict unchanged; the frame is passed in alongside the detail and
		// footer panels.
		return UIValidationHelper.validateEquitySwaps(frame, tradeDetailPanel, tradeFooterPanel);
	}





}
