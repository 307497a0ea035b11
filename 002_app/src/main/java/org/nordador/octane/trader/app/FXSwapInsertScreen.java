/*
 * Builds the Swing screen for entering an FX swap trade: a header panel, a detail panel and a
 * footer panel stacked inside a scrolling container. The detail panel is either the editable
 * FXSwapTradeDetailPanel or the read-only FXSwapTradeDetailViewPanel. changeLayout switches
 * between them, copying field values across with the two transferModelValues overloads and
 * rebuilding the container layout. populateTradeFromScreen reads the header, whichever detail
 * panel is active, and the footer into an FXSwapTrade, which saveXml then passes to tradeXmlUtil.
 * initialize must run first, because it creates containerPanel and the panels that every other
 * method reads.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;

public class FXSwapInsertScreen extends TradeInsertScreen<FXSwapTrade> {
    /**
     * Only calculate writes to this logger.
     */
    private static final Log log = LogFactory.getLog(FXSwapInsertScreen.class);

    /**
     * Used as the frame title and the navigation URL suffix, and passed to both detail panel
     * variants and to the popup listeners.
     */
    String title = "FX Swap";
    /**
     * Parent of the header, detail and footer panels; changeLayout searches its children to find
     * the detail panel to replace.
     */
    JPanel containerPanel;
    /**
     * Declared as the shared base type so it can hold either variant; populateTradeFromScreen
     * checks the runtime class to pick the fields that variant has.
     */
    FXSwapTradeDetail tradeDetailPanel;

    @Override
    protected void initialize() {
        frame = getBaseFrame();
        containerPanel = new JPanel();

        containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        // The URL is the trade insert URL with the title appended, for example the base URL
        // followed by "FX Swap".
        setNavigationURL(getTradeInsertURL() + title);

        frame.setTitle(title);

        tradeHeaderPanel = TradeHeaderPanel.newStyle(repository, trade );
        // The screen always starts in edit mode, with the editable detail panel built from the
        // current trade.
        tradeDetailPanel = new FXSwapTradeDetailPanel(repository, title, trade);
        tradeFooterPanel = new TradeFooterPanel(null);
        attachListeners(tradeFooterPanel);

        // The container sits inside a scroll pane, so a detail panel taller than the frame scrolls
        // instead of being clipped.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(containerPanel);

        // Horizontally, all three panels share a parallel group and can stretch to the full width
        // (maximum Short.MAX_VALUE).
        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        containerPanelLayout.setHorizontalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically, the panels are stacked in order and each is held at its preferred height, so
        // none of them stretches to fill spare space.
        containerPanelLayout.setVerticalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(containerPanelLayout.createSequentialGroup()
                                        .addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
        );

        // The content pane holds only the scroll pane, which grows in both directions; the layout
        // takes effect when it is set at the end of this method.
        GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // In edit mode the detail panel gets the "open" popup listener; changeLayout gives the
        // view panel the "go back" listener instead.
        tradeDetailPanel.addMouseListener(getOpenPopupListner(title));

        frame.getContentPane().setLayout(layout);
    }

    @Override
    void calculate() {
        // No pricing is done for this screen; the call only writes a log line.
        log.info("No implementation found!!!");
    }

    @Override
    FXSwapTrade populateTradeFromScreen(FXSwapTrade trade) {
        // A null argument gets a fresh trade, so the caller must use the returned object rather
        // than the one it passed in.
        if (trade == null)
            trade = new FXSwapTrade();

        // These classification codes are fixed and are overwritten on every call, whatever the
        // trade held before.
        trade.setTradeFamily("FXD");
        trade.setTradeGroup("FXD");
        trade.setTradeType("SWAP");

        // The header is skipped when it has not been created yet.
        if (tradeHeaderPanel != null)
            tradeHeaderPanel.updateTradeFromHeader(trade, true);

        // These fields exist on both variants, so they are read through the base type whichever
        // panel is active.
        FXSwapTradeDetail detailPanel = tradeDetailPanel;

        trade.setPortfolio(getComboString(detailPanel.comboBoxPortfolio));
        trade.setCounterParty(getComboString(detailPanel.comboBoxCounterpart));
        trade.setContract(getComboString(detailPanel.comboBoxContract));
        trade.setBaseCurrency(detailPanel.txtFldBaseCurrency.getText());
        trade.setTargetCurrency(detailPanel.txtFldTargetCurrency.getText());
        trade.setFmBaseCurrencyAmount(getBigDecimal(detailPanel.txtFldFMBaseCurrencyAmount));
        trade.setFmTargetCurrencyAmount(getBigDecimal(detailPanel.txtFldFMTargetCurrencyAmount));
        trade.setSmBaseCurrencyAmount(getBigDecimal(detailPanel.txtFldSMBaseCurrencyAmount));
        trade.setSmTargetCurrencyAmount(getBigDecimal(detailPanel.txtFldSMTargetCurrencyAmount));




        // Edit mode reads flags from Yes/No combo boxes and also reads the near and far leg
        // pricing fields; in view mode those pricing values keep whatever the trade already held.
        if (tradeDetailPanel instanceof FXSwapTradeDetailPanel) {
            FXSwapTradeDetailPanel fxDetailPanel = (FXSwapTradeDetailPanel) tradeDetailPanel;
            trade.setCallable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));

            trade.setNonDelivarable1(getYesOrNoComboBoolean(fxDetailPanel.comboBoxFLegNonDelivarable));
            trade.setNonDelivarable2(getYesOrNoComboBoolean(fxDetailPanel.comboBoxSLegNonDelivarable));

            trade.setSecondaryDelivery1(getYesOrNoComboBoolean(fxDetailPanel.comboBoxFLegSecondDelivery));
            trade.setSecondaryDelivery2(getYesOrNoComboBoolean(fxDetailPanel.comboBoxSLegSecondDelivery));

            // The maturity dates are set again after both branches from the base-typed fields, and
            // that later value is the one the trade keeps.
            trade.setFirstMaturityDate(getDateWithDay(fxDetailPanel.txtFldFMaturityDate));
            trade.setNearMargin(getBigDecimal(fxDetailPanel.txtFldNearMargin));
            trade.setNearNet(getBigDecimal(fxDetailPanel.txtFldNearNet));
            trade.setNearPrice(getBigDecimal(fxDetailPanel.txtFldNearPrice));
            trade.setNearSwapPoints(getBigDecimal(fxDetailPanel.txtFldNearSwapPrice));
            trade.setNearSwapNet(getBigDecimal(fxDetailPanel.txtFldNearSwapNet));
            trade.setNearSwapMargin(getBigDecimal(fxDetailPanel.txtFldNearSwapMargin));

            trade.setSecondMaturityDate(getDateWithDay(fxDetailPanel.txtFldSMaturityDate));
            trade.setFarMargin(getBigDecimal(fxDetailPanel.txtFldFarMargin));
            trade.setFarNet(getBigDecimal(fxDetailPanel.txtFldFarNet));
            trade.setFarPrice(getBigDecimal(fxDetailPanel.txtFldFarPrice));
            trade.setFarSwapPoints(getBigDecimal(fxDetailPanel.txtFldFarSwapPrice));
            trade.setFarSwapNet(getBigDecimal(fxDetailPanel.txtFldFarSwapNet));
            trade.setFarSwapMargin(getBigDecimal(fxDetailPanel.txtFldFarSwapMargin));
        }

        // View mode reads the same flags from check boxes instead of combo boxes.
        if (tradeDetailPanel instanceof FXSwapTradeDetailViewPanel) {
            FXSwapTradeDetailViewPanel fxDetailViewPanel = (FXSwapTradeDetailViewPanel) tradeDetailPanel;

            trade.setCallable(isChecked(fxDetailViewPanel.checkBoxCallable));

            trade.setNonDelivarable1(isChecked(fxDetailViewPanel.checkBoxFLegNonDelivarable));
            trade.setNonDelivarable2(isChecked(fxDetailViewPanel.checkBoxSLegNonDelivarable));

            trade.setSecondaryDelivery1(isChecked(fxDetailViewPanel.checkBoxFLegSecondDelivery));
            trade.setSecondaryDelivery2(isChecked(fxDetailViewPanel.checkBoxSLegSecondDelivery));
        }




        // Only the first leg's first currency combo sets the direction. A case-insensitive "Buy"
        // gives BUY; anything else, including a null or empty selection, gives SELL.
        if ("Buy".equalsIgnoreCase(getComboString(detailPanel.comboBoxBuySellFMCurr1)))
            trade.setBuySell(BuySell.BUY);
        else
            trade.setBuySell(BuySell.SELL);

        // The spot field is stored as the trade's strike.
        trade.setStrike(getBigDecimal(detailPanel.txtFldSpot));
        trade.setFirstMaturityDate(getDateWithDay(detailPanel.txtFldFMaturityDate));
        trade.setSecondMaturityDate(getDateWithDay(detailPanel.txtFldSMaturityDate));

        TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);

        return trade;
    }

    @Override
    boolean validationCheck() {
        // The footer is cast to TradeFooterPanel to match the helper's parameter type.
        return UIValidationHelper.validateFxSwap(frame, tradeDetailPanel,  (TradeFooterPanel) tradeFooterPanel);
    }

    /**
     * Passing true goes back to the editable panel and passing false switches to the view panel.
     * If no child of the expected kind is found, the current detail panel stays in place and only
     * the listener is added.
     */
    public void changeLayout(boolean isGoBackRequest) {
        if (isGoBackRequest) {
            for (Component component : containerPanel.getComponents()) {
                if (component instanceof FXSwapTradeDetailViewPanel) {
                    containerPanel.remove(component);
                    // The local variable shadows the field, so the field is reassigned straight
                    // away so that the layout code below uses the new panel.
                    FXSwapTradeDetailPanel tradeDetailPanel = new FXSwapTradeDetailPanel(repository, title, trade);
                    this.tradeDetailPanel = tradeDetailPanel;
                    transferModelValues((FXSwapTradeDetailViewPanel) component, tradeDetailPanel);
                    // Only the first matching panel is replaced.
                    break;
                }
            }
            this.tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
        } else {
            for (Component component : containerPanel.getComponents()) {
                if (component instanceof FXSwapTradeDetailPanel) {
                    containerPanel.remove(component);
                    // The view panel is built without the trade, so its values come only from
                    // transferModelValues.
                    FXSwapTradeDetailViewPanel tradeDetailViewPanel = new FXSwapTradeDetailViewPanel(repository, title);
                    this.tradeDetailPanel = tradeDetailViewPanel;
                    transferModelValues((FXSwapTradeDetailPanel) component, tradeDetailViewPanel);
                    break;
                }
            }

            this.tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
        }

        // A new layout is built because the old one still refers to the removed panel; GroupLayout
        // adds the new detail panel to containerPanel when it is placed in the groups.
        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        containerPanelLayout.setHorizontalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        containerPanelLayout.setVerticalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(containerPanelLayout.createSequentialGroup()
                                        .addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
        );

        // Both repaints are needed so the swapped panel shows at once.
        rePaintComponent(containerPanel);
        rePaintScreen();
    }

    /**
     * Copies edit-mode values into the view panel. Text and combo selections are copied as they
     * are, Yes/No combos become check box states, and the near and far pricing fields and the spot
     * are not copied.
     */
    private void transferModelValues(FXSwapTradeDetailPanel base, FXSwapTradeDetailViewPanel target) {

        target.comboBoxCounterpart.setSelectedItem(base.comboBoxCounterpart.getSelectedItem());
        target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio.getSelectedItem());
        target.comboBoxContract.setSelectedItem(base.comboBoxContract.getSelectedItem());

        // Yes/No combo selection becomes a boolean check box state.
        target.checkBoxCallable.setSelected(getYesOrNoComboBoolean(base.comboBoxCallable));
        target.txtFldFMaturityDateDesc.setText(base.txtFldFMaturityDateDesc.getText());
        target.txtFldFMaturityDate.setText(base.txtFldFMaturityDate.getText());
        target.txtFldSMaturityDateDesc.setText(base.txtFldSMaturityDateDesc.getText());
        target.txtFldSMaturityDate.setText(base.txtFldSMaturityDate.getText());

        target.txtFldCallableDateFrom.setText(base.txtFldCallableDateFrom.getText());
        target.txtFldCallableDateTo.setText(base.txtFldCallableDateTo.getText());

        target.comboBoxBuySellFMCurr1.setSelectedItem(base.comboBoxBuySellFMCurr1.getSelectedItem());
        target.comboBoxBuySellFMCurr2.setSelectedItem(base.comboBoxBuySellFMCurr2.getSelectedItem());
        target.comboBoxBuySellSMCurr1.setSelectedItem(base.comboBoxBuySellSMCurr1.getSelectedItem());
        target.comboBoxBuySellSMCurr2.setSelectedItem(base.comboBoxBuySellSMCurr2.getSelectedItem());

        target.checkBoxFLegNonDelivarable.setSelected(getYesOrNoComboBoolean(base.comboBoxFLegNonDelivarable));
        target.checkBoxFLegSecondDelivery.setSelected(getYesOrNoComboBoolean(base.comboBoxFLegSecondDelivery));
        target.checkBoxSLegNonDelivarable.setSelected(getYesOrNoComboBoolean(base.comboBoxSLegNonDelivarable));
        target.checkBoxSLegSecondDelivery.setSelected(getYesOrNoComboBoolean(base.comboBoxSLegSecondDelivery));

        target.txtFldBaseCurrency.setText(base.txtFldBaseCurrency.getText());
        target.txtFldTargetCurrency.setText(base.txtFldTargetCurrency.getText());
        target.txtFldFMBaseCurrencyAmount.setText(base.txtFldFMBaseCurrencyAmount.getText());
        target.txtFldFMTargetCurrencyAmount.setText(base.txtFldFMTargetCurrencyAmount.getText());
        target.txtFldSMBaseCurrencyAmount.setText(base.txtFldSMBaseCurrencyAmount.getText());
        target.txtFldSMTargetCurrencyAmount.setText(base.txtFldSMTargetCurrencyAmount.getText());


    }

    /**
     * Copies view-mode values back into a new editable panel; the currency code fields are left as
     * the new panel built them.
     */
    private void transferModelValues(FXSwapTradeDetailViewPanel base, FXSwapTradeDetailPanel target) {
        target.comboBoxCounterpart.setSelectedItem(base.comboBoxCounterpart.getSelectedItem());
        target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio.getSelectedItem());
        target.comboBoxContract.setSelectedItem(base.comboBoxContract.getSelectedItem());

        target.txtFldFMaturityDateDesc.setText(base.txtFldFMaturityDateDesc.getText());
        target.txtFldFMaturityDate.setText(base.txtFldFMaturityDate.getText());
        target.txtFldSMaturityDateDesc.setText(base.txtFldSMaturityDateDesc.getText());
        target.txtFldSMaturityDate.setText(base.txtFldSMaturityDate.getText());

        target.txtFldCallableDateFrom.setText(base.txtFldCallableDateFrom.getText());
        target.txtFldCallableDateTo.setText(base.txtFldCallableDateTo.getText());

        target.comboBoxBuySellFMCurr1.setSelectedItem(base.comboBoxBuySellFMCurr1.getSelectedItem());
        target.comboBoxBuySellFMCurr2.setSelectedItem(base.comboBoxBuySellFMCurr2.getSelectedItem());
        target.comboBoxBuySellSMCurr1.setSelectedItem(base.comboBoxBuySellSMCurr1.getSelectedItem());
        target.comboBoxBuySellSMCurr2.setSelectedItem(base.comboBoxBuySellSMCurr2.getSelectedItem());


        // Each check box state becomes the matching Yes/No combo item.
        target.comboBoxCallable.setSelectedItem(getYesOrNoCheckBox(base.checkBoxCallable));
        target.comboBoxFLegNonDelivarable.setSelectedItem(getYesOrNoCheckBox(base.checkBoxFLegNonDelivarable));
        target.comboBoxFLegSecondDelivery.setSelectedItem(getYesOrNoCheckBox(base.checkBoxFLegSecondDelivery));
        target.comboBoxSLegNonDelivarable.setSelectedItem(getYesOrNoCheckBox(base.checkBoxSLegNonDelivarable));
        target.comboBoxSLegSecondDelivery.setSelectedItem(getYesOrNoCheckBox(base.checkBoxSLegSecondDelivery));

        target.txtFldFMBaseCurrencyAmount.setText(base.txtFldFMBaseCurrencyAmount.getText());
        target.txtFldFMTargetCurrencyAmount.setText(base.txtFldFMTargetCurrencyAmount.getText());
        target.txtFldSMBaseCurrencyAmount.setText(base.txtFldSMBaseCurrencyAmount.getText());
        target.txtFldSMTargetCurrencyAmount.setText(base.txtFldSMTargetCurrencyAmount.getText());
    }

    @Override
    protected void saveXml() {
        // With no trade loaded, build one from the screen and keep it only if it has a contract id.
        if (trade == null) {
            FXSwapTrade newTrade = new FXSwapTrade();
            populateTradeFromScreen(newTrade);
            if (newTrade.getContractId() != null)
                trade = newTrade;
        }
        // If no contract id was found, trade is still null when it is saved here.
        tradeXmlUtil.save(trade);
    }

    @Override
    protected void demo(int index) {
        // The index picks a trade from the static demo list; an out-of-range index throws
        // IndexOutOfBoundsException from List.get.
        List<FXSwapTrade> demoTrades = StaticDemoDataInputHelper.getFxSwapDemoValues();
        FXSwapTrade trade = demoTrades.get(index);
        // Only the panel is filled, because the local variable shadows the trade field and leaves
        // it unchanged.
        tradeDetailPanel.setPanelFromTrade(trade);
    }

}
