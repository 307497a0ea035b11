/*
 * Builds a Swing data-entry form for an FX trade and wires up the little behaviour it has. The
 * constructor fills combo boxes from StaticDataHelper lists, creates numeric fields and a date
 * spinner, and stacks them in a GroupLayout grid of labelled rows. Listeners then link the
 * widgets: choosing a contract splits it into two read-only currency codes, the two buy/sell boxes
 * are kept on opposite entries, and leaving the base amount or strike field runs calc, which
 * writes the Currency 2 amount. Every widget is a field inherited from FXFixingSpotTradeDetail, so
 * calc, the listeners and the superclass all work on the same component instances.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Declares only the constructor and calc; the widget fields it assigns, plus repository,
 * getFormattedDouble and format, all come from FXFixingSpotTradeDetail.
 */
public class FXFixingSpotTradeDetailPanel extends FXFixingSpotTradeDetail {

	/**
	 * Runs in three stages: create widgets, install the layout, attach listeners. Each box's
	 * starting selection is set before its listener exists, so those selections trigger no
	 * listener code. The title argument becomes the text of the Product row.
	 */
	public FXFixingSpotTradeDetailPanel(OctaneTraderRepository repository, String title) {
		
		this.repository=repository;
		
		// The date part of the current day from DateHelper becomes the value date spinner's
		// starting value below.
		Date today = DateHelper.getDateOnly();
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		JLabel lblType = new ETradePadLabel("Product");

		// Shows the constructor's title, centred, next to the Product label.
		JLabel lblTypeValue = new ETradePadLabel(title, SwingConstants.CENTER);

		JLabel lblContract = new ETradePadLabel("Contract");
		// A DefaultComboBoxModel built from an array selects its first entry, so the first
		// contract is the starting selection. The contract listener attached later splits each
		// entry at a '/', so every contract string is expected to contain one.
		comboBoxContract = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getContract()));
		comboBoxContract.setName("comboBoxContract");

		JLabel lblPortfolio = new ETradePadLabel("Portfolio");
		comboBoxPortfolio = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
		comboBoxPortfolio.setName("comboBoxPortfolio");
		
		JLabel lblCounterparty = new ETradePadLabel("Counterpart");
		comboBoxCounterparty = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
		comboBoxCounterparty.setName("comboBoxCounterparty");

		JLabel lblCur1 = new ETradePadLabel("Currency 1");
		txtFldBaseCurrencyAmount = new JNumericField();
		txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		// Both buy/sell boxes get separate models built from the same StaticDataHelper list, so
		// their selections are independent until the listeners below tie them together.
		comboBoxBuySellCur1 = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		// On a non-editable JComboBox, setSelectedItem leaves the selection unchanged if "Sell" is
		// not in the list. Currency 2 is set to "Buy" in the same way, so the pair starts on
		// opposite sides without any listener running.
		comboBoxBuySellCur1.setSelectedItem("Sell");
		comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		txtFldBaseCurrency = new JTextField();
		// Read-only. Only the contract listener fills in the base currency code.
		txtFldBaseCurrency.setEditable(false);

		JLabel lblCur2 = new ETradePadLabel("Currency 2");
		txtFldTargetCurrencyAmount = new JNumericField();
		txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		comboBoxBuySellCur2 = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
		comboBoxBuySellCur2.setSelectedItem("Buy");
		comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		txtFldTargetCurrency = new JTextField();
		// Read-only. Only the contract listener fills in the target currency code, as the part
		// after the '/'.
		txtFldTargetCurrency.setEditable(false);

		JLabel lblStrike = new ETradePadLabel("Strike");
		// Together with the base amount, the strike is one of the two inputs to calc. Losing focus
		// here recalculates.
		txtFldStrike = new JNumericField();
		txtFldStrike.setName("txtFldStrike");

		JLabel lblCalendar = new ETradePadLabel("Calendar");
		comboBoxCalendar = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
		comboBoxCalendar.setName("comboBoxCalendar");

		JLabel lblMargin = new ETradePadLabel("Margin");
		txtFldMargin = new JNumericField();
		txtFldMargin.setName("txtFldMargin");

		// The spot, swap-point and price rows each hold three numeric fields: a price, a margin
		// and a net. None of the nine is read or written by calc or by any listener in this class.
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
		// Null start and end bounds leave the date unlimited. Calendar.MONTH makes the model's
		// next and previous values move by one month, for example from the 15th of one month to
		// the 15th of the next.
		txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		// Dates are shown and parsed as two-digit day, two-digit month and four-digit year,
		// separated by slashes.
		txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		txtFldMaturityDate.setName("txtFldMaturityDate");
		// An editable text box beside the spinner. Nothing in this class reads it or keeps it in
		// step with the date.
		txtFldMaturityDateDesc = new JTextField();
		txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

		JLabel lblCallable = new ETradePadLabel("Callable");
		// Each yes/no flag box gets its own model from StaticDataHelper.getYesOrNo, so changing
		// one flag leaves the other five untouched.
		comboBoxCallable = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxCallable.setName("comboBoxCallable");

		JLabel lblNonDeliverable = new ETradePadLabel("Non deliverable");
		comboBoxNonDeliverable = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxNonDeliverable.setName("comboBoxNonDeliverable");

		JLabel lblSecondDelivery = new ETradePadLabel("Second delivery");
		comboBoxSecondDelivery = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxSecondDelivery.setName("comboBoxSecondDelivery");

		JLabel lblFixing = new ETradePadLabel("Fixing");
		comboBoxFixing = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxFixing.setName("comboBoxFixing");

		JLabel lblProrata = new ETradePadLabel("Prorata");
		comboBoxProrata = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxProrata.setName("comboBoxProrata");

		JLabel lblBacktoBack = new ETradePadLabel("Back to back");
		comboBoxBacktoBack = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
		comboBoxBacktoBack.setName("comboBoxBacktoBack");

		// Horizontally, each row is a 150 px label followed by fields that add up to 300 px.
		// Currency rows are 75 (buy/sell) + 150 (amount) + 75 (code). The spot, swap and price
		// rows are 3 × 100. The value date row is 100 + 200. The first eight rows put a 1 px gap
		// after the label; the later rows do not, so their fields start one pixel further left.
		// Minimum, preferred and maximum sizes are all pinned, so components keep these widths
		// when the panel is resized.
		GroupLayout groupLayout = new GroupLayout(this);
		// The outer horizontal group is parallel, so the order of rows listed here does not decide
		// where they appear on screen. The vertical group does.
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout
				.createSequentialGroup()
				.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1).addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1).addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1).addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1).addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 75,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1).addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 75,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1).addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1).addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addGap(1).addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 100,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 300,
										GroupLayout.PREFERRED_SIZE)))));
		// This sequence sets the top-to-bottom order. It places the value date row before the
		// spot, swap and price rows, unlike the horizontal listing. There are 19 rows of 20 px,
		// each followed by a 1 px gap, giving a height of 19 × 21 = 399 px. Within each row, the
		// components share a parallel group so they sit on one line.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
										.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addGap(1)));
		// The layout is installed before any listener is added or the contract selection is
		// re-applied, so the first listener call already finds the currency fields in place.
		setLayout(groupLayout);
		
		// This listener is attached after the combo box is built, so the model's initial selection
		// fires no event. The initial selection is therefore re-applied right after, to fill the two
		// currency fields.
		comboBoxContract.addActionListener (new ActionListener () {
		    // Splits the chosen contract at its first '/' into the two read-only currency codes.
		    public void actionPerformed(ActionEvent e) {
		        JComboBox cb = (JComboBox)e.getSource();
		        String selectedItem = (String)cb.getSelectedItem();
		        // For "EUR/USD", indexOf gives 3. substring(0, 3) yields "EUR" as the base code
		        // and substring(4) yields "USD" as the target. If there are several slashes, the
		        // target gets everything after the first one.
		        txtFldBaseCurrency.setText(selectedItem.substring(0,selectedItem.indexOf('/')));
		        txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/')+1));
		    }
		});
		// The selection is null only when the contract list is empty. In that case no event is
		// forced and both currency code fields stay blank.
		if (comboBoxContract.getSelectedItem() != null) {
			comboBoxContract.setSelectedItem(comboBoxContract.getSelectedItem());
		}
		
		// Recalculation happens only when focus leaves the base amount field. Nothing runs while
		// the user is typing, so the Currency 2 amount changes only after the user tabs or clicks
		// away.
		txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				calc();
			}
			// Gaining focus does nothing. The method exists only because FocusListener requires
			// it.
			public void focusGained(java.awt.event.FocusEvent e) {
				
			}
		});
		
		// Keeps the two buy/sell boxes on opposite entries.
		comboBoxBuySellCur1.addActionListener (new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
		        JComboBox cb = (JComboBox)e.getSource();
		        int selectedIndex = cb.getSelectedIndex();
		        // Index 0 in this box forces index 1 in Currency 2, and any other index forces
		        // index 0. For example, picking index 1 here sets Currency 2 to index 0. Currency
		        // 2's own listener then sets this box to the index it already holds, so the pair
		        // ends on opposite entries.
		        comboBoxBuySellCur2.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
		    }
		});
		
		// Mirror of the Currency 1 listener, so changing either box flips the other.
		comboBoxBuySellCur2.addActionListener (new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
		        JComboBox cb = (JComboBox)e.getSource();
		        int selectedIndex = cb.getSelectedIndex();
		        // Index 0 here forces Currency 1 to index 1, and any other index forces index 0.
		        // This matches the Currency 1 listener, so the two listeners agree on which
		        // entries count as opposite.
		        comboBoxBuySellCur1.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
		    }
		});	
		
		// The strike also recalculates on focus loss, so editing either input to calc refreshes
		// the Currency 2 amount.
		txtFldStrike.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				calc();
			}
			public void focusGained(java.awt.event.FocusEvent e) {
				
			}
		});
	}

	/**
	 * Sets the Currency 2 amount to the Currency 1 amount times the strike. Both inputs are parsed
	 * with getFormattedDouble and the result is written back through format. A blank or all-space
	 * field counts as 0. For example, 1000 and 1.25 give 1250, and a blank strike gives 0. The
	 * buy/sell selections and the contract play no part. It runs only from the two focus
	 * listeners, so a Currency 2 amount typed by hand is overwritten the next time either input
	 * loses focus.
	 */
	public void calc() {
		// The trim is used only to decide whether the field is blank. Non-blank text is passed to
		// getFormattedDouble exactly as typed, with any surrounding spaces still in place.
		double qty=getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("")?"0":txtFldBaseCurrencyAmount.getText().toString());
		double strike=getFormattedDouble(txtFldStrike.getText().trim().equals("")?"0":txtFldStrike.getText().toString());
		// The product is computed from the parsed quantity before the base field is rewritten. The
		// base field is then set to format(qty), so both amount fields end up in the same
		// formatted style.
		txtFldTargetCurrencyAmount.setText(format(qty*strike));
		//final rounding
		txtFldBaseCurrencyAmount.setText(format(qty));
	}
}
