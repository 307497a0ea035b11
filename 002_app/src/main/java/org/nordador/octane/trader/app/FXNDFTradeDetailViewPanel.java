/*
 * Builds a fixed-size Swing form for an FX trade, with forward, NDF and FX swap/spot sections, and
 * fills in the second currency amount from the first. The constructor creates five bordered
 * sub-panels and lays each one out with GroupLayout at fixed pixel sizes. It then places them in
 * two rows on this panel and only after that registers the listeners. Choice lists are read from
 * StaticDataHelper once, at construction. Many controls are fields of the FXNDFTradeDetail
 * superclass that this constructor assigns. calc() multiplies the base amount by the forward price
 * into the target amount and runs whenever either of those two fields loses focus.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.border.TitledBorder;

import org.nordador.octane.trader.app.components.JNumericField;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * The panel builds the controls, lays them out and keeps the derived currency amount in step. The
 * entered values live in the Swing components themselves, and most of those components are
 * inherited fields. Create and use it on the Swing event thread, since the constructor creates
 * components and registers listeners that change them.
 */
public class FXNDFTradeDetailViewPanel extends FXNDFTradeDetail {
    /**
     * Option flags for the top-left method panel. Callable, second delivery, non-deliverable and
     * prorata each get a row made of a label, this checkbox and a Details button.
     */
    protected JCheckBox checkBoxCallable;
    protected JCheckBox checkBoxCallableHolder;
    protected JCheckBox checkBoxNonDeliverable;
    protected JCheckBox checkBoxSecondDelivery;
    protected JCheckBox checkBoxFixing;
    protected JCheckBox checkBoxProrata;
    protected JCheckBox checkBoxBacktoBack;

    /**
     * Spot row of the forward panel, holding price, margin and net as three 75-pixel numeric
     * fields in that order. No code in this class derives one of them from the others, so each
     * holds whatever is typed or set into it.
     */
    protected JTextField txtFldSpotPrice;
    protected JTextField txtFldSpotMargin;
    protected JTextField txtFldSpotNet;

    /**
     * Swap row, built the same way as the spot row: price, margin and net side by side under one
     * label.
     */
    protected JTextField txtFldSwapPrice;
    protected JTextField txtFldSwapMargin;
    protected JTextField txtFldSwapNet;

    /**
     * Forward row. calc() multiplies the base amount by txtFldFwdPrice and also runs when that
     * field loses focus. Their component names are txtFldPrice, txtFldPriceMargin and txtFldNet
     * rather than the field names, so any getName() lookup must use those strings.
     */
    protected JTextField txtFldFwdPrice;
    protected JTextField txtFldFwdMargin;
    protected JTextField txtFldFwdNet;

    /**
     * Swap leg of the FX swap/spot panel. It has its own portfolio list, loaded from the same
     * StaticDataHelper.getPortfolio() source as the main portfolio choice, plus swap and margin
     * numeric fields.
     */
    protected JComboBox comboBoxSwapPortfolio;
    protected JTextField txtFldFxSwap;
    protected JTextField txtFldFxSwapMargin;

    /**
     * Spot leg of the same panel. Its value date is a date spinner that starts on the same
     * date-only today as the maturity and fixing date spinners.
     */
    protected JComboBox comboBoxSpotPortfolio;
    protected JSpinner txtFldFxSpotValueDate;
    protected JTextField txtFldFxSpot;
    protected JTextField txtFldFxSpotMargin;


    /**
     * Top-row containers. methodPanel holds the option rows, and detailPanel holds portfolio,
     * counterparty, contract and the hedge line. They have package access, so other classes in
     * this package can reach them.
     */
    JPanel methodPanel;
    JPanel detailPanel;

    /**
     * Bottom-row containers, placed left to right at widths of 350, 275 and 225 pixels by the
     * outer layout.
     */
    JPanel forwardPanel;
    JPanel fxNDFPanel;
    JPanel fxSwapSpotPanel;



    /**
     * Work runs in a fixed order: controls are built, each sub-panel is laid out, this panel's own
     * layout is installed, and the listeners are added last. The default Sell/Buy choices and the
     * spinner start dates are set before any listener exists, so none of these initial settings
     * triggers the buy/sell mirroring, the contract relabelling or calc().
     */
    public FXNDFTradeDetailViewPanel(OctaneTraderRepository repository, String title) {

        // Kept in the inherited repository field before any control is built.
        this.repository = repository;

        // A single date-only value serves as the start value of all three date spinners, so
        // maturity, NDF fixing date and spot value date all open on the same day.
        Date today = DateHelper.getDateOnly();

        // The component name lets code that walks the component tree find this panel with
        // getName(). Each sub-panel also sets its own white background, so the whole form reads as
        // one white surface.
        setName("TradeDetailPanel");
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);



        // With a null border argument, TitledBorder falls back to the look and feel's default
        // border, so an empty title gives a frame with no caption.
        methodPanel = new JPanel();
        methodPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        methodPanel.setBackground(Color.WHITE);


        // Each option row is a right-aligned label, a checkbox and a Details button. The trailing
        // space in the label text keeps the words off the checkbox. The buttons are locals, so
        // nothing outside this constructor holds a reference to them.
        JLabel lblCallable = new JLabel("Callable ", JLabel.RIGHT);
        checkBoxCallable = new JCheckBox();
        // setName gives each control a key for getName() lookups. Across the form these names
        // equal the field names, except for the forward price row.
        checkBoxCallable.setName("checkBoxCallable");
        JButton buttonCallable = new JButton("Details");

        JLabel lblNonDeliverable = new JLabel("Non deliverable ", JLabel.RIGHT);
        checkBoxNonDeliverable = new JCheckBox();
        checkBoxNonDeliverable.setName("checkBoxNonDeliverable");
        JButton buttonNonDeliverable = new JButton("Details");

        JLabel lblSecondDelivery = new JLabel("Second delivery ", JLabel.RIGHT);
        checkBoxSecondDelivery = new JCheckBox();
        checkBoxSecondDelivery.setName("checkBoxSecondDelivery");
        JButton buttonSecondDelivery = new JButton("Details");

        JLabel lblProrata = new JLabel("Prorata ", JLabel.RIGHT);
        checkBoxProrata = new JCheckBox();
        checkBoxProrata.setName("checkBoxProrata");
        JButton buttonProrata  = new JButton("Details");


        checkBoxFixing = new JCheckBox();
        checkBoxFixing.setName("checkBoxFixing");
        checkBoxBacktoBack = new JCheckBox();
        checkBoxBacktoBack.setName("checkBoxBacktoBack");


        // Horizontally, each option row is a sequential group of 100 + 25 + 75 = 200 pixels inside
        // the 300-pixel method panel. Passing PREFERRED_SIZE as both minimum and maximum pins
        // every component to the given width, so rows do not stretch on resize. The addGap(2)
        // calls sit inside a parallel group, where a gap only sets a minimum width; the space
        // between rows comes from the vertical groups.
        GroupLayout gl_methodPanel = new GroupLayout(methodPanel);
        gl_methodPanel.setHorizontalGroup(
                gl_methodPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(gl_methodPanel.createSequentialGroup()
                      .addGroup(gl_methodPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addGroup(gl_methodPanel.createSequentialGroup()
                              .addComponent(lblCallable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                              .addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE,25, GroupLayout.PREFERRED_SIZE)
                              .addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE))
                          .addGap(2)
                          .addGroup(gl_methodPanel.createSequentialGroup()
                              .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                              .addComponent(checkBoxSecondDelivery, GroupLayout.PREFERRED_SIZE,25, GroupLayout.PREFERRED_SIZE)
                              .addComponent(buttonSecondDelivery, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE))
                          .addGap(2)
                          .addGroup(gl_methodPanel.createSequentialGroup()
                              .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                              .addComponent(checkBoxNonDeliverable, GroupLayout.PREFERRED_SIZE,25, GroupLayout.PREFERRED_SIZE)
                              .addComponent(buttonNonDeliverable, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE))
                          .addGap(2)
                          .addGroup(gl_methodPanel.createSequentialGroup()
                              .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                              .addComponent(checkBoxProrata, GroupLayout.PREFERRED_SIZE,25, GroupLayout.PREFERRED_SIZE)
                              .addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE))
                      )
                ));
        // Vertically, four 20-pixel rows, each preceded by a 2-pixel gap, use 4 × 20 + 4 × 2 = 88
        // of the 100 pixels that the outer layout gives this panel. GroupLayout needs every child
        // in both the horizontal and the vertical group, so a new row must be added to both or
        // layout fails with an IllegalStateException.
        gl_methodPanel.setVerticalGroup(
                gl_methodPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(gl_methodPanel.createSequentialGroup()
                      .addGap(2)
                      .addGroup(gl_methodPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addComponent(lblCallable, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(checkBoxCallable, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(buttonCallable, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2)
                    .addGroup(gl_methodPanel.createParallelGroup()
                            .addComponent(lblSecondDelivery, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(checkBoxSecondDelivery, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(buttonSecondDelivery, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2)
                    .addGroup(gl_methodPanel.createParallelGroup()
                            .addComponent(lblNonDeliverable, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(checkBoxNonDeliverable, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(buttonNonDeliverable, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                    .addGap(2)
                    .addGroup(gl_methodPanel.createParallelGroup()
                            .addComponent(lblProrata, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(checkBoxProrata, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(buttonProrata, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))

                ));
        // The layout was created with methodPanel as its host, and GroupLayout only accepts being
        // installed on that same container.
        methodPanel.setLayout(gl_methodPanel);



        // Holds the trade's booking choices and, like the method panel, uses a border with an
        // empty caption.
        detailPanel = new JPanel();
        detailPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        detailPanel.setBackground(Color.WHITE);



        // Each combo box gets its items from StaticDataHelper once, here. The contract listener
        // later splits the selected contract at '/', so every contract entry has to be two parts
        // joined by a slash.
        JLabel lblContract = new JLabel("Contract ", JLabel.RIGHT);
        comboBoxContract = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getContract()));
        comboBoxContract.setName("comboBoxContract");
        JLabel lblPortfolio = new JLabel("Portfolio ", JLabel.RIGHT);
        comboBoxPortfolio = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getPortfolio()));
        comboBoxPortfolio.setName("comboBoxPortfolio");
        JLabel lblCounterparty = new JLabel("Counterpart ", JLabel.RIGHT);
        comboBoxCounterparty = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getCounterParty()));
        comboBoxCounterparty.setName("comboBoxCounterparty");
        JLabel lblOutrightHedge = new JLabel("Outright hedge ", JLabel.RIGHT);
        comboBoxHedge = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getHedge()));
        comboBoxHedge.setName("comboBoxHedge");
        JLabel lblSwapType = new JLabel("Swap type ", JLabel.RIGHT);
        comboBoxSwapType = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getSwapType()));
        comboBoxSwapType.setName("comboBoxSwapType");
        // The hedge, swap type and independent margins controls are superclass fields like the
        // combo boxes above. They are all placed on one shared row.
        JLabel lblIndependentMargins = new JLabel("Independent margins ", JLabel.RIGHT);
        checkBoxIndependentMargins = new JCheckBox();
        checkBoxIndependentMargins.setName("checkBoxIndependentMargins");


        // Portfolio, counterparty and contract rows are 100 + 300 = 400 pixels wide. The hedge row
        // is 90 + 100 + 70 + 130 + 130 + 20 = 540 pixels, which just fits inside the 550-pixel
        // detail panel, so widening any of its six components makes the row wider than the space
        // the outer layout allows.
        GroupLayout gl_detailPanel = new GroupLayout(detailPanel);

          gl_detailPanel.setHorizontalGroup(
                gl_detailPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(gl_detailPanel.createSequentialGroup()
                        .addGroup(gl_detailPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGap(10)
                          .addGroup(gl_detailPanel.createSequentialGroup()
                                .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE,300, GroupLayout.PREFERRED_SIZE)
                          )
                          .addGap(10)
                          .addGroup(gl_detailPanel.createSequentialGroup()
                                .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE,300, GroupLayout.PREFERRED_SIZE)
                          )
                          .addGap(10)
                          .addGroup(gl_detailPanel.createSequentialGroup()
                                .addComponent(lblContract, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE,300, GroupLayout.PREFERRED_SIZE)
                          )
                          .addGap(10)
                          .addGroup(gl_detailPanel.createSequentialGroup()
                                .addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE,90, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE,100, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE,130, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE,130, GroupLayout.PREFERRED_SIZE)
                                .addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                          )
                      )
                ));
          // Four 20-pixel rows after 2-pixel gaps again total 88 pixels inside the 100-pixel slot.
          // The last parallel group puts all six hedge-row components on one line at the same
          // height.
          gl_detailPanel.setVerticalGroup(
                  gl_detailPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addGroup(gl_detailPanel.createSequentialGroup()
                                  .addGap(2)
                                  .addGroup(gl_detailPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                                          .addComponent(lblPortfolio, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(comboBoxPortfolio, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                                  .addGap(2)
                                  .addGroup(gl_detailPanel.createParallelGroup()
                                          .addComponent(lblCounterparty, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(comboBoxCounterparty, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                                  .addGap(2)
                                  .addGroup(gl_detailPanel.createParallelGroup()
                                          .addComponent(lblContract, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(comboBoxContract, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                                  .addGap(2)
                                  .addGroup(gl_detailPanel.createParallelGroup()
                                          .addComponent(lblOutrightHedge, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(comboBoxHedge, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(lblSwapType, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(comboBoxSwapType, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(lblIndependentMargins, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                          .addComponent(checkBoxIndependentMargins, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                  )
                          )
          );
        detailPanel.setLayout(gl_detailPanel);








        // Forward panel, holding the two currency amounts with their buy/sell sides, the maturity,
        // the spot, swap and forward price rows, and a margin field.
        forwardPanel = new JPanel();
        forwardPanel.setBorder(new TitledBorder(null, "Forward", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        forwardPanel.setBackground(Color.WHITE);

        // lblCur1 and lblCur2 start with generic text. The contract listener rewrites them to the
        // two parts of the chosen contract. As locals captured by that anonymous listener, they
        // must stay effectively final.
        JLabel lblCur1 = new JLabel("Currency 1 ", JLabel.RIGHT);
        txtFldBaseCurrencyAmount = new JNumericField();
        txtFldBaseCurrencyAmount.setName("txtFldBaseCurrencyAmount");
        // Both buy/sell boxes load the same getBuySell() list. The mirroring listeners below treat
        // index 0 and index 1 as the two opposite sides.
        comboBoxBuySellCur1 = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getBuySell()));
        // The first currency defaults to Sell and the second to Buy. setSelectedItem on a
        // non-editable box changes the selection only when the list holds an equal item, so these
        // defaults need getBuySell() to contain exactly these strings.
        comboBoxBuySellCur1.setSelectedItem("Sell");
        comboBoxBuySellCur1.setName("comboBoxBuySellCur1");
        // The currency code fields are read-only, so users can see the codes but cannot type them.
        txtFldBaseCurrency = new JTextField();
        txtFldBaseCurrency.setEditable(false);
        JLabel lblCur2 = new JLabel("Currency 2 ", JLabel.RIGHT);
        // The target amount accepts typing, but calc() overwrites it whenever the base amount or
        // the forward price loses focus.
        txtFldTargetCurrencyAmount = new JNumericField();
        txtFldTargetCurrencyAmount.setName("txtFldTargetCurrencyAmount");
        comboBoxBuySellCur2 = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getBuySell()));
        comboBoxBuySellCur2.setSelectedItem("Buy");
        comboBoxBuySellCur2.setName("comboBoxBuySellCur2");
        txtFldTargetCurrency = new JTextField();
        txtFldTargetCurrency.setEditable(false);
        txtFldStrike = new JNumericField();
        txtFldStrike.setName("txtFldStrike");
        comboBoxCalendar = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getCalendar()));
        comboBoxCalendar.setName("comboBoxCalendar");

        JLabel lblMaturityDate = new JLabel("Maturity ", JLabel.RIGHT);
        // Date spinner starting at today with null minimum and maximum, so any date can be
        // reached. Calendar.MONTH is the model's initial step field for the arrow buttons and
        // keys. The dd/MM/yyyy editor shows and parses dates day first, so the first two digits
        // typed are the day of the month.
        txtFldMaturityDate = new JSpinner(new SpinnerDateModel(today,
                null,
                 null,
                 Calendar.MONTH));
        txtFldMaturityDate.setEditor(new JSpinner.DateEditor(txtFldMaturityDate,
                "dd/MM/yyyy"));
        txtFldMaturityDate.setName("txtFldMaturityDate");
        // A free-text field shown at 75 pixels beside the maturity spinner. No code here connects
        // its text to the spinner's date.
        txtFldMaturityDateDesc = new JTextField();
        txtFldMaturityDateDesc.setName("txtFldMaturityDateDesc");

        // The '|' characters in these labels name the price, margin and net columns that follow on
        // the same row.
        JLabel lblSpotPrice = new JLabel("Spot | Mrg | Net ", JLabel.RIGHT);
        txtFldSpotPrice = new JNumericField();
        txtFldSpotPrice.setName("txtFldSpotPrice");
        txtFldSpotMargin = new JNumericField();
        txtFldSpotMargin.setName("txtFldSpotMargin");
        txtFldSpotNet = new JNumericField();
        txtFldSpotNet.setName("txtFldSpotNet");

        JLabel lblSwapPrice = new JLabel("Swap | Mrg | Net ", JLabel.RIGHT);
        txtFldSwapPrice = new JNumericField();
        txtFldSwapPrice.setName("txtFldSwapPrice");
        txtFldSwapMargin = new JNumericField();
        txtFldSwapMargin.setName("txtFldSwapMargin");
        txtFldSwapNet = new JNumericField();
        txtFldSwapNet.setName("txtFldSwapNet");

        JLabel lblFwdPrice = new JLabel("Forward | Mrg | Net ", JLabel.RIGHT);
        txtFldFwdPrice = new JNumericField();
        txtFldFwdPrice.setName("txtFldPrice");
        txtFldFwdMargin = new JNumericField();
        txtFldFwdMargin.setName("txtFldPriceMargin");
        txtFldFwdNet = new JNumericField();
        txtFldFwdNet.setName("txtFldNet");

        // A single margin field spanning 225 pixels, the combined width of the three 75-pixel
        // columns above it.
        JLabel lblMargin = new JLabel("Margin ", JLabel.RIGHT);
        txtFldMargin = new JNumericField();
        txtFldMargin.setName("txtFldMargin");


        // Every forward row totals 335 pixels: 110 + 75 + 150 for the amount and maturity rows,
        // 110 + 3 × 75 for the price rows, and 110 + 225 for the margin row. That keeps the
        // columns aligned inside the 350-pixel panel, so new rows should also come to 335.
        GroupLayout gl_forwardPanel = new GroupLayout(forwardPanel);
        gl_forwardPanel.setHorizontalGroup(
                gl_forwardPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(gl_forwardPanel.createSequentialGroup()
                        .addGroup(gl_forwardPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGap(1)
                              .addGroup(gl_forwardPanel.createSequentialGroup()
                                .addComponent(lblCur1, GroupLayout.PREFERRED_SIZE,110, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE,150, GroupLayout.PREFERRED_SIZE)
                              )
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createSequentialGroup()
                                  .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE,110, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE,150, GroupLayout.PREFERRED_SIZE)
                            )
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createSequentialGroup()
                                  .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE,110, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE,150, GroupLayout.PREFERRED_SIZE)
                            )
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createSequentialGroup()
                                  .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE,110, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                            )
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createSequentialGroup()
                                  .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE,110, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)

                            )
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createSequentialGroup()
                                  .addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE,110, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)

                            )
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createSequentialGroup()
                                  .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE,110, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE,225, GroupLayout.PREFERRED_SIZE)

                            )

                      )
                ));
        // Seven 20-pixel rows, each after a 1-pixel gap, take 7 × 21 = 147 pixels of the 250-pixel
        // height the outer layout gives this panel, leaving room for the titled border.
        gl_forwardPanel.setVerticalGroup(
                gl_forwardPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(gl_forwardPanel.createSequentialGroup()
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(lblCur1, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(comboBoxBuySellCur1, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtFldBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createParallelGroup()
                                   .addComponent(lblCur2, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(comboBoxBuySellCur2, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(txtFldTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createParallelGroup()
                                    .addComponent(lblMaturityDate, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtFldMaturityDateDesc, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtFldMaturityDate, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createParallelGroup()
                                    .addComponent(lblSpotPrice, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtFldSpotPrice, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtFldSpotMargin, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(txtFldSpotNet, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createParallelGroup()
                                   .addComponent(lblSwapPrice, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(txtFldSwapPrice, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(txtFldSwapMargin, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(txtFldSwapNet, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createParallelGroup()
                                   .addComponent(lblFwdPrice, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(txtFldFwdPrice, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(txtFldFwdMargin, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                   .addComponent(txtFldFwdNet, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(gl_forwardPanel.createParallelGroup()
                                  .addComponent(lblMargin, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldMargin, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))

                ));
        forwardPanel.setLayout(gl_forwardPanel);

        // NDF panel, holding fixing date, fixing price, fixing currency, archiving group and
        // column, and the split-against-currency choice.
        fxNDFPanel = new JPanel();
        fxNDFPanel.setBorder(new TitledBorder(null, "NDF", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        fxNDFPanel.setBackground(Color.WHITE);


        JLabel lblNDFFixingDate = new JLabel("Fixing Date ", JLabel.RIGHT);
        // Same unbounded, month-stepping, day-first date spinner as the maturity date, and it also
        // starts on today's date.
        txtFldNDFFixingDate = new JSpinner(new SpinnerDateModel(today,
                null,
                null,
                Calendar.MONTH));
        txtFldNDFFixingDate.setEditor(new JSpinner.DateEditor(txtFldNDFFixingDate,
                "dd/MM/yyyy"));
        txtFldNDFFixingDate.setName("txtFldNDFFixingDate");


        JLabel lblNDFFixingPrice = new JLabel("Fixing Price ", JLabel.RIGHT);
        txtFldNDFFixingPrice = new JNumericField();
        txtFldNDFFixingPrice.setName("txtFldNDFFixingPrice");

        JLabel lblNDFFixingCurrency = new JLabel("Fixing Currency ", JLabel.RIGHT);
        // The fixing currency list comes from getCurrency() on its own, and no listener here ties
        // it to the currencies of the selected contract.
        comboBoxNDFFixingCurrency = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getCurrency()));
        comboBoxNDFFixingCurrency.setName("comboBoxNDFFixingCurrency");

        JLabel lblArchivingGroup = new JLabel("Archiving Group ", JLabel.RIGHT);
        comboBoxArchivingGroup = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getNDFArchivingGroup()));
        comboBoxArchivingGroup.setName("comboBoxArchivingGroup");

        JLabel lblArchivingColumn = new JLabel("Archiving Column ", JLabel.RIGHT);
        comboBoxArchivingColumn = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getNDFArchivingColumn()));
        comboBoxArchivingColumn.setName("comboBoxArchivingColumn");

        JLabel lblNDFSplitAgainstCurrency = new JLabel("Split against Currency ", JLabel.RIGHT);
        // The split-against-currency choice is a combo box loaded from getYesOrNo(), so its value
        // is read as the selected string rather than as a checkbox state.
        comboBoxNDFSplitAgainstCurrency = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getYesOrNo()));
        comboBoxNDFSplitAgainstCurrency.setName("comboBoxNDFSplitAgainstCurrency");



        // Six rows of 130 + 120 = 250 pixels each, inside the 275-pixel NDF panel.
        GroupLayout gl_fxNDFPanel = new GroupLayout(fxNDFPanel);
        gl_fxNDFPanel.setHorizontalGroup(
                gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(gl_fxNDFPanel.createSequentialGroup()
                       .addGroup(gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                               .addGap(1)
                               .addGroup(gl_fxNDFPanel.createSequentialGroup()
                                       .addComponent(lblNDFFixingDate, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(txtFldNDFFixingDate, GroupLayout.PREFERRED_SIZE,120, GroupLayout.PREFERRED_SIZE)
                               )
                                .addGap(1)
                                .addGroup(gl_fxNDFPanel.createSequentialGroup()
                                        .addComponent(lblNDFFixingPrice, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(txtFldNDFFixingPrice, GroupLayout.PREFERRED_SIZE,120, GroupLayout.PREFERRED_SIZE)
                                )
                                .addGap(1)
                                .addGroup(gl_fxNDFPanel.createSequentialGroup()
                                        .addComponent(lblNDFFixingCurrency, GroupLayout.PREFERRED_SIZE,130, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxNDFFixingCurrency, GroupLayout.PREFERRED_SIZE,120, GroupLayout.PREFERRED_SIZE)
                                )
                                .addGap(1)
                                .addGroup(gl_fxNDFPanel.createSequentialGroup()
                                        .addComponent(lblArchivingGroup, GroupLayout.PREFERRED_SIZE,130, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxArchivingGroup, GroupLayout.PREFERRED_SIZE,120, GroupLayout.PREFERRED_SIZE)
                                )
                                .addGap(1)
                                .addGroup(gl_fxNDFPanel.createSequentialGroup()
                                        .addComponent(lblArchivingColumn, GroupLayout.PREFERRED_SIZE,130, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxArchivingColumn, GroupLayout.PREFERRED_SIZE,120, GroupLayout.PREFERRED_SIZE)
                                )
                                .addGap(1)
                                .addGroup(gl_fxNDFPanel.createSequentialGroup()
                                        .addComponent(lblNDFSplitAgainstCurrency, GroupLayout.PREFERRED_SIZE,130, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(comboBoxNDFSplitAgainstCurrency, GroupLayout.PREFERRED_SIZE,120, GroupLayout.PREFERRED_SIZE)
                                )
                      )
                ));
        // Six 20-pixel rows after 1-pixel gaps use 6 × 21 = 126 pixels of the 250 pixels the outer
        // layout gives this panel.
        gl_fxNDFPanel.setVerticalGroup(
                gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(gl_fxNDFPanel.createSequentialGroup()
                         .addGap(1)
                         .addGroup(gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                                 .addComponent(lblNDFFixingDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                 .addComponent(txtFldNDFFixingDate, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addComponent(lblNDFFixingPrice, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                          .addComponent(txtFldNDFFixingPrice, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addComponent(lblNDFFixingCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                          .addComponent(comboBoxNDFFixingCurrency, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblArchivingGroup, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxArchivingGroup, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addComponent(lblArchivingColumn, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                          .addComponent(comboBoxArchivingColumn, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))
                    .addGap(1)
                    .addGroup(gl_fxNDFPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                          .addComponent(lblNDFSplitAgainstCurrency, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                          .addComponent(comboBoxNDFSplitAgainstCurrency, GroupLayout.PREFERRED_SIZE,20, GroupLayout.PREFERRED_SIZE))

                ));
        fxNDFPanel.setLayout(gl_fxNDFPanel);


        // The swap/spot panel shows the spot leg first and then the swap leg, and each leg has its
        // own portfolio choice.
        fxSwapSpotPanel = new JPanel();
        fxSwapSpotPanel.setBorder(new TitledBorder(null, "Fx swap/spot", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        fxSwapSpotPanel.setBackground(Color.WHITE);

        JLabel lblSwapPortfolio = new JLabel("Portfolio ", JLabel.RIGHT);
        comboBoxSwapPortfolio = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getPortfolio()));
        comboBoxSwapPortfolio.setName("comboBoxSwapPortfolio");

        JLabel lblSwap = new JLabel("Swap ", JLabel.RIGHT);
        txtFldFxSwap = new JNumericField();
        txtFldFxSwap.setName("txtFldFxSwap");

        JLabel lblSwapMargin = new JLabel("Margin ", JLabel.RIGHT);
        txtFldFxSwapMargin = new JNumericField();
        txtFldFxSwapMargin.setName("txtFldFxSwapMargin");

        JLabel lblSpotPortfolio = new JLabel("Portfolio ", JLabel.RIGHT);
        comboBoxSpotPortfolio = new JComboBox<String>(new DefaultComboBoxModel<>(StaticDataHelper.getPortfolio()));
        comboBoxSpotPortfolio.setName("comboBoxSpotPortfolio");

        JLabel lblSpotValueDate = new JLabel("Value date ", JLabel.RIGHT);
        // Spot value date spinner, set up the same way as the other two date spinners and starting
        // on the same day.
        txtFldFxSpotValueDate = new JSpinner(new SpinnerDateModel(today,
                null,
                null,
                Calendar.MONTH));
        txtFldFxSpotValueDate.setEditor(new JSpinner.DateEditor(txtFldFxSpotValueDate,
                "dd/MM/yyyy"));
        txtFldFxSpotValueDate.setName("txtFldFxSpotValueDate");


        JLabel lblSpot = new JLabel("Spot ", JLabel.RIGHT);
        txtFldFxSpot = new JNumericField();
        txtFldFxSpot.setName("txtFldFxSpot");

        JLabel lblSpotMargin = new JLabel("Margin ", JLabel.RIGHT);
        txtFldFxSpotMargin = new JNumericField();
        txtFldFxSpotMargin.setName("txtFldFxSpotMargin");


        // Seven rows of 75 + 125 = 200 pixels inside the 225-pixel panel. The order of the
        // vertical groups decides the top-to-bottom placement, which here puts the spot rows above
        // the swap rows.
        GroupLayout gl_fxSwapSpotPanel = new GroupLayout(fxSwapSpotPanel);
        gl_fxSwapSpotPanel.setHorizontalGroup(
                gl_fxSwapSpotPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                      .addGroup(gl_fxSwapSpotPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addGap(1)
                              .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                                  .addComponent(lblSpotPortfolio, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(comboBoxSpotPortfolio, GroupLayout.PREFERRED_SIZE,125, GroupLayout.PREFERRED_SIZE)
                              )
                              .addGap(1)
                              .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                                  .addComponent(lblSpotValueDate, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldFxSpotValueDate, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                              )
                              .addGap(1)
                              .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                                  .addComponent(lblSpot, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldFxSpot, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                              )
                              .addGap(1)
                              .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                                  .addComponent(lblSpotMargin, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE,125, GroupLayout.PREFERRED_SIZE)
                              )
                              .addGap(1)
                              .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                                  .addComponent(lblSwapPortfolio, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(comboBoxSwapPortfolio, GroupLayout.PREFERRED_SIZE,125, GroupLayout.PREFERRED_SIZE)
                              )
                              .addGap(1)
                              .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                                  .addComponent(lblSwap, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldFxSwap, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                              )
                              .addGap(1)
                              .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                                  .addComponent(lblSwapMargin, GroupLayout.PREFERRED_SIZE,75, GroupLayout.PREFERRED_SIZE)
                                  .addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE,125, GroupLayout.PREFERRED_SIZE)
                              )
                      )
                ));
        // Seven 20-pixel rows after 1-pixel gaps use 147 pixels, the same height as the forward
        // panel's seven rows.
        gl_fxSwapSpotPanel.setVerticalGroup(
                gl_fxSwapSpotPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(gl_fxSwapSpotPanel.createSequentialGroup()
                          .addGap(1)
                          .addGroup(gl_fxSwapSpotPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addComponent(lblSpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(comboBoxSpotPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                      .addGap(1)
                      .addGroup(gl_fxSwapSpotPanel.createParallelGroup()
                              .addComponent(lblSpotValueDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(txtFldFxSpotValueDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                      .addGap(1)
                      .addGroup(gl_fxSwapSpotPanel.createParallelGroup()
                              .addComponent(lblSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(txtFldFxSpot, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                      .addGap(1)
                      .addGroup(gl_fxSwapSpotPanel.createParallelGroup()
                              .addComponent(lblSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(txtFldFxSpotMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                      .addGap(1)
                      .addGroup(gl_fxSwapSpotPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addComponent(lblSwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(comboBoxSwapPortfolio, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                      .addGap(1)
                      .addGroup(gl_fxSwapSpotPanel.createParallelGroup()
                              .addComponent(lblSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(txtFldFxSwap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                      .addGap(1)
                      .addGroup(gl_fxSwapSpotPanel.createParallelGroup()
                              .addComponent(lblSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                              .addComponent(txtFldFxSwapMargin, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))

                ));
        fxSwapSpotPanel.setLayout(gl_fxSwapSpotPanel);


        // Outer layout: two rows, each starting with a 40-pixel gap. The top row is 40 + 300 + 550
        // = 890 pixels and the bottom row is 40 + 350 + 275 + 225 = 890 pixels, so both rows end
        // at the same right edge. Changing one panel's width without offsetting it in that row
        // breaks the alignment.
        GroupLayout groupLayout = new GroupLayout(this);
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(groupLayout.createSequentialGroup()
                       .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                               .addGroup(groupLayout.createSequentialGroup()
                                       .addGap(40)
                                       .addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 550, GroupLayout.PREFERRED_SIZE)
                               )
                               .addGroup(groupLayout.createSequentialGroup()
                                       .addGap(40)
                                       .addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(fxNDFPanel, GroupLayout.PREFERRED_SIZE,275, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(fxSwapSpotPanel, GroupLayout.PREFERRED_SIZE,225, GroupLayout.PREFERRED_SIZE)
                               )
                    )
                ));
        // Vertically: a 1-pixel gap, the 100-pixel top row, a 1-pixel gap, the 250-pixel bottom
        // row and a final 1-pixel gap, 353 pixels in all. The panels in each row share a parallel
        // group with leading alignment, so their tops line up.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(groupLayout.createSequentialGroup()
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                              .addComponent(methodPanel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                              .addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            )
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(forwardPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fxNDFPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fxSwapSpotPanel, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                            )
                            .addGap(1)
                ));
        // Each of the five sub-panels appears in both groups above, as GroupLayout requires for
        // every child of the container it lays out.
        setLayout(groupLayout);


        // Relabels the two currency rows from the chosen contract. The text before the first '/'
        // goes to row 1 and the rest to row 2, each with a trailing space, so "EUR/USD" gives "EUR
        // " and "USD ". Every entry must contain '/': with none, indexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException. The labels keep "Currency 1"
        // and "Currency 2" until the first contract selection event.
        comboBoxContract.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                String selectedItem = (String)cb.getSelectedItem();
                lblCur1.setText(selectedItem.substring(0, selectedItem.indexOf('/')) + " ");
                lblCur2.setText(selectedItem.substring(selectedItem.indexOf('/') + 1) + " ");
            }
        });

        // Recomputes the target amount when the base amount field loses focus; focusGained does
        // nothing.
        txtFldBaseCurrencyAmount.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                calc();
            }
        });

        // keep the two buy/sell selectors on opposite sides
        comboBoxBuySellCur1.addActionListener(new java.awt.event.ActionListener() {
            // Index 0 on this box selects index 1 on the other. Any other index, including -1 when
            // nothing is selected, selects index 0, so the pair relies on a two-entry list. If the
            // other box's listener fires in turn, it sets this box to the index it already holds,
            // so the pair settles.
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                int selectedIndex = cb.getSelectedIndex();
                comboBoxBuySellCur2.setSelectedIndex((selectedIndex == 0) ? 1 : 0);
            }
        });

        // The same mirroring from the second box to the first. Since the two defaults sit at
        // opposite indices, choosing the first box's current value here moves the first box to the
        // other side.
        comboBoxBuySellCur2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JComboBox cb = (JComboBox)e.getSource();
                int selectedIndex = cb.getSelectedIndex();
                comboBoxBuySellCur1.setSelectedIndex((selectedIndex == 0) ? 1 : 0);
            }
        });

        // The forward price also feeds calc(), so changing either input and tabbing away refreshes
        // the target amount.
        txtFldFwdPrice.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                calc();
            }
        });

    }

    /**
     * Sets the target amount to base amount × forward price and writes the base amount back
     * through format(). A blank or whitespace-only field counts as 0; any other text goes
     * untrimmed to the inherited getFormattedDouble. For example, a base amount of 1000000 and a
     * price of 1.25 give a target of 1250000, shown in format()'s style, and a cleared base amount
     * gives a target of 0.
     */
    public void calc(){

        double qty = getFormattedDouble(((txtFldBaseCurrencyAmount.getText().trim().equals("")) ? "0" : txtFldBaseCurrencyAmount.getText().toString()));
        double strike = getFormattedDouble(((txtFldFwdPrice.getText().trim().equals("")) ? "0" : txtFldFwdPrice.getText().toString()));
        // Both writes are plain setText calls, which raise no focus events, so calc() does not
        // call itself again.
        txtFldTargetCurrencyAmount.setText(format(qty * strike));
        // Writing the base amount back shows what the user typed in format()'s style, which is the
        // text getFormattedDouble parses on the next call.
        txtFldBaseCurrencyAmount.setText(format(qty));
    }

}
