/*
 * Builds a Swing entry form for one FX spot trade and keeps a few of its inputs consistent with
 * each other. The constructor creates labelled inputs, fills their choice lists from
 * StaticDataHelper, and places them on a fixed grid of 19 rows with GroupLayout. It then wires the
 * listeners. Choosing a contract fills the two read-only currency codes, and the two buy/sell
 * boxes are kept opposite each other. Leaving the base amount or strike field runs calc, which
 * sets the second currency amount to amount times strike. The inputs are fields of the
 * FXSpotTradeDetail superclass, assigned here, so they stay reachable through those fields after
 * construction.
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
 * The subclass supplies only construction, wiring and the calc step; every component reference it
 * assigns is inherited rather than declared here.
 */
public class FXSpotTradeDetailPanel extends FXSpotTradeDetail{

    
	/**
	 * The order of steps matters: every component must exist before the layout code refers to it,
	 * and listeners are attached only after default selections are made, so those defaults do not
	 * fire them. The repository is stored in its field and is not otherwise used by this
	 * constructor. The title becomes the centred text of the Product row.
	 */
	public FXSpotTradeDetailPanel(OctaneTraderRepository repository, String title) {
		this.repository = repository;
		// Used only as the initial value of the value-date spinner below.
		Date today = DateHelper.getDateOnly();
		setName("TradeDetailPanel");

		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		
        JLabel lblType = new ETradePadLabel("Product");
        // Shows the product title given to the constructor; it is a label, so the user cannot
        // change it.
        JLabel lblTypeValue = new ETradePadLabel(title, SwingConstants.CENTER);
        
        JLabel lblContract = new ETradePadLabel("Contract");
        // DefaultComboBoxModel built from a non-empty array selects its first element without
        // firing any event. Because of that, the base and target currency fields stay empty until
        // the contract listener runs, which is why the current item is re-selected after the
        // listener is attached.
        comboBoxContract = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getContract()));
        comboBoxContract.setName("comboBoxContract");

        JLabel lblPortfolio = new ETradePadLabel("Portfolio");
        comboBoxPortfolio = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getPortfolio()));
        comboBoxPortfolio.setName("comboBoxPortfolio");
        
        JLabel lblCounterparty = new ETradePadLabel("Counterpart");
        comboBoxCounterparty = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getCounterParty()));
        comboBoxCounterparty.setName("comboBoxCounterparty");
        
        JLabel lblCur1 = new ETradePadLabel("Currency 1");
        // Losing focus here triggers calc, which also rewrites this field with its own formatted
        // value.
        txtFldBaseCurrencyAmount =  new JNumericField();
        txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");

        comboBoxBuySellCur1 = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getBuySell()));
        // Set before any listener exists, so the Sell/Buy pairing with the second box is made by
        // hand here rather than by the opposite-side listener.
        comboBoxBuySellCur1.setSelectedItem("Sell");
        comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
        
        txtFldBaseCurrency = new JTextField();
        // Read-only; only the contract listener writes this code, taking the part of the contract
        // text before the slash.
        txtFldBaseCurrency.setEditable(false);

        JLabel lblCur2 = new ETradePadLabel("Currency 2");
        txtFldTargetCurrencyAmount =  new JNumericField();
        txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
        
        comboBoxBuySellCur2 = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getBuySell()));
        // Buy here matches the Sell chosen for the first currency, so the pair starts on opposite
        // sides.
        comboBoxBuySellCur2.setSelectedItem("Buy");
        comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
        
        // Read-only; filled by the contract listener with the part of the contract text after the
        // slash.
        txtFldTargetCurrency = new JTextField();
        txtFldTargetCurrency.setEditable(false);

        JLabel lblStrike = new ETradePadLabel("Strike");
        txtFldStrike =  new JNumericField();
        txtFldStrike.setName("txtFldStrike");
        
        JLabel lblCalendar = new ETradePadLabel("Calendar");
        comboBoxCalendar = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getCalendar()));
        comboBoxCalendar.setName("comboBoxCalendar");
        
        JLabel lblMargin = new ETradePadLabel("Margin");
        txtFldMargin =  new JNumericField();
        txtFldMargin.setName("txtFldMargin");

        // This row holds three 100-pixel fields that together fill the same 300-pixel span a
        // single field uses in other rows.
        JLabel lblSpotPrice = new ETradePadLabel("Spot | Mrg | Net");
        txtFldSpotPrice =  new JNumericField();
        txtFldSpotPrice.setName("txtFldSpotPrice");
        
        txtFldSpotMargin =  new JNumericField();
        txtFldSpotMargin.setName("txtFldSpotMargin");

        txtFldSpotNet =  new JNumericField();
        txtFldSpotNet.setName("txtFldSpotNet");

        JLabel lblSwapPrice = new ETradePadLabel("Swp pts | Mrg | Net");
        txtFldSwapPrice =  new JNumericField();
        txtFldSwapPrice.setName("txtFldSwapPrice");
        
        txtFldSwapMargin =  new JNumericField();
        txtFldSwapMargin.setName("txtFldSwapMargin");

        txtFldSwapNet =  new JNumericField();
        txtFldSwapNet.setName("txtFldSwapNet");

        JLabel lblNetPrice = new ETradePadLabel("Price | Mrg | Net");
        txtFldPrice =  new JNumericField();
        txtFldPrice.setName("txtFldPrice");
        
        txtFldPriceMargin =  new JNumericField();
        txtFldPriceMargin.setName("txtFldPriceMargin");

        txtFldNet =  new JNumericField();
        txtFldNet.setName("txtFldNet");
        
        JLabel lblMaturityDate = new ETradePadLabel("Value date");
        // The spinner starts on the date from DateHelper and has no lower or upper bound, so any
        // past or future date can be entered. Calendar.MONTH sets the field the model steps by
        // default, although the date editor may step whichever field the caret is on.
        txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH ));
        // The editor shows and parses dates as two-digit day, two-digit month and four-digit year,
        // separated by slashes.
        txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
        txtFldMaturityDate.setName("txtFldMaturityDate");
        
        // A free-text field placed to the left of the spinner on the value-date row; nothing in
        // this class reads or writes it.
        txtFldMaturityDateDesc = new JTextField();
        txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");
  
        JLabel lblCallable = new ETradePadLabel("Callable");
        // All six yes/no flags below share the same StaticDataHelper list but each gets its own
        // model, so their selections are independent.
        comboBoxCallable = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getYesOrNo()));
        comboBoxCallable.setName("comboBoxCallable");

        JLabel lblNonDeliverable = new ETradePadLabel("Non deliverable");
        comboBoxNonDeliverable = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getYesOrNo()));
        comboBoxNonDeliverable.setName("comboBoxNonDeliverable");

        JLabel lblSecondDelivery = new ETradePadLabel("Second delivery");
        comboBoxSecondDelivery = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getYesOrNo()));
        comboBoxSecondDelivery.setName("comboBoxSecondDelivery");

        JLabel lblFixing = new ETradePadLabel("Fixing");
        comboBoxFixing = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getYesOrNo()));
        comboBoxFixing.setName("comboBoxFixing");

        JLabel lblProrata = new ETradePadLabel("Prorata");
        comboBoxProrata = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getYesOrNo()));
        comboBoxProrata.setName("comboBoxProrata");

        JLabel lblBacktoBack = new ETradePadLabel("Back to back");
        comboBoxBacktoBack = new JComboBox<String>(new DefaultComboBoxModel<String>(StaticDataHelper.getYesOrNo()));
        comboBoxBacktoBack.setName("comboBoxBacktoBack");

        // GroupLayout needs each component in both a horizontal and a vertical group. Row order on
        // screen comes from the vertical group, so the different row order in the horizontal group
        // has no visible effect.
        GroupLayout groupLayout = new GroupLayout(this);
        // Each row is a sequential group: a 150-pixel label, usually a 1-pixel gap, then fields
        // totalling 300 pixels. For example, 75 plus 150 plus 75 on the currency rows, or three
        // times 100 on the price rows, gives 151 plus 300, which is 451 wide. Min and max set to
        // PREFERRED_SIZE pin every component to its given width, so nothing stretches when the
        // panel is resized. From the net price row onward there is no 1-pixel gap, so those fields
        // begin at 150 rather than 151.
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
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
                            .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addGap(1)
                            .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addGap(1)
                            .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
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
                            .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                        ))
        );
        // Every row is 20 pixels high and followed by a 1-pixel gap, so the 19 rows stack to 19
        // times 21, which is 399 pixels. Moving a row here changes its place on screen.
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
                        .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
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
                        .addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1))
        );
        // The layout was built against this panel, so it must be installed on this same container.
        this.setLayout(groupLayout);
        
        // Contract items have the form "BASE/TARGET"
        comboBoxContract.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Uses the event source rather than the field, so it reads whichever box fired.
                JComboBox cb = (JComboBox)e.getSource();
                String contract = (String) cb.getSelectedItem();
                // Assumes the selected item contains a slash; the text before the first slash
                // becomes the base code. For example, "EUR/USD" gives "EUR" here. An item without
                // a slash makes indexOf return -1, and the substring call throws.
                txtFldBaseCurrency.setText(contract.substring(0, contract.indexOf('/')));
                // Everything after the first slash becomes the target code, so "EUR/USD" gives
                // "USD".
                txtFldTargetCurrency.setText(contract.substring(contract.indexOf('/') + 1));

            }
        });        
        
        // Fill the currency fields for the contract already selected when the panel opens.
        if (comboBoxContract.getSelectedItem() != null) {
            // JComboBox.setSelectedItem fires an action event even when the item is unchanged, so
            // re-selecting the current item runs the contract listener once. The null check keeps
            // an empty contract list from reaching the substring code, where a null item would
            // fail.
            comboBoxContract.setSelectedItem(comboBoxContract.getSelectedItem());
        }

        // Recalculation happens only when focus leaves the field, not on each keystroke. A value
        // typed but not yet left is not yet reflected in the second currency amount.
        txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});

        // Buy on one side means sell on the other
        comboBoxBuySellCur1.addActionListener(new ActionListener() {
            // Mirrors the selection onto the second box. Setting that box fires its own listener,
            // which sets this box back to the index it already has. JComboBox does not re-fire a
            // box that is still delivering its event, so the exchange stops after one round.
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                int selectedIndex = cb.getSelectedIndex();
                // Index 0 maps to 1, and any other index, including -1 when nothing is selected,
                // maps to 0. The two sides therefore stay opposite only while the buy/sell list
                // holds two entries.
                comboBoxBuySellCur2.setSelectedIndex((selectedIndex == 0) ? 1 : 0);
            }
        }); 
        
        // The counterpart of the first box's listener, so a change on either side flips the other.
        comboBoxBuySellCur2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                int selectedIndex = cb.getSelectedIndex();
                // The same index rule as the other listener applies in the reverse direction.
                comboBoxBuySellCur1.setSelectedIndex((selectedIndex == 0) ? 1 : 0);            	
            }
        });
        
        // Strike is the second input to calc, so leaving this field also refreshes the second
        // currency amount.
        txtFldStrike.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				calc();
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
	}
	
	/**
	 * Derives the second currency amount from the base amount and strike, then rewrites the base
	 * amount in formatted form. Editing the second currency amount directly does not trigger any
	 * recalculation back to the base amount.
	 */
	public void calc() {
		// A blank or whitespace-only field is treated as "0", so an empty amount gives a zero
		// result instead of reaching getFormattedDouble with empty text.
		double	qty	= getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText().toString());
		double	srk	= getFormattedDouble(txtFldStrike.getText().trim().equals("") ? "0" : txtFldStrike.getText().toString());
		// The product of quantity and strike; for example, an amount of 1000000 with a strike of
		// 1.1 gives 1100000 before formatting. A blank strike counts as zero, so the target amount
		// becomes the formatted zero.
		txtFldTargetCurrencyAmount.setText(format(qty * srk));
		// Writes the parsed base amount back through the same format, so the field shows the value
		// calc used, and a blank field now shows the formatted zero.
		txtFldBaseCurrencyAmount.setText(format(qty));
	}
}
