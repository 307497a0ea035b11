/*
 * Builds a Swing entry form for an FX outright split trade and wires a few live behaviours into
 * it. The constructor creates the controls held in inherited fields and fills each combo box from
 * its own StaticDataHelper list. It lays the controls out in five bordered sub-panels, each with
 * its own GroupLayout, and then places those sub-panels in two rows on this panel. It then
 * attaches listeners: picking a contract relabels the two currency rows, the two buy/sell boxes
 * are kept on opposite sides, and leaving the base amount or forward price field runs calc, which
 * writes the second currency amount. calc reads fields that only the constructor creates, so it
 * cannot run before construction has finished.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Panel subclass of FXOutrightSplitTradeDetail. The controls it builds, the repository and the
 * getFormattedDouble and format helpers used by calc are all inherited, so this class supplies
 * only the layout and the event wiring.
 */
public class FXOutrightSplitTradeDetailViewPanel extends FXOutrightSplitTradeDetail  {

	/**
	 * The five bordered sub-panels. They are filled and arranged only inside the constructor:
	 * methodPanel and detailPanel form the top row, and forwardPanel, primaryPanel and
	 * secondaryPanel form the bottom row.
	 */
	JPanel methodPanel, detailPanel, forwardPanel, primaryPanel, secondaryPanel;

	/**
	 * Builds the form in one pass. Each sub-panel's controls are created first, then its
	 * GroupLayout is declared, and then the panel is given that layout. The outer layout and the
	 * listeners come last because they refer to sub-panels and controls that must already exist.
	 */
	public FXOutrightSplitTradeDetailViewPanel(OctaneTraderRepository repository, final String title) {
		// Stores the repository in the inherited field; nothing else in this constructor reads it.
		this.repository = repository;
		// Start value for the maturity spinner. It is taken once, so the spinner shows whatever
		// DateHelper.getDateOnly returned when the panel was constructed.
		Date today = DateHelper.getDateOnly();
		
		// String identifier for this panel, readable through getName; any lookup by name depends
		// on this exact text.
		this.setName("TradeDetailPanel");
		// The sub-panels also set white backgrounds, so the whole form shares one background
		// colour.
		this.setBackground(Color.WHITE);
		this.setForeground(Color.BLACK);
		
		// Top-left panel with four option rows, each made of a right-aligned label, a check box
		// and a Details button.
		methodPanel = new JPanel();
		// A TitledBorder with an empty title draws only the border line; the forward, primary and
		// secondary panels use the same constructor with a caption.
		methodPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		methodPanel.setBackground(Color.WHITE);
		
		// Label texts end in a space and are right-aligned so they sit just before their control;
		// the contract listener keeps that trailing space when it rewrites the currency labels.
		JLabel lblCallable = new JLabel("Callable ", SwingConstants.RIGHT);
		checkBoxCallable = new JCheckBox();
		// Every control stored in a field gets a setName string. Lookups by name use these strings
		// rather than the Java field names, so changing one changes how that control is found.
		checkBoxCallable.setName("checkBoxCallable");
		JButton buttonCallable = new JButton("Details");
		
		JLabel lblNonDeliverable = new JLabel("Non deliverable ", SwingConstants.RIGHT);
		checkBoxNonDeliverable = new JCheckBox();
		checkBoxNonDeliverable.setName("checkBoxNonDeliverable");
		JButton buttonNonDeliverable = new JButton("Details");
		
		JLabel lblSecondDelivery = new JLabel("Second delivery ", SwingConstants.RIGHT);
		checkBoxSecondDelivery = new JCheckBox();
		checkBoxSecondDelivery.setName("checkBoxSecondDelivery");
		JButton buttonSecondDelivery = new JButton("Details");
		
		JLabel lblProrata = new JLabel("Prorata ", SwingConstants.RIGHT);
		checkBoxProrata = new JCheckBox();
		checkBoxProrata.setName("checkBoxProrata");
		JButton buttonProrata = new JButton("Details");

		checkBoxFixing = new JCheckBox();
		checkBoxFixing.setName("checkBoxFixing");

		checkBoxBacktoBack = new JCheckBox();
		checkBoxBacktoBack.setName("checkBoxBacktoBack");

		// @formatter:off
		GroupLayout gl_methodPanel = new GroupLayout(methodPanel);
		// Each row is a sequential group of label 100, check box 25 and button 75, which makes it
		// 200 wide inside the 300 pixel slot the outer layout gives this panel. The rows sit in
		// one parallel group, so in this axis they overlap rather than sit side by side. Passing
		// PREFERRED_SIZE as both minimum and maximum pins each component to the middle number, so
		// these widths do not stretch on resize. GroupLayout needs every component in both the
		// horizontal and the vertical group, so a new control added here must also be added below.
		gl_methodPanel.setHorizontalGroup(
			gl_methodPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_methodPanel.createSequentialGroup()
					.addGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonSecondDelivery, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonNonDeliverable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxProrata, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))))
		);
		// The order of these parallel groups sets the top-to-bottom order: Callable, Second
		// delivery, Non deliverable, Prorata. A label shares a line with its check box and button
		// because all three sit in the same parallel group. Four 20 pixel rows, each preceded by a
		// 2 pixel gap, take 4 × 22 = 88 of the 100 pixels this panel gets at the top level.
		gl_methodPanel.setVerticalGroup(
			gl_methodPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_methodPanel.createSequentialGroup()
					.addGap(2)
					.addGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				)
		);
		// @formatter:on
		methodPanel.setLayout(gl_methodPanel);


		
		// Top-right panel holding the trade's portfolio, counterparty and contract, plus one
		// combined row for hedge, swap type and independent margins.
		detailPanel = new JPanel();
		detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		detailPanel.setBackground(Color.WHITE);
		
		JLabel lblContract = new JLabel("Contract ", SwingConstants.RIGHT);
		// Each combo gets a fresh DefaultComboBoxModel from its own StaticDataHelper call, so this
		// box's selection is independent of the primary and secondary contract boxes filled from
		// the same list. Its items must contain a '/' for the listener attached at the end of the
		// constructor.
		comboBoxContract = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");
		
		JLabel lblPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		// The same portfolio list also fills the primary and secondary spot and swap portfolio
		// boxes, and each of those has its own model and selection.
		comboBoxPortfolio = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getPortfolio()));		
		comboBoxPortfolio.setName("comboBoxPortfolio");
		
		JLabel lblCounterparty = new JLabel("Counterpart ", SwingConstants.RIGHT);
		comboBoxCounterparty = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");
		
		JLabel lblOutrightHedge = new JLabel("Outright hedge ", SwingConstants.RIGHT);
		comboBoxHedge = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getHedge()));
		comboBoxHedge.setName("comboBoxHedge");
		
		JLabel lblSwapType = new JLabel("Swap type ", SwingConstants.RIGHT);
		comboBoxSwapType = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getSwapType()));
		comboBoxSwapType.setName("comboBoxSwapType");
		
		JLabel lblIndependentMargins = new JLabel("Independent margins ", SwingConstants.RIGHT);
		checkBoxIndependentMargins = new JCheckBox();
		checkBoxIndependentMargins.setName("checkBoxIndependentMargins");
		
		// @formatter:off
		GroupLayout gl_detailPanel = new GroupLayout(detailPanel);
		// There are three label-plus-combo rows of 100 + 300 = 400 pixels, then one wide row of 90
		// + 100 + 70 + 130 + 130 + 20 = 540 pixels. That widest row fits inside the 550 pixels
		// this panel gets in the outer layout.
		gl_detailPanel.setHorizontalGroup(
			gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
					.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGap(10)
						.addGroup(gl_detailPanel.createSequentialGroup()
							.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
							.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						)
					)
				)
		);
		// From top to bottom the rows are portfolio, counterparty, contract and then the combined
		// hedge row, which is not the order in which the controls are created above. As in the
		// method panel, four 20 pixel rows with 2 pixel gaps take 88 of the 100 pixels allotted.
		gl_detailPanel.setVerticalGroup(
			gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
					.addGap(2)
					.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addGroup(gl_detailPanel.createParallelGroup()
						.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				)
		);
		// @formatter:on
		detailPanel.setLayout(gl_detailPanel);

		
		// Forward-leg panel: the two currency amounts with their buy/sell sides, the maturity, the
		// spot, swap and forward price triples, and an overall margin.
		forwardPanel = new JPanel();
		forwardPanel.setBorder(new TitledBorder(null, "Forward", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		forwardPanel.setBackground(Color.WHITE);

		// Placeholder caption for the first currency row; the contract listener replaces it with
		// the part of the contract name before the '/'.
		JLabel lblCur1 = new JLabel("Currency 1 ", SwingConstants.RIGHT);
		txtFldBaseCurrencyAmount = new JNumericField();
		// Base amount. When it loses focus, calc reformats this field and writes the second
		// currency amount.
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		comboBoxBuySellCur1 = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getBuySell()));
		// The default sides, Sell for currency 1 and Buy for currency 2, are set before the
		// mirroring listeners are attached, so these calls do not trigger them.
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		txtFldBaseCurrency = new JTextField();
		txtFldBaseCurrency.setEditable(false);

		JLabel lblCur2 = new JLabel("Currency 2 ", SwingConstants.RIGHT);
		txtFldTargetCurrencyAmount = new JNumericField();
		// Second currency amount. calc overwrites it with base amount × forward price, so a value
		// typed here is replaced the next time either trigger field loses focus.
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		comboBoxBuySellCur2 = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		txtFldTargetCurrency = new JTextField();
		txtFldTargetCurrency.setEditable(false);

		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");

		comboBoxCalendar = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");
		
		JLabel lblMaturityDate = new JLabel("Maturity ", SwingConstants.RIGHT);
		// Date spinner with no lower or upper bound; stepping moves the date by one calendar
		// month. The DateEditor pattern shows a two-digit day, a two-digit month and a four-digit
		// year, separated by slashes.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

		// The label heads three fields laid side by side in its row: price, margin and net, in
		// that order from left to right.
		JLabel lblSpotPrice = new JLabel("Spot | Mrg | Net ", SwingConstants.RIGHT);
		txtFldSpotPrice = new JNumericField();
		txtFldSpotPrice.setName("txtFldSpotPrice");
		txtFldSpotMargin = new JNumericField();
		txtFldSpotMargin.setName("txtFldSpotMargin");
		txtFldSpotNet = new JNumericField();
		txtFldSpotNet.setName("txtFldSpotNet");

		JLabel lblSwapPrice = new JLabel("Swap | Mrg | Net ", SwingConstants.RIGHT);
		txtFldSwapPrice = new JNumericField();
		txtFldSwapPrice.setName("txtFldSwapPrice");
		txtFldSwapMargin = new JNumericField();
		txtFldSwapMargin.setName("txtFldSwapMargin");
		txtFldSwapNet = new JNumericField();
		txtFldSwapNet.setName("txtFldSwapNet");

		JLabel lblFwdPrice = new JLabel("Forward | Mrg | Net ", SwingConstants.RIGHT);
		txtFldFwdPrice = new JNumericField();
		// These component names are txtFldPrice, txtFldPriceMargin and txtFldNet, not the Fwd
		// forms of the Java fields, so any lookup by name must use these strings.
		txtFldFwdPrice.setName("txtFldPrice");
		txtFldFwdMargin = new JNumericField();
		txtFldFwdMargin.setName("txtFldPriceMargin");
		txtFldFwdNet = new JNumericField();
		txtFldFwdNet.setName("txtFldNet");

		JLabel lblMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		// Overall margin. Its 225 pixel width spans the three 75 pixel columns of the price rows
		// above.
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");
		
		// @formatter:off
		GroupLayout gl_forwardPanel = new GroupLayout(forwardPanel);
		// Every row is 335 pixels wide: 110 + 75 + 150 for the currency and maturity rows, 110 + 3
		// × 75 for the three price rows, and 110 + 225 for the margin row. That keeps the columns
		// aligned inside the 350 pixel slot. The maturity row puts the 75 pixel description before
		// the 150 pixel spinner.
		gl_forwardPanel.setHorizontalGroup(
			gl_forwardPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_forwardPanel.createSequentialGroup()
					.addGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))						
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)							
							.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))						
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_forwardPanel.createSequentialGroup()
							.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
						)
					)
				)
		);
		// Seven 20 pixel rows, each preceded by a 1 pixel gap, take 7 × 21 = 147 of the 225 pixels
		// the outer layout gives this panel.
		gl_forwardPanel.setVerticalGroup(
			gl_forwardPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_forwardPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)					
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_forwardPanel.createParallelGroup()
						.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				)
		);
		// @formatter:on
		forwardPanel.setLayout(gl_forwardPanel);

		
		// Primary-leg panel: a contract, then an Fx spot block and an Fx swap block, each with its
		// own portfolio, rate and margin.
		primaryPanel = new JPanel();
		primaryPanel.setBorder(new TitledBorder(null, "Primary", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		primaryPanel.setBackground(Color.WHITE);
		
		JLabel lblPrimaryContract = new JLabel("Contract ", SwingConstants.RIGHT);
		// Filled from the same contract list as the detail panel, but this box gets no listener,
		// so a choice here does not relabel the currency rows.
		comboBoxPrimaryContract = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getContract()));
		comboBoxPrimaryContract.setName("comboBoxPrimaryContract");

		// Section heading rather than a field caption, so it is left-aligned and has no control
		// beside it in either axis.
		JLabel lblPrimaryFxSpot = new JLabel("Fx spot ", SwingConstants.LEFT);

		JLabel lblPrimarySpotPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		comboBoxPrimarySpotPortfolio = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getPortfolio()));
		comboBoxPrimarySpotPortfolio.setName("comboBoxPrimarySpotPortfolio");

		JLabel lblPrimarySpot = new JLabel("Spot ", SwingConstants.RIGHT);
		txtFldPrimaryFxSpot = new JNumericField();
		txtFldPrimaryFxSpot.setName("txtFldPrimaryFxSpot");

		JLabel lblPrimarySpotMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldPrimaryFxSpotMargin = new JNumericField();
		txtFldPrimaryFxSpotMargin.setName("txtFldPrimaryFxSpotMargin");
		
		JLabel lblPrimaryFxSwap = new JLabel("Fx swap ", SwingConstants.LEFT);
		
		JLabel lblPrimarySwapPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		comboBoxPrimarySwapPortfolio = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getPortfolio()));
		comboBoxPrimarySwapPortfolio.setName("comboBoxPrimarySwapPortfolio");

		JLabel lblPrimarySwap = new JLabel("Swap ", SwingConstants.RIGHT);
		txtFldPrimaryFxSwap = new JNumericField();
		txtFldPrimaryFxSwap.setName("txtFldPrimaryFxSwap");	
		
		JLabel lblPrimarySwapMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldPrimaryFxSwapMargin = new JNumericField();
		txtFldPrimaryFxSwapMargin.setName("txtFldPrimaryFxSwapMargin");		

		// @formatter:off
		GroupLayout gl_primaryPanel = new GroupLayout(primaryPanel);
		// Nine rows, all 100 + 125 = 225 pixels wide except the two heading rows, which hold a
		// single 100 pixel label. That leaves 25 pixels spare in the 250 pixel slot.
		gl_primaryPanel.setHorizontalGroup(
			gl_primaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_primaryPanel.createSequentialGroup()
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimaryContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimaryContract, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))						
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_primaryPanel.createSequentialGroup()
							.addComponent(lblPrimarySwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
					)
				)
		);
		// Nine 20 pixel rows with gaps of 1 pixel, except 2 pixels before each heading, total 180
		// + 11 = 191 of the 225 pixel height. The larger gaps set each heading apart from the row
		// above it.
		gl_primaryPanel.setVerticalGroup(
			gl_primaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_primaryPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPrimaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)					
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPrimarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)					
					.addGroup(gl_primaryPanel.createParallelGroup()
						.addComponent(lblPrimarySpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPrimaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
							.addComponent(lblPrimarySpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)					
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lblPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))					
						.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPrimarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)					
					.addGroup(gl_primaryPanel.createParallelGroup()
						.addComponent(lblPrimarySwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldPrimaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_primaryPanel.createParallelGroup()
							.addComponent(lblPrimarySwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldPrimaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				)
		);
		// @formatter:on
		primaryPanel.setLayout(gl_primaryPanel);

		
		// Secondary-leg panel with the same structure and sizes as the primary panel. The swap
		// controls are created before the spot controls, but the layout still shows the Fx spot
		// block first.
		secondaryPanel = new JPanel();
		secondaryPanel.setBorder(new TitledBorder(null, "Secondary", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		secondaryPanel.setBackground(Color.WHITE);
		
		JLabel lblSecondaryContract = new JLabel("Contract ", SwingConstants.RIGHT);
		comboBoxSecondaryContract = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getContract()));
		comboBoxSecondaryContract.setName("comboBoxSecondaryContract");
		
		JLabel lblSecondaryFxSwap = new JLabel("Fx swap ", SwingConstants.LEFT);
		
		JLabel lblSecondarySwapPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		comboBoxSecondarySwapPortfolio = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getPortfolio()));
		comboBoxSecondarySwapPortfolio.setName("comboBoxSecondarySwapPortfolio");

		JLabel lblSecondarySwap = new JLabel("Swap ", SwingConstants.RIGHT);
		txtFldSecondaryFxSwap = new JNumericField();
		txtFldSecondaryFxSwap.setName("txtFldSecondaryFxSwap");

		JLabel lblSecondarySwapMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldSecondaryFxSwapMargin = new JNumericField();
		txtFldSecondaryFxSwapMargin.setName("txtFldSecondaryFxSwapMargin");
		
		JLabel lblSecondaryFxSpot = new JLabel("Fx spot ", SwingConstants.LEFT);
		
		JLabel lblSecondarySpotPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		comboBoxSecondarySpotPortfolio = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getPortfolio()));
		comboBoxSecondarySpotPortfolio.setName("comboBoxSecondarySpotPortfolio");

		JLabel lblSecondarySpot = new JLabel("Spot ", SwingConstants.RIGHT);
		txtFldSecondaryFxSpot = new JNumericField();
		txtFldSecondaryFxSpot.setName("txtFldSecondaryFxSpot");

		JLabel lblSecondarySpotMargin = new JLabel("Margin ", SwingConstants.RIGHT);
		txtFldSecondaryFxSpotMargin = new JNumericField();
		txtFldSecondaryFxSpotMargin.setName("txtFldSecondaryFxSpotMargin");		
		
		// @formatter:off
		GroupLayout gl_secondaryPanel = new GroupLayout(secondaryPanel);
		// Same grid as the primary panel: rows of 100 + 125 pixels in a 250 pixel slot, with each
		// heading as a lone 100 pixel label.
		gl_secondaryPanel.setHorizontalGroup(
			gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_secondaryPanel.createSequentialGroup()
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondaryContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondaryContract, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySpot, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))						
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(comboBoxSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySwap, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
						.addGap(1)
						.addGroup(gl_secondaryPanel.createSequentialGroup()
							.addComponent(lblSecondarySwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
					)
				)
		);
		// Same 191 pixel stack as the primary panel, with 2 pixel gaps before the Fx spot and Fx
		// swap headings.
		gl_secondaryPanel.setVerticalGroup(
			gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_secondaryPanel.createSequentialGroup()
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSecondaryContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)					
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))					
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSecondarySpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)					
					.addGroup(gl_secondaryPanel.createParallelGroup()
						.addComponent(lblSecondarySpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSecondaryFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
							.addComponent(lblSecondarySpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(2)					
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
							.addComponent(lblSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))					
						.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxSecondarySwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)					
					.addGroup(gl_secondaryPanel.createParallelGroup()
						.addComponent(lblSecondarySwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldSecondaryFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(gl_secondaryPanel.createParallelGroup()
							.addComponent(lblSecondarySwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldSecondaryFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				)
		);
		// @formatter:on
		secondaryPanel.setLayout(gl_secondaryPanel);
		
		// @formatter:off
		GroupLayout groupLayout = new GroupLayout(this);
		// The outer layout has two rows, each indented by 40 pixels. The first is 40 + 300 + 550 =
		// 890 pixels for the method and detail panels; the second is 40 + 350 + 250 + 250 = 890
		// pixels for the forward, primary and secondary panels, so both rows end at the same edge.
		// The vertical group stacks a 100 pixel row and a 225 pixel row with 1 pixel gaps around
		// them, 328 pixels in all.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(40)
							.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
							.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(40)
							.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
							.addComponent(primaryPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
							.addComponent(secondaryPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE))						
					)
				)
		);
		// @formatter:on
		
		// @formatter:off
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
						.addComponent(primaryPanel, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
						.addComponent(secondaryPanel, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE))						
					.addGap(1)					
		
				)
		);
		// @formatter:on

		this.setLayout(groupLayout);

		
		// ACTION LISTENERS
		
		comboBoxContract.addActionListener(new ActionListener() {
			// Runs on every action event from the contract box. It is attached after the box's
			// model and first selection are in place, so the currency rows keep their Currency 1
			// and Currency 2 captions until the first such event.
			public void actionPerformed(ActionEvent e) {
				// Only comboBoxContract carries this listener, so the event source is always that
				// box.
				JComboBox cb = (JComboBox) e.getSource();
				String selectedItem = (String)cb.getSelectedItem();
				// Splits at the first '/': an item "EUR/USD" sets the first caption to "EUR " and
				// the second to "USD ". If an item has no '/', indexOf returns -1 and substring(0,
				// -1) throws StringIndexOutOfBoundsException, so every contract entry needs the
				// slash. lblCur1 and lblCur2 are locals captured by this anonymous class, which
				// Java allows because they are never reassigned.
				lblCur1.setText(selectedItem.substring(0,selectedItem.indexOf('/'))+" ");
				lblCur2.setText(selectedItem.substring(selectedItem.indexOf('/')+1)+" ");
			}
		});
		
		// Recalculates when the base amount field loses focus, including temporary loss such as
		// switching windows. Typing alone does not recalculate, so the second amount lags until
		// focus leaves.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				calc();
			}
			public void focusGained(FocusEvent e) {
			}
		});

		// Keeps the two sides opposite. Index 0 in one box selects index 1 in the other, and any
		// other index, including -1 for no selection, selects index 0, so this relies on
		// getBuySell listing the two sides at indices 0 and 1.
		comboBoxBuySellCur1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				// Setting the other box fires that box's listener, which asks this box for the
				// index it already holds, so neither selection changes any further.
				comboBoxBuySellCur2.setSelectedIndex(selectedIndex==0?1:0);
			}
		});

		// Mirror of the listener above, so a change made in either box leaves the pair opposite.
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				comboBoxBuySellCur1.setSelectedIndex(selectedIndex==0?1:0);
			}
		});
		
		// Second trigger for calc, fired when focus leaves the forward price field; edits to the
		// spot or swap price fields do not recompute anything here.
		txtFldFwdPrice.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				calc();
			}
			public void focusGained(FocusEvent e) {
			}
		});
		
	}

	
	/**
	 * Derives the second currency amount from the base amount and the forward price, then writes
	 * both back. A blank or whitespace-only field counts as 0, so an empty forward price gives a
	 * second amount of format(0). The inherited getFormattedDouble and format decide which text is
	 * accepted and how results are shown.
	 */
	public void calc() {
		
		// Only the blank test uses the trimmed text; a non-blank value reaches getFormattedDouble
		// exactly as typed, surrounding spaces included.
		double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText().toString());
		// The multiplier comes from the forward price field, txtFldFwdPrice, not from
		// txtFldStrike, even though the local variable is named strike.
		double strike = getFormattedDouble(txtFldFwdPrice.getText().trim().equals("") ? "0" : txtFldFwdPrice.getText().toString());
		
		// For example, a base amount of 1000000 and a forward price of 1.25 give 1250000 before
		// formatting. This is written first from the already parsed qty, so it does not depend on
		// the base field being rewritten on the next line.
		txtFldTargetCurrencyAmount.setText(format(qty*strike));		
		// Rewrites the base amount as format(qty), so both amounts share one display format and an
		// empty field now shows format(0). setText does not move focus, so this does not fire the
		// focus listener again.
		txtFldBaseCurrencyAmount.setText(format(qty));
	}
}
