/*
 * Builds a Swing entry screen for FX time option trades and turns its inputs into an
 * FXTimeOptionTrade. initialize lays out a scrollable detail panel above a footer panel inside a
 * bordered container that fills the frame. populateTradeFromScreen reads the detail widgets and
 * the footer into a trade, validationCheck hands both panels to UIValidationHelper, and
 * invokePricing only logs and returns an empty FXOptionResponse. The timeOptionDetail and
 * tradeFooterPanel fields are created in initialize and read by the later methods, so initialize
 * has to run before any of them.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXTimeOptionTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

public class FXTimeOption extends ETradepadInsertScreen {

    private static final Log log = LogFactory.getLog(FXTimeOption.class);
    /**
     * One value serves three uses: the frame title, the suffix of the navigation URL and the label
     * passed to the detail panel.
     */
    String title = "FX Time Option";
    JPanel containerPanel;
    /**
     * Created in initialize; populateTradeFromScreen reads its widget fields directly by name, so
     * renaming a widget there breaks the trade mapping.
     */
    FXTimeOptionDetail timeOptionDetail;

    @Override
    protected void initialize() {
        frame = getBaseFrame();

        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        // The title is appended as-is, spaces included, so the URL ends in "FX Time Option".
        setNavigationURL(geteTradePadURL() + title);

        // Frame setup
        frame.setTitle(title);

        // Trade Details Panel
        timeOptionDetail = new FXTimeOptionDetail(repository, title, PricingInstrument.FxTimeOption);
        FlowLayout tradeDetailLayout = new FlowLayout(FlowLayout.LEFT, 0, 1);
        tradeDetailLayout.setAlignOnBaseline(true);
        tradeDetailPanel = new JPanel();
        tradeDetailPanel.add(timeOptionDetail);
        tradeDetailPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        // A left-aligned FlowLayout with no horizontal gap and a 1-pixel vertical gap, so the
        // detail panel sits at the top-left of the scroll viewport.
        tradeDetailPanel.setLayout(tradeDetailLayout);

        // Trade Details Panel wrapped in scroll panel
        JScrollPane tradeDetailScrollPane = new JScrollPane();
        tradeDetailScrollPane.setAutoscrolls(true);
        tradeDetailScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        tradeDetailScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tradeDetailScrollPane.setViewportView(tradeDetailPanel);

        tradeFooterPanel = new TradeFooterPanelMin();

        // Attach listeners to components on this window
        attachListeners(tradeFooterPanel);

        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        containerPanelLayout
                .setHorizontalGroup(containerPanelLayout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tradeDetailScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE));
        // Vertically the scroll pane is pinned at 580 pixels (minimum and maximum both at
        // preferred size) and the footer keeps its preferred height; horizontally both stretch to
        // the container width.
        containerPanelLayout.setVerticalGroup(containerPanelLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        containerPanelLayout.createSequentialGroup()
                                .addComponent(tradeDetailScrollPane,
                                        GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
                                .addComponent(tradeFooterPanel,
                                        GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(containerPanel,
                Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(containerPanel,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // Right-clicks on the detail panel go to the shared popup listener from the base screen.
        tradeDetailPanel.addMouseListener(getPopupListner());

        // The content-pane layout is installed only after its groups are built, so the container
        // fills the whole frame both ways.
        frame.getContentPane().setLayout(layout);
    }

    @Override
    protected void demo(int index) {

    }

    @Override
    synchronized ResponseBase invokePricing(FlexServiceRunner flexServiceRunner, FlexRequestHelper flexRequestHelper,
            Trade t) {
        // No pricing call is made; the caller gets an FXOptionResponse with nothing set.
        log.info("No implementation found!!!");
        return new FXOptionResponse();
    }

    @Override
    protected void handleInsertRequest(String tradeType) {
        // Only delegates to the base screen; there is no time-option handling of its own.
        super.handleInsertRequest(tradeType);
    }

    @Override
    FXTimeOptionTrade populateTradeFromScreen(Trade trade) {
        // A null trade starts a fresh FXTimeOptionTrade; a non-null argument must already be an
        // FXTimeOptionTrade, or the cast below throws ClassCastException.
        if (trade == null) {
            trade = new FXTimeOptionTrade();
        }

        FXTimeOptionTrade fxTimeOptionTrade = (FXTimeOptionTrade) trade;
        fxTimeOptionTrade.setContractId(timeOptionDetail.txtFldContractID.getText());
        fxTimeOptionTrade.setContractVersion(timeOptionDetail.txtFldContractVersion.getText());
        fxTimeOptionTrade.setTradeId(timeOptionDetail.txtFldTradeID.getText());
        // The external ID is copied from the same trade ID field, so the two always match.
        fxTimeOptionTrade.setExternalId(timeOptionDetail.txtFldTradeID.getText());
        fxTimeOptionTrade.setTradeDateTime(getTimestamp(timeOptionDetail.txtFldDate));
        // The booked date is the clock time when this method runs, not a value from the screen.
        fxTimeOptionTrade.setBookedDate(new Timestamp(new Date().getTime()));
        fxTimeOptionTrade.setPortfolio(getComboString(timeOptionDetail.comboBoxPortfolio));
        fxTimeOptionTrade.setCounterParty(getComboString(timeOptionDetail.comboBoxCounterparty));
        fxTimeOptionTrade.setContract(getComboString(timeOptionDetail.comboBoxContract));
        // Quantity and base currency amount both read the base amount field, so they always hold
        // the same number.
        fxTimeOptionTrade.setQuantity(getBigDecimal(timeOptionDetail.txtFldBaseCurrencyAmount));
        fxTimeOptionTrade.setBaseCurrency(getString(timeOptionDetail.txtFldBaseCurrency));
        fxTimeOptionTrade.setTargetCurrency(getString(timeOptionDetail.txtFldTargetCurrency));
        fxTimeOptionTrade.setBaseCurrencyAmount(getBigDecimal(timeOptionDetail.txtFldBaseCurrencyAmount));
        fxTimeOptionTrade.setTargetCurrencyAmount(getBigDecimal(timeOptionDetail.txtFldTargetCurrencyAmount));
        fxTimeOptionTrade.setCallable(getYesOrNoComboBoolean(timeOptionDetail.comboBoxCallable));
        fxTimeOptionTrade.setNonDelivarable(getYesOrNoComboBoolean(timeOptionDetail.comboBoxNonDeliverable));
        fxTimeOptionTrade.setSecondaryDelivery(getYesOrNoComboBoolean(timeOptionDetail.comboBoxSecondDelivery));
        fxTimeOptionTrade.setFixing(getYesOrNoComboBoolean(timeOptionDetail.comboBoxFixing));
        fxTimeOptionTrade.setProrata(getYesOrNoComboBoolean(timeOptionDetail.comboBoxProrata));
        fxTimeOptionTrade.setMargin(getBigDecimal(timeOptionDetail.txtFldMargin));

        // Any selection other than "Buy" in any letter case, an empty one included, books the
        // trade as SELL.
        if ("Buy".equalsIgnoreCase(getComboString(timeOptionDetail.comboBoxBuySellCur1))) {
            fxTimeOptionTrade.setBuySell(BuySell.BUY);
        } else {
            fxTimeOptionTrade.setBuySell(BuySell.SELL);
        }
        fxTimeOptionTrade.setStrike(getBigDecimal(timeOptionDetail.txtFldStrike));
        // Maturity and settlement dates both come from the maturity field, and Joda's LocalDate
        // treats a null value as today.
        fxTimeOptionTrade.setMaturityDate(new LocalDate(timeOptionDetail.txtFldMaturityDate.getValue()));
        fxTimeOptionTrade.setSettlementDate(new LocalDate(timeOptionDetail.txtFldMaturityDate.getValue()));
        fxTimeOptionTrade.setCalendar(getComboString(timeOptionDetail.comboBoxCalendar));
        fxTimeOptionTrade.setRateCurve(getComboString(timeOptionDetail.comboBoxRateCurve));
        fxTimeOptionTrade.setPricingLibrary(getComboString(timeOptionDetail.comboPricingLibrary));
        fxTimeOptionTrade.setPricingLibModel(getComboString(timeOptionDetail.comboPricingModel));
        // Footer values are written into the same trade object between the pricing fields and the
        // spot, volatility and callable fields.
        TradeFooterPanel.updateTradeFromPanel(fxTimeOptionTrade, tradeFooterPanel);
        fxTimeOptionTrade.setSpot(getBigDecimal(timeOptionDetail.txtSpot));
        fxTimeOptionTrade.setAtmVol(getBigDecimal(timeOptionDetail.txtAtmVol));
        fxTimeOptionTrade.setVolsSurfaceCurve(getComboString(timeOptionDetail.comboBoxFXVolCurve));
        // The callable date is filled in even when Callable is "No"; a null field value again
        // becomes today's date.
        fxTimeOptionTrade.setCallableDate(new LocalDate(timeOptionDetail.txtFldCallableDate.getValue()));
        fxTimeOptionTrade.setHolder(getComboString(timeOptionDetail.comboBoxCallableHolder));

        return fxTimeOptionTrade;
    }

    @Override
    boolean validationCheck() {

        // Insertion depends on this boolean; the helper gets the frame together with both panels
        // to check the inputs.
        return UIValidationHelper.validateTimeOption(frame, timeOptionDetail, tradeFooterPanel);
    }
}
