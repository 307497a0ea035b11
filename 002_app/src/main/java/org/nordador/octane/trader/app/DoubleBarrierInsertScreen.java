/*
 * Builds a Swing screen for entering a double barrier FX option and pricing it. The header,
 * detail, pricing-library and footer panels are stacked in one scrollable column inside the base
 * frame. populateTradeFromScreen reads those widgets back into a DoubleBarrierTrade. calculate
 * then uses the trade to build a pricing request with rate curve and volatility surface messages,
 * calls the pricing service on a background thread, and writes the price and Greeks into the
 * detail panel. The panel fields are created in initialize, and the other methods use
 * tradeDetailPanel without a null check, so initialize must run first.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.FXOptionRequest;
import org.nordador.octane.trader.common.messages.pricing.FXOptionResponse;
import org.nordador.octane.trader.common.messages.pricing.FxVolatilitySurfaceMessage;
import org.nordador.octane.trader.common.messages.pricing.RateCurveMessage;
import org.nordador.octane.trader.common.messages.repository.CallPut;
import org.nordador.octane.trader.common.messages.repository.DoubleBarrierTrade;
import org.nordador.octane.trader.common.messages.repository.OptionStyle;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

public class DoubleBarrierInsertScreen extends TradeInsertScreen<DoubleBarrierTrade> {

    /**
     * Used only by handleErrors, so every pricing failure is logged under this class.
     */
    private static final Log log = LogFactory.getLog(DoubleBarrierInsertScreen.class);
    /**
     * One string serves three roles: the frame title, the suffix of the navigation URL, and the
     * title passed to the pricing-library panel.
     */
    String title = "Double Barrier FX Options";

    JPanel containerPanel;

    DoubleBarrierTradeDetailPanel tradeDetailPanel;
    PricingLibModelPanel libModelPanel;

    @Override
    protected void initialize() {
        frame = getBaseFrame();
        containerPanel = new JPanel();
        containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        // The URL is the trade insert base with the title appended verbatim, spaces included.
        setNavigationURL(getTradeInsertURL() + title);
        frame.setTitle(title);
        tradeHeaderPanel = new TradeHeaderPanel(repository, null);

        tradeDetailPanel = new DoubleBarrierTradeDetailPanel(repository);

        libModelPanel = new PricingLibModelPanel(repository, title, PricingInstrument.DouleBarrierOption, null);

        tradeFooterPanel = new TradeFooterPanelMin();
        attachListeners(tradeFooterPanel);

        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        // Horizontally, all four panels share one left-aligned column, and each can stretch up to
        // Short.MAX_VALUE to fill the width.
        containerPanelLayout.setHorizontalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically, the panels are stacked top to bottom and held at their preferred heights, so
        // they never stretch; any height beyond the frame is handled by the scroll pane below.
        containerPanelLayout.setVerticalGroup(
                containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(containerPanelLayout.createSequentialGroup()
                .addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
        );


        // Wrapping the container lets a column taller or wider than the frame scroll instead of
        // being clipped.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(containerPanel);

        // The scroll pane fills the frame's content pane in both directions.
        GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        frame.getContentPane().setLayout(layout);
    }

    /**
     * A null argument yields a new trade; otherwise the given trade's fields are overwritten in
     * place and the same object is returned. The header is applied first, then the detail widgets,
     * then the library panel.
     */
    @Override
    DoubleBarrierTrade populateTradeFromScreen(DoubleBarrierTrade trade) {
        if (trade == null) {
            trade = new DoubleBarrierTrade();
        }

        // Only the header and library panels are null-checked; tradeDetailPanel is read directly.
        if (tradeHeaderPanel != null) {
            tradeHeaderPanel.updateTradeFromHeader(trade, true);
        }

        trade.setPortfolio(getComboString(tradeDetailPanel.comboBoxPortfolio));
        trade.setCounterParty(getComboString(tradeDetailPanel.comboBoxCounterparty));

        // These classification codes are fixed for this screen and do not depend on any widget.
        trade.setTradeFamily("CURR");
        trade.setTradeGroup("OPT");
        trade.setTradeType("BAR");
        trade.setContract(getComboString(tradeDetailPanel.comboBoxContract));

        trade.setWarrantChecked(tradeDetailPanel.checkBoxWarrant.isSelected());
        trade.setWarrant(getComboString(tradeDetailPanel.comboBoxWarrant));
        trade.setWarrantQuantity(getBigDecimal(tradeDetailPanel.txtFldWarrantQty));

        // Any selection whose text starts with "Call" maps to CALL; every other selection,
        // including "Put", maps to PUT.
        if (getComboString(tradeDetailPanel.comboBoxCallPut).startsWith("Call")) {
            trade.setCallPut(CallPut.CALL);
        } else {
            trade.setCallPut(CallPut.PUT);
        }
        // The currencies are cut from fixed positions in the contract text: characters 0 to 2 give
        // the base and 4 to 6 give the target, so "EUR/USD" yields EUR and USD. A contract shorter
        // than seven characters makes substring throw StringIndexOutOfBoundsException.
        trade.setBaseCurrency(getComboString(tradeDetailPanel.comboBoxContract).substring(0, 3));
        trade.setTargetCurrency(getComboString(tradeDetailPanel.comboBoxContract).substring(4, 7));
        trade.setStrike(getBigDecimal(tradeDetailPanel.txtFldStrike));
        // The formatted field's value object is converted to a Joda LocalDate.
        trade.setMaturityDate(new LocalDate(tradeDetailPanel.txtFldMaturityDate.getValue()));
        trade.setSettlementDate(new LocalDate(tradeDetailPanel.txtFldSettlementDate.getValue()));
        trade.setBaseRate(getBigDecimal(tradeDetailPanel.txtFldBasePrice));
        trade.setTargetRate(getBigDecimal(tradeDetailPanel.txtFldTargetPrice));
        trade.setPremium(getBigDecimal(tradeDetailPanel.txtFldPremium));
        trade.setMargin(getBigDecimal(tradeDetailPanel.txtFldMargin));

        //Double Barrier
        trade.setBarrierUp(getBigDecimal(tradeDetailPanel.txtFldBarrierUpper));
        trade.setBarrierDown(getBigDecimal(tradeDetailPanel.txtFldBarrierLower));
        // The comparison ignores case, so "american" also gives AMERICAN; any other text, or an
        // empty selection, gives EUROPEAN.
        if ("American".equalsIgnoreCase(getComboString(tradeDetailPanel.comboBoxBarrierStyle))) {
            trade.setOptionStyle(OptionStyle.AMERICAN);
        } else {
            trade.setOptionStyle(OptionStyle.EUROPEAN);
        }
        trade.setRebate(getBigDecimal(tradeDetailPanel.txtFldRebate));
        // The window, payment and shadow barrier entries are stored as raw text, with no parsing
        // or validation here.
        trade.setWindowStart(tradeDetailPanel.txtFldWindowStart.getText().toString());
        trade.setWindowEnd(tradeDetailPanel.txtFldWindowEnd.getText().toString());
        trade.setPaymentAt(tradeDetailPanel.txtFldPaymentAt.getText().toString());
        trade.setShadowBarrier(tradeDetailPanel.txtFldShadowBarrier.getText().toString());

        //calendars and rate curves
        trade.setCalendar(getComboString(tradeDetailPanel.comboBoxCalendar));
        trade.setRateCurve(getComboString(tradeDetailPanel.comboBoxRateCurve));

        //pricing libraries and models
        if (libModelPanel != null) {
            // The library panel writes its own selections into the trade, including the pricing
            // library that calculate later passes to the pricing service.
            libModelPanel.updateTradeFromPane(trade);
        }
        
        trade.setSpot(getBigDecimal(tradeDetailPanel.txtSpot));
        trade.setAtmVol(getBigDecimal(tradeDetailPanel.txtAtmVol));

        // The barrier window dates are converted the same way as the maturity date.
        trade.setBarrierEndDate(new LocalDate(tradeDetailPanel.txtBarrierEnd.getValue()));
        trade.setBarrierStartDate(new LocalDate(tradeDetailPanel.txtBarrierStart.getValue()));
        trade.setBarrierSubType(getComboString(tradeDetailPanel.comboBoxBarrierSubType));

        trade.setVolsSurfaceCurve(getComboString(tradeDetailPanel.comboBoxFXVolCurve));
        
        return trade;
    }

    @Override
    boolean validationCheck() {
        // Whether pricing may proceed is decided entirely by the shared validation helper, which
        // receives the frame and the detail panel.
        return UIValidationHelper.validateDoubleBarrier(frame, tradeDetailPanel);
    }

    @Override
    synchronized void calculate() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Busy is set before any work, and the finally block restores idle after
                    // success, an error response, or an exception.
                    indicateBusy();
                    // A new trade is built on every run, so each pricing reflects the current
                    // screen.
                    DoubleBarrierTrade trade = populateTradeFromScreen(null);

                    FXOptionRequest request = flexRequestHelper.getFXBarrierRequest(trade);
                    RateCurveMessage baseRateCurveMessage = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());
                    // The base and quote curve messages are both looked up by the trade's single
                    // rate curve name, so they describe the same curve.
                    RateCurveMessage quoteRateCurveMessage = flexRequestHelper.getRateCurveMessage(trade.getRateCurve());

                    FxVolatilitySurfaceMessage fxVolsSurfaceMessage = flexRequestHelper.getFxVolatilitySurfaceMessage(trade.getVolsSurfaceCurve());

                    // The request and response are also echoed to standard output.
                    System.out.println(request.toString());
                    FXOptionResponse response = flexServiceRunner.priceFxBarrierOption(trade.getPricingLibrary(), request, baseRateCurveMessage, quoteRateCurveMessage, fxVolsSurfaceMessage);
                    System.out.println(response.toString());

                    // A response error is reported and logged, and the price and Greeks below are
                    // then not written from the response.
                    if (response.hasError()) {
                        handleErrors(response.getError());
                        return;
                    }
                    // These fields are written from the worker thread rather than from the Swing
                    // event thread.
                    tradeDetailPanel.textFieldPrice.setText(format(response.getPrice()));
                    tradeDetailPanel.textFieldDelta.setText(format(response.getDelta()));
                    tradeDetailPanel.textFieldGamma.setText(format(response.getGamma()));
                    tradeDetailPanel.textFieldRho.setText(format(response.getRho()));
                    tradeDetailPanel.textFieldTheta.setText(format(response.getTheta()));
                    tradeDetailPanel.textFieldVanna.setText(format(response.getVanna()));
                    tradeDetailPanel.textFieldVega.setText(format(response.getVega()));
                    tradeDetailPanel.textFieldVolga.setText(format(response.getVolga()));
                } catch (Exception e) {
                    // This catch covers the whole run, including failures while reading the
                    // screen, such as the contract substring.
                    handleErrors(e);
                } finally {
                    indicateIdle();
                }
            }
        }).start();
    }

    /**
     * Shared by both failure paths in calculate: the user is shown the exception first, then it is
     * logged with its stack trace.
     */
    private void handleErrors(Exception e) {
        displayErrorMessage(e);
        log.error("Error pricing double barrier option ", e);
    }

    @Override
    protected void demo(int index) {

        HashMap<String, String> map = StaticDemoDataInputHelper.getDoubleBarrierInsertDemoValues().get(index);
        if (map != null) {
            // java.sql.Date.valueOf needs text of the form yyyy-[m]m-[d]d and throws
            // IllegalArgumentException for a missing or malformed value. All five dates are
            // therefore parsed before any widget is touched.
            Date maturityDate = Date.valueOf(map.get("maturityDate"));
            Date settlementDate = Date.valueOf(map.get("settlementDate"));
            
            Date barrierStartDate = Date.valueOf(map.get("barrierStartDate"));
            Date barrierEndDate = Date.valueOf(map.get("barrierEndDate"));
                
            // The valuation date shown in the header is formatted with a pattern that also comes
            // from the demo row.
            SimpleDateFormat sdateformat = new SimpleDateFormat(map.get("sdateformat")); 
            Date todaysDate = Date.valueOf(map.get("todaysDate")); 

            //format valuation date
            tradeHeaderPanel.textFieldDate.setText(sdateformat.format(todaysDate));
            
            //populate option vectors
            tradeDetailPanel.txtFldStrike.setText(map.get("txtFldStrike"));
            tradeDetailPanel.txtFldBarrierUpper.setText(map.get("txtFldBarrierUp"));
            tradeDetailPanel.txtFldBarrierLower.setText(map.get("txtFldBarrierDown"));
            tradeDetailPanel.comboBoxBarrierSubType.setSelectedItem(map.get("barrierSubType"));
            
            tradeDetailPanel.txtFldWarrantQty.setText(map.get("txtFldWarrantQty"));
            tradeDetailPanel.txtFldMaturityDate.setValue(maturityDate);
            
            tradeDetailPanel.txtFldSettlementDate.setValue(settlementDate);
            
            tradeDetailPanel.comboBoxCallPut.setSelectedItem(map.get("comboBoxCallPut"));
            tradeDetailPanel.comboBoxContract.setSelectedItem(map.get("comboBoxContract"));
            tradeDetailPanel.comboBoxBuySell.setSelectedItem(map.get("comboBoxBuySell"));
            tradeDetailPanel.comboBoxBarrierStyle.setSelectedItem(map.get("comboBoxBarrierStyle"));
            tradeDetailPanel.txtFldRebate.setText(map.get("txtFldRebate"));
            tradeDetailPanel.comboBoxWarrant.setSelectedItem(map.get("comboBoxWarrant"));
            tradeDetailPanel.comboBoxCounterparty.setSelectedItem(map.get("comboBoxCounterparty"));
            tradeDetailPanel.comboBoxPortfolio.setSelectedItem(map.get("comboBoxPortfolio"));
            
            //calendar and rate curve
            tradeDetailPanel.comboBoxCalendar.setSelectedItem(map.get("comboBoxCalendar"));
            tradeDetailPanel.comboBoxRateCurve.setSelectedItem(map.get("comboBoxRateCurve"));
            tradeDetailPanel.txtAtmVol.setText(map.get("txtAtmVol"));
            tradeDetailPanel.txtSpot.setText(map.get("txtSpot"));

            //barrier windows dates
            tradeDetailPanel.txtBarrierStart.setValue(barrierStartDate);
            tradeDetailPanel.txtBarrierEnd.setValue(barrierEndDate);
            
            // calc runs after the values and dates above are filled in, so it works from the demo
            // inputs.
            tradeDetailPanel.calc();
            
            //pricing library for this option
            libModelPanel.comboPricingLibrary.setSelectedItem(map.get("library"));
            
            //Vols Curve
            tradeDetailPanel.comboBoxFXVolCurve.setSelectedItem(map.get("fxVolsCurve"));
        }
    }
}
