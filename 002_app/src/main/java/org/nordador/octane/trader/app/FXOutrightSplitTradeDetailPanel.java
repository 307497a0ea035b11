/*
 * Builds a white form panel for one FX outright split trade and keeps some of its fields
 * consistent as the user edits them. The constructor creates every label and input, fills the
 * combo boxes from StaticDataHelper lists, stacks them in twenty-two GroupLayout rows, and then
 * attaches listeners. Choosing a contract writes its two halves into the read-only currency boxes.
 * The two buy/sell boxes are held opposite each other. Leaving the base amount or the strike field
 * runs calc, which sets the second currency amount to amount times strike. The inputs are assigned
 * to fields inherited from the superclass rather than declared here.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

@SuppressWarnings("serial")
public class FXOutrightSplitTradeDetailPanel extends FXOutrightSplitTradeDetail {

	/**
	 * repository is stored on the inherited field before any component is built, and title is
	 * shown as-is in the centred Product value label. Listeners are attached only after setLayout,
	 * so the preselections made during construction (each model's first item, "Sell" and "Buy")
	 * fire none of them.
	 */
	public FXOutrightSplitTradeDetailPanel(OctaneTraderRepository repository,String title) {
		this.repository = repository;
		// Used only as the starting value of the value-date spinner.
		Date today = DateHelper.getDateOnly();
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		JLabel lblType = new ETradePadLabel("Product");

		JLabel lblTypeValue = new ETradePadLabel(title,JLabel.CENTER);

		JLabel lblContract = new ETradePadLabel("Contract");
		// Items must be strings of the form BASE/TARGET, because the listener below casts the
		// selection to String and splits it on '/'. A DefaultComboBoxModel built from a non-empty
		// array starts with its first element selected.
		comboBoxContract = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");
		
		
		JLabel lblPortfolio = new ETradePadLabel("Portfolio");
		comboBoxPortfolio = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		
		JLabel lblCounterparty = new ETradePadLabel("Counterpart");
		comboBoxCounterparty = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");

		JLabel lblCur1 = new ETradePadLabel("Currency 1");
		txtFldBaseCurrencyAmount = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		comboBoxBuySellCur1 = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		// These preselections happen before any listener exists, so they do not mirror each other;
		// each box is set explicitly to the opposite value instead.
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		txtFldBaseCurrency = new JTextField();
		// Read-only; filled only from the part of the selected contract before '/'.
		txtFldBaseCurrency.setEditable(false);
		
		JLabel lblCur2 = new ETradePadLabel("Currency 2");
		// Editable, but calc overwrites it whenever the base amount or strike field loses focus,
		// and calc never reads it.
		txtFldTargetCurrencyAmount = new JNumericField();
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		comboBoxBuySellCur2 = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		txtFldTargetCurrency = new JTextField();
		// Read-only like the base currency box; filled from the part of the contract after '/'.
		txtFldTargetCurrency.setEditable(false);
		
	

		JLabel lblStrike = new ETradePadLabel("Strike");
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");

		JLabel lblCalendar = new ETradePadLabel("Calendar");
		comboBoxCalendar = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");

		

		JLabel lblMargin = new ETradePadLabel("Margin");
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");


		// One label covers three side-by-side 100-pixel fields, in the order the label lists them.
		JLabel lblSpotPrice = new ETradePadLabel("Spot | Mrg | Net");
		txtFldSpotPrice = new JNumericField();
		txtFldSpotPrice.setName("txtFldSpotPrice");
		txtFldSpotMargin = new JNumericField();
		txtFldSpotMargin.setName("txtFldSpotMargin");
		txtFldSpotNet = new JNumericField();
		txtFldSpotNet.setName("txtFldSpotNet");

		JLabel lblSwapPrice = new ETradePadLabel("Swp pts | Mrg | Net");
		txtFldSwapPrice = new JNumericField();
		txtFldSwapPrice.setName("txtFldSwapPrice");
		txtFldSwapMargin = new JNumericField();
		txtFldSwapMargin.setName("txtFldSwapMargin");
		txtFldSwapNet = new JNumericField();
		txtFldSwapNet.setName("txtFldSwapNet");
		

		JLabel lblNetPrice = new ETradePadLabel("Price | Mrg | Net");
		txtFldPrice = new JNumericField();
		txtFldPrice.setName("txtFldPrice");
		txtFldPriceMargin = new JNumericField();
		txtFldPriceMargin.setName("txtFldPriceMargin");
		txtFldNet = new JNumericField();
		txtFldNet.setName("txtFldNet");
		
		JLabel lblMaturityDate = new ETradePadLabel("Value date");
		// Both bounds are null, so any date is accepted. Calendar.MONTH is the model's step field,
		// so the arrows move by one month unless the editor's caret is on another field. The
		// DateEditor shows and parses day/month/four-digit year.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		// Free-text box placed before the spinner on the value-date row; nothing here derives it
		// from the spinner.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

		JLabel lblCallable = new ETradePadLabel("Callable");
		// Each yes/no box gets its own DefaultComboBoxModel; sharing one model between boxes would
		// also make them share one selection.
		comboBoxCallable = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxCallable.setName("comboBoxCallable");
		
		JLabel lblNonDeliverable = new ETradePadLabel("Non deliverable");
		comboBoxNonDeliverable = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxNonDeliverable.setName("comboBoxNonDeliverable");
		
		JLabel lblSecondDelivery = new ETradePadLabel("Second delivery");
		comboBoxSecondDelivery = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxSecondDelivery.setName("comboBoxSecondDelivery");
		
		JLabel lblFixing = new ETradePadLabel("Fixing");
		comboBoxFixing = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxFixing.setName("comboBoxFixing");
		
		JLabel lblProrata = new ETradePadLabel("Prorata");
		comboBoxProrata = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxProrata.setName("comboBoxProrata");
		
		JLabel lblBacktoBack = new ETradePadLabel("Back to back");
		comboBoxBacktoBack = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxBacktoBack.setName("comboBoxBacktoBack");
		
		JLabel lblOutrightHedge = new ETradePadLabel("Outright hedge");
		comboBoxHedge = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getHedge()));
		comboBoxHedge.setName("comboBoxHedge");
		
		JLabel lblSwapType = new ETradePadLabel("Swap type");
		comboBoxSwapType = new JComboBox<>(new DefaultComboBoxModel(StaticDataHelper.getSwapType()));
		comboBoxSwapType.setName("comboBoxSwapType");
		
		JLabel lblIndependentMargins = new ETradePadLabel("Independent margins");
		// No listener is attached, so ticking it changes nothing else on the form.
		checkBoxIndependentMargins  = new JCheckBox();
		checkBoxIndependentMargins.setName("checkBoxIndependentMargins");

		// GroupLayout needs each component in both the horizontal and the vertical group, or
		// layout throws IllegalStateException, so a new row must be added to both groups.
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally, each row is its own sequential group inside one leading-aligned parallel
		// group, so the listing order here does not affect where rows appear. All sizes are fixed
		// at the preferred value and the label column is 150 wide. For example, the Currency 1 row
		// is 150 + 1 + 75 + 150 + 75 = 451 pixels, matching the 150 + 1 + 300 of the Product row.
		// The rows from Price onward leave out the 1-pixel gap and come to 450.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						groupLayout.createSequentialGroup()
						.addGroup(
								groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1).addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1).addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1).addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1).addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1).addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1).addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1).addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addGap(1).addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup().addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
								)
						)
				);
		// The vertical sequence sets the top-to-bottom order on screen, which differs from the
		// horizontal listing: Strike is third, and Value date comes before the Spot row. Each of
		// the twenty-two rows is 20 pixels high with a 1-pixel gap after it, so the form is 22 ×
		// 21 = 462 pixels tall.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						groupLayout.createSequentialGroup()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING).addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)).addGap(1)
						)
				);
		// No add calls are needed, because GroupLayout adds each component to this panel when the
		// component is placed in a group.
		setLayout(groupLayout);
		
		
		// Contract is "BASE/TARGET"; fill both currency fields from it
		comboBoxContract.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				// A contract with no '/' makes indexOf return -1, and substring(0, -1) throws
				// StringIndexOutOfBoundsException. A null selection throws NullPointerException.
				String selectedItem = (String) cb.getSelectedItem();
				// The selection must be non-null and contain '/'. Only the first '/' splits it:
				// "EUR/USD" has '/' at 3, giving base "EUR" and target "USD". The listener is added
				// after the model has already selected its first item, so that first item is
				// applied to these read-only fields once, right after this listener is added.
				txtFldBaseCurrency.setText(selectedItem.substring(0, selectedItem.indexOf('/')));
				txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/') + 1));
			}
		});
		// Unlike the listener, this fill tolerates an empty contract list (null selection) and a
		// contract without '/'; in either case both currency boxes stay empty.
		String initialContract = (String) comboBoxContract.getSelectedItem();
		if (initialContract != null && initialContract.indexOf('/') >= 0) {
			txtFldBaseCurrency.setText(initialContract.substring(0, initialContract.indexOf('/')));
			txtFldTargetCurrency.setText(initialContract.substring(initialContract.indexOf('/') + 1));
		}

		// Recalculation runs on focus loss only, so typing alone never changes the second amount;
		// tabbing or clicking away from the field does.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                calc();
             }
			@Override
			public void focusGained(FocusEvent e) {
			}
        });
		
		// Keeps the two buy/sell boxes opposite: index 0 on one box sets index 1 on the other, and
		// any other index, including -1 for no selection, sets 0. setSelectedIndex(1) throws
		// IllegalArgumentException if the buy/sell list has fewer than two entries. Setting the
		// other box fires that box's listener, which sets this box to the index it already holds.
		comboBoxBuySellCur1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				comboBoxBuySellCur2.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
			}
		});

		// Same rule in the other direction, so the user can change either box and the pair still
		// ends on opposite entries.
		comboBoxBuySellCur2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				@SuppressWarnings("unchecked")
				JComboBox<String> cb = (JComboBox<String>) e.getSource();
				int selectedIndex = cb.getSelectedIndex();
				comboBoxBuySellCur1.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
			}
		});
		
		// Leaving the strike field recomputes the second amount from whatever is currently in the
		// base amount field.
		txtFldStrike.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                calc();
             }
			@Override
			public void focusGained(FocusEvent e) {
			}
        });

	}
	
	/**
	 * Blank or whitespace-only input counts as "0"; any other input is passed untrimmed to the
	 * inherited getFormattedDouble. The product goes into the second amount. For example, a base
	 * amount of 1000 with a strike of 1.25 gives 1250, and a blank strike gives 0. A value the
	 * user typed into the second amount is replaced on the next run.
	 */
	public void calc() {
		double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText().toString());
		double strike = getFormattedDouble(txtFldStrike.getText().trim().equals("") ? "0" : txtFldStrike.getText().toString());
		
		txtFldTargetCurrencyAmount.setText(format(qty * strike));

		// The base field is rewritten through format after the product is set, so a blank entry
		// comes back as a formatted zero and a typed number comes back in the same style as the
		// result.
		txtFldBaseCurrencyAmount.setText(format(qty));
	}	

}
