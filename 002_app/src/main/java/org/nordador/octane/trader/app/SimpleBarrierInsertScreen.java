/*
 * Builds the entry screen for a simple barrier FX option and turns its fields into a
 * SimpleBarrierTrade for pricing, validation and saving. initialize stacks the header, barrier
 * detail, pricing-library and footer panels in a scrolling frame. populateTradeFromScreen reads
 * those panels, fixed family, group and type codes, and the library panel into one trade object.
 * calculate prices on a new thread: it builds the barrier request, rate-curve and
 * volatility-surface messages through the helper, then writes the returned price and Greeks back
 * on the Swing event thread. demo fills the panels from a stored value map, and saveXml persists
 * the screen's trade.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;

public class SimpleBarrierInsertScreen extends TradeInsertScreen<SimpleBarrierTrade> {
    /**
     * Used only by handleErrors to record pricing failures.
     */
    private static final Log log = LogFactory.getLog(SimpleBarrierInsertScreen.class);

    /**
     * Appended to the insert URL for navigation, shown as the frame title and passed to the
     * pricing-library panel.
     */
    String title = "Simple Barrier FX Options";

    JPanel containerPanel;
    /**
     * Holds the contract, barrier, pricing-input and result fields that populateTradeFromScreen,
     * calculate and demo read and write.
     */
    SimpleBarrierTradeDetailPanel tradeDetailPanel;
    /**
     * Lets the user pick a pricing library for FxBarrierOption; populateTradeFromScreen copies its
     * choice into the trade and demo sets its selection.
     */
    PricingLibModelPanel libModelPanel;

    @Override
    protected void initialize() {

        // frame, trade, repository and the header and footer panel fields are inherited from the
        // base screen; the frame must be fetched before its title and content pane are set below.
        frame = getBaseFrame();

        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));



        setNavigationURL(getTradeInsertURL() + title);
        frame.setTitle(title);

        // The header and detail panels are both built from the same repository and current trade.
        tradeHeaderPanel = new TradeHeaderPanel(repository, trade);

        tradeDetailPanel = new SimpleBarrierTradeDetailPanel(repository, trade);


        libModelPanel = new PricingLibModelPanel(repository, title, PricingInstrument.FxBarrierOption, null);
        tradeFooterPanel = new TradeFooterPanelMin();
        attachListeners(tradeFooterPanel);

        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        // Horizontally every panel may stretch up to Short.MAX_VALUE, so all four share the
        // container's full width.
        containerPanelLayout.setHorizontalGroup(
            containerPanelLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically the panels are stacked top to bottom in this order, each pinned to its
        // preferred height; extra height is not shared out, so the scroll pane handles any
        // overflow.
        containerPanelLayout.setVerticalGroup(
            containerPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(containerPanelLayout.createSequentialGroup()
                .addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            )
        );
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        // Both scroll bars stay visible even when the content fits.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        scrollPane.setViewportView(containerPanel);

        // The scroll pane is the content pane's only child and is stretched in both directions to
        // fill the frame.
        GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(scrollPane, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        frame.getContentPane().setLayout(layout);
    }

    @Override
    SimpleBarrierTrade populateTradeFromScreen(SimpleBarrierTrade trade) {
        // A null argument creates a fresh trade, which is how calculate gets a trade built purely
        // from the screen; otherwise the given trade is overwritten in place and also returned.
        if (trade == null) {
            trade = new SimpleBarrierTrade();
        }
        if (tradeHeaderPanel != null) {
            // The header is applied first, so any trade field that both the header and the detail
            // panel set ends up with the detail panel's value.
            tradeHeaderPanel.updateTradeFromHeader(trade, true);
        }

        /* Contract details */
        trade.setPortfolio(getComboString(tradeDetailPanel.comboBoxPortfolio));
        trade.setCounterParty(getComboString(tradeDetailPanel.comboBoxCounterparty));
        // Family, group and type are fixed codes for this screen, not read from any field.
        trade.setTradeFamily("CURR");
        trade.setTradeGroup("OPT");
        trade.setTradeType("BAR");
        trade.setContract(getComboString(tradeDetailPanel.comboBoxContract));
        trade.setWarrantChecked(tradeDetailPanel.checkBoxWarrant.isSelected());
        trade.setWarrant(getComboString(tradeDetailPanel.comboBoxWarrant));
        trade.setWarrantQuantity(getBigDecimal(tradeDetailPanel.txtFldWarrantQty));

        // Any text not starting with "Call", including an empty selection, is stored as PUT.
        if (getComboString(tradeDetailPanel.comboBoxCallPut).startsWith("Call")) {
            trade.setCallPut(CallPut.CALL);
        } else {
            trade.setCallPut(CallPut.PUT);
        }
        // The contract string is sliced by position: "EUR/USD" gives base "EUR" from characters 0
        // to 2 and target "USD" from 4 to 6, skipping the separator at index 3; a contract shorter
        // than 7 characters throws StringIndexOutOfBoundsException.
        trade.setBaseCurrency(getComboString(tradeDetailPanel.comboBoxContract).substring(0, 3));
        trade.setTargetCurrency(getComboString(tradeDetailPanel.comboBoxContract).substring(4, 7));
        trade.setStrike(getBigDecimal(tradeDetailPanel.txtFldStrike));
        trade.setMaturityDate(parseDate(tradeDetailPanel.txtFldMaturityDate.getText()));
        trade.setSettlementDate(parseDate(tradeDetailPanel.txtFldSettlementDate.getText()));
        trade.setBaseRate(getBigDecimal(tradeDetailPanel.txtFldBasePrice));
        trade.setTargetRate(getBigDecimal(tradeDetailPanel.txtFldTargetPrice));
        trade.setPremium(getBigDecimal(tradeDetailPanel.txtFldPremium));
        trade.setMargin(getBigDecimal(tradeDetailPanel.txtFldMargin));

        /* Barrier specific fields */
        trade.setBarrier(getBigDecimal(tradeDetailPanel.txtFldBarrier));
        // Case-insensitive match; any other style text, including empty, becomes EUROPEAN.
        if ("American".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBarrierStyle))) {
            trade.setOptionStyle(OptionStyle.AMERICAN);
        } else {
            trade.setOptionStyle(OptionStyle.EUROPEAN);
        }

        trade.setRebate(getBigDecimal(tradeDetailPanel.txtFldRebate));
        // Window, payment point and shadow barrier are stored as raw text with no parsing.
        trade.setWindow(tradeDetailPanel.txtFldWindow.getText().toString());
        trade.setPaymentAt(tradeDetailPanel.txtFldPaymentAt.getText().toString());
        trade.setShadowBarrier(tradeDetailPanel.txtFldShadowBarrier.getText().toString());


        /* additional elements required for pricing */
        trade.setCalendar(getComboString(tradeDetailPanel.comboBoxCalendar));
        trade.setRateCurve(getComboString(tradeDetailPanel.comboBoxRateCurve));

        if (libModelPanel != null) {
            // Skipped when the library panel has not been built, so populating before initialize
            // leaves the library-driven fields unset.
            libModelPanel.updateTradeFromPane(trade);
        }

        trade.setSpot(getBigDecimal(tradeDetailPanel.txtSpot));
        trade.setAtmVol(getBigDecimal(tradeDetailPanel.txtAtmVol));

        trade.setBarrierEndDate(parseDate(tradeDetailPanel.txtBarrierEnd.getText()));
        trade.setBarrierStartDate(parseDate(tradeDetailPanel.txtBarrierStart.getText()));
        trade.setBarrierSubType(getComboString(tradeDetailPanel.comboBoxBarrierSubType));
        trade.setVolsSurfaceCurve(getComboString(tradeDetailPanel.comboBoxFXVolCurve));

        return trade;
    }


    @Override
    boolean validationCheck() {
        // Delegates all field checks to UIValidationHelper, passing the frame and the detail
        // panel.
        return UIValidationHelper.validateSimpleBarrier(frame, tradeDetailPanel);
    }

    /** Calculate button Action listener */
    @Override
    synchronized void calculate() {
        // synchronized covers only creating and starting the thread; the pricing work itself runs
        // on the new thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    indicateBusy();

                    // Each run builds a fresh trade from the current screen values rather than
                    // reusing this.trade.
                    SimpleBarrierTrade trade = populateTradeFromScreen(null);

                    FXOptionRequest request = flexRequestHelper.getFXBarrierRequest(trade);

                    // Base and quote curve messages are both looked up by the trade's single
                    // rate-curve name.
                    RateCurveMessage baseRateCurveMessage = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
                    RateCurveMessage quoteRateCurveMessage = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
                    FxVolatilitySurfaceMessage fxVolsSurfaceMessage = flexRequestHelper.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve());

                    System.out.println(request.toString());
                    // Pricing receives the trade's pricing library together with the request, both
                    // curve messages and the volatility surface.
                    final FXOptionResponse response = flexServiceRunner.priceFxBarrierOption(
                            trade.getPricingLibrary(), request, baseRateCurveMessage, quoteRateCurveMessage, fxVolsSurfaceMessage);


                    System.out.println(response.toString());

                    // An error response is reported and leaves the result fields as they are.
                    if (response.hasError()) {
                        handleErrors(response.getError());
                        // Returning from inside try still runs the finally block, so the busy
                        // indicator is cleared on an error response too.
                        return;
                    }
                    // The result fields are Swing components, so they are written on the event
                    // dispatch thread; this block is only queued, so indicateIdle in finally can
                    // run before the fields change.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            tradeDetailPanel.textFieldPrice.setText(format(response.getPrice()));
                            tradeDetailPanel.textFieldDelta.setText(format(response.getDelta()));
                            tradeDetailPanel.textFieldGamma.setText(format(response.getGamma()));
                            tradeDetailPanel.textFieldRho.setText(format(response.getRho()));
                            tradeDetailPanel.textFieldTheta.setText(format(response.getTheta()));
                            tradeDetailPanel.textFieldVanna.setText(format(response.getVanna()));
                            tradeDetailPanel.textFieldVega.setText(format(response.getVega()));
                            tradeDetailPanel.textFieldVolga.setText(format(response.getVolga()));
                        }
                    });
                } catch (Exception e) {
                    // Any exception from building the trade, pricing or queuing the update is
                    // shown and logged through handleErrors, after which the thread ends.
                    handleErrors(e);
                } finally {
                    indicateIdle();
                }
            }
        }).start();

    }

    /**
     * Passes the error to displayErrorMessage first, then logs it with its stack trace under this
     * class's logger; calculate uses it for both thrown exceptions and error responses.
     */
    private void handleErrors(Exception e) {
        displayErrorMessage(e);
        log.error("Error pricing barrier option ", e);
    }

    @Override
    protected void demo(int index) {
        // index selects one stored demo value map; a null entry leaves the screen unchanged.
        HashMap<String, String> map = StaticDemoDataInputHelper.getSimpleBarrierInsertDemoValues().get(index);
        if(map!=null) {

            SimpleDateFormat sdateformat = new SimpleDateFormat(map.get("sdateformat"));
            // java.sql.Date.valueOf requires the yyyy-[m]m-[d]d form, so the stored todaysDate
            // must use it; the separate sdateformat pattern controls only how the date appears in
            // the header.
            Date todaysDate = Date.valueOf(map.get("todaysDate"));

            tradeHeaderPanel.textFieldDate.setText(sdateformat.format(todaysDate));

            tradeDetailPanel.txtFldStrike.setText(map.get("txtFldStrike"));

            tradeDetailPanel.txtFldBarrier.setText(map.get("txtFldBarrier"));


            tradeDetailPanel.txtFldWarrantQty.setText(map.get("txtFldWarrantQty"));
            setDateWithDay(tradeDetailPanel.txtFldMaturityDate,
                    map.get("maturityDate"));
            setDateWithDay(tradeDetailPanel.txtFldSettlementDate,
                    map.get("settlementDate"));

            // For a non-editable combo box, setSelectedItem with a value not in its list leaves
            // the current selection unchanged.
            tradeDetailPanel.comboBoxCallPut.setSelectedItem(
                    map.get("comboBoxCallPut"));
            tradeDetailPanel.comboBoxContract.setSelectedItem(
                    map.get("comboBoxContract"));

            tradeDetailPanel.comboBoxBuySell.setSelectedItem(
                    map.get("comboBoxBuySell"));

            tradeDetailPanel.comboBoxBarrierStyle.setSelectedItem(
                    map.get("comboBoxBarrierStyle"));
            tradeDetailPanel.txtFldRebate.setText(map.get("txtFldRebate"));

            tradeDetailPanel.comboBoxWarrant.setSelectedItem(
                    map.get("comboBoxWarrant"));
            tradeDetailPanel.comboBoxCounterparty.setSelectedItem(
                    map.get("comboBoxCounterparty"));
            tradeDetailPanel.comboBoxPortfolio.setSelectedItem(
                    map.get("comboBoxPortfolio"));
            tradeDetailPanel.comboBoxCalendar.setSelectedItem(
                    map.get("comboBoxCalendar"));
            tradeDetailPanel.comboBoxRateCurve.setSelectedItem(
                    map.get("comboBoxRateCurve"));

            tradeDetailPanel.txtAtmVol.setText(map.get("txtAtmVol"));
            tradeDetailPanel.txtSpot.setText(map.get("txtSpot"));
            setDateWithDay(tradeDetailPanel.txtBarrierStart,
                    map.get("barrierStartDate"));
            setDateWithDay(tradeDetailPanel.txtBarrierEnd,
                    map.get("barrierEndDate"));
            // calc runs after the strike, barrier, dates, contract, spot and volatility are
            // filled, but before the library, barrier sub-type and volatility curve below are
            // chosen.
            tradeDetailPanel.calc();


            libModelPanel.comboPricingLibrary.setSelectedItem(map.get("library"));
            tradeDetailPanel.comboBoxBarrierSubType.setSelectedItem(
                    map.get("barrierSubType"));
            tradeDetailPanel.comboBoxFXVolCurve.setSelectedItem(
                    map.get("fxVolsCurve"));
        }


    }


    @Override
    protected void saveXml() {
        // With no trade loaded, a trade is built from the screen and adopted only when it has a
        // contract id; otherwise this.trade is still null when it is passed to save.
        if(this.trade==null) {
            SimpleBarrierTrade newTrade = new SimpleBarrierTrade();
            this.populateTradeFromScreen(newTrade);
            if(newTrade.getContractId() !=null) {
                this.trade=newTrade;
            }
        }
        // A trade that was already held is saved as it is, without being refreshed from the screen
        // first.
        tradeXmlUtil.save(this.trade);
    }

}
