/*
 * Lays out a fixed-size grid of labelled inputs for an FX spot-forward trade. It holds combo boxes
 * filled from StaticDataHelper lists, numeric text fields, a warrant check box and two date
 * spinners. The controls are protected fields, so FXSpotForwardsInsertScreen in the same package
 * reads them directly when it builds a trade. All the work happens in the constructor, which
 * creates each control and then places them in a GroupLayout of ten rows and up to two label-field
 * columns.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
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

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;

/**
 * Has no behaviour after construction. The insert screen reads the values: it compares combo text
 * with "Call", "Buy" and "American" and reads numeric fields through getBigDecimal.
 */
public class FXSpotForwardsTradeDetailPanel extends TradeDetailPanel {

    /**
     * Read by the insert screen as the trade strike through getBigDecimal.
     */
    protected JTextField txtFldStrike;
    /**
     * A JSpinner whose value is a java.util.Date; the insert screen wraps it in a LocalDate for
     * the maturity date.
     */
    protected JSpinner txtFldMaturityDate;
    /**
     * Same kind of spinner as the maturity date, feeding the trade's settlement date.
     */
    protected JSpinner txtFldSettlementDate;
    /**
     * Read as the trade's base rate.
     */
    protected JTextField txtFldBasePrice;
    protected JTextField txtFldPremium;
    /**
     * Shown in the premium row beside the label "Flat".
     */
    protected JTextField txtFldSalePrice;
    /**
     * Shown in the margin row beside the label "Flat Margin".
     */
    protected JTextField txtFldTotalAmount;
    protected JComboBox comboBoxPortfolio;
    protected JComboBox comboBoxCounterparty;
    protected JComboBox comboBoxContract;
    /**
     * Entries come from StaticDataHelper.getCallPutCurrencyOptions; only an entry reading "Call"
     * in any case is recorded as CALL.
     */
    protected JComboBox comboBoxCallPut;
    protected JTextField txtFldMargin;
    protected JCheckBox checkBoxWarrant;
    /**
     * Filled from StaticDataHelper.getOptionStyle and shown under the "Option Style" label; it
     * supplies the trade's option style, not a barrier field.
     */
    protected JComboBox comboBoxBarrierStyle;
    /**
     * Read as the trade's target rate.
     */
    protected JTextField txtFldTargetPrice;
    /**
     * Placed in the Call/Put row to the left of comboBoxCallPut; only "Buy" in any case gives BUY.
     */
    protected JComboBox comboBoxBuySell;


    public FXSpotForwardsTradeDetailPanel() {
        // Taken once, so both date spinners start from the same value.
        Date today = DateHelper.getDateOnly();

        setName("TradeDetailPanel");
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);

        JLabel lblPortfolio = new JLabel("Portfolio");
        comboBoxPortfolio = new JComboBox();
        comboBoxPortfolio.setName("comboBoxPortfolio");
        comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));

        JLabel lblCounterparty = new JLabel("Counterparty");
        comboBoxCounterparty = new JComboBox();
        comboBoxCounterparty.setName("comboBoxCounterparty");
        comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));

        JLabel lblContract = new JLabel("Contract");
        // Given its model in the constructor rather than through setModel, with the same effect;
        // unlike most controls here it gets no component name.
        comboBoxContract = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getContract()));
        JLabel lblWarrant = new JLabel("Warrant");
        checkBoxWarrant = new JCheckBox("");
        checkBoxWarrant.setName("checkBoxWarrant");
        JLabel lblCallPut = new JLabel("Call/Put");
        // The buy/sell combo has no label of its own; it shares the Call/Put row and label.
        comboBoxBuySell = new JComboBox();
        comboBoxBuySell.setName("comboBoxBuySell");
        comboBoxBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper.getBuySell()));
        comboBoxCallPut = new JComboBox();
        comboBoxCallPut.setName("comboBoxCallPut");
        comboBoxCallPut.setModel(new DefaultComboBoxModel(StaticDataHelper.getCallPutCurrencyOptions()));

        JLabel lblStrike = new JLabel("Strike");
        txtFldStrike = new JNumericField();
        txtFldStrike.setName("txtFldStrike");
        JLabel lblSettlementDate = new JLabel("Settlement");
        // Null start and end bounds leave the spinner unbounded in both directions. Calendar.MONTH
        // sets the model's step field, the calendar field that its next and previous values
        // change.
        txtFldSettlementDate = new JSpinner(new SpinnerDateModel(today, null, null,
                Calendar.MONTH));
        // The editor shows and parses the date as day/month/year, matching the maturity spinner.
        txtFldSettlementDate.setEditor(new JSpinner.DateEditor(txtFldSettlementDate, "dd/MM/yyyy"));
        txtFldSettlementDate.setName("txtFldSettlementDate");
        JLabel lblMaturityDate = new JLabel("Maturity/Cut");
        JLabel lblBase = new JLabel("Base");
        JLabel lblMargin = new JLabel("Margin");
        JLabel lblPremium = new JLabel("Premium");

        // Built exactly like the settlement spinner: same start value, no bounds, month step and
        // dd/MM/yyyy editor.
        txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null,
                Calendar.MONTH));
        txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate,
                "dd/MM/yyyy"));
        txtFldMaturityDate.setName("txtFldMaturityDate");

        txtFldBasePrice = new JNumericField();
        txtFldBasePrice.setName("txtFldBasePrice");

        txtFldPremium = new JNumericField();
        txtFldPremium.setName("txtFldPremium");

        JLabel lblFlat = new JLabel("Flat");
        lblFlat.setName("lblFlat");
        txtFldSalePrice = new JNumericField();
        txtFldSalePrice.setName("txtFldSalePrice");
        JLabel lblFlatMargin = new JLabel("Flat Margin");
        txtFldTotalAmount = new JNumericField();
        txtFldTotalAmount.setName("txtFldTotalAmount");
        txtFldMargin = new JNumericField();
        txtFldMargin.setName("txtFldMargin");

        txtFldTargetPrice = new JNumericField();
        txtFldTargetPrice.setName("txtFldTargetPrice");
        JLabel lblTarget = new JLabel("Target");

        JLabel lblOptionStyle = new JLabel("Option Style");
        // Like the contract combo, it is given its model in the constructor and is not named.
        comboBoxBarrierStyle = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getOptionStyle()));

        // A GroupLayout only lays out the container it was built with, so this panel is the host
        // and the same object is installed at the end.
        GroupLayout groupLayout = new GroupLayout(this);
        // After a 10-pixel left gap, each row is a sequence. The first column is a 100-wide label,
        // a 10 gap and a 200-wide field, so fields span x=120 to 320. In the Call/Put row, 62 + 8
        // + 130 = 200 gives the same right edge. Second-column items start after an 80 gap at
        // x=400. Labels 100 wide with a 40 gap, or 120 wide with a 20 gap, both put their fields
        // at x=540, so each 200-wide field ends at 740. The warrant check box is only 28 wide.
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(groupLayout.createSequentialGroup()
                .addGap(10)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)

                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(80)
                    .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(40)
                    .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                )

                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(80)
                    .addComponent(lblWarrant, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(40)
                    .addComponent(checkBoxWarrant, GroupLayout.PREFERRED_SIZE, 28,
                        GroupLayout.PREFERRED_SIZE)
                )

                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 62,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(8)
                    .addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 130,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(80)
                    .addComponent(lblOptionStyle, GroupLayout.PREFERRED_SIZE, 120,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(20)
                    .addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                )

                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                )


                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                )

                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                )

                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                )

                    .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 100,
                                    GroupLayout.PREFERRED_SIZE)
                            .addGap(10)
                            .addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 200,
                                    GroupLayout.PREFERRED_SIZE)
                    )

                    .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(txtFldPremium, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(80)
                    .addComponent(lblFlat, GroupLayout.PREFERRED_SIZE, 120,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(20)
                    .addComponent(txtFldSalePrice, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                )

                .addGroup(groupLayout.createSequentialGroup()
                    .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 100,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(80)
                    .addComponent(lblFlatMargin, GroupLayout.PREFERRED_SIZE, 120,
                        GroupLayout.PREFERRED_SIZE)
                    .addGap(20)
                    .addComponent(txtFldTotalAmount, GroupLayout.PREFERRED_SIZE, 200,
                        GroupLayout.PREFERRED_SIZE)
                )


            )
            )
        );
        // Rows are parallel groups stacked in the same order as the horizontal rows, with a
        // 7-pixel gap before each row and after the last. Each control is fixed at 20 high except
        // the 23-high check box, which makes the contract row 23. That gives 11 gaps × 7 = 77 plus
        // 9 × 20 + 23 = 203, a 280-pixel tall panel. Controls in a row are top-aligned, so the
        // check box overhangs its neighbours by 3 pixels.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(groupLayout.createSequentialGroup()
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblWarrant, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkBoxWarrant, GroupLayout.PREFERRED_SIZE, 23,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblCallPut, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxCallPut, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblOptionStyle, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(comboBoxBarrierStyle, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblStrike, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldStrike, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(groupLayout.createSequentialGroup()
                        .addComponent(lblSettlementDate, GroupLayout.PREFERRED_SIZE, 20,
                            GroupLayout.PREFERRED_SIZE)
                    )
                    .addComponent(txtFldSettlementDate, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblBase, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldBasePrice, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblTarget, GroupLayout.PREFERRED_SIZE, 20,
                                GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtFldTargetPrice, GroupLayout.PREFERRED_SIZE, 20,
                                GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblPremium, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldPremium, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblFlat, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldSalePrice, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblFlatMargin, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFldTotalAmount, GroupLayout.PREFERRED_SIZE, 20,
                        GroupLayout.PREFERRED_SIZE)
                )
                .addGap(7)
            )
        );

        // Installed only after both groups are defined; the insert screen fixes this panel at its
        // preferred size, which comes from these groups.
        setLayout(groupLayout);

    }
}
