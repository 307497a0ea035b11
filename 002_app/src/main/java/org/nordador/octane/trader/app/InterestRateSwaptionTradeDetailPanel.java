/*
 * Builds a Swing form for entering and viewing one interest rate swaption trade, filling combo
 * boxes from static lists and from repository-backed volatility surfaces and laying every control
 * out with GroupLayout. All of the work happens in the constructor: it stores the repository,
 * creates the header controls, then builds three tabbed panes (financial definition;
 * characteristics, evaluation conditions and deal entry; pricing results) and places them on the
 * panel. The controls that other code needs are kept in protected fields, while labels and the
 * Internal check box stay local. The repository must be assigned before the two volatility combo
 * boxes are built, because their item lists are fetched through it during construction.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.MarketDataHelper;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * No listeners are attached anywhere in this class, so its controls only hold what the user enters
 * or what other code writes into them through the protected fields.
 */
public class InterestRateSwaptionTradeDetailPanel extends TradeDetailPanel {

	/**
	 * Several fields named textField are really JSpinner or JNumericField instances, so check the
	 * declared type (JSpinner, JTextField or JComboBox) before reading a value; a spinner gives a
	 * java.util.Date from getValue, a text field gives a String from getText.
	 */
	protected JTextField textFieldStrike;
	protected JComboBox comboBoxPortfolio;
	protected JComboBox comboBoxCounterparty;
	protected JComboBox comboBoxGenerator;
	protected JComboBox comboBoxStyle;
	protected JComboBox comboBoxBuySell;
	protected JComboBox comboBoxPayout;
	protected JComboBox comboBoxType;
	/**
	 * The maturity spinners and their Desc text fields sit side by side on the same row, but
	 * nothing in this class keeps the free-text description in step with the chosen date.
	 */
	protected JSpinner textFieldOptionMaturityDate;
	protected JSpinner textFieldSwapMaturityDate;
	protected JTextField textFieldOptionMaturityDesc;
	protected JTextField textFieldSwapMaturityDesc;
	/**
	 * Declared as JTextField but constructed as JNumericField, as are strike, volatility and
	 * premium, so callers see only the JTextField API unless they cast.
	 */
	protected JTextField textFieldNominal;
	protected JComboBox comboBoxNominalCurrency;
	protected JCheckBox checkBoxAmortized;
	protected JCheckBox checkBoxExotic;
	protected JCheckBox checkBoxFlex;
	protected JCheckBox checkBoxAdditionalflows;
	protected JCheckBox checkBoxCompute;
	/**
	 * Sits on the Evaluation conditions tab; like the maturity spinners it starts on the shared
	 * constructor date.
	 */
	protected JSpinner textFieldEvaluationDate;
	protected JComboBox comboBoxCalendar;
	protected JTextField textFieldVolatality;
	protected JTextField textFieldPremium;
	/**
	 * The eight result fields are created with text 0.0 and setEditable(false); that blocks typing
	 * by the user, but setText still replaces the shown value.
	 */
	protected JTextField textFieldFwdRate;
	protected JTextField textFieldGamma;
	protected JTextField textFieldVega;
	protected JTextField textFieldDelta;
	protected JTextField textFieldBPV;
	protected JTextField textFieldTheta;
	protected JTextField textFieldNormalDelta;
	protected JTextField textFieldNormalVega;
	/**
	 * Item lists come from getVolatilitySurfaces with the type SWAP or CAPLET, read once during
	 * construction, so later changes in the repository are not seen by these combo boxes.
	 */
	protected JComboBox comboBoxSwapVolCurve;
	protected JComboBox comboBoxCapletVolCurve;
	
	/**
	 * Package-private; set once in the constructor and read by getVolatilitySurfaces, which runs
	 * while the constructor is still building controls.
	 */
	OctaneTraderRepository repository;
	
	/**
	 * Builds every control, each sub-panel's GroupLayout and finally the panel's own layout; a
	 * caller only needs to supply the repository used for the volatility surface lists.
	 */
	public InterestRateSwaptionTradeDetailPanel(OctaneTraderRepository repository) {
		
		// Must stay ahead of the two volatility combo boxes further down: they call
		// getVolatilitySurfaces, which reads this field, so moving the assignment below them would
		// hand null to MarketDataHelper.
		this.repository = repository;

		// Read once and given to all three SpinnerDateModels, so option maturity, swap maturity
		// and evaluation date all open on the same value.
		Date today = DateHelper.getDateOnly();
		
		// The same name string is used whatever subclass of TradeDetailPanel this is, so a lookup
		// by name cannot tell trade types apart.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
			
		JLabel lblPortfolio = new JLabel("Portfolio");
		
		comboBoxPortfolio = new JComboBox();
		comboBoxPortfolio.setName("comboBoxPortfolio");
		// DefaultComboBoxModel built from an array selects its first element when the array is
		// non-empty, so a fresh form already shows a portfolio here and a direction in the
		// buy/sell box below.
		comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		
		comboBoxBuySell = new JComboBox();
		comboBoxBuySell.setName("comboBoxBuySell");
		comboBoxBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper.getBuyFromSellTo()));
		
		// Held only in a local variable, so its state is reachable only by walking the panel's
		// components; the other inputs get a field and a setName call.
		JCheckBox chckbxInternal = new JCheckBox("Internal");
		
		JLabel lblCounterparty = new JLabel("Counterparty");
		
		comboBoxCounterparty = new JComboBox();
		comboBoxCounterparty.setName("comboBoxCounterparty");
		comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));

		JLabel lblCalendar = new JLabel("FlexCalendar");
		
		// The label reads FlexCalendar although the field and the item source are plain calendar
		// ones.
		comboBoxCalendar = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");

		// This pane holds a single tab; the outer layout gives it the full left column beside the
		// two stacked right-hand panes.
		JTabbedPane tabbedPaneFinDef = new JTabbedPane(JTabbedPane.TOP);
		
		JPanel panelFinDef = new JPanel();
		tabbedPaneFinDef.addTab("Financial definition", null, panelFinDef, null);
						
		JLabel lblGenerator = new JLabel("Generator");
		
		comboBoxGenerator = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getGenerator()));
		comboBoxGenerator.setName("comboBoxGenerator");

		JLabel lblOptionMaturity = new JLabel("Option maturity");
		
		textFieldOptionMaturityDesc = new JTextField();
		textFieldOptionMaturityDesc.setName("textFieldOptionMaturityDesc");
		textFieldOptionMaturityDesc.setColumns(10);
		
		// The two nulls leave the model without a minimum or maximum, so any date is accepted;
		// Calendar.MONTH is the field the arrow buttons step by default, one month per click.
		textFieldOptionMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// The editor shows and parses day, then month, then four-digit year; text typed in another
		// order is not taken as the intended date.
		textFieldOptionMaturityDate.setEditor(new JSpinner.DateEditor(textFieldOptionMaturityDate, "dd/MM/yyyy"));
		textFieldOptionMaturityDate.setName("textFieldOptionMaturityDate");

		JLabel lblMaturity = new JLabel("Swap maturity");
		
		textFieldSwapMaturityDesc = new JTextField();
		textFieldSwapMaturityDesc.setName("textFieldSwapMaturityDesc");
		textFieldSwapMaturityDesc.setColumns(10);
		
		// Configured exactly like the option maturity spinner, so the swap maturity can be set
		// earlier than the option maturity; no ordering between the two is enforced here.
		textFieldSwapMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldSwapMaturityDate.setEditor(new JSpinner.DateEditor(textFieldSwapMaturityDate, "dd/MM/yyyy"));
		textFieldSwapMaturityDate.setName("textFieldSwapMaturityDate");

		JLabel lblNominal = new JLabel("Nominal");
		
		textFieldNominal = new JNumericField();
		textFieldNominal.setName("textFieldNominal");
		
		comboBoxNominalCurrency = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
		comboBoxNominalCurrency.setName("comboBoxNominalCurrency");
		
		JLabel lblType = new JLabel("Type");
		
		// Sits on the row labelled Type together with the settlement type box, so that one label
		// covers two separate choices: option style, then settlement type.
		comboBoxStyle = new JComboBox();
		comboBoxStyle.setName("comboBoxStyle");
		comboBoxStyle.setModel(new DefaultComboBoxModel(StaticDataHelper.getOptionStyle()));
		
		comboBoxType = new JComboBox();
		comboBoxType.setName("comboBoxType");
		comboBoxType.setModel(new DefaultComboBoxModel(StaticDataHelper.getSettlementTypes()));
		
		JLabel lblStrike = new JLabel("Strike");
		
		textFieldStrike = new JNumericField();
		textFieldStrike.setName("textFieldStrike");

		// Shares the Strike row, just to the right of the strike value field.
		comboBoxPayout = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPayoutTypes()));
		comboBoxPayout.setName("comboBoxPayout");

		JLabel lblVolatality = new JLabel("Volatality");
		
		textFieldVolatality = new JNumericField();
		textFieldVolatality.setName("textFieldVolatality");
		
		JLabel lblPremium = new JLabel("Premium");
		
		textFieldPremium = new JNumericField();
		textFieldPremium.setName("textFieldPremium");
		
		JLabel lblSwapVolCurve = new JLabel("Swaption Volatility");
		
		// The argument string selects which surfaces MarketDataHelper returns; SWAP here and
		// CAPLET below are the only two values this class passes.
		comboBoxSwapVolCurve = new JComboBox(new DefaultComboBoxModel(getVolatilitySurfaces("SWAP")));
		comboBoxSwapVolCurve.setName("comboBoxSwapVolCurve");
		
		JLabel lblCapletVolCurve = new JLabel("Caplet Volatality");
		
		comboBoxCapletVolCurve = new JComboBox(new DefaultComboBoxModel(getVolatilitySurfaces("CAPLET")));
		comboBoxCapletVolCurve.setName("comboBoxCapletVolCurve");

		// Every component must appear in both the horizontal and the vertical group, otherwise
		// GroupLayout throws IllegalStateException when it lays out. Rows share one 150-pixel
		// label column; the widest rows are nominal and type, 150 + 180 + 5 + 70 = 405 pixels,
		// plus the 5-pixel margins on each side.
		GroupLayout gl_panelFinDef = new GroupLayout(panelFinDef);
		gl_panelFinDef.setHorizontalGroup(
			gl_panelFinDef.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFinDef.createSequentialGroup()
					.addGap(5)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblGenerator, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblOptionMaturity, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldOptionMaturityDesc, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldOptionMaturityDate, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblMaturity, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldSwapMaturityDesc, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldSwapMaturityDate, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
							.addGap(5)
							.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxStyle, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
							.addGap(5)
							.addComponent(comboBoxType, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPayout, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblVolatality, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVolatality, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
							.addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldPremium, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
								.addComponent(lblSwapVolCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxSwapVolCurve, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panelFinDef.createSequentialGroup()
								.addComponent(lblCapletVolCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCapletVolCurve, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)))
					.addGap(5))
		);
		// Ten rows, each 20 pixels high, with 7-pixel gaps: 7 + 10 x 20 + 9 x 7 = 270 pixels
		// before the closing container gap. The first six rows align the tops of their components
		// (LEADING); the last four align text baselines (BASELINE).
		gl_panelFinDef.setVerticalGroup(
			gl_panelFinDef.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelFinDef.createSequentialGroup()
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblGenerator)
						.addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblOptionMaturity)
						.addComponent(textFieldOptionMaturityDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldOptionMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMaturity)
						.addComponent(textFieldSwapMaturityDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldSwapMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblNominal)
						.addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblType)
						.addComponent(comboBoxStyle, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
						.addComponent(lblStrike)
						.addComponent(textFieldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPayout, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblVolatality)
						.addComponent(textFieldVolatality, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblPremium)
						.addComponent(textFieldPremium, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblSwapVolCurve)
						.addComponent(comboBoxSwapVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(gl_panelFinDef.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblCapletVolCurve)
						.addComponent(comboBoxCapletVolCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);
		// The layout object is attached only after both groups are complete; GroupLayout is bound
		// to panelFinDef through its constructor and cannot serve another container.
		panelFinDef.setLayout(gl_panelFinDef);

		// Tabs appear left to right in addTab order, so Characteristics is index 0, Evaluation
		// conditions index 1 and Deal entry index 2.
		JTabbedPane tabbedPaneLegChars = new JTabbedPane(JTabbedPane.TOP);
		
		JPanel panelChars = new JPanel();
		tabbedPaneLegChars.addTab("Characteristics", null, panelChars, null);
		
		checkBoxAmortized = new JCheckBox("Amortized");
		checkBoxAmortized.setName("checkBoxAmortized");

		checkBoxExotic = new JCheckBox("Exotic");
		checkBoxExotic.setName("checkBoxExotic");

		checkBoxFlex = new JCheckBox("Flex");
		checkBoxFlex.setName("checkBoxFlex");

		checkBoxAdditionalflows = new JCheckBox("Additional flows");
		checkBoxAdditionalflows.setName("checkBoxAdditionalflows");

		checkBoxCompute = new JCheckBox("Compute");
		checkBoxCompute.setName("checkBoxCompute");

		// The five check boxes stack in one left-aligned column; vertically 5 + 5 x 20 + 5 x 5 =
		// 130 pixels, which fits inside the 160 pixels the outer layout gives this pane, tab
		// header included.
		GroupLayout gl_panelChars = new GroupLayout(panelChars);
		gl_panelChars.setHorizontalGroup(
			gl_panelChars.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelChars.createSequentialGroup()
					.addGap(5)
					.addGroup(gl_panelChars.createParallelGroup(Alignment.LEADING)
						.addComponent(checkBoxAmortized)
						.addComponent(checkBoxExotic)
						.addComponent(checkBoxFlex)
						.addComponent(checkBoxAdditionalflows)
						.addComponent(checkBoxCompute)))
		);
		gl_panelChars.setVerticalGroup(
			gl_panelChars.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelChars.createSequentialGroup()
					.addGap(5)
					.addComponent(checkBoxAmortized, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(checkBoxExotic, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(checkBoxFlex, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(checkBoxAdditionalflows, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(checkBoxCompute, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
					.addGap(5))
		);
		panelChars.setLayout(gl_panelChars);
		
		JPanel panelEvalCond = new JPanel();
		tabbedPaneLegChars.addTab("Evaluation conditions", null, panelEvalCond, null);
		
		JLabel lblEvaluationDate = new JLabel("Evaluation Date");
		
		// Same bounds, step field and day-first format as the two maturity spinners.
		textFieldEvaluationDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		textFieldEvaluationDate.setEditor(new JSpinner.DateEditor(textFieldEvaluationDate, "dd/MM/yyyy"));
		textFieldEvaluationDate.setName("textFieldEvaluationDate");

		GroupLayout gl_panelEvalCond = new GroupLayout(panelEvalCond);
		// A 30-pixel indent, then label and spinner at their own preferred widths with 10 pixels
		// between them.
		gl_panelEvalCond.setHorizontalGroup(
			gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelEvalCond.createSequentialGroup()
					.addGap(30)
					.addComponent(lblEvaluationDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(10)
					.addComponent(textFieldEvaluationDate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		// Single row: a 14-pixel top gap, then label and spinner each fixed at 20 pixels high with
		// their tops aligned.
		gl_panelEvalCond.setVerticalGroup(
			gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelEvalCond.createSequentialGroup()
					.addGap(14)
					.addGroup(gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
						.addComponent(lblEvaluationDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldEvaluationDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
		);
		panelEvalCond.setLayout(gl_panelEvalCond);
		
		JPanel panelDealEntry = new JPanel();
		tabbedPaneLegChars.addTab("Deal entry", null, panelDealEntry, null);

		// Results share the right-hand column with the characteristics pane, sitting directly
		// beneath it.
		JTabbedPane tabbedResults = new JTabbedPane(JTabbedPane.TOP);		
		JPanel pricingPanel = new JPanel();
		tabbedResults.addTab("Results", null, pricingPanel, null);

		JLabel lblDelta = new JLabel("Delta");
		// Each result field starts as 0.0 and cannot be typed into; values can only arrive through
		// setText on the field.
		textFieldDelta = new JTextField("0.0");
		textFieldDelta.setEditable(false);
		
		JLabel lblFwdRate = new JLabel("Forward rate");
		textFieldFwdRate = new JTextField("0.0");
		textFieldFwdRate.setEditable(false);
		
		JLabel lblGamma = new JLabel("Gamma");
		textFieldGamma = new JTextField("0.0");
		textFieldGamma.setEditable(false);
		
		JLabel lblVega = new JLabel("Vega");
		textFieldVega = new JTextField("0.0");
		textFieldVega.setEditable(false);
		
		JLabel lblBPV = new JLabel("BPV");
		textFieldBPV = new JTextField("0.0");
		textFieldBPV.setEditable(false);
		
		JLabel lblTheta = new JLabel("Theta");
		textFieldTheta = new JTextField("0.0");
		textFieldTheta.setEditable(false);

		JLabel lblNormalDelta = new JLabel("Normal Delta");
		textFieldNormalDelta = new JTextField("0.0");
		textFieldNormalDelta.setEditable(false);
		
		JLabel lblNormalVega = new JLabel("Normal Vega");
		textFieldNormalVega = new JTextField("0.0");
		textFieldNormalVega.setEditable(false);
		
		// Four rows of two label/value pairs: 4 + 80 + 125 + 15 + 80 + 125 = 429 pixels across,
		// which is wider than the 400-pixel preferred width the outer layout gives this pane.
		GroupLayout gl_pricingPanel = new GroupLayout(pricingPanel);
		gl_pricingPanel.setHorizontalGroup(
			gl_pricingPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pricingPanel.createSequentialGroup()
					.addGap(4)
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
							.addGap(15)
							.addComponent(lblFwdRate, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldFwdRate, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
							.addGap(15)
							.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addComponent(lblBPV, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldBPV, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
							.addGap(15)
							.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_pricingPanel.createSequentialGroup()
							.addComponent(lblNormalDelta, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldNormalDelta, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
							.addGap(15)
							.addComponent(lblNormalVega, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
							.addComponent(textFieldNormalVega, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))))
		);
		// Rows after the first add their 7-pixel gap inside the parallel group, where it only sets
		// the group's minimum height; since the 20-pixel components exceed it, those rows stack
		// with no space between them, giving 10 + 4 x 20 + 7 = 97 pixels in all.
		gl_pricingPanel.setVerticalGroup(
			gl_pricingPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pricingPanel.createSequentialGroup()
					.addGap(10)
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblFwdRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldFwdRate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addGap(7)
						.addComponent(lblGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldGamma, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addGap(7)
						.addComponent(lblBPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldBPV, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldTheta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGroup(gl_pricingPanel.createParallelGroup(Alignment.LEADING)
						.addGap(7)
						.addComponent(lblNormalDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldNormalDelta, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblNormalVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldNormalVega, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7))
		);
		// Like the other sub-panels, the layout is attached once all its groups are in place.
		pricingPanel.setLayout(gl_pricingPanel);
		
		// The header rows need 20 + 100 + 5 + 200 + 20 + 200 + 40 + 87 = 672 pixels for the
		// portfolio row. In the bottom row, the financial definition pane and the right-hand
		// column both have a 32767 maximum, so they share any extra width when the window is
		// widened; the 5-pixel gap inside the right column's parallel group only sets a minimum
		// width.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING, true)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, true)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(20)
							.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(5)
							.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(20)
							.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
							.addGap(40)
							.addComponent(chckbxInternal, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(20)
							.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(5)
							.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(20)
							.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addGap(5)
							.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addContainerGap()	
							.addComponent(tabbedPaneFinDef, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
							.addGap(20)
					        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING, true)
					        		.addComponent(tabbedPaneLegChars, GroupLayout.DEFAULT_SIZE, 400, 32767)
						            .addGap(5)
						            .addComponent(tabbedResults, GroupLayout.DEFAULT_SIZE, 400, 32767)
	    		 )))
	            .addContainerGap())
		);
		// Three 20-pixel header rows with 7-pixel gaps, then two side-by-side columns: 160 + 7 +
		// 133 = 300 pixels on the right, matching the 300 pixels of the financial definition pane
		// on the left, so both end on the same line. The total height comes to 7 + 3 x 20 + 3 x 7
		// + 300 + 2 = 390 pixels.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(chckbxInternal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(7)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(tabbedPaneLegChars, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
							.addGap(7)
				            .addComponent(tabbedResults, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
						)
						.addComponent(tabbedPaneFinDef, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
					.addGap(2))
		);
		// Installs the outer layout on this panel itself; every header control and all three
		// tabbed panes must appear in both of its groups, as with the sub-panels.
		setLayout(groupLayout);

	}
	
	/**
	 * Passes the stored repository and the surface type to MarketDataHelper and returns its array
	 * as is; the constructor feeds that array straight into a DefaultComboBoxModel, so an empty
	 * array leaves the combo box with no selection.
	 */
	private String[] getVolatilitySurfaces(String type) {
		return MarketDataHelper.getVolatilitySurfaces(repository, type);
	}
	
}
