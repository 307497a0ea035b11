/*
 * Builds the view panel for an FX swap trade, with a "Details" block on the left and an "Exotic
 * data" block on the right, each laid out with GroupLayout. The constructor stores the repository
 * and creates every control, assigning most of them into fields inherited from FXSwapTradeDetail.
 * It then wires listeners that keep the four buy/sell combos in opposite pairs across both
 * maturities. A further listener splits the selected contract into base and target currency text
 * and relabels the amount rows to match. The buy/sell listeners must be registered before the
 * initial "Buy" selection so that the first selection propagates to the other three combos.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Only the fields declared below belong to this class; the combos, date fields, check boxes and
 * currency fields assigned in the constructor are inherited members that this constructor fills
 * in.
 */
@SuppressWarnings("serial")
public class FXSwapTradeDetailViewPanel extends FXSwapTradeDetail {
	/**
	 * Swap points entry, placed in the second-maturity block; it is built as a JNumericField but
	 * typed as a plain JTextField, so callers see only the JTextField API.
	 */
	protected JTextField txtFldSwapPoints;
	/**
	 * Net price entry, placed in the first-maturity block and built as a JNumericField like the
	 * swap points field.
	 */
	protected JTextField txtFldNetPrice;
	/**
	 * Right-hand "Exotic data" panel; kept as a field after construction so code in this package
	 * can reach it through the panel instance.
	 */
	JPanel methodPanel;
	/**
	 * Left-hand "Details" panel holding the contract, parties, both maturities and their amounts.
	 */
	JPanel detailPanel;

	/**
	 * Creates and lays out every control, then registers listeners, all in one pass, so the panel
	 * is complete when construction returns. The repository goes into the inherited field first.
	 */
	public FXSwapTradeDetailViewPanel(OctaneTraderRepository repository, String title) {
		this.repository = repository;
		
		DateHelper.getDateOnly();
		// Component name for the whole panel; every child control below also gets a name equal to
		// its field name.
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		detailPanel = new JPanel();
		detailPanel.setBorder(new TitledBorder(null, "Details", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		detailPanel.setBackground(Color.WHITE);
		JLabel lblContract = new JLabel("Contract ", SwingConstants.RIGHT);
		// Each combo takes its choices from StaticDataHelper once, at construction, so its list
		// holds whatever static data that call returns at that moment.
		comboBoxContract = new JComboBox<>(new DefaultComboBoxModel<>(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");

		JLabel lblPortfolio = new JLabel("Portfolio ", SwingConstants.RIGHT);
		comboBoxPortfolio = new JComboBox<>(new DefaultComboBoxModel<>(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		JLabel lblCounterpart = new JLabel("Counterpart ", SwingConstants.RIGHT);
		comboBoxCounterpart = new JComboBox<>(new DefaultComboBoxModel<>(StaticDataHelper.getCounterParty()));
		comboBoxCounterpart.setName("comboBoxCounterpart");
		JLabel lblFirstMaturity = new JLabel("First maturity ", SwingConstants.RIGHT);
		// First-maturity date; in the layout its description field sits to the left of it (100
		// wide) and the date itself takes the remaining 200.
		txtFldFMaturityDate = new JTextField();
		txtFldFMaturityDate.setName("txtFldFMaturityDate");
		
		txtFldFMaturityDateDesc = new JTextField();
		txtFldFMaturityDateDesc.setName("txtFldFMaturityDateDesc");
		JLabel lblNetPrice = new JLabel("Net Price ", SwingConstants.RIGHT);
		// A JNumericField stored in a JTextField-typed field; the amount fields below are built
		// the same way.
		txtFldNetPrice = new JNumericField();
		txtFldNetPrice.setName("txtFldNetPrice");

		JLabel lblFMCurr1 = new JLabel("Currency 1 ", SwingConstants.RIGHT);
		// First of four buy/sell combos sharing the same static choices; the listeners further
		// down index them as 0 and 1, so that list needs at least two entries for them to work.
		comboBoxBuySellFMCurr1 = new JComboBox<>(new DefaultComboBoxModel<>(StaticDataHelper.getBuySell()));
		comboBoxBuySellFMCurr1.setName("comboBoxBuySellFMCurr1");

		txtFldFMBaseCurrencyAmount = new JNumericField();
		txtFldFMBaseCurrencyAmount.setName("txtFldFMBaseCurrencyAmount");

		JLabel lblFMCurr2 = new JLabel("Currency 2 ", SwingConstants.RIGHT);
		comboBoxBuySellFMCurr2 = new JComboBox<>(new DefaultComboBoxModel<>(StaticDataHelper.getBuySell()));
		comboBoxBuySellFMCurr2.setName("comboBoxBuySellFMCurr2");

		txtFldFMTargetCurrencyAmount = new JNumericField();
		txtFldFMTargetCurrencyAmount.setName("txtFldFMTargetCurrencyAmount");
		// Second Maturity
		JLabel lblSecondMaturity = new JLabel("Second maturity ", SwingConstants.RIGHT);
		// Second-maturity block mirrors the first: date plus description, then swap points in
		// place of net price, then the two currency amount rows.
		txtFldSMaturityDate = new JTextField();
		txtFldSMaturityDate.setName("txtFldSMaturityDate");
		txtFldSMaturityDateDesc = new JTextField();
		txtFldSMaturityDateDesc.setName("txtFldSMaturityDateDesc");
		JLabel lblSwapPoints = new JLabel("Swap points ", SwingConstants.RIGHT);
		txtFldSwapPoints = new JNumericField();
		txtFldSwapPoints.setName("txtFldSwapPoints");

		JLabel lblSMCurr1 = new JLabel("Currency 1 ", SwingConstants.RIGHT);
		comboBoxBuySellSMCurr1 = new JComboBox<>(new DefaultComboBoxModel<>(StaticDataHelper.getBuySell()));
		comboBoxBuySellSMCurr1.setName("comboBoxBuySellSMCurr1");

		txtFldSMBaseCurrencyAmount = new JNumericField();
		txtFldSMBaseCurrencyAmount.setName("txtFldSMBaseCurrencyAmount");

		JLabel lblSMCurr2 = new JLabel("Currency 2 ", SwingConstants.RIGHT);
		comboBoxBuySellSMCurr2 = new JComboBox<>(new DefaultComboBoxModel<>(StaticDataHelper.getBuySell()));
		comboBoxBuySellSMCurr2.setName("comboBoxBuySellSMCurr2");

		txtFldSMTargetCurrencyAmount = new JNumericField();
		txtFldSMTargetCurrencyAmount.setName("txtFldSMTargetCurrencyAmount");

		// Every row is a label 150 wide followed by either one 300-wide control or a 100-wide and
		// a 200-wide control, so each row comes to 450 and fits inside the 550 width given to this
		// panel below.
		GroupLayout gl_detailPanel = new GroupLayout(detailPanel);
		gl_detailPanel.setHorizontalGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup()
						.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
								.addGroup(
										gl_detailPanel.createSequentialGroup()
												.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300,
														GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblCounterpart, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxCounterpart, GroupLayout.PREFERRED_SIZE, 300,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblFirstMaturity, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldFMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldFMaturityDate, GroupLayout.PREFERRED_SIZE, 200,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldNetPrice, GroupLayout.PREFERRED_SIZE, 300,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblFMCurr1, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBuySellFMCurr1, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldFMBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 200,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblFMCurr2, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBuySellFMCurr2, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldFMTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 200,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblSecondMaturity, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSMaturityDate, GroupLayout.PREFERRED_SIZE, 200,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblSwapPoints, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSwapPoints, GroupLayout.PREFERRED_SIZE, 300,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblSMCurr1, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBuySellSMCurr1, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSMBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 200,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_detailPanel.createSequentialGroup()
										.addComponent(lblSMCurr2, GroupLayout.PREFERRED_SIZE, 150,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBuySellSMCurr2, GroupLayout.PREFERRED_SIZE, 100,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSMTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 200,
												GroupLayout.PREFERRED_SIZE)))));
		// Each of the eleven rows is 20 high with 1-pixel gaps, except a 20-pixel gap that sets
		// contract and the rows after it apart from portfolio and counterpart; total 2 + 11×20 + 1
		// + 20 + 8×1 + 1 = 252, inside the panel's 300 height.
		gl_detailPanel.setVerticalGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_detailPanel.createSequentialGroup().addGap(2)
						.addGroup(gl_detailPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))

						.addGap(1).addGroup(gl_detailPanel.createParallelGroup().addComponent(lblCounterpart,
								GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCounterpart, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(20).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblFirstMaturity, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldFMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldFMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldNetPrice, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblFMCurr1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBuySellFMCurr1, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldFMBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblFMCurr2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBuySellFMCurr2, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldFMTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblSecondMaturity, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblSwapPoints, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSwapPoints, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblSMCurr1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBuySellSMCurr1, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSMBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1).addGroup(gl_detailPanel.createParallelGroup()
								.addComponent(lblSMCurr2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBuySellSMCurr2, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSMTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE))
						.addGap(1)));
		// The layout must be installed on detailPanel itself because GroupLayout is bound to the
		// container it was constructed with.
		detailPanel.setLayout(gl_detailPanel);

		// Right-hand panel for the optional features: callable, non-deliverable and
		// second-delivery flags per leg, plus the callable date range.
		methodPanel = new JPanel();
		methodPanel.setBorder(
				new TitledBorder(null, "Exotic data", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		methodPanel.setBackground(Color.WHITE);
		
		// Callable
		JLabel lblCallable = new JLabel("Callable ", SwingConstants.RIGHT);
		// Each flag pairs an inherited check box with a local "Details" button; the buttons are
		// reachable only through the panel's component tree once the constructor ends.
		checkBoxCallable = new JCheckBox();
		checkBoxCallable.setName("checkBoxCallable");
		JButton buttonCallable = new JButton("Details");
		// NonDeliverable
		JLabel lblNonDeliverable1 = new JLabel("Near leg non deliverable ", SwingConstants.RIGHT);
		checkBoxFLegNonDelivarable = new JCheckBox();
		checkBoxFLegNonDelivarable.setName("checkBoxFLegNonDelivarable");
		JButton buttonFLegNonDelivarable = new JButton("Details");
		// NonDeliverable
		JLabel lblNonDeliverable2 = new JLabel("Far leg non deliverable ", SwingConstants.RIGHT);
		checkBoxSLegNonDelivarable = new JCheckBox();
		checkBoxSLegNonDelivarable.setName("checkBoxSLegNonDelivarable");
		JButton buttonSLegNonDelivarable = new JButton("Details");
		// SecondDelivery
		JLabel lblSecondDelivery1 = new JLabel("Near leg second delivery ", SwingConstants.RIGHT);
		checkBoxFLegSecondDelivery = new JCheckBox();
		checkBoxFLegSecondDelivery.setName("checkBoxFLegSecondDelivery");
		JButton buttonFLegSecondDelivery = new JButton("Details");
		// SecondDelivery
		JLabel lblSecondDelivery2 = new JLabel("Far leg second delivery ", SwingConstants.RIGHT);
		checkBoxSLegSecondDelivery = new JCheckBox();
		checkBoxSLegSecondDelivery.setName("checkBoxSLegSecondDelivery");
		JButton buttonSLegSecondDelivery = new JButton("Details");
		// Callable date from
		JLabel lblCallableDateFrom = new JLabel("Callable date from ", SwingConstants.RIGHT);
		// Callable window bounds as free-text fields, with no numeric or date component used here.
		txtFldCallableDateFrom = new JTextField();
		txtFldCallableDateFrom.setName("txtFldCallableDateFrom");
		// Callable date to
		JLabel lblCallableDateTo = new JLabel("Callable date to ", SwingConstants.RIGHT);
		txtFldCallableDateTo = new JTextField();
		txtFldCallableDateTo.setName("txtFldCallableDateTo");
		
		
		// Flag rows are 150 + 25 + 75 = 250 wide and the two date rows 150 + 100 = 250, all within
		// the 300 width this panel gets in the outer layout.
		GroupLayout gl_methodPanel = new GroupLayout(methodPanel);
		gl_methodPanel.setHorizontalGroup(
			gl_methodPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_methodPanel.createSequentialGroup()
					.addGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblNonDeliverable1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxFLegNonDelivarable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonFLegNonDelivarable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblNonDeliverable2, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxSLegNonDelivarable, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonSLegNonDelivarable, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblSecondDelivery1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxFLegSecondDelivery, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonFLegSecondDelivery, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblSecondDelivery2, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(checkBoxSLegSecondDelivery, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonSLegSecondDelivery, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblCallableDateFrom, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldCallableDateFrom, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGap(2)
						.addGroup(gl_methodPanel.createSequentialGroup()
							.addComponent(lblCallableDateTo, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addComponent(txtFldCallableDateTo, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))
		);
		// The rows start 50 pixels down, then seven 20-high rows with 3-pixel gaps and a trailing
		// 3: 50 + 140 + 18 + 3 = 211, inside the 300 height.
		gl_methodPanel.setVerticalGroup(
			gl_methodPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_methodPanel.createSequentialGroup()
					.addGap(50)
					.addGroup(gl_methodPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(3)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblNonDeliverable1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxFLegNonDelivarable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonFLegNonDelivarable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(3)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblNonDeliverable2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxSLegNonDelivarable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonSLegNonDelivarable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(3)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblSecondDelivery1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxFLegSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonFLegSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(3)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblSecondDelivery2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(checkBoxSLegSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonSLegSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(3)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblCallableDateFrom, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldCallableDateFrom, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(3)
					.addGroup(gl_methodPanel.createParallelGroup()
						.addComponent(lblCallableDateTo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtFldCallableDateTo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
					.addGap(3))
		);
		// As with detailPanel, the layout must be set on the same container it was created for.
		methodPanel.setLayout(gl_methodPanel);

		// Outer layout places the two panels side by side after a 40-pixel left margin: 40 + 550 +
		// 300 = 890 wide, both 300 high with 1-pixel gaps above and below, giving 302.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(40)
							.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
							.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
						.addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
					.addGap(1))
		);
		setLayout(groupLayout);
		// These two fields are never added to any layout, so they hold the currency codes without
		// being displayed; the contract listener writes them and then reads them back to relabel
		// the amount rows.
		txtFldBaseCurrency = new JTextField(); // Base/Target...ISO Name
		txtFldBaseCurrency.setName("txtFldBaseCurrency");
		txtFldTargetCurrency = new JTextField();
		txtFldTargetCurrency.setName("txtFldTargetCurrency");
		// Fields not shown that containing data
		
		
		// Listeners
		 comboBoxBuySellFMCurr1.addActionListener(new ActionListener() { 
			    // Choosing on the first-maturity currency 1 combo flips first-maturity currency 2
			    // and second-maturity currency 1 to the opposite entry.
			    public void actionPerformed(ActionEvent e) {
			    	JComboBox cb = (JComboBox)e.getSource();
		    		int selectedIndex = cb.getSelectedIndex();
		    		// Index 0 maps to 1 and every other index, including -1 for no selection, maps
		    		// to 0; so only the first two entries take part in the pairing.
		    		comboBoxBuySellFMCurr2.setSelectedIndex(selectedIndex==0?1:0);
		    		comboBoxBuySellSMCurr1.setSelectedIndex(selectedIndex==0?1:0);
			    } 
		    });
		 
		 // Choosing on first-maturity currency 2 sets first-maturity currency 1 and
		 // second-maturity currency 2 to the opposite entry.
		 comboBoxBuySellFMCurr2.addActionListener(new ActionListener() { 
			    public void actionPerformed(ActionEvent e) {
			    	JComboBox cb = (JComboBox)e.getSource();
		    		int selectedIndex = cb.getSelectedIndex();
		    		comboBoxBuySellFMCurr1.setSelectedIndex(selectedIndex==0?1:0);
		    		comboBoxBuySellSMCurr2.setSelectedIndex(selectedIndex==0?1:0);
			    } 
		    });
		
		// Second-maturity currency 1 drives second-maturity currency 2 and first-maturity currency
		// 1 the same way.
		comboBoxBuySellSMCurr1.addActionListener(new ActionListener() { 
			    public void actionPerformed(ActionEvent e) {
			    	JComboBox cb = (JComboBox)e.getSource();
		    		int selectedIndex = cb.getSelectedIndex();
		    		comboBoxBuySellSMCurr2.setSelectedIndex(selectedIndex==0?1:0);
		    		comboBoxBuySellFMCurr1.setSelectedIndex(selectedIndex==0?1:0);
			    } 
		    });
		 
		 // Together the four listeners keep one invariant: first-maturity currency 1 equals
		 // second-maturity currency 2, and both are opposite to first-maturity currency 2 and
		 // second-maturity currency 1. Each listener writes a state consistent with that rule, so
		 // when a setSelectedIndex call fires another combo's listener, the cascade agrees rather
		 // than fighting.
		 comboBoxBuySellSMCurr2.addActionListener(new ActionListener() { 
			    public void actionPerformed(ActionEvent e) {
			    	JComboBox cb = (JComboBox)e.getSource();
		    		int selectedIndex = cb.getSelectedIndex();
		    		comboBoxBuySellSMCurr1.setSelectedIndex(selectedIndex==0?1:0);
		    		comboBoxBuySellFMCurr2.setSelectedIndex(selectedIndex==0?1:0);
			    } 
		    });
		 
		 // Runs after the listeners exist, so this initial selection flows through them; if "Buy"
		 // is at index 0, first-maturity currency 2 and second-maturity currency 1 go to index 1
		 // and second-maturity currency 2 to index 0.
		 comboBoxBuySellFMCurr1.setSelectedItem("Buy");
		 // Registered after the contract combo already shows its first entry, so the currency
		 // fields and labels keep their "Currency 1 " and "Currency 2 " text until an action event
		 // fires on this combo.
		 comboBoxContract.addActionListener(new ActionListener() { 
			    public void actionPerformed(ActionEvent e) {
			    	JComboBox cb = (JComboBox)e.getSource();
		    		// The cast requires the contract entries to be Strings; a null selection makes
		    		// the substring calls below throw a NullPointerException.
		    		String selectedItem = (String)cb.getSelectedItem();
		    		// Splits at the first '/': for "EUR/USD", index 3 gives base "EUR" from
		    		// substring(0,3) and target "USD" from substring(4). An entry without '/'
		    		// makes indexOf return -1, and substring(0,-1) throws
		    		// StringIndexOutOfBoundsException.
		    		txtFldBaseCurrency.setText(selectedItem.substring(0,selectedItem.indexOf('/')));
		    		txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/')+1));
		    		// Labels get the currency code plus a trailing space to match the other
		    		// right-aligned labels, for example "EUR " on both currency 1 rows and "USD "
		    		// on both currency 2 rows.
		    		lblFMCurr1.setText(txtFldBaseCurrency.getText()+" ");
		    		lblFMCurr2.setText(txtFldTargetCurrency.getText()+" ");
		    		lblSMCurr1.setText(txtFldBaseCurrency.getText()+" ");
		    		lblSMCurr2.setText(txtFldTargetCurrency.getText()+" ");
		    		
			    } 
		    });
	}
}
