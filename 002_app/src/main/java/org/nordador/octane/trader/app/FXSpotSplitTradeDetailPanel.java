/*
 * Builds the entry form for an FX spot split trade: a fixed-size column of labelled rows for
 * contract, amounts, strike, value date, price breakdowns and yes/no flags, with combo boxes
 * filled from StaticDataHelper. The constructor creates every component, lays them all out with
 * one GroupLayout, and only then wires listeners, because the listeners read fields that must
 * already exist. Picking a contract splits it into the two read-only currency fields, and the two
 * buy/sell boxes are kept on opposite choices. Leaving the base amount or strike field runs calc,
 * which rewrites the target amount as base amount times strike. The panel stores the repository it
 * is given, but neither the constructor nor calc reads it.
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
 * Trade detail panel for the FX spot split product
 */
public class FXSpotSplitTradeDetailPanel extends FXSpotSplitTradeDetail {

  /**
   * Builds the panel
   *
   * @param repository trader repository
   * @param title      product title shown in the panel
   */
  public   FXSpotSplitTradeDetailPanel(OctaneTraderRepository repository, String title) {
    super();
    this.repository = repository;
    // Read once here and used only as the value-date spinner's starting value; nothing later moves
    // the spinner forward.
    Date today = DateHelper.getDateOnly();

    // Gives the panel a fixed component name, independent of the product title, which appears only
    // as label text; each field below gets its own name the same way.
    setName("TradeDetailPanel");
    setBackground(Color.WHITE);
    setForeground(Color.BLACK);

    JLabel lblType = new ETradePadLabel("Product");
    // The title is shown only as centred label text; it does not decide which fields appear.
    JLabel lblTypeValue = new ETradePadLabel(title, ETradePadLabel.CENTER);

    JLabel lblContract = new ETradePadLabel("Contract");
    // A DefaultComboBoxModel built from a non-empty list selects its first item, so this box opens
    // on the first contract; with an empty list the selection is null, which the initial currency
    // split below checks for.
    comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
    comboBoxContract.setName("comboBoxContract");

    JLabel lblPortfolio = new ETradePadLabel("Portfolio");
    comboBoxPortfolio = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));
    comboBoxPortfolio.setName("comboBoxPortfolio");

    JLabel lblCounterparty = new ETradePadLabel("Counterpart");
    comboBoxCounterparty = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));
    comboBoxCounterparty.setName("comboBoxCounterparty");

    JLabel lblCur1 = new ETradePadLabel("Currency 1");
    // Base amount: calc parses this text as the quantity and writes it back formatted, so the
    // typed text is replaced each time this field or the strike loses focus.
    txtFldBaseCurrencyAmount = new JNumericField();
    txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
    comboBoxBuySellCur1 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
    // If "Sell" is not in the buy/sell list, a non-editable JComboBox ignores the call and keeps
    // its first item. Both defaults are set before the mirroring listeners are added, so these two
    // calls do not trigger each other.
    comboBoxBuySellCur1.setSelectedItem("Sell");
    comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
    txtFldBaseCurrency = new JTextField();
    // Only the contract split fills the currency code fields; making them read-only keeps them
    // matching the selected contract.
    txtFldBaseCurrency.setEditable(false);

    JLabel lblCur2 = new ETradePadLabel("Currency 2");
    // Target amount is output as well as input: calc overwrites it with base times strike whenever
    // either of those loses focus, so a value typed here lasts only until the next calc.
    txtFldTargetCurrencyAmount = new JNumericField();
    txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
    comboBoxBuySellCur2 = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
    // Currency 2 starts on the opposite side to currency 1, the same pairing the mirroring
    // listeners enforce later.
    comboBoxBuySellCur2.setSelectedItem("Buy");
    comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
    txtFldTargetCurrency = new JTextField();
    txtFldTargetCurrency.setEditable(false);


    JLabel lblStrike = new ETradePadLabel("Strike");
    // Strike is the multiplier in calc; a blank strike counts as 0 and makes the target amount 0.
    txtFldStrike = new JNumericField();
    txtFldStrike.setName("txtFldStrike");


    JLabel lblCalendar = new ETradePadLabel("Calendar");
    comboBoxCalendar = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
    comboBoxCalendar.setName("comboBoxCalendar");

    JLabel lblMargin = new ETradePadLabel("Margin");
    txtFldMargin = new JNumericField();
    txtFldMargin.setName("txtFldMargin");


    // Pricer
    JLabel lblSpotPrice = new ETradePadLabel("Spot | Mrg | Net");
    // Each pricer row (spot, swap points, price) has three 100-pixel fields side by side for
    // value, margin and net, which together match the 300-pixel width of single-field rows; this
    // constructor fills none of them.
    txtFldSpotPrice  = new JNumericField();
    txtFldSpotPrice.setName("txtFldSpotPrice");
    txtFldSpotMargin = new JNumericField();
    txtFldSpotMargin.setName("txtFldSpotMargin");
    txtFldSpotNet = new JNumericField();
    txtFldSpotNet.setName("txtFldSpotNet");

    JLabel lblSwapPrice = new ETradePadLabel("Swp pts | Mrg | Net");
    txtFldSwapPrice  = new JNumericField();
    txtFldSwapPrice.setName("txtFldSwapPrice");
    txtFldSwapMargin = new JNumericField();
    txtFldSwapMargin.setName("txtFldSwapMargin");
    txtFldSwapNet = new JNumericField();
    txtFldSwapNet.setName("txtFldSwapNet");

    JLabel lblNetPrice = new ETradePadLabel("Price | Mrg | Net");
    txtFldPrice  = new JNumericField();
    txtFldPrice.setName("txtFldPrice");
    txtFldPriceMargin = new JNumericField();
    txtFldPriceMargin.setName("txtFldPriceMargin");
    txtFldNet = new JNumericField();
    txtFldNet.setName("txtFldNet");


    JLabel lblMaturityDate = new ETradePadLabel("Value date");
    // The model starts on today, has no earliest or latest date (both bounds null), and uses
    // Calendar.MONTH as its step field.
    txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
    // The editor shows and parses the date as two-digit day, two-digit month and four-digit year,
    // separated by slashes.
    txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate, "dd/MM/yyyy"));
    txtFldMaturityDate.setName("txtFldMaturityDate");
    // Free-text companion to the value date, placed to its left in the same row; nothing here
    // links its text to the spinner.
    txtFldMaturityDateDesc = new JTextField();
    txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");


    JLabel lblCallable = new ETradePadLabel("Callable");
    // The six yes/no boxes take their items from the same helper, but each gets its own model, so
    // a choice in one does not change another.
    comboBoxCallable = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
    comboBoxCallable.setName("comboBoxCallable");

    JLabel lblNonDeliverable = new ETradePadLabel("Non deliverable");
    comboBoxNonDeliverable = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
    comboBoxNonDeliverable.setName("comboBoxNonDeliverable");

    JLabel lblSecondDelivery = new ETradePadLabel("Second delivery");
    comboBoxSecondDelivery = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
    comboBoxSecondDelivery.setName("comboBoxSecondDelivery");

    JLabel lblFixing = new ETradePadLabel("Fixing");
    comboBoxFixing = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
    comboBoxFixing.setName("comboBoxFixing");

    JLabel lblProrata = new ETradePadLabel("Prorata");
    comboBoxProrata = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
    comboBoxProrata.setName("comboBoxProrata");

    JLabel lblBacktoBack = new ETradePadLabel("Back to back");
    comboBoxBacktoBack = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getYesOrNo()));
    comboBoxBacktoBack.setName("comboBoxBacktoBack");


    // GroupLayout needs every component in both the horizontal and the vertical group; a component
    // missing from either makes layout fail with an IllegalStateException, so adding a row means
    // editing both groups below.
    GroupLayout groupLayout = new GroupLayout(this);
    // Horizontally the rows are siblings in one parallel group, so their order here does not
    // matter; each row runs label, then fields, left to right. Minimum and maximum are both
    // PREFERRED_SIZE, fixing each component at its given width: every label is 150 and the fields
    // after it total 300 (75+150+75 for currencies, 3×100 for prices, 100+200 for the date). The
    // price, margin and yes/no rows have no 1-pixel gap after the label, so their fields start one
    // pixel further left.
    groupLayout.setHorizontalGroup(
      groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(groupLayout.createSequentialGroup()
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblType, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(lblTypeValue, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                )
            )
        )
    );
    // Vertically the row order sets the on-screen order: product, contract, strike, currency 1 and
    // 2, value date, spot, swap, price, margin, the six flags, counterparty, portfolio, calendar.
    // Each row is fixed at 20 pixels with a 1-pixel gap after it, the last row included.
    groupLayout.setVerticalGroup(
      groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(groupLayout.createSequentialGroup()
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblType,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                .addComponent(lblTypeValue,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblContract,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxContract,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldBaseCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldTargetCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblNetPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldPriceMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldNet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxCallable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxNonDeliverable, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxSecondDelivery, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxFixing, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxProrata, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxBacktoBack, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(1)
        )
    );
    // GroupLayout adds each component in its groups to the host panel by itself, so no explicit
    // add calls are needed.
    setLayout(groupLayout);



    // Contract formation
    comboBoxContract.addActionListener(new ActionListener() {
      // Splits the selected contract at its first '/'. The text before it becomes the base
      // currency and the text after it the target, so "EUR/USD" gives "EUR" and "USD". Every
      // contract entry must contain a '/', and a null selection or an entry without one throws
      // here. The listener is added after the box already shows its first contract, so both
      // currency fields are filled once from that contract just below.
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        String selectedItem = (String)cb.getSelectedItem();
        // Both substrings cut at the first '/', so "AAA/BBB/CCC" would give base "AAA" and target
        // "BBB/CCC".
        txtFldBaseCurrency.setText(selectedItem.substring(0, selectedItem.indexOf('/')));
        txtFldTargetCurrency.setText(selectedItem.substring(selectedItem.indexOf('/')+1));
      }
    });
    String firstContract = (String)comboBoxContract.getSelectedItem();
    // An empty contract list leaves no selection, so the split is skipped and both currency fields
    // stay empty; a non-null first entry without '/' makes substring(0, -1) throw here, during
    // construction.
    if (firstContract != null) {
      txtFldBaseCurrency.setText(firstContract.substring(0, firstContract.indexOf('/')));
      txtFldTargetCurrency.setText(firstContract.substring(firstContract.indexOf('/')+1));
    }

    // calc runs when the base amount loses focus, not on each keystroke, so the target amount lags
    // behind the text until focus moves away.
    txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) { }
      public void focusLost (FocusEvent e) { calc(); }
    });
    // Mirrors the sides: index 0 in one box forces index 1 in the other, and any other index,
    // including -1 for no selection, forces 0. The buy/sell list therefore needs at least two
    // entries, because setSelectedIndex(1) needs index 1 to exist.
    comboBoxBuySellCur1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        int selectedIndex = cb.getSelectedIndex();
        // Setting currency 2 fires its own listener, which sets currency 1 to the opposite of
        // currency 2's new index, the index currency 1 already has. For example, choosing index 0
        // in currency 1 sets currency 2 to 1, whose listener sets currency 1 back to 0, so the
        // exchange ends after one round trip.
        comboBoxBuySellCur2.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
      }
    });
    comboBoxBuySellCur2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        int selectedIndex = cb.getSelectedIndex();
        // The same rule in the other direction, so a choice made in either box leaves the pair on
        // opposite indices.
        comboBoxBuySellCur1.setSelectedIndex(selectedIndex == 0 ? 1 : 0);
      }
    });
    // Strike loses focus also triggers calc, so editing either input recomputes the target.
    // Changing the contract or the buy/sell side does not recompute it.
    txtFldStrike.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) { }
      public void focusLost (FocusEvent e) { calc(); }
    });
  }

  /**
   * Target Amount=Base Amount*Strike
   */
  public void calc() {
    // Blank or whitespace-only text counts as "0"; any other text goes to getFormattedDouble as
    // typed, untrimmed. The same rule applies to the strike on the next line.
    double qty = getFormattedDouble(txtFldBaseCurrencyAmount.getText().trim().equals("") ? "0" : txtFldBaseCurrencyAmount.getText().toString());
    double strike = getFormattedDouble(txtFldStrike.getText().trim().equals("") ? "0" : txtFldStrike.getText().toString());
    // Example: base 200 and strike 1.5 put 300 in the target field, in whatever text form format
    // produces; a blank base or strike gives 0.
    txtFldTargetCurrencyAmount.setText(format(qty * strike));
    // The base field is rewritten as well, so after every calc its text is in format's form, and a
    // blank base becomes the formatted 0.
    txtFldBaseCurrencyAmount.setText(format(qty));
  }

}
