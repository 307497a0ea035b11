/*
 * Builds the Swing form that shows and edits an FX swap trade. It is one column of label-and-field
 * rows: instrument, each leg's buy/sell sides, amounts and currency codes, near and far dates,
 * swap points, prices and margins, spot, yes/no flags, counterparty and portfolio. The constructor
 * creates every component, then places the rows with a GroupLayout, then installs the listeners,
 * and last copies the given trade into the fields through setPanelFromTrade. Four buy/sell combos
 * are cross-linked so that choosing a side on one of them sets the paired sides. The instrument
 * combo fills the read-only currency code fields of both legs. Many of the components are stored
 * in fields declared by FXSwapTradeDetail and are only created here.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.nordador.octane.trader.app.components.ETradePadLabel;
import org.nordador.octane.trader.app.components.ETradepadComboBox;
import org.nordador.octane.trader.app.components.ETradepadNumeric;
import org.nordador.octane.trader.app.components.ETradepadText;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.utils.DateHelper;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

/**
 * Adds to FXSwapTradeDetail the yes/no flag combos, the near and far pricing fields and the
 * far-leg currency code fields. It overrides setPanelFromTrade to copy an FXSwapTrade into both
 * the inherited fields and its own.
 */
public class FXSwapTradeDetailPanel extends FXSwapTradeDetail {


    /**
     * Yes/no combo built from StaticDataHelper.getYesOrNo(). setPanelFromTrade selects it from
     * trade.isCallable(). The two callable date text fields have no listener tying them to this
     * combo, so they stay editable whatever is chosen here.
     */
    protected JComboBox  comboBoxCallable;
    
    /**
     * Non-deliverable flags for the two legs. The F combo sits beside the "Near Non deliverable"
     * label and is filled from isNonDelivarable1; the S combo sits beside the "Far" label and is
     * filled from isNonDelivarable2.
     */
    protected JComboBox  comboBoxFLegNonDelivarable;
    protected JComboBox  comboBoxSLegNonDelivarable;

    /**
     * Second delivery flags, paired the same way as the non-deliverable combos: F takes
     * isSecondaryDelivery1 on the Near row, S takes isSecondaryDelivery2 on the Far row.
     */
    protected JComboBox  comboBoxFLegSecondDelivery;
    protected JComboBox  comboBoxSLegSecondDelivery;

    
    /**
     * Near-leg pricing fields, all made by ETradepadNumeric.createCalcField. On screen they form
     * three rows: swap points, margin and net; price, margin and net; and a single margin field.
     * setPanelFromTrade writes trade.getNearMargin() into txtFldNearMargin, and it sets no value
     * for txtFldNearPriceMargin.
     */
    protected JTextField txtFldNearSwapPrice;
    protected JTextField txtFldNearSwapMargin;
    protected JTextField txtFldNearSwapNet;
    protected JTextField txtFldNearPrice;
    protected JTextField txtFldNearPriceMargin;
    protected JTextField txtFldNearNet;
    protected JTextField txtFldNearMargin;
    
    /**
     * Far-leg pricing fields, the same three rows as the near leg. trade.getFarMargin() goes to
     * txtFldFarMargin, and setPanelFromTrade sets no value for txtFldFarPriceMargin.
     */
    protected JTextField txtFldFarSwapPrice;
    protected JTextField txtFldFarSwapMargin;
    protected JTextField txtFldFarSwapNet;
    protected JTextField txtFldFarPrice;
    protected JTextField txtFldFarPriceMargin;
    protected JTextField txtFldFarNet;
    protected JTextField txtFldFarMargin;
    
    /**
     * Far-leg copies of the base and target currency codes. They are read-only, and within this
     * class only the instrument listener writes them, by copying the near-leg codes. Both legs
     * therefore show the pair of the selected instrument.
     */
    protected JTextField txtFldSMBaseCurrency;
    protected JTextField txtFldSMTargetCurrency;
    
    /**
     * trade may be null; setPanelFromTrade then returns at once and the form keeps its
     * construction-time state, with the near base side set to Buy by the call further down.
     * repository goes into a field that this class does not declare, so FXSwapTradeDetail provides
     * it.
     */
    public FXSwapTradeDetailPanel(OctaneTraderRepository  repository,String title, FXSwapTrade trade){
        this.repository = repository;
        DateHelper.getDateOnly();
        
        // Each component gets a name equal to its field name. This gives every widget an
        // identifier that stays the same when label texts change.
        setName("TradeDetailPanel");
        
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        
        // Header row. The product text is "#1 " followed by the caller's title, centred inside a
        // fixed 300-pixel cell.
        JLabel lblType = ETradePadLabel.newHeaderLabel("Product");
        JLabel lblTypeValue = ETradePadLabel.newHeaderLabel("#1 " + title, JLabel.CENTER);
        
        JLabel lblPortfolio = new ETradePadLabel("Portfolio");
        // The portfolio, counterparty and instrument choices come from StaticDataHelper when the
        // panel is built. setPanelFromTrade later picks an entry from them by its string.
        comboBoxPortfolio = new ETradepadComboBox ( StaticDataHelper.getPortfolio() );
        comboBoxPortfolio.setName("comboBoxPortfolio");

        JLabel lblCounterparty = new ETradePadLabel("Counterpart");
        // Counterparty is laid out near the bottom of the form, next to portfolio, even though it
        // is created here.
        comboBoxCounterpart = new ETradepadComboBox ( StaticDataHelper.getCounterParty() );
        comboBoxCounterpart.setName("comboBoxCounterpart");

        JLabel lblContract = new ETradePadLabel("Instrument");
        // Each item of the instrument combo is read as a String of the form base/target by the
        // listener installed below. That listener also fills the currency code fields of both
        // legs.
        comboBoxContract = new ETradepadComboBox ( StaticDataHelper.getContract() );
        comboBoxContract.setName("comboBoxContract");

        
        // Near leg, first currency row: a buy/sell combo, an amount field, and a read-only code
        // field that the instrument listener fills.
        JLabel lblFMCurr1 = new ETradePadLabel("Currency 1");
        // One of four buy/sell combos linked by the listeners below. Each of the four lists is
        // built from a separate StaticDataHelper.getBuySell() call.
        comboBoxBuySellFMCurr1 = new ETradepadComboBox ( StaticDataHelper.getBuySell() );
        comboBoxBuySellFMCurr1.setName("comboBoxBuySellFMCurr1");
        // setPanelFromTrade writes the amount only when trade.getFmBaseCurrencyAmount() is
        // non-null, so a null amount leaves the field as it was.
        txtFldFMBaseCurrencyAmount = new ETradepadNumeric ();
        txtFldFMBaseCurrencyAmount.setName("txtFldFMBaseCurrencyAmount");
        txtFldBaseCurrency = new ETradepadText ();
        txtFldBaseCurrency.setName("txtFldBaseCurrency");
        // Not editable because the value comes from the instrument selection or from the trade. A
        // user edit here would not change the instrument.
        txtFldBaseCurrency.setEditable(false);
        
        
        // Near leg, second currency row. Its side is kept opposite to the first currency's side by
        // the linked listeners.
        JLabel lblFMCurr2 = new ETradePadLabel("Currency 2");
        comboBoxBuySellFMCurr2 = new ETradepadComboBox ( StaticDataHelper.getBuySell() );
        comboBoxBuySellFMCurr2.setName("comboBoxBuySellFMCurr2");
        txtFldFMTargetCurrencyAmount = new ETradepadNumeric();
        txtFldFMTargetCurrencyAmount.setName("txtFldFMTargetCurrencyAmount");
        txtFldTargetCurrency = new ETradepadText();
        txtFldTargetCurrency.setName("txtFldTargetCurrency");
        // Read-only for the same reason as the base code field: only the instrument listener and
        // setPanelFromTrade write it.
        txtFldTargetCurrency.setEditable(false);

        // Near date row. A 100-pixel description field and a 200-pixel date field share the 300
        // pixels after the label. setPanelFromTrade writes only the date field, through
        // setDateWithDay.
        JLabel lblNearDate = new ETradePadLabel("Near date");
        txtFldFMaturityDate = new ETradepadText();
        txtFldFMaturityDate.setName("txtFldFMaturityDate");
        txtFldFMaturityDateDesc = new ETradepadText();
        txtFldFMaturityDateDesc.setName("txtFldFMaturityDateDesc");

        // Near swap row: swap points, margin and net. setPanelFromTrade fills them from
        // getNearSwapPoints, getNearSwapMargin and getNearSwapNet, each only when non-null.
        JLabel lblNearSwp = ETradePadLabel.newCalcLabel("Near Swp pts | Mrg | Net");
        txtFldNearSwapPrice = ETradepadNumeric.createCalcField();
        txtFldNearSwapPrice.setName("txtFldNearSwapPrice");
        txtFldNearSwapMargin = ETradepadNumeric.createCalcField();
        txtFldNearSwapMargin.setName("txtFldNearSwapMargin");
        txtFldNearSwapNet = ETradepadNumeric.createCalcField();
        txtFldNearSwapNet.setName("txtFldNearSwapNet");
        
        // Near price row. The price and net fields are filled from the trade; the middle margin
        // field gets nothing from setPanelFromTrade.
        JLabel lblNearPrice = ETradePadLabel.newCalcLabel("Near Price | Mrg | Net");
        txtFldNearPrice = ETradepadNumeric.createCalcField();
        txtFldNearPrice.setName("txtFldNearPrice");
        txtFldNearPriceMargin = ETradepadNumeric.createCalcField();
        txtFldNearPriceMargin.setName("txtFldNearPriceMargin");
        txtFldNearNet = ETradepadNumeric.createCalcField();
        txtFldNearNet.setName("txtFldNearNet");
        
        // Single near margin field, 300 pixels wide, which receives trade.getNearMargin().
        JLabel lblNearMargin = ETradePadLabel.newCalcLabel("Near Margin");
        txtFldNearMargin = ETradepadNumeric.createCalcField();
        txtFldNearMargin.setName("txtFldNearMargin");

        // Spot field. setPanelFromTrade fills it from trade.getStrike(), not from any value named
        // spot.
        JLabel lblSpot = ETradePadLabel.newCalcLabel("Spot");
        txtFldSpot = ETradepadNumeric.createCalcField();
        txtFldSpot.setName("txtFldSpot");
        
        // Far leg, first currency row. Through the listeners its side always ends opposite to the
        // near leg's first currency side.
        JLabel lblSMCurr1 = new ETradePadLabel("Currency 1");
        comboBoxBuySellSMCurr1 = new ETradepadComboBox ( StaticDataHelper.getBuySell() );
        comboBoxBuySellSMCurr1.setName("comboBoxBuySellSMCurr1");
        txtFldSMBaseCurrencyAmount = new ETradepadNumeric ();
        txtFldSMBaseCurrencyAmount.setName("txtFldSMBaseCurrencyAmount");
        txtFldSMBaseCurrency = new ETradepadText ();
        txtFldSMBaseCurrency.setName("txtFldSMBaseCurrency");
        // Read-only copy of the near base currency code, written by the instrument listener.
        txtFldSMBaseCurrency.setEditable(false);
        
        // Far leg, second currency row. Its side ends equal to the near leg's first currency side
        // once the listener cascade has run.
        JLabel lblSMCurr2 = new ETradePadLabel("Currency 2");
        comboBoxBuySellSMCurr2 = new ETradepadComboBox ( StaticDataHelper.getBuySell() );
        comboBoxBuySellSMCurr2.setName("comboBoxBuySellSMCurr2");
        txtFldSMTargetCurrencyAmount = new ETradepadNumeric();
        txtFldSMTargetCurrencyAmount.setName("txtFldSMTargetCurrencyAmount");
        txtFldSMTargetCurrency = new ETradepadText();
        txtFldSMTargetCurrency.setName("txtFldSMTargetCurrency");
        // Read-only copy of the near target currency code, written by the instrument listener.
        txtFldSMTargetCurrency.setEditable(false);

        // Far date row, laid out like the near date. setPanelFromTrade fills txtFldSMaturityDate
        // from getSecondMaturityDate.
        JLabel lblFarDate = new ETradePadLabel("Far date");
        txtFldSMaturityDate = new ETradepadText();
        txtFldSMaturityDate.setName("txtFldSMaturityDate");
        txtFldSMaturityDateDesc = new ETradepadText();
        txtFldSMaturityDateDesc.setName("txtFldSMaturityDateDesc");

        // Far swap row, whose label reads "FF Swp pts". It is filled from getFarSwapPoints,
        // getFarSwapMargin and getFarSwapNet, each only when non-null.
        JLabel lblFarSwp = ETradePadLabel.newCalcLabel("FF Swp pts | Mrg | Net");
        txtFldFarSwapPrice = ETradepadNumeric.createCalcField();
        txtFldFarSwapPrice.setName("txtFldFarSwapPrice");
        txtFldFarSwapMargin = ETradepadNumeric.createCalcField();
        txtFldFarSwapMargin.setName("txtFldFarSwapMargin");
        txtFldFarSwapNet = ETradepadNumeric.createCalcField();
        txtFldFarSwapNet.setName("txtFldFarSwapNet");
        
        // Far price row. Price and net are filled from the trade; the middle margin field is not.
        JLabel lblFarPrice = ETradePadLabel.newCalcLabel("Far Price | Mrg | Net");
        txtFldFarPrice = ETradepadNumeric.createCalcField();
        txtFldFarPrice.setName("txtFldFarPrice");
        txtFldFarPriceMargin = ETradepadNumeric.createCalcField();
        txtFldFarPriceMargin.setName("txtFldFarPriceMargin");
        txtFldFarNet = ETradepadNumeric.createCalcField();
        txtFldFarNet.setName("txtFldFarNet");
        
        // Single far margin field, 300 pixels wide, which receives trade.getFarMargin().
        JLabel lblFarMargin = ETradePadLabel.newCalcLabel("Far Margin");
        txtFldFarMargin = ETradepadNumeric.createCalcField();
        txtFldFarMargin.setName("txtFldFarMargin");

        JLabel lblCallable = new ETradePadLabel("Callable");
        comboBoxCallable = new ETradepadComboBox ( StaticDataHelper.getYesOrNo() );
        comboBoxCallable.setName("comboBoxCallable");

        // Callable date range. Both fields are plain text fields: nothing here parses or checks
        // them, and setPanelFromTrade does not write them.
        JLabel lblCallableDateFrom = new ETradePadLabel("Callable date from");
        txtFldCallableDateFrom = new ETradepadText();
        txtFldCallableDateFrom.setName("txtFldCallableDateFrom");

        JLabel lblCallableDateTo = new ETradePadLabel("Callable date to");
        txtFldCallableDateTo = new ETradepadText();
        txtFldCallableDateTo.setName("txtFldCallableDateTo");

        // Per-leg yes/no flags, each built from its own StaticDataHelper.getYesOrNo() list.
        // setPanelFromTrade selects them with the strings "Yes" and "No".
        JLabel lblNonDeliverable1 = new ETradePadLabel("Near Non deliverable");
        comboBoxFLegNonDelivarable = new ETradepadComboBox ( StaticDataHelper.getYesOrNo() );
        comboBoxFLegNonDelivarable.setName("comboBoxFLegNonDelivarable");

        JLabel lblNonDeliverable2 = new ETradePadLabel("Far Non deliverable");
        comboBoxSLegNonDelivarable = new ETradepadComboBox ( StaticDataHelper.getYesOrNo() );
        comboBoxSLegNonDelivarable.setName("comboBoxSLegNonDelivarable");

        JLabel lblSecondDelivery1 = new ETradePadLabel("Near Second delivery");
        comboBoxFLegSecondDelivery = new ETradepadComboBox ( StaticDataHelper.getYesOrNo() );
        comboBoxFLegSecondDelivery.setName("comboBoxFLegSecondDelivery");

        JLabel lblSecondDelivery2 = new ETradePadLabel("Far Second delivery");
        comboBoxSLegSecondDelivery = new ETradepadComboBox ( StaticDataHelper.getYesOrNo() );
        comboBoxSLegSecondDelivery.setName("comboBoxSLegSecondDelivery");

        
        // GroupLayout needs every component in both the horizontal and the vertical tree, or
        // layout fails with an IllegalStateException. Any row added or removed must therefore
        // change both trees below.
        GroupLayout  groupLayout = new GroupLayout(this);
        
        // Horizontally the form is one left-aligned column, with each row a sequential group. The
        // first fifteen rows use a 160-pixel label, a 1-pixel gap and fields totalling 300 pixels:
        // 100 + 100 + 100, 100 + 200, or one 300. Their fields start at x = 161 and end at 461.
        // The last nine rows, Callable through Portfolio, have no gap, so their fields start at
        // 160. PREFERRED_SIZE as both minimum and maximum pins each width, so rows do not stretch
        // when the panel is resized.
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()

                                .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblType,     GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(lblTypeValue,     GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblContract,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(comboBoxContract,    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblFMCurr1,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(comboBoxBuySellFMCurr1,    GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldFMBaseCurrencyAmount,    GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldBaseCurrency,         GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblFMCurr2,       GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(comboBoxBuySellFMCurr2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldFMTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldTargetCurrency,        GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblNearDate,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldFMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldFMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblSpot,     GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldSpot,  GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblNearSwp,     GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldNearSwapPrice,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldNearSwapMargin,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldNearSwapNet,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblNearPrice,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldNearPrice,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldNearPriceMargin,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldNearNet,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblNearMargin,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldNearMargin,  GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblSMCurr1,       GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(comboBoxBuySellSMCurr1, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldSMBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldSMBaseCurrency,      GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblSMCurr2,       GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(comboBoxBuySellSMCurr2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldSMTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldSMTargetCurrency,      GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblFarDate,       GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldSMaturityDateDesc, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldSMaturityDate, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblFarSwp,     GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldFarSwapPrice,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldFarSwapMargin,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldFarSwapNet,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblFarPrice,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldFarPrice,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldFarPriceMargin,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldFarNet,  GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblFarMargin,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addGap(1)
                                            .addComponent(txtFldFarMargin,  GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblCallable,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(comboBoxCallable,    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))

                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblCallableDateFrom,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldCallableDateFrom,    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblCallableDateTo,           GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(txtFldCallableDateTo,        GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))

                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblNonDeliverable1,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(comboBoxFLegNonDelivarable,    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblNonDeliverable2,           GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(comboBoxSLegNonDelivarable,        GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))

                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblSecondDelivery1,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(comboBoxFLegSecondDelivery,    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblSecondDelivery2,           GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(comboBoxSLegSecondDelivery,        GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))

                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblCounterparty,         GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(comboBoxCounterpart,    GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(groupLayout.createSequentialGroup()
                                            .addComponent(lblPortfolio,           GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(comboBoxPortfolio,        GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                                    
                              )
                        )
                        
            );
        
            // The vertical tree alone sets the on-screen order of rows; the horizontal tree only
            // sets x positions. Each row is a parallel group of 20-pixel components followed by a
            // 1-pixel gap. With 24 rows that is 24 × (20 + 1) = 504 pixels, plus the 10-pixel top
            // and bottom border set below, for 524 in total.
            groupLayout.setVerticalGroup(
                    groupLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblType,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblTypeValue,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblContract,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxContract,    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblFMCurr1,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxBuySellFMCurr1,       GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldFMBaseCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldBaseCurrency,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblFMCurr2,       GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxBuySellFMCurr2,     GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldFMTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldTargetCurrency,        GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblNearDate,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldFMaturityDateDesc,       GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldFMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblSpot,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSpot,    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblNearSwp,     GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldNearSwapPrice,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldNearSwapMargin,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldNearSwapNet,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblNearPrice,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldNearPrice,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldNearPriceMargin,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldNearNet,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblNearMargin,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldNearMargin,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblSMCurr1,             GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxBuySellSMCurr1,           GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSMBaseCurrencyAmount,     GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSMBaseCurrency,          GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addGap(1)
                        .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(lblSMCurr2,       GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(comboBoxBuySellSMCurr2,     GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldSMTargetCurrencyAmount, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldSMTargetCurrency,        GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblFarDate,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSMaturityDateDesc,       GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldSMaturityDate, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblFarSwp,     GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldFarSwapPrice,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldFarSwapMargin,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldFarSwapNet,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblFarPrice,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldFarPrice,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldFarPriceMargin,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(txtFldFarNet,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblFarMargin,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldFarMargin,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblCallable,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxCallable,    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblCallableDateFrom,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldCallableDateFrom,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblCallableDateTo,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(txtFldCallableDateTo,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblNonDeliverable1,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxFLegNonDelivarable,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblNonDeliverable2,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxSLegNonDelivarable,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblSecondDelivery1,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxFLegSecondDelivery,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblSecondDelivery2,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxSLegSecondDelivery,      GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblCounterparty,         GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxCounterpart,    GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(lblPortfolio,           GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(comboBoxPortfolio,        GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                            .addGap(1)
                                )
            );
            
            // The GroupLayout was created with this panel as its host, and it rejects any other
            // container. This panel must install that same instance, and it does so only after
            // both trees are complete.
            setLayout(groupLayout);
            // Empty border: 10 pixels above and below, none at the sides, so the 161-pixel field
            // column stays aligned with the panel edge.
            setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
            
            // The four buy/sell listeners keep FMCurr1 and SMCurr2 on one side and FMCurr2 and
            // SMCurr1 on the other. Each setSelectedIndex fires the target combo's own listener,
            // so one change runs through all four. JComboBox does not re-enter a combo that is
            // already firing, so the cascade ends. Example: FMCurr1 goes to index 0, which sets
            // FMCurr2 and SMCurr1 to 1; FMCurr2's listener then sets SMCurr2 to 0.
            comboBoxBuySellFMCurr1.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The source is always comboBoxBuySellFMCurr1, because this listener is added
                    // only to that combo.
                    JComboBox cb = (JComboBox) e.getSource();
                    int selectedIndex  = cb.getSelectedIndex();
                   
                    // Only two states exist. Index 0 maps the partners to 1, and any other index,
                    // including -1 for no selection, maps them to 0. This assumes each buy/sell
                    // list has exactly two entries in the same order.
                    comboBoxBuySellFMCurr2.setSelectedIndex( (selectedIndex == 0) ? 1 : 0);
                    comboBoxBuySellSMCurr1.setSelectedIndex( (selectedIndex == 0) ? 1 : 0);
                }
                
            });
            
            // Near second currency: its near partner FMCurr1 and its far twin SMCurr2 both take
            // the opposite index. For example, index 1 here gives FMCurr1 = 0 and SMCurr2 = 0.
            comboBoxBuySellFMCurr2.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JComboBox cb = (JComboBox) e.getSource();
                    int selectedIndex  = cb.getSelectedIndex();
                   
                    // FMCurr1 is often the combo that started the cascade. Setting it here to the
                    // index it already has changes nothing, and no nested event is fired while it
                    // is firing.
                    comboBoxBuySellFMCurr1.setSelectedIndex( (selectedIndex == 0) ? 1 : 0);
                    comboBoxBuySellSMCurr2.setSelectedIndex( (selectedIndex == 0) ? 1 : 0);
                }
                
            });
            
            // Far first currency: its far partner SMCurr2 and the near FMCurr1 both take the
            // opposite index. This keeps the far leg's first currency on the opposite side from
            // the near leg's.
            comboBoxBuySellSMCurr1.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JComboBox cb = (JComboBox) e.getSource();
                    int selectedIndex  = cb.getSelectedIndex();
                   
                    comboBoxBuySellSMCurr2.setSelectedIndex( (selectedIndex == 0) ? 1 : 0);
                    comboBoxBuySellFMCurr1.setSelectedIndex( (selectedIndex == 0) ? 1 : 0);
                }
                
            });
            
            // Far second currency: its far partner SMCurr1 and the near FMCurr2 both take the
            // opposite index. Together with the other three listeners this closes the loop, and
            // every start point reaches the same final pairing.
            comboBoxBuySellSMCurr2.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JComboBox cb = (JComboBox) e.getSource();
                    int selectedIndex  = cb.getSelectedIndex();
                   
                    comboBoxBuySellSMCurr1.setSelectedIndex( (selectedIndex == 0) ? 1 : 0);
                    comboBoxBuySellFMCurr2.setSelectedIndex( (selectedIndex == 0) ? 1 : 0);
                }
                
            });
            
            
            // This is placed after all four listeners exist, so selecting Buy runs the cascade and
            // the other three combos start in their paired states. It depends on the buy/sell list
            // holding exactly the string "Buy". On a non-editable combo, an absent item leaves the
            // selection unchanged.
            comboBoxBuySellFMCurr1.setSelectedItem("Buy");

            // Derives both legs' currency codes from the selected instrument. The item must be a
            // non-null String containing '/'. A null item throws NullPointerException, a
            // non-String throws ClassCastException, and a string without '/' makes substring(0,
            // -1) throw StringIndexOutOfBoundsException.
            comboBoxContract.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JComboBox cb = (JComboBox) e.getSource();
                    String item  = (String) cb.getSelectedItem();
                    
                    // Splits at the first '/'. For "EUR/USD", indexOf gives 3, so the base is
                    // substring(0, 3) = "EUR" and the target is substring(4) = "USD". With "A/B/C"
                    // the base is "A" and the target is "B/C".
                    txtFldBaseCurrency.setText(item.substring(0, item.indexOf('/')));
                    txtFldTargetCurrency.setText(item.substring(item.indexOf('/')+1));
                    
                    // The far leg copies the near leg's text rather than splitting the item again,
                    // so the two legs cannot show different pairs after a selection.
                    txtFldSMBaseCurrency.setText(txtFldBaseCurrency.getText());
                    txtFldSMTargetCurrency.setText(txtFldTargetCurrency.getText());
                    
                }
                
            });
            // Setting the current item again makes JComboBox fire an action event even though the
            // selection does not change. The listener, added after the combo got its initial
            // selection, then fills the currency codes right away. The null check skips this when
            // the combo has no selection.
            if (comboBoxContract.getSelectedItem() != null) {
                comboBoxContract.setSelectedItem(comboBoxContract.getSelectedItem());
            }

                        
            // This runs last, so values loaded from the trade pass through the listeners already
            // installed above. Calling it any earlier would skip the buy/sell cascade and the
            // currency derivation.
            setPanelFromTrade(trade);

    }
    
    /**
     * Copies one trade into the form field by field. A null trade is ignored. Null amounts and
     * prices leave their fields untouched, and boolean flags become "Yes" or "No". It can also be
     * called again on a built panel to load another trade, and only the fields whose values are
     * present are overwritten.
     */
    @Override
    public void setPanelFromTrade(FXSwapTrade trade) {
        // Returning early keeps whatever the constructor or an earlier load left in the fields.
        if ( trade == null)
            return;
        
        // The contract goes first. The trade's own currency codes are written straight after it,
        // so those codes are the final near-leg values even if the contract selection filled the
        // fields before.
        TradeInsertScreen.setComboString(comboBoxContract, trade.getContract());

        // Only the near-leg code fields are written here. The far-leg codes txtFldSMBaseCurrency
        // and txtFldSMTargetCurrency change only through the instrument listener.
        TradeInsertScreen.setString(txtFldBaseCurrency, trade.getBaseCurrency() );
        TradeInsertScreen.setString(txtFldTargetCurrency, trade.getTargetCurrency() );

        // Each numeric getter is null-checked before toString(), which would otherwise throw. A
        // field whose value is null keeps its previous text; it is not cleared.
        if ( trade.getFmBaseCurrencyAmount() != null)
            TradeInsertScreen.setString(txtFldFMBaseCurrencyAmount, trade.getFmBaseCurrencyAmount().toString());
        if ( trade.getFmTargetCurrencyAmount() != null)
            TradeInsertScreen.setString(txtFldFMTargetCurrencyAmount, trade.getFmTargetCurrencyAmount().toString());
        // Dates are passed without a null check, so a null maturity date is left to
        // setDateWithDay. Only the date field is set, never its description field.
        TradeInsertScreen.setDateWithDay(txtFldFMaturityDate, trade.getFirstMaturityDate());
        
        // Near swap and price values follow the same rule: written only when present, as the
        // value's toString() text.
        if ( trade.getNearSwapPoints() != null)
            TradeInsertScreen.setString(txtFldNearSwapPrice, trade.getNearSwapPoints().toString());
        if ( trade.getNearSwapMargin() != null)
            TradeInsertScreen.setString(txtFldNearSwapMargin, trade.getNearSwapMargin().toString());
        if ( trade.getNearSwapNet() != null)
            TradeInsertScreen.setString(txtFldNearSwapNet, trade.getNearSwapNet().toString());
        if ( trade.getNearPrice() != null)
            TradeInsertScreen.setString(txtFldNearPrice, trade.getNearPrice().toString());
        // The trade's near margin goes to the single Near Margin field, not to the middle field of
        // the Near Price row.
        if ( trade.getNearMargin() != null)
            TradeInsertScreen.setString(txtFldNearMargin, trade.getNearMargin().toString());
        if ( trade.getNearNet() != null)
            TradeInsertScreen.setString(txtFldNearNet, trade.getNearNet().toString());
        
        // Far-leg amounts, null-checked the same way as the near-leg amounts.
        if ( trade.getSmBaseCurrencyAmount() != null)
            TradeInsertScreen.setString(txtFldSMBaseCurrencyAmount, trade.getSmBaseCurrencyAmount().toString());
        if ( trade.getSmTargetCurrencyAmount() != null)
            TradeInsertScreen.setString(txtFldSMTargetCurrencyAmount, trade.getSmTargetCurrencyAmount().toString());
        // Second maturity date, passed unchecked like the first.
        TradeInsertScreen.setDateWithDay(txtFldSMaturityDate, trade.getSecondMaturityDate());

        // Far swap and price values, written only when non-null.
        if ( trade.getFarSwapPoints() != null)
            TradeInsertScreen.setString(txtFldFarSwapPrice, trade.getFarSwapPoints().toString());
        if ( trade.getFarSwapMargin() != null)
            TradeInsertScreen.setString(txtFldFarSwapMargin, trade.getFarSwapMargin().toString());
        if ( trade.getFarSwapNet() != null)
            TradeInsertScreen.setString(txtFldFarSwapNet, trade.getFarSwapNet().toString());
        if ( trade.getFarPrice() != null)
            TradeInsertScreen.setString(txtFldFarPrice, trade.getFarPrice().toString());
        // The trade's far margin goes to the single Far Margin field, not to the Far Price row.
        if ( trade.getFarMargin() != null)
            TradeInsertScreen.setString(txtFldFarMargin, trade.getFarMargin().toString());
        if ( trade.getFarNet() != null)
            TradeInsertScreen.setString(txtFldFarNet, trade.getFarNet().toString());
        
        // Each boolean flag becomes the string "Yes" or "No" for its yes/no combo. The 1 getters
        // feed the near (F) combos and the 2 getters feed the far (S) combos.
        TradeInsertScreen.setComboString(comboBoxCallable, trade.isCallable() ? "Yes" : "No");
        TradeInsertScreen.setComboString(comboBoxFLegNonDelivarable, trade.isNonDelivarable1() ? "Yes" : "No");
        TradeInsertScreen.setComboString(comboBoxSLegNonDelivarable, trade.isNonDelivarable2()  ? "Yes" : "No");
        TradeInsertScreen.setComboString(comboBoxFLegSecondDelivery, trade.isSecondaryDelivery1()  ? "Yes" : "No");
        TradeInsertScreen.setComboString(comboBoxSLegSecondDelivery, trade.isSecondaryDelivery2()  ? "Yes" : "No");
        // Portfolio and counterparty are selected by the trade's strings. They are not
        // null-checked here, so a null value goes to setComboString as it is.
        TradeInsertScreen.setComboString(comboBoxPortfolio, trade.getPortfolio());
        TradeInsertScreen.setComboString(comboBoxCounterpart, trade.getCounterParty());

        // Only the near first currency side is taken from the trade, as the label() of its
        // buy/sell value. The other three sides are not set here; they follow through the linked
        // listeners when that combo fires.
        if ( trade.getBuySell() != null) {
            TradeInsertScreen.setComboString(comboBoxBuySellFMCurr1, trade.getBuySell().label());
        }
        // The trade's strike value is shown in the Spot field, and only when non-null.
        if ( trade.getStrike() != null) {
            TradeInsertScreen.setString(txtFldSpot, trade.getStrike().toString());
        }
        
       
    }

}
