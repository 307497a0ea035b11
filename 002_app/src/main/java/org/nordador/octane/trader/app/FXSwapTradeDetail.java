/*
 * Holds the Swing fields that the editable and read-only FX swap detail panels share, so the
 * insert screen can read common values through one type. The class creates none of these
 * components itself; whatever builds the panel assigns them. setPanelFromTrade is an empty method,
 * so filling the panel from a trade depends on the panel's own override.
 */
package org.nordador.octane.trader.app;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.service.OctaneTraderRepository;

public class FXSwapTradeDetail extends TradeDetailPanel {
    protected JComboBox comboBoxPortfolio;
    protected JComboBox comboBoxCounterpart;
    protected JComboBox comboBoxContract;

    /**
     * These are buy/sell selectors for each currency of the first and second legs; the insert
     * screen takes the trade direction only from FMCurr1.
     */
    protected JComboBox comboBoxBuySellFMCurr1;
    protected JComboBox comboBoxBuySellFMCurr2;
    protected JComboBox comboBoxBuySellSMCurr1;
    protected JComboBox comboBoxBuySellSMCurr2;
    /**
     * Read by the insert screen as the trade's strike.
     */
    protected JTextField  txtFldSpot;


    protected JTextField  txtFldFMaturityDateDesc;
    protected JTextField  txtFldSMaturityDateDesc;
    protected JTextField  txtFldFMaturityDate;
    protected JTextField  txtFldSMaturityDate;


    protected JTextField  txtFldFMargin;
    protected JTextField  txtFldSMargin;

    protected JTextField  txtFldBaseCurrency;
    protected JTextField  txtFldTargetCurrency;
    protected JTextField  txtFldFMBaseCurrencyAmount;
    protected JTextField  txtFldFMTargetCurrencyAmount;
    protected JTextField  txtFldSMBaseCurrencyAmount;
    protected JTextField  txtFldSMTargetCurrencyAmount;

    /**
     * The insert screen reads these check boxes as the trade flags when the view panel is active.
     */
    protected JCheckBox checkBoxCallable;
    protected JCheckBox checkBoxFLegNonDelivarable;
    protected JCheckBox checkBoxSLegNonDelivarable;

    protected JCheckBox checkBoxFLegSecondDelivery;
    protected JCheckBox checkBoxSLegSecondDelivery;


    /**
     * Copied in both directions when the screen switches panels, but not written to the trade.
     */
    protected JTextField txtFldCallableDateFrom;
    protected JTextField txtFldCallableDateTo;


    /**
     * Not assigned in this class.
     */
    OctaneTraderRepository repository;

    /**
     * Does nothing here; the insert screen's demo calls it with a demo trade.
     */
    public void setPanelFromTrade(FXSwapTrade trade) {}

}
