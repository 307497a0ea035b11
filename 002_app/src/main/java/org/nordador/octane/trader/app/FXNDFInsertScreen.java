/*
 * Builds the Swing screen for entering a non-deliverable forward (NDF) trade and reads its widgets
 * back into an FXNDFTrade. The screen stacks a header panel, a detail panel and a footer panel
 * inside a scrollable container. initialize must run first, because it creates the container and
 * the panels that populateTradeFromScreen and changeLayout work on. The detail panel has two
 * variants: FXNDFTradeDetailPanel shows the flags as yes/no combo boxes, and
 * FXNDFTradeDetailViewPanel shows them as check boxes. changeLayout swaps one variant for the
 * other, copying values with transferModelValues, and populateTradeFromScreen checks which variant
 * is present before reading the flags.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXNDFTrade;
import org.joda.time.LocalDate;

/**
 * Swing GUI for Currency Trades.
 *
 */
public class FXNDFInsertScreen extends TradeInsertScreen<FXNDFTrade> {
	
	private static final Log log = LogFactory.getLog(FXNDFInsertScreen.class);
	/**
	 * Used as the frame title, as the suffix of the navigation URL, as a constructor argument for
	 * each detail panel and as the key for the popup listeners.
	 */
	String title = "Non-Deliverable Forward";
	/**
	 * Scroll pane viewport holding the three stacked panels; changeLayout searches its children to
	 * find the detail panel to replace.
	 */
	JPanel containerPanel;
	/**
	 * Whichever detail variant is currently shown; changeLayout reassigns it, so
	 * populateTradeFromScreen and validationCheck always read the current one.
	 */
	FXNDFTradeDetail tradeDetailPanel;
	
	@Override
	protected void initialize() {
		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		setNavigationURL(getTradeInsertURL() + title);
		frame.setTitle(title);
		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		
		tradeDetailPanel = new FXNDFTradeDetailPanel(repository, title);
		
		tradeFooterPanel = new TradeFooterPanel(null);
		
		attachListeners(tradeFooterPanel);

		// Wrapping the container lets a screen taller or wider than the frame scroll in either
		// direction instead of clipping.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);

		// GroupLayout adds components to the host container when they appear in a group, which is
		// why the panels are never passed to containerPanel.add.
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally every panel may stretch to the full width (maximum Short.MAX_VALUE).
		containerPanelLayout
				.setHorizontalGroup(containerPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						);
		// Vertically the panels sit one below another, each pinned to its preferred height because
		// its minimum and maximum are PREFERRED_SIZE.
		containerPanelLayout
				.setVerticalGroup(containerPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								containerPanelLayout
										.createSequentialGroup()
										.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
								));

		// The frame content pane holds only the scroll pane, which fills it in both directions.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane,
					Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane,
					GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// The initial panel gets the open-popup listener; changeLayout attaches the go-back
		// listener to the check-box variant and the open-popup listener again to the combo-box
		// variant.
		tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		frame.getContentPane().setLayout(layout);
	}

	@Override
	synchronized void calculate() {
		log.info("No implementation found!!!");
	}

	@Override
	FXNDFTrade populateTradeFromScreen(FXNDFTrade trade) {
		if (null == trade) {
			trade = new FXNDFTrade();
		}
		if (null != tradeHeaderPanel) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}

		// Fields declared on FXNDFTradeDetail are read through this variable, so they work for
		// either variant.
		FXNDFTradeDetail detailPanel = tradeDetailPanel;
		
		trade.setPortfolio(getComboString(detailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(detailPanel.comboBoxCounterparty));
		trade.setContract(getComboString(detailPanel.comboBoxContract));
		// Quantity is taken from the base currency amount field, the same field read for the base
		// currency amount below.
		trade.setQuantity(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));

		trade.setBaseCurrency(getString(detailPanel.txtFldBaseCurrency));
		trade.setTargetCurrency(getString(detailPanel.txtFldTargetCurrency));
		trade.setBaseCurrencyAmount(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setTargetCurrencyAmount(getBigDecimal(detailPanel.txtFldTargetCurrencyAmount));
		
		
		// The two variant checks are independent; if the panel matches neither, the six flags keep
		// whatever the trade already held.
		if(tradeDetailPanel instanceof FXNDFTradeDetailPanel) {
			FXNDFTradeDetailPanel fxDetailPanel = (FXNDFTradeDetailPanel)tradeDetailPanel;
			trade.setCallable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));
			trade.setNonDelivarable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxNonDeliverable));
			trade.setSecondaryDelivery(getYesOrNoComboBoolean(fxDetailPanel.comboBoxSecondDelivery));
			trade.setFixing(getYesOrNoComboBoolean(fxDetailPanel.comboBoxFixing));
			trade.setProrata(getYesOrNoComboBoolean(fxDetailPanel.comboBoxProrata));
			trade.setBacktoback(getYesOrNoComboBoolean(detailPanel.comboBoxBacktoBack));
		}
		
		if(tradeDetailPanel instanceof FXNDFTradeDetailViewPanel) {
			FXNDFTradeDetailViewPanel fxDetailViewPanel = (FXNDFTradeDetailViewPanel)tradeDetailPanel;
			trade.setCallable(isChecked(fxDetailViewPanel.checkBoxCallable));
			trade.setNonDelivarable(isChecked(fxDetailViewPanel.checkBoxNonDeliverable));
			trade.setSecondaryDelivery(isChecked(fxDetailViewPanel.checkBoxSecondDelivery));
			trade.setFixing(isChecked(fxDetailViewPanel.checkBoxFixing));
			trade.setProrata(isChecked(fxDetailViewPanel.checkBoxProrata));
			trade.setBacktoback(isChecked(fxDetailViewPanel.checkBoxBacktoBack));
		}
				
		trade.setMargin(getBigDecimal(detailPanel.txtFldMargin));
		
		// Only "Buy" in any letter case gives BUY; every other value, including an empty selection
		// or a null string, gives SELL.
		if ("Buy".equalsIgnoreCase(getComboString(detailPanel.comboBoxBuySellCur1))) {
			trade.setBuySell(BuySell.BUY);
		} else {
			trade.setBuySell(BuySell.SELL);
		}

		trade.setStrike(getBigDecimal(detailPanel.txtFldStrike));
		// The spinner value is converted into a Joda LocalDate, which keeps the date and drops any
		// time of day.
		trade.setMaturityDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setSettlementDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
	
		trade.setCalendar(getComboString(detailPanel.comboBoxCalendar));
		trade.setRateCurve(getComboString(detailPanel.comboBoxRateCurve));
		
		trade.setFixingDate(new LocalDate(detailPanel.txtFldNDFFixingDate.getValue()));
		trade.setFixingPrice(getBigDecimal(detailPanel.txtFldNDFFixingPrice));
		trade.setFixingCurrency(getComboString(detailPanel.comboBoxNDFFixingCurrency));
		trade.setArchivingGroup(getComboString(detailPanel.comboBoxArchivingGroup));
		trade.setArchivingColumn(getComboString(detailPanel.comboBoxArchivingColumn));
		trade.setSplitAgainstCurrency(getComboBoolean(detailPanel.comboBoxNDFSplitAgainstCurrency));
		
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);
		
		trade.setSpot(getBigDecimal(detailPanel.txtSpot));
		trade.setAtmVol(getBigDecimal(detailPanel.txtAtmVol));
		trade.setVolsSurfaceCurve(getComboString(detailPanel.comboBoxFXVolCurve));
		trade.setSwap(getBigDecimal(detailPanel.txtFldSwapPrice));
		
		return trade;
	}

	@Override
	boolean validationCheck() {
		// All field checks are delegated, using whichever detail variant is current.
		return UIValidationHelper.validateFXNDF(frame, tradeDetailPanel, tradeFooterPanel);
	}

	@Override
	protected void demo(int index) {
	}
	
	/**
	 * A true argument replaces the check-box variant with a new combo-box variant; false does the
	 * reverse. In each case the old panel's values are copied into the new one and the container
	 * is laid out again.
	 */
	public void changeLayout(boolean isGoBackRequest) {
		if (isGoBackRequest) {
			// The loop stops at the first matching panel; the container holds at most one detail
			// panel.
			for (Component com : containerPanel.getComponents()) {
				if (com instanceof FXNDFTradeDetailViewPanel) {
					containerPanel.remove(com);
					// The old panel is removed before the new one is built, and its values are
					// copied only after tradeDetailPanel points at the new panel.
					FXNDFTradeDetailPanel detailPanel = new FXNDFTradeDetailPanel(repository, title);
					tradeDetailPanel = detailPanel;
					transferModelValues((FXNDFTradeDetailViewPanel)com, detailPanel);
					break;
				}
			}
			tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		} else {
			for (Component com : containerPanel.getComponents()) {
				if (com instanceof FXNDFTradeDetailPanel) {
					containerPanel.remove(com);
					FXNDFTradeDetailViewPanel detailViewPanel = new FXNDFTradeDetailViewPanel(repository, title);
					tradeDetailPanel = detailViewPanel;
					transferModelValues((FXNDFTradeDetailPanel)com, detailViewPanel);
					break;
				}
			}
			tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
		}
		// A new GroupLayout is needed because the old groups still reference the removed panel;
		// naming the new panel in these groups is what adds it to the container.
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		containerPanelLayout
				.setHorizontalGroup(containerPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						);
		containerPanelLayout
				.setVerticalGroup(containerPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								containerPanelLayout
										.createSequentialGroup()
										.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
								));
		// After the layout changes, the container and then the screen are redrawn.
		rePaintComponent(containerPanel);
		rePaintScreen();
	}
	
	/**
	 * Combo to check-box copy. The forward price fields have different names on each side:
	 * txtFldPrice, txtFldPriceMargin and txtFldNet map to txtFldFwdPrice, txtFldFwdMargin and
	 * txtFldFwdNet. Any field not listed keeps whatever the new panel was built with.
	 */
	private void transferModelValues(FXNDFTradeDetailPanel base, FXNDFTradeDetailViewPanel target) {
		target.comboBoxCounterparty.setSelectedItem(base.comboBoxCounterparty.getSelectedItem());
		target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio.getSelectedItem());
		target.comboBoxContract.setSelectedItem(base.comboBoxContract.getSelectedItem());
		target.comboBoxBuySellCur1.setSelectedItem(base.comboBoxBuySellCur1.getSelectedItem());
		target.comboBoxBuySellCur2.setSelectedItem(base.comboBoxBuySellCur2.getSelectedItem());
		target.txtFldBaseCurrencyAmount.setText(base.txtFldBaseCurrencyAmount.getText());
		target.txtFldTargetCurrencyAmount.setText(base.txtFldTargetCurrencyAmount.getText());
		target.txtFldMaturityDateDesc.setText(base.txtFldMaturityDateDesc.getText());
		target.txtFldMaturityDate.setValue(base.txtFldMaturityDate.getValue());
		target.txtFldSpotPrice.setText(base.txtFldSpotPrice.getText());
		target.txtFldSpotMargin.setText(base.txtFldSpotMargin.getText());
		target.txtFldSpotNet.setText(base.txtFldSpotNet.getText());
		target.txtFldSwapPrice.setText(base.txtFldSwapPrice.getText());
		target.txtFldSwapMargin.setText(base.txtFldSwapMargin.getText());
		target.txtFldSwapNet.setText(base.txtFldSwapNet.getText());
		target.txtFldFwdPrice.setText(base.txtFldPrice.getText());
		target.txtFldFwdMargin.setText(base.txtFldPriceMargin.getText());
		target.txtFldFwdNet.setText(base.txtFldNet.getText());
		target.txtFldMargin.setText(base.txtFldMargin.getText());
		// Each yes/no combo is turned into a boolean and becomes the state of the matching check
		// box.
		target.checkBoxCallable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxCallable));
		target.checkBoxNonDeliverable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxNonDeliverable));
		target.checkBoxSecondDelivery.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxSecondDelivery));
		target.checkBoxProrata.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxProrata));
		target.checkBoxFixing.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxFixing));
		target.checkBoxBacktoBack.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxBacktoBack));
	}
	
	/**
	 * The reverse copy; it has to mirror the field list of the other overload, or values are lost
	 * when switching back and forth.
	 */
	private void transferModelValues(FXNDFTradeDetailViewPanel base, FXNDFTradeDetailPanel target) {
		target.comboBoxCounterparty.setSelectedItem(base.comboBoxCounterparty.getSelectedItem());
		target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio.getSelectedItem());
		target.comboBoxContract.setSelectedItem(base.comboBoxContract.getSelectedItem());
		target.comboBoxBuySellCur1.setSelectedItem(base.comboBoxBuySellCur1.getSelectedItem());
		target.comboBoxBuySellCur2.setSelectedItem(base.comboBoxBuySellCur2.getSelectedItem());
		target.txtFldBaseCurrencyAmount.setText(base.txtFldBaseCurrencyAmount.getText());
		target.txtFldTargetCurrencyAmount.setText(base.txtFldTargetCurrencyAmount.getText());
		target.txtFldMaturityDateDesc.setText(base.txtFldMaturityDateDesc.getText());
		target.txtFldMaturityDate.setValue(base.txtFldMaturityDate.getValue());
		target.txtFldSpotPrice.setText(base.txtFldSpotPrice.getText());
		target.txtFldSpotMargin.setText(base.txtFldSpotMargin.getText());
		target.txtFldSpotNet.setText(base.txtFldSpotNet.getText());
		target.txtFldSwapPrice.setText(base.txtFldSwapPrice.getText());
		target.txtFldSwapMargin.setText(base.txtFldSwapMargin.getText());
		target.txtFldSwapNet.setText(base.txtFldSwapNet.getText());
		target.txtFldPrice.setText(base.txtFldFwdPrice.getText());
		target.txtFldPriceMargin.setText(base.txtFldFwdMargin.getText());
		target.txtFldNet.setText(base.txtFldFwdNet.getText());
		target.txtFldMargin.setText(base.txtFldMargin.getText());
		// Each check box state is turned back into the matching yes/no combo item.
		target.comboBoxCallable.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxCallable));
		target.comboBoxNonDeliverable.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxNonDeliverable));
		target.comboBoxSecondDelivery.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxSecondDelivery));
		target.comboBoxProrata.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxProrata));
		target.comboBoxFixing.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxFixing));
		target.comboBoxBacktoBack.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxBacktoBack));
	}
	
}
