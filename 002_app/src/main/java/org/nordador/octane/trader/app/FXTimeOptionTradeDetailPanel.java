/*
 * Builds a trade-entry form for a currency-pair option and keeps a few of its fields in step as
 * the user edits them. The form covers strike, amounts, value date, callable terms and yes/no
 * flags. The constructor first creates every label and input, filling each combo box from
 * StaticDataHelper. It then places them in a GroupLayout of 21 fixed-size label-and-field rows,
 * and attaches listeners only after that. Choosing a contract of the form BASE/TARGET copies the
 * two currency codes into read-only fields, and flipping either buy/sell box flips the other.
 * Leaving the base amount or strike field runs calc, which writes base amount times strike into
 * the target amount field.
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
import javax.swing.JCheckBox;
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
 * Takes from its superclass the repository field, most component fields such as comboBoxContract
 * and txtFldStrike, and the getFormattedDouble and format helpers that calc uses; this class adds
 * the seven selectors below plus all construction and wiring.
 */
public class FXTimeOptionTradeDetailPanel extends FXTimeOptionTradeDetail{

	
	/**
	 * Seven selectors declared here rather than in the superclass. Six are filled from
	 * StaticDataHelper.getYesOrNo and comboBoxCallableHolder from getHolder; being protected,
	 * subclasses and same-package code can read the chosen values directly.
	 */
	protected JComboBox comboBoxCallable;
	protected JComboBox comboBoxCallableHolder;
	protected JComboBox comboBoxNonDeliverable;
	protected JComboBox comboBoxSecondDelivery;
	protected JComboBox comboBoxFixing;
	protected JComboBox comboBoxProrata;
	protected JComboBox comboBoxBacktoBack;
	
	/**
	 * The title becomes the read-only product value in the first row. Work happens in a fixed
	 * order: components, then layout, then listeners, so that default selections made while
	 * building do not set off the cross-field updates.
	 */
	public FXTimeOptionTradeDetailPanel(OctaneTraderRepository repository, String title){
		
		// Stored in the inherited field; neither this constructor nor calc reads it.
		this.repository =repository;

		
		// Starting value for both date spinners, so the value date and callable date open on the
		// same day.
		Date today = DateHelper.getDateOnly();
		
		setName("TradeDetailPanel");
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);

		JLabel lblType = new ETradePadLabel("Product");
		// Unlike the other labels, this one shows the caller's title as a value and centers it in
		// its 300-pixel cell.
		JLabel lblTypeValue = new ETradePadLabel(title, SwingConstants.CENTER);
		
		JLabel lblContract = new ETradePadLabel("Contract");
		   // Each combo box gets its own DefaultComboBoxModel over the array StaticDataHelper
		   // returns; that model preselects the first entry, which the currency code fill after
		   // the contract listener depends on.
		   comboBoxContract = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getContract()) );
		   comboBoxContract.setName("comboBoxContract");
		
		
		JLabel lblPortfolio = new ETradePadLabel("Portfolio");
		   comboBoxPortfolio = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getPortfolio()) );
		   comboBoxPortfolio.setName("comboBoxPortfolio");

		   // Created early here but displayed near the bottom of the form; on-screen order comes
		   // only from the vertical layout group.
		   JLabel lblCounterparty = new ETradePadLabel("Counterpart");
		   comboBoxCounterparty = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getCounterParty()) );
		   comboBoxCounterparty.setName("comboBoxCounterparty");
		   
		   JLabel lblCur1 = new ETradePadLabel("Currency 1");
		   txtFldBaseCurrencyAmount = new JNumericField();
		   txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
		   comboBoxBuySellCur1 = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getBuySell()) );
		   // Set before the buy/sell listeners exist, so choosing Sell here does not flip the
		   // second box; that box is given Buy by hand instead.
		   comboBoxBuySellCur1.setSelectedItem("Sell");
		   comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
		   // Holds only the base currency code split out of the contract; it is not editable, and
		   // in this class it is written only from the contract selection.
		   txtFldBaseCurrency = new JTextField();
		   txtFldBaseCurrency.setEditable(false);
		   
		   JLabel lblCur2 = new ETradePadLabel("Currency 2");
		   txtFldTargetCurrencyAmount = new JNumericField();
		   txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
		   comboBoxBuySellCur2 = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getBuySell()) );
		   // Must stay opposite to the first box's Sell, because the listeners only keep the pair
		   // opposite after a change and never check the starting state.
		   comboBoxBuySellCur2.setSelectedItem("Buy");
		   comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
		   txtFldTargetCurrency = new JTextField();
		   txtFldTargetCurrency.setEditable(false);
		   
		   JLabel lblStrike = new ETradePadLabel("Strike");
		   txtFldStrike = new JNumericField();
		   txtFldStrike.setName("txtFldStrike");
		   

		    JLabel lblCalendar = new ETradePadLabel("Calendar");
		    comboBoxCalendar = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getCalendar()) );
		    comboBoxCalendar.setName("comboBoxCalendar");
		    
		    JLabel lblMargin = new ETradePadLabel("Margin");
		    txtFldMargin = new JNumericField();
		    txtFldMargin.setName("txtFldMargin");
		    
			JLabel lblNetPrice = new ETradePadLabel("Price | Mrg | Net");
		   txtFldPrice = new JNumericField();
		   txtFldPrice.setName("txtFldPrice");
		   txtFldPriceMargin = new JNumericField();
		   txtFldPriceMargin.setName("txtFldPriceMargin");
		   txtFldNet = new JNumericField();
		   txtFldNet.setName("txtFldNet");

		   JLabel lblMaturityDate = new ETradePadLabel("Value date");
		   // No lower or upper bound is given, so any date can be entered; Calendar.MONTH is the
		   // model's step field, and the editor displays and parses dates as day/month/four-digit
		   // year.
		   txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		   txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
		   txtFldMaturityDate.setName("txtFldMaturityDate");
		   // Free-text field placed to the left of the spinner in the same row; nothing here links
		   // its text to the spinner's date.
		   txtFldMaturityDateDesc = new JTextField();
		   txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

		   JLabel lblCallable = new ETradePadLabel("Callable");
		   // Each yes/no box gets a fresh model even though the source list is the same; sharing
		   // one model would make all six boxes show the same selection.
		   comboBoxCallable = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()) );
		   comboBoxCallable.setName("comboBoxCallable");
		   
		   JLabel lblCallableDateHolder = new ETradePadLabel("Callable date | Holder");
		   // Shares its row with the holder box; like the value date spinner it opens on today and
		   // is unbounded.
		   txtFldCallableDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
		   txtFldCallableDate.setEditor(new JSpinner.DateEditor(txtFldCallableDate, "dd/MM/yyyy"));
		   txtFldCallableDate.setName("txtFldCallableDate");
		   comboBoxCallableHolder = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getHolder()) );
		   comboBoxCallableHolder.setName("comboBoxCallableHolder");
		   
		   JLabel lblNonDeliverable = new ETradePadLabel("Non deliverable");
		   comboBoxNonDeliverable = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()) );
		   comboBoxNonDeliverable.setName("comboBoxNonDeliverable");
		   
		   JLabel lblSecondDelivery = new ETradePadLabel("Second delivery");
		   comboBoxSecondDelivery = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()) );
		   comboBoxSecondDelivery.setName("comboBoxSecondDelivery");
		   
		   JLabel lblFixing = new ETradePadLabel("Fixing");
		   comboBoxFixing = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()) );
		   comboBoxFixing.setName("comboBoxFixing");
		   
		   JLabel lblProrata = new ETradePadLabel("Prorata");
		   comboBoxProrata = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()) );
		   comboBoxProrata.setName("comboBoxProrata");

		   JLabel lblBacktoBack = new ETradePadLabel("Back to back");
		   comboBoxBacktoBack = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()) );
		   comboBoxBacktoBack.setName("comboBoxBacktoBack");
		   
		JLabel lblOutrightHedge = new ETradePadLabel("Outright hedge");
		comboBoxHedge = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getHedge()) );
		comboBoxHedge.setName("comboBoxHedge");
		
		JLabel lblSwapType = new ETradePadLabel("Swap type");
		comboBoxSwapType = new JComboBox( new DefaultComboBoxModel(StaticDataHelper.getSwapType())  );
		comboBoxSwapType.setName("comboBoxSwapType");

		JLabel lblIndependentMargins = new ETradePadLabel("Independent margins");
		// Starts unchecked; the layout fixes its cell at 300 pixels wide like the other
		// single-field rows.
		checkBoxIndependentMargins = new JCheckBox();
		checkBoxIndependentMargins.setName("checkBoxIndependentMargins");
		
		
		// GroupLayout takes this panel as its host and adds each component to it when the
		// component is placed in a group, so no add calls are needed. Every component must appear
		// in both the horizontal and the vertical group, or layout fails with an
		// IllegalStateException.
		GroupLayout groupLayout = new GroupLayout(this);
		// All 21 rows sit in one left-aligned parallel group, so their order here does not affect
		// placement; the vertical group decides that. Each row is a sequential group whose
		// components have min, preferred and max all equal to the given width, so nothing
		// stretches. The first six rows add a 1-pixel gap after the label, giving 150 + 1 + 300 =
		// 451 pixels, while later rows omit it and come to 450.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addGap(1)
				.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addGap(1)
				.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addGap(1)
				.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addGap(1)
				.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addGap(1)
				.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addGap(1)
				.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblCallableDateHolder, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldCallableDate, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxCallableHolder, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))

				.addGroup(groupLayout.createSequentialGroup()
				.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
				)))
				;
		// A single sequential group, so rows stack top to bottom exactly in this order. Every
		// component is fixed at 20 pixels high, with 1-pixel gaps between rows and one more at the
		// end: 21 rows give 21 × 20 + 21 = 441 pixels. A new row needs a matching entry here and
		// in the horizontal group.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblCallableDateHolder, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(txtFldCallableDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxCallableHolder, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)
				.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
				.addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGap(1)));
		// Installed only once both groups are complete; listeners are attached after this, when
		// every component already holds its default value.
		setLayout(groupLayout);
		
		    // This listener is attached after the combo box is built with its first item already
		    // selected, so that initial selection does not fire it. The currency code fields are
		    // therefore filled for that initial contract right after the listener is attached.
		    comboBoxContract.addActionListener(new ActionListener() {
		    	
			// Splits the chosen contract at its first slash: EUR/USD puts EUR in the base field
			// and USD in the target field. Unlike the initial fill below, it has no null or
			// missing-slash check, so every entry from StaticDataHelper.getContract must contain a
			// slash.
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
		        String selectedItem = (String)cb.getSelectedItem();
		        txtFldBaseCurrency.setText(selectedItem.substring(0,selectedItem.indexOf('/')));
		        // Adding one skips the slash itself; a contract ending in a slash leaves an empty
		        // target code.
		        txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/')+1));
		    }
		    });
		    // Repeats the listener's split once for the item the model preselected, since that
		    // selection happened before the listener existed. If the list was empty or the first
		    // item has no slash, both code fields keep their initial empty text.
		    String initialContract = (String)comboBoxContract.getSelectedItem();
		    if (initialContract != null && initialContract.indexOf('/') >= 0) {
		        txtFldBaseCurrency.setText(initialContract.substring(0,initialContract.indexOf('/')));
		        txtFldTargetCurrency.setText(initialContract.substring(initialContract.indexOf('/')+1));
		    }
		   
		    // Leaving the base amount field recomputes the target amount; gaining focus does
		    // nothing. Typing alone therefore does not update the target until the user tabs or
		    // clicks away.
		    txtFldBaseCurrencyAmount.addFocusListener(new FocusListener(){

				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					calc();
					
				}});
		    
		    // Keeps the buy/sell boxes opposite: index 0 here selects index 1 in the second box,
		    // and any other index, including -1 when nothing is selected, selects index 0. The
		    // buy/sell list must therefore have at least two entries.
		    comboBoxBuySellCur1.addActionListener(new ActionListener() {
		    	
				    public void actionPerformed(ActionEvent e) {
				    	JComboBox cb = (JComboBox)e.getSource();
				        int selectedIndex = cb.getSelectedIndex();
				        comboBoxBuySellCur2.setSelectedIndex(selectedIndex==0?1:0);
				    }
				    });
		    
		    // Mirror of the listener above. Each one sets the other box, whose listener sets this
		    // box back to the index it already holds; JComboBox does not fire a second action
		    // event from a box that is still firing one, so the exchange stops after one round.
		    comboBoxBuySellCur2.addActionListener(new ActionListener() {
		    	
			    public void actionPerformed(ActionEvent e) {
			    	JComboBox cb = (JComboBox)e.getSource();
			        int selectedIndex = cb.getSelectedIndex();
			        comboBoxBuySellCur1.setSelectedIndex(selectedIndex==0?1:0);
			    }
			    });		    
		    
		    // The strike field triggers the same recomputation, so changing either factor
		    // refreshes the product.
		    txtFldStrike.addFocusListener(new FocusListener(){

				public void focusGained(FocusEvent e) {
				}

				public void focusLost(FocusEvent e) {
					calc();
					
				}});

		
		
		
	}
	
	/**
	 * Computes the target amount as base amount times strike, for example 1000000 and 1.25 give
	 * 1250000 before formatting, and rewrites the base amount through the same format. It never
	 * reads the target amount field, so a value typed there is replaced the next time either
	 * factor loses focus.
	 */
	public void calc(){
		// Text that is empty or only spaces counts as 0, so a blank strike yields a target amount
		// of 0. Non-blank text goes to getFormattedDouble untrimmed, leaving how spaces or
		// separators are read to that method.
		double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("")?"0":txtFldBaseCurrencyAmount.getText().toString());
	    double strike = getFormattedDouble(txtFldStrike.getText().trim().equals("")?"0":txtFldStrike.getText().toString());
	    // Both writes use the values parsed above, so writing the product before reformatting the
	    // base does not change either result.
	    txtFldTargetCurrencyAmount.setText(format((qty*strike)));			
	    // Rewriting the base field normalises whatever was typed, so a blank field becomes the
	    // formatted form of 0.
	    txtFldBaseCurrencyAmount.setText(format((qty)));			
		
	}
	
}
