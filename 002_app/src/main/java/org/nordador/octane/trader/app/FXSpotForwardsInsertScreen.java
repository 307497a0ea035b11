/*
 * Builds a Swing form for entering one FX spot-forward trade and turns what the user typed into an
 * FxSpotForwardTrade. initialize must run first. It builds the frame content: a header, the trade
 * detail panel, a pricing model panel and a footer, stacked in a scroll pane, and it wires the
 * footer's listeners. populateTradeFromScreen then reads those panels in the same top-to-bottom
 * order to fill a trade. validationCheck hands the detail and footer panels to a shared validator,
 * and calculate only writes a log line.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.FxSpotForwardTrade;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

public class FXSpotForwardsInsertScreen extends TradeInsertScreen<FxSpotForwardTrade> {
    private static final Log log = LogFactory.getLog(FXSpotForwardsInsertScreen.class);

    /**
     * Serves as the frame title and as the suffix of the navigation URL, and is passed to the
     * pricing model panel, so changing it affects all three.
     */
    String title = "FX Spot-Forwards";

    JPanel containerPanel;

    FXSpotForwardsTradeDetailPanel tradeDetailPanel;
    PricingLibModelPanel libModelPanel;


    @Override
    protected void initialize() {
        frame = getBaseFrame();

        // Holds the four stacked panels and becomes the scroll pane's view, so a frame smaller
        // than the stack shows scroll bars instead of squeezing the panels.
        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        setNavigationURL(getTradeInsertURL() + title);
        frame.setTitle(title);

        tradeHeaderPanel = new TradeHeaderPanel(repository, null);
        tradeDetailPanel = new FXSpotForwardsTradeDetailPanel();
        // Created for the FxSpotForward instrument; populateTradeFromScreen later copies its model
        // prices into the trade.
        libModelPanel = new PricingLibModelPanel(repository, title, PricingInstrument.FxSpotForward, null);
        tradeFooterPanel = new TradeFooterPanel(null);
        // Must come after the footer is built, because the footer instance is what gets the
        // listeners.
        attachListeners(tradeFooterPanel);

        JScrollPane scrollPane = new JScrollPane();

        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(containerPanel);

        // A GroupLayout only lays out the container it was constructed with, so it is both built
        // with and installed on containerPanel.
        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        // Every panel may grow to Short.MAX_VALUE across, so each one stretches to the full
        // container width.
        containerPanelLayout.setHorizontalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            );
        // Panels stack as header, detail, model, footer; min and max both equal the preferred
        // size, so heights never stretch, and extra space stays empty below the footer.
        containerPanelLayout.setVerticalGroup(
            containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(containerPanelLayout.createSequentialGroup()
                .addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );


        // Only the scroll pane sits in the content pane and fills it both ways, so resizing the
        // frame resizes the viewport, not the panels' heights.
        GroupLayout layout = new GroupLayout(frame.getContentPane());

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        frame.getContentPane().setLayout(layout);

    }

    @Override
    void calculate() {
        // No figures are computed for this trade type; callers get only this log entry.
        log.info("No implementation found!!!");
    }

    @Override
    FxSpotForwardTrade populateTradeFromScreen(FxSpotForwardTrade trade) {
        // A null argument yields a new trade, so callers may refill an existing trade or ask for a
        // fresh one; the object filled is the one returned.
        if (trade == null) {
            trade = new FxSpotForwardTrade();
        }

        // The header and model panels are null-checked but tradeDetailPanel is read directly
        // below, so this method needs initialize to have run.
        if (tradeHeaderPanel != null) {
            tradeHeaderPanel.updateTradeFromHeader(trade, true);
        }

        trade.setPortfolio(getComboString(tradeDetailPanel.comboBoxPortfolio));
        trade.setCounterParty(getComboString(tradeDetailPanel.comboBoxCounterparty));

        // Family, group and type are fixed literals written on every call, whatever the screen
        // shows.
        trade.setTradeFamily("CURR");
        trade.setTradeGroup("FXD");
        trade.setTradeType("FXD ");

        trade.setContract(getComboString(tradeDetailPanel.comboBoxContract));
        trade.setWarrantChecked(tradeDetailPanel.checkBoxWarrant.isSelected());

        // Only a selection equal to "Call" in any case gives CALL, and any other value gives PUT,
        // so the call/put list must spell "Call" for a call to be recorded.
        if ("Call".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxCallPut))) {
            trade.setCallPut(CallPut.CALL);
        } else {
            trade.setCallPut(CallPut.PUT);
        }

        // Same rule: only "Buy" in any case gives BUY, and anything else records SELL.
        if ("Buy".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBuySell))) {
            trade.setBuySell(BuySell.BUY);
        } else {
            trade.setBuySell(BuySell.SELL);
        }

        trade.setStrike(getBigDecimal(tradeDetailPanel.txtFldStrike));

        // The spinners hold java.util.Date values from their SpinnerDateModel; each is wrapped in
        // a Joda LocalDate here.
        trade.setMaturityDate(new LocalDate(tradeDetailPanel.txtFldMaturityDate.getValue()));
        trade.setSettlementDate(new LocalDate(tradeDetailPanel.txtFldSettlementDate.getValue()));

        trade.setBaseRate(getBigDecimal(tradeDetailPanel.txtFldBasePrice));
        trade.setTargetRate(getBigDecimal(tradeDetailPanel.txtFldTargetPrice));

        trade.setPremium(getBigDecimal(tradeDetailPanel.txtFldPremium));

        trade.setMargin(getBigDecimal(tradeDetailPanel.txtFldMargin));


        // The option style is read from the combo named comboBoxBarrierStyle: "American" in any
        // case gives AMERICAN, and anything else EUROPEAN.
        if ("American".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBarrierStyle))) {
            trade.setOptionStyle(OptionStyle.AMERICAN);
        } else {
            trade.setOptionStyle(OptionStyle.EUROPEAN);
        }

        //Populate model prices
        if (libModelPanel != null) {
            // Model prices are copied after all detail fields, and the footer is applied last of
            // all.
            libModelPanel.updateTradeFromPane(trade);
        }

        // The cast holds because initialize assigns a TradeFooterPanel to tradeFooterPanel.
        TradeFooterPanel.updateTradeFromPanel(trade, (TradeFooterPanel) tradeFooterPanel);

        return trade;
    }

    @Override
    boolean validationCheck() {
        // Returns the shared validator's verdict unchanged, handing it the frame together with the
        // detail and footer panels.
        return UIValidationHelper.validateFxSpotForwards(frame, tradeDetailPanel, (TradeFooterPanel) tradeFooterPanel);
    }
}
