/*
 * Builds a Swing entry form for one FX split-value trade: labelled fields stacked in a fixed-size
 * two-column grid, with three kinds of behaviour wired in. Picking a contract splits its text at
 * the first slash into the two read-only currency code boxes. The two buy/sell boxes are kept on
 * opposite entries. When the first-currency amount or the strike loses focus, calc sets the
 * second-currency amount to amount times strike. The constructor works in a set order: build
 * components and default selections, install the layout, attach listeners, then replay the
 * contract choice once so the currency boxes start filled.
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

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Declares no fields of its own: every component assigned below, and the repository, is a field of
 * FXSplitValueTradeDetail, so the superclass and any code holding this panel read the very
 * instances created here; calc also relies on the superclass helpers getFormattedDouble and
 * format.
 */
public class FXSplitValueTradeDetailPanel extends FXSplitValueTradeDetail {

    /**
     * All building happens in this constructor, and the order matters: default selections are made
     * before any listener exists, so they do not trigger mirroring or currency filling; the
     * contract listener is then replayed once by hand. The title is shown verbatim as the product
     * row's value.
     */
    public FXSplitValueTradeDetailPanel(OctaneTraderRepository repository, String title) {
        // Only stored here; nothing else in this class reads it.
        this.repository = repository;

        // Becomes the starting value of the value-date spinner, so the form opens on the date
        // DateHelper.getDateOnly returns.
        Date today = DateHelper.getDateOnly();

        // set look and feel
        setName("TradeDetailPanel");
        // White background with black foreground for the panel itself; child components keep their
        // own colours.
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);

        // set fields
        JLabel lblType = new ETradePadLabel("Product");
        // Centred label rather than an input, so the product shown is fixed for the life of the
        // panel and cannot be edited.
        JLabel lblTypeValue = new ETradePadLabel(title, JLabel.CENTER);

        JLabel lblContract = new ETradePadLabel("Contract");
        // Each entry from StaticDataHelper.getContract must contain a '/', because the action
        // listener below splits the selected text at the first slash into base and target currency
        // codes.
        comboBoxContract = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getContract()));
        comboBoxContract.setName("comboBoxContract");

        JLabel lblPortfolio = new ETradePadLabel("Portfolio");
        // Each combo box gets its own new DefaultComboBoxModel; sharing one model between boxes
        // would make their selections move together.
        comboBoxPortfolio = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
        comboBoxPortfolio.setName("comboBoxPortfolio");

        JLabel lblCounterparty = new ETradePadLabel("Counterpart");
        comboBoxCounterparty = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
        comboBoxCounterparty.setName("comboBoxCounterparty");

        JLabel lblCur1 = new ETradePadLabel("Currency 1");
        // calc reads this amount and writes it back through format, so whatever the user typed is
        // replaced by the formatted value once focus leaves this field.
        txtFldBaseCurrencyAmount = new JNumericField();
        txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");

        comboBoxBuySellCur1 = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
        // Chosen before the mirroring listeners are attached, so this and the "Buy" default on the
        // second box do not set each other off. If "Sell" is not an entry of the list, a
        // non-editable JComboBox keeps its current selection instead.
        comboBoxBuySellCur1.setSelectedItem("Sell");
        comboBoxBuySellCur1.setName("comboBoxBuySellCur1");

        // Read-only; its text comes only from the contract listener, which puts the part before
        // the slash here.
        txtFldBaseCurrency = new JTextField();
        txtFldBaseCurrency.setEditable(false);

        JLabel lblCur2 = new ETradePadLabel("Currency 2");
        // calc overwrites this field; no listener is attached to it, so typing a value here does
        // not recompute the first amount or the strike.
        txtFldTargetCurrencyAmount = new JNumericField();
        txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");

        comboBoxBuySellCur2 = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
        // Opposite of the first box's default, which matches the rule the listeners enforce from
        // then on.
        comboBoxBuySellCur2.setSelectedItem("Buy");
        comboBoxBuySellCur2.setName("comboBoxBuySellCur2");

        // Read-only; the contract listener puts the part after the first slash here.
        txtFldTargetCurrency = new JTextField();
        txtFldTargetCurrency.setEditable(false);

        JLabel lblStrike = new ETradePadLabel("Strike");
        // Losing focus here runs calc, just as the first-currency amount does, so changing either
        // input updates the second amount.
        txtFldStrike = new JNumericField();
        txtFldStrike.setName("txtFldStrike");

        JLabel lblCalendar = new ETradePadLabel("Calendar");
        comboBoxCalendar = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
        comboBoxCalendar.setName("comboBoxCalendar");

        JLabel lblMargin = new ETradePadLabel("Margin");
        txtFldMargin = new JNumericField();
        txtFldMargin.setName("txtFldMargin");

        // One label covers three fields placed side by side in the layout; this constructor
        // attaches no listener to any of them, so nothing here derives the net value from spot and
        // margin.
        JLabel lblSpotPrice = new ETradePadLabel("Spot | Mrg | Net");
        txtFldSpotPrice = new JNumericField();
        txtFldSpotPrice.setName("txtFldSpotPrice");
        txtFldSpotMargin = new JNumericField();
        txtFldSpotMargin.setName("txtFldSpotMargin");
        txtFldSpotNet = new JNumericField();
        txtFldSpotNet.setName("txtFldSpotNet");

        // Same three-field pattern as the spot row, with no listener attached here.
        JLabel lblSwapPrice = new ETradePadLabel("Swp pts | Mrg | Net");
        txtFldSwapPrice = new JNumericField();
        txtFldSwapPrice.setName("txtFldSwapPrice");
        txtFldSwapMargin = new JNumericField();
        txtFldSwapMargin.setName("txtFldSwapMargin");
        txtFldSwapNet = new JNumericField();
        txtFldSwapNet.setName("txtFldSwapNet");

        // Same three-field pattern again; the price and net fields are not filled by calc.
        JLabel lblNetPrice = new ETradePadLabel("Price | Mrg | Net");
        txtFldPrice = new JNumericField();
        txtFldPrice.setName("txtFldPrice");
        txtFldPriceMargin = new JNumericField();
        txtFldPriceMargin.setName("txtFldPriceMargin");
        txtFldNet = new JNumericField();
        txtFldNet.setName("txtFldNet");

        JLabel lblMaturityDate = new ETradePadLabel("Value date");
        // Date spinner with no lower or upper bound; Calendar.MONTH makes the month the model's
        // step field, so the arrows change the date by whole months unless the editor picks
        // another field.
        txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
        // The editor both shows and parses text as day/month/four-digit year, so typed dates must
        // follow dd/MM/yyyy to be accepted.
        txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
        txtFldMaturityDate.setName("txtFldMaturityDate");
        // Editable free-text box that sits to the left of the spinner in the value-date row;
        // nothing in this class fills or reads it.
        txtFldMaturityDateDesc = new JTextField();
        txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

        JLabel lblCallable = new ETradePadLabel("Callable");
        // Each yes/no flag below loads the same StaticDataHelper.getYesOrNo entries into its own
        // model, so every flag starts on the first entry of that list and changes independently.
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

        JLabel lblOutrightHedge = new ETradePadLabel("Outright hedge");
        // Loaded from StaticDataHelper.getHedge rather than the yes/no list, so its choices can
        // differ from the flag boxes around it.
        comboBoxHedge = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getHedge()));
        comboBoxHedge.setName("comboBoxHedge");

        JLabel lblSwapType = new ETradePadLabel("Swap type");
        comboBoxSwapType = new JComboBox<String>(new DefaultComboBoxModel(StaticDataHelper.getSwapType()));
        comboBoxSwapType.setName("comboBoxSwapType");

        JLabel lblIndependentMargins = new ETradePadLabel("Independent margins");
        // Starts unchecked and has no listener here; its state is only read by whatever code reads
        // the inherited field.
        checkBoxIndependentMargins = new JCheckBox();
        checkBoxIndependentMargins.setName("checkBoxIndependentMargins");

        // set layout
        final GroupLayout groupLayout = new GroupLayout(this);
        // Horizontal plan: 22 rows side by side in a leading-aligned parallel group, each row a
        // sequence of a 150-pixel label and inputs totalling 300 pixels (75+150+75 for currency
        // rows, 100+100+100 for price rows, 100+200 for the value date). Rows up to the value date
        // put a 1-pixel gap after the label, so they span 451 pixels; from the price row onward
        // the input sits straight after the label, giving 450. The row order here does not set
        // screen order.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE).addGap(1)
                                                        .addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 300,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE).addGap(1)
                                                        .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE).addGap(1)
                                                        .addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 300,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addGap(1)
                                                        .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE,
                                                                75, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldBaseCurrencyAmount,
                                                                GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE,
                                                                75, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addGap(1)
                                                        .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE,
                                                                75, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldTargetCurrencyAmount,
                                                                GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE,
                                                                75, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE).addGap(1)
                                                        .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 100,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE,
                                                                100, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 100,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE).addGap(1)
                                                        .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE,
                                                                100, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE,
                                                                100, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 100,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE,
                                                                150, GroupLayout.PREFERRED_SIZE).addGap(1)
                                                        .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE,
                                                                            100, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE,
                                                                            200, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 100,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE,
                                                                100, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 100,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 300,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE,
                                                                150, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE,
                                                                150, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxSecondDelivery,
                                                                GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE,
                                                                150, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 300,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE,
                                                                150, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                checkBoxIndependentMargins,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(
                                                groupLayout.createSequentialGroup()
                                                        .addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE,
                                                                300, GroupLayout.PREFERRED_SIZE)))));

        // Vertical plan, which alone sets the top-to-bottom order: the value date comes right
        // after the two currency rows, before spot and swap, even though the horizontal group
        // lists it later. Each of the 22 rows is 20 pixels high and followed by a 1-pixel gap, so
        // the form is 22 × 21 = 462 pixels tall. A new row needs a matching group here and in the
        // horizontal plan.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                groupLayout
                        .createSequentialGroup()
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblType, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE))
                        .addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)
                        .addGroup(
                                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20,
                                                GroupLayout.PREFERRED_SIZE)).addGap(1)));
        // Installing the layout after both groups are defined.
        this.setLayout(groupLayout);

        // set action
        comboBoxContract.addActionListener(new ActionListener() {
            // The model picked its first entry when the combo box was built, before this listener
            // existed, so that entry is re-applied once the listener is added.
            public void actionPerformed(ActionEvent e) {
                // Works from the event source, so the same listener body would serve any combo box
                // whose entries follow the slash format.
                JComboBox cb = (JComboBox) e.getSource();
                // A null selection would fail at indexOf below; the check before the replay only
                // guards that first call, not later user changes.
                String selectedItem = (String) cb.getSelectedItem();
                // Text before the first slash: for an entry like EUR/USD this gives EUR. With no
                // slash, indexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                txtFldBaseCurrency.setText(selectedItem.substring(0, selectedItem.indexOf('/')));
                // Text after the first slash: EUR/USD gives USD, while A/B/C would give B/C
                // because only the first slash splits the text.
                txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/') + 1));
            }
        });
        // Skipped when the contract list is empty, since the listener would then have no text to
        // split.
        if (comboBoxContract.getSelectedItem() != null) {
            // JComboBox fires an action event even when the item set equals the current one, so
            // re-selecting the same entry runs the listener above once and fills both currency
            // code boxes at start.
            comboBoxContract.setSelectedItem(comboBoxContract.getSelectedItem());
        }
        // Recalculation runs on focus loss rather than on each keystroke, so the second amount is
        // refreshed only when the user leaves this field.
        txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                // Also rewrites this field's own text with the formatted amount.
                calc();
            }

            // Nothing to do on focus gain; the interface requires the method.
            public void focusGained(FocusEvent e) {
            }
        });
        // Keeps the two sides opposite: index 0 on this box puts the other on index 1, and any
        // other index puts it on 0, so with a two-entry buy/sell list each box always shows the
        // entry the other does not. A third entry would map to 0.
        comboBoxBuySellCur1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                // Index, not text, drives the mirror, so the rule depends on the order of
                // StaticDataHelper.getBuySell rather than on the words "Buy" and "Sell".
                int selectedIndex = cb.getSelectedIndex();
                // inverted selection
                comboBoxBuySellCur2.setSelectedIndex((selectedIndex == 0 ? 1 : 0));
            }
        });
        // Mirror of the listener above, so a change made on either side keeps the pair opposite.
        comboBoxBuySellCur2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                int selectedIndex = cb.getSelectedIndex();
                // inverted selection
                comboBoxBuySellCur1.setSelectedIndex((selectedIndex == 0 ? 1 : 0));
            }
        });
        // Strike changes also feed calc, so the second amount follows whichever of the two inputs
        // was edited last.
        txtFldStrike.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                // Also reformats the first-currency amount, even though only the strike changed.
                calc();
            }

            public void focusGained(FocusEvent e) {
            }
        });
    }

    /*
     * recalculate
     */
    public void calc() {
        // Recalculates the second amount from the first amount and the strike. An empty or blank
        // field counts as 0; only that emptiness check trims, so non-blank text goes to
        // getFormattedDouble with any surrounding spaces kept.
        double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" :
                txtFldBaseCurrencyAmount.getText().toString());
        // Same blank-means-zero rule for the strike, so an empty strike makes the second amount 0
        // instead of failing to parse.
        double strike = getFormattedDouble(txtFldStrike.getText().trim().equals("") ? "0" :
                txtFldStrike.getText().toString());
        // Second amount = first amount × strike: an amount of 1000000 with strike 1.1 gives
        // 1100000 before format renders it. This runs before the first field is rewritten, so it
        // uses the value as parsed.
        txtFldTargetCurrencyAmount.setText(format(qty * strike));
        // Writes the first amount back through format, so the user's entry is shown in the same
        // rendering as the computed second amount; a blank entry becomes the formatted form of 0.
        txtFldBaseCurrencyAmount.setText(format(qty));
    }
}
