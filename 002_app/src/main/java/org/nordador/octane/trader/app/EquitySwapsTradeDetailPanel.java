/*
 * Builds a Swing form for entering an equity swap trade, all of it inside the constructor. The top
 * holds portfolio, buy/sell direction, an internal flag, counterparty and calendar. Below it, two
 * tabbed panes sit side by side. The left pane holds the financial definition: generator, start
 * and maturity dates, nominal and currency, payment conditions and rate curve. The right pane
 * holds characteristic checkboxes, an evaluation date and an empty deal entry tab. Every list is
 * filled from StaticDataHelper once, while the panel is built, and each container gets its own
 * GroupLayout, which adds components to that container as they are placed in its groups.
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
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;

/**
 * Takes no constructor arguments and sets its layout before the constructor returns, so the panel
 * can be placed in a window straight after construction.
 */
public class EquitySwapsTradeDetailPanel extends TradeDetailPanel {
	protected JSpinner textFieldPaymentDate;
    /**
     * The inputs are kept in protected fields so code outside the constructor can read or set
     * them. Labels, the Internal checkbox, the tabbed panes and their content panels stay local to
     * the constructor and can only be reached through the component tree.
     */
    protected JComboBox comboBoxPortfolio;
    protected JComboBox comboBoxCounterparty;
    protected JComboBox comboBoxGenerator;
    protected JComboBox comboBoxBuySell;
    protected JComboBox comboBoxPymtCond;
    protected JSpinner textFieldStartDate;
    protected JSpinner textFieldMaturityDate;
    /**
     * These are free-text companions to the start and maturity spinners, shown to the left of each
     * spinner in the same row.
     */
    protected JTextField textFieldStartDateDesc;
    protected JTextField textFieldMaturityDesc;
    /**
     * This field is typed as JTextField but is built as a JNumericField, so callers see only the
     * JTextField API unless they cast.
     */
    protected JTextField textFieldNominal;
    protected JComboBox comboBoxRateCurve;
    protected JCheckBox checkBoxAmortized;
    protected JCheckBox checkBoxExotic;
    protected JCheckBox checkBoxFlex;
    protected JCheckBox checkBoxAdditionalflows;
    protected JCheckBox checkBoxCompute;
    protected JCheckBox checkBoxDisableCnvAdj;
    protected JSpinner textFieldEvaluationDate;
    protected JComboBox comboBoxCalendar;
    protected JComboBox comboBoxNominalCurrency;
    public EquitySwapsTradeDetailPanel() {
        // One date is read here and used as the starting value of all three date spinners (start,
        // maturity and evaluation), so they all open on the same day.
        Date today = DateHelper.getDateOnly();
        // The panel's name is this same string whichever subclass is built. Every input below gets
        // a name equal to its field name, so anything that looks up components by name finds them
        // under these strings.
        setName("TradeDetailPanel");
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);

        JLabel lblPortfolio = new JLabel("Portfolio");

        comboBoxPortfolio = new JComboBox();
        comboBoxPortfolio.setName("comboBoxPortfolio");
        // The portfolio choices are fetched once, here. Nothing in this class rebuilds the model,
        // so a change in static data shows only in panels built afterwards; the same holds for
        // every combo filled below.
        comboBoxPortfolio.setModel(new DefaultComboBoxModel(StaticDataHelper.getPortfolio()));

        comboBoxBuySell = new JComboBox();
        comboBoxBuySell.setName("comboBoxBuySell");
        comboBoxBuySell.setModel(new DefaultComboBoxModel(StaticDataHelper.getBuyFromSellTo()));

        // This checkbox is held only in a local variable, so its state is reachable only through
        // the component tree, not through a field.
        JCheckBox chckbxInternal = new JCheckBox("Internal");

        JLabel lblCounterparty = new JLabel("Counterparty");

        comboBoxCounterparty = new JComboBox();
        comboBoxCounterparty.setName("comboBoxCounterparty");
        comboBoxCounterparty.setModel(new DefaultComboBoxModel(StaticDataHelper.getCounterParty()));

        JLabel lblCalendar = new JLabel("FlexCalendar");

        comboBoxCalendar = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCalendar()));
        comboBoxCalendar.setName("comboBoxCalendar");

        // The tab strip sits on top. This pane has a single tab and fills the left half of the
        // lower section.
        JTabbedPane tabbedPaneFinDef = new JTabbedPane(JTabbedPane.TOP);

        JPanel panelFinDef = new JPanel();
        // The two null arguments mean the tab has no icon and no tooltip; the tab's content is
        // panelFinDef, which gets its layout further down.
        tabbedPaneFinDef.addTab("Financial definition", null, panelFinDef, null);

        JLabel lblGenerator = new JLabel("Generator");

        comboBoxGenerator = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getGenerator()));
        comboBoxGenerator.setName("comboBoxGenerator");

        JLabel lblStartdate = new JLabel("StartDate");

        // setColumns(10) only sets a preferred-width hint; the layout below fixes this field at
        // 102px, because its minimum and maximum are both PREFERRED_SIZE.
        textFieldStartDateDesc = new JTextField();
        textFieldStartDateDesc.setName("textFieldStartDateDesc");
        textFieldStartDateDesc.setColumns(10);

        // The model starts at the shared date and has no lower or upper bound, since both bounds
        // are null. It names MONTH as its calendar field for stepping. The editor shows and parses
        // dates as two-digit day, two-digit month and four-digit year, separated by slashes.
        textFieldStartDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
        textFieldStartDate.setEditor(new JSpinner.DateEditor(textFieldStartDate, "dd/MM/yyyy"));
        textFieldStartDate.setName("textFieldStartDate");
        JLabel lblMaturity = new JLabel("Maturity");

        textFieldMaturityDesc = new JTextField();
        textFieldMaturityDesc.setName("textFieldMaturityDesc");
        textFieldMaturityDesc.setColumns(10);

        // This spinner uses the same model and format as the start spinner. Because neither model
        // has bounds, nothing here ties the maturity date to the start date.
        textFieldMaturityDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
        textFieldMaturityDate.setEditor(new JSpinner.DateEditor(textFieldMaturityDate, "dd/MM/yyyy"));
        textFieldMaturityDate.setName("textFieldMaturityDate");
        JLabel lblNominal = new JLabel("Nominal");

        textFieldNominal = new JNumericField();
        textFieldNominal.setName("textFieldNominal");

        // The currency combo sits in the Nominal row, in the column it shares with the maturity
        // spinner.
        comboBoxNominalCurrency = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getCurrency()));
        comboBoxNominalCurrency.setName("comboBoxNominalCurrency");

        JLabel lblRateCurve = new JLabel("Rate curve");
        comboBoxRateCurve = new JComboBox(new DefaultComboBoxModel(StaticDataHelper.getNumerixRateCurve()));
        comboBoxRateCurve.setName("comboBoxRateCurve");

        JLabel lblPaymentConditions = new JLabel("Payment conditions");

        comboBoxPymtCond = new JComboBox();
        comboBoxPymtCond.setName("comboBoxPymtCond");
        comboBoxPymtCond.setModel(new DefaultComboBoxModel(StaticDataHelper.getPaymentConditions()));

        // Each GroupLayout is bound to the panel it lays out and is installed with setLayout on
        // that same panel. Every component placed in its horizontal group is also placed in its
        // vertical group, which GroupLayout needs before it can lay anything out.
        GroupLayout gl_panelFinDef = new GroupLayout(panelFinDef);
        // The horizontal group sets a 15px indent and a 150px label column. The generator row
        // totals 150+1+208=359 and the start row 150+102+5+102=359, so the combos and the start
        // spinner end at the same x. Nominal and Maturity share a non-resizable parallel group,
        // and after a 5px gap the currency combo and maturity spinner share one column, so both
        // begin at the same x.
        gl_panelFinDef.setHorizontalGroup(
            gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panelFinDef.createSequentialGroup()
                    .addGap(15)
                    .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                        .addGroup(gl_panelFinDef.createSequentialGroup()
                            .addComponent(lblGenerator, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addGap(1)
                            .addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_panelFinDef.createSequentialGroup()
                            .addComponent(lblStartdate, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addComponent(textFieldStartDateDesc, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                            .addGap(5)
                            .addComponent(textFieldStartDate, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_panelFinDef.createSequentialGroup()
                            .addComponent(lblPaymentConditions, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addGap(1)
                            .addComponent(comboBoxPymtCond, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_panelFinDef.createSequentialGroup()
                            .addComponent(lblRateCurve, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addGap(1)
                            .addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE))
                        .addGroup(gl_panelFinDef.createSequentialGroup()
                            .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING, false)
                                .addGroup(gl_panelFinDef.createSequentialGroup()
                                    .addComponent(lblNominal, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                    .addGap(1)
                                    .addComponent(textFieldNominal, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE))
                                .addGroup(gl_panelFinDef.createSequentialGroup()
                                    .addComponent(lblMaturity, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(textFieldMaturityDesc, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)))
                            .addGap(5)
                            .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 102, Short.MAX_VALUE)
                                .addComponent(textFieldMaturityDate, GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)))))
        );
        // The vertical group, not the horizontal one, decides the row order: Generator, StartDate,
        // Maturity, Nominal, Payment conditions, Rate curve. Each row is 20px tall after a 7px
        // gap, giving 6×20+6×7=162px of content.
        gl_panelFinDef.setVerticalGroup(
            gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panelFinDef.createSequentialGroup()
                    .addGap(7)
                    .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblGenerator)
                        .addComponent(comboBoxGenerator, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(7)
                    .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblStartdate)
                        .addComponent(textFieldStartDateDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(textFieldStartDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(7)
                    .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblMaturity)
                        .addComponent(textFieldMaturityDesc, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(textFieldMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(7)
                    .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblNominal)
                        .addComponent(textFieldNominal, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(comboBoxNominalCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(7)
                    .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblPaymentConditions)
                        .addComponent(comboBoxPymtCond, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addGap(7)
                    .addGroup(gl_panelFinDef.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblRateCurve)
                        .addComponent(comboBoxRateCurve, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
        );
        // The layout is installed only after both of its groups are defined, on the same panel it
        // was created for.
        panelFinDef.setLayout(gl_panelFinDef);

        // This is the right-hand pane. Its three tabs appear in the order they are added:
        // Characteristics, Evaluation conditions, Deal entry.
        JTabbedPane tabbedPaneLegChars = new JTabbedPane(JTabbedPane.TOP);

        JPanel panelChars = new JPanel();
        tabbedPaneLegChars.addTab("Characteristics", null, panelChars, null);

        // The six checkboxes below all start unchecked and are read only through their fields.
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

        checkBoxDisableCnvAdj = new JCheckBox("Disable Cnv adj");
        checkBoxDisableCnvAdj.setName("checkBoxDisableCnvAdj");

        GroupLayout gl_panelChars = new GroupLayout(panelChars);
        // A width of -1 is GroupLayout.DEFAULT_SIZE, so each checkbox takes its own preferred
        // width, and all six stand in one column 30px from the left edge.
        gl_panelChars.setHorizontalGroup(
            gl_panelChars.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panelChars.createSequentialGroup()
                    .addGap(30)
                    .addGroup(gl_panelChars.createParallelGroup(Alignment.LEADING)
                        .addComponent(checkBoxAmortized, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(checkBoxExotic, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(checkBoxFlex, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(checkBoxAdditionalflows, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(checkBoxCompute, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(checkBoxDisableCnvAdj, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
        );
        // This tab uses the same 7px gaps and 20px rows as the financial definition tab:
        // 6×20+6×7=162px, so both panes need the same content height.
        gl_panelChars.setVerticalGroup(
            gl_panelChars.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panelChars.createSequentialGroup()
                    .addGap(7)
                    .addComponent(checkBoxAmortized, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(7)
                    .addComponent(checkBoxExotic, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(7)
                    .addComponent(checkBoxFlex, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(7)
                    .addComponent(checkBoxAdditionalflows, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(7)
                    .addComponent(checkBoxCompute, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addGap(7)
                    .addComponent(checkBoxDisableCnvAdj, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
        );
        panelChars.setLayout(gl_panelChars);

        // Evaluation conditions is the second tab of the right pane and holds only the evaluation
        // date.
        JPanel panelEvalCond = new JPanel();
        tabbedPaneLegChars.addTab("Evaluation conditions", null, panelEvalCond, null);

        JLabel lblEvaluationDate = new JLabel("Evaluation Date");

        // This is the third spinner to start on the shared date, with the same unbounded model and
        // the same date format as the start and maturity spinners.
        textFieldEvaluationDate = new JSpinner(new SpinnerDateModel(today, null, null, Calendar.MONTH));
        textFieldEvaluationDate.setEditor(new JSpinner.DateEditor(textFieldEvaluationDate, "dd/MM/yyyy"));
        textFieldEvaluationDate.setName("textFieldEvaluationDate");

        GroupLayout gl_panelEvalCond = new GroupLayout(panelEvalCond);
        // The label and spinner share one row, with a 30px indent and 10px between them, and both
        // keep their preferred widths.
        gl_panelEvalCond.setHorizontalGroup(
            gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panelEvalCond.createSequentialGroup()
                    .addGap(30)
                    .addComponent(lblEvaluationDate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(textFieldEvaluationDate, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );
        // The 14px top gap is twice the 7px used on the other tabs and comes before the single
        // 20px row.
        gl_panelEvalCond.setVerticalGroup(
            gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
                .addGroup(gl_panelEvalCond.createSequentialGroup()
                    .addGap(14)
                    .addGroup(gl_panelEvalCond.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblEvaluationDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(textFieldEvaluationDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
        );
        panelEvalCond.setLayout(gl_panelEvalCond);

        // This panel gets no components and no layout here, so the Deal entry tab shows an empty
        // panel with JPanel's default layout.
        JPanel panelDealEntry = new JPanel();
        tabbedPaneLegChars.addTab("Deal entry", null, panelDealEntry, null);
        // The outer layout is built on this panel itself, so it also adds the header components
        // and both tabbed panes to the panel.
        GroupLayout groupLayout = new GroupLayout(this);
        // Each tabbed pane has PREFERRED_SIZE as its minimum and 400 as its preferred width, so
        // neither shrinks below 400. With the 45px gap, the pair needs 845px plus the container
        // gaps, and both can grow because their maximum is Short.MAX_VALUE. The portfolio row
        // totals 100+5+200+20+200+40+87=652. The counterparty and calendar rows each total
        // 100+5+200=305, so the TRAILING group leaves them flush left, like the row above.
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(tabbedPaneFinDef, GroupLayout.PREFERRED_SIZE, 400, Short.MAX_VALUE)
                            .addGap(45)
                            .addComponent(tabbedPaneLegChars, GroupLayout.PREFERRED_SIZE, 400, Short.MAX_VALUE))
                        .addGroup(groupLayout.createSequentialGroup()
                            .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addGap(5)
                            .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                            .addGap(20)
                            .addComponent(comboBoxBuySell, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                            .addGap(40)
                            .addComponent(chckbxInternal, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
                            .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(5)
                                .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                            .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(lblCalendar, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addGap(5)
                                .addComponent(comboBoxCalendar, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))))
                    .addContainerGap())
        );
        // The header rows take 7+20+7+20+7+20+7=88px. The panes sit in a non-resizable parallel
        // group fixed at its preferred height, the larger of 0 and 199. The right pane, with
        // preferred height 0 and no maximum, is stretched to 199 as well, and neither pane grows
        // when the panel is taller. The total comes to 88+199=287px.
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
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(tabbedPaneLegChars, 0, 0, Short.MAX_VALUE)
                        .addComponent(tabbedPaneFinDef, GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE)))
        );
        // The outer layout is installed last, after all its groups are defined. The content panels
        // inside the tabs already carry the layouts set on them earlier.
        setLayout(groupLayout);
    }
}
