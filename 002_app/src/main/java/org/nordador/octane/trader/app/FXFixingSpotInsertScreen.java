/*
 * Builds and drives a Swing screen for entering an FX fixing spot trade and turns its widgets into
 * an FXFixingSpotTrade. initialize stacks a header, an FX detail panel and a footer in a
 * scrollable container inside the base frame. populateTradeFromScreen copies field values into a
 * trade and picks how to read the boolean flags from whichever detail panel is showing.
 * changeLayout swaps that panel between an editable form and a view form, carrying values across
 * through the two transferModelValues overloads. It then rebuilds the layout, because
 * tradeDetailPanel now points at a new component.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXFixingSpotTrade;
import org.joda.time.LocalDate;

public class FXFixingSpotInsertScreen extends TradeInsertScreen<FXFixingSpotTrade>{

	private static final Log log = LogFactory.getLog(FXFixingSpotInsertScreen.class);
	/**
	 * Used as the frame title, as the suffix of the navigation URL, and passed to the detail
	 * panels and popup listeners.
	 */
	String title = "FX Fixing Spot";
	
	/**
	 * Host of the header, detail and footer panels, shown inside the scroll pane; changeLayout
	 * replaces its detail child and resets its layout.
	 */
	JPanel containerPanel;
	/**
	 * Declared as the shared base type because it holds either the editable
	 * FXFixingSpotTradeDetailPanel or the FXFixingSpotTradeDetailViewPanel, depending on the last
	 * changeLayout call.
	 */
	FXFixingSpotTradeDetail tradeDetailPanel;
	
	@Override
	protected void initialize() {
		// The frame must be set first, because the title and the content-pane layout below are
		// both applied to it.
		this.frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		setNavigationURL(getTradeInsertURL() + title);
		this.frame.setTitle(title);

		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		tradeDetailPanel = new FXFixingSpotTradeDetailPanel(repository, title);
		tradeFooterPanel = new TradeFooterPanel(null);
		// Listeners go on the footer only; the detail panel gets its mouse listener once the
		// layout is built.
		attachListeners(tradeFooterPanel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally each of the three panels stretches to the container's full width, up to
		// Short.MAX_VALUE.
		containerPanelLayout.setHorizontalGroup(
			containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			);
		// Vertically the panels stack in order header, detail, footer, each kept at its preferred
		// height, so extra height is left empty rather than stretched.
		containerPanelLayout.setVerticalGroup(
			containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
					.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				));
		
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			);

		//Add Right Click Listener
		tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		// The content-pane layout is installed last; the scroll pane reaches the content pane only
		// through this GroupLayout's groups.
		frame.getContentPane().setLayout(layout);
	}

	@Override
	synchronized void calculate() {
		// Nothing is computed on this screen; the method only logs.
		log.info("No implementation found!!!");
	}

	@Override
	FXFixingSpotTrade populateTradeFromScreen(FXFixingSpotTrade trade) {

		// A null argument makes the method build a new trade, so callers can use it both to create
		// and to update a trade.
		if (trade == null) {
			trade = new FXFixingSpotTrade();
		}
		
		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}
		
		// Fields shared by both panel variants are read through the base type; only the yes/no
		// flags below depend on the concrete class.
		FXFixingSpotTradeDetail detailPanel = tradeDetailPanel;
		trade.setPortfolio(getComboString(detailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(detailPanel.comboBoxCounterparty));
		trade.setContract(getComboString(detailPanel.comboBoxContract));
		// Quantity and base currency amount are both read from txtFldBaseCurrencyAmount, so they
		// always match.
		trade.setQuantity(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setBaseCurrency(getString(detailPanel.txtFldBaseCurrency));
		trade.setTargetCurrency(getString(detailPanel.txtFldTargetCurrency));
		trade.setBaseCurrencyAmount(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setTargetCurrencyAmount(getBigDecimal(detailPanel.txtFldTargetCurrencyAmount));
		
		// In the editable panel each flag is a yes/no combo; getYesOrNoComboBoolean turns the
		// selection into a boolean.
		if (tradeDetailPanel instanceof FXFixingSpotTradeDetailPanel) {
			FXFixingSpotTradeDetailPanel fxDetailPanel = (FXFixingSpotTradeDetailPanel) tradeDetailPanel;
			trade.setCallable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));
			trade.setNonDelivarable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxNonDeliverable));
			trade.setSecondaryDelivery(getYesOrNoComboBoolean(fxDetailPanel.comboBoxSecondDelivery));
			trade.setFixing(getYesOrNoComboBoolean(fxDetailPanel.comboBoxFixing));
			trade.setProrata(getYesOrNoComboBoolean(fxDetailPanel.comboBoxProrata));
			trade.setBacktoback(getYesOrNoComboBoolean(detailPanel.comboBoxBacktoBack));
		}
		
		// In the view panel the same flags are check boxes. The two instanceof tests are exclusive
		// in practice, because changeLayout installs only one of these classes at a time.
		if (tradeDetailPanel instanceof FXFixingSpotTradeDetailViewPanel) {
			FXFixingSpotTradeDetailViewPanel fxDetailViewPanel = (FXFixingSpotTradeDetailViewPanel) tradeDetailPanel;
			trade.setCallable(isChecked(fxDetailViewPanel.checkBoxCallable));
			trade.setNonDelivarable(isChecked(fxDetailViewPanel.checkBoxNonDeliverable));
			trade.setSecondaryDelivery(isChecked(fxDetailViewPanel.checkBoxSecondDelivery));
			trade.setFixing(isChecked(fxDetailViewPanel.checkBoxFixing));
			trade.setProrata(isChecked(fxDetailViewPanel.checkBoxProrata));
			trade.setBacktoback(isChecked(fxDetailViewPanel.checkBoxBacktoBack));
		}

		trade.setMargin(getBigDecimal(detailPanel.txtFldMargin));
		// Only a case-insensitive match of "Buy" in the first buy/sell combo gives BUY: "BUY"
		// gives BUY, while "Sell", an empty selection or any other text gives SELL.
		if ("Buy".equalsIgnoreCase(getComboString(detailPanel.comboBoxBuySellCur1))) {
			trade.setBuySell(BuySell.BUY);	
		} else {
			trade.setBuySell(BuySell.SELL);
		}
		trade.setStrike(getBigDecimal(detailPanel.txtFldStrike));
		trade.setMaturityDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setSettlementDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setCalendar(getComboString(detailPanel.comboBoxCalendar));
		trade.setRateCurve(getComboString(detailPanel.comboBoxRateCurve));
		
		// Footer values are written after the detail fields above and before the spot, vol and
		// swap fields below.
		TradeFooterPanel.updateTradeFromPanel(trade, this.tradeFooterPanel);
		
		trade.setSpot(getBigDecimal(detailPanel.txtSpot));
		trade.setAtmVol(getBigDecimal(detailPanel.txtAtmVol));
		trade.setVolsSurfaceCurve(getComboString(detailPanel.comboBoxFXVolCurve));
		trade.setSwap(getBigDecimal(detailPanel.txtFldSwapPrice));
		return trade;
	}

	@Override
	boolean validationCheck() {
		// Validation goes to UIValidationHelper with the current detail panel, so it checks
		// whichever variant is showing.
		return UIValidationHelper.validateFXFixingSpot(frame, tradeDetailPanel, tradeFooterPanel);
	}

	@Override
	protected void demo(int i) {
	}

	
	/**
	 * True switches from the view panel back to a new editable panel; false switches from the
	 * editable panel to a new view panel. In both cases values are copied into the new panel and
	 * the popup listener is chosen to match the mode.
	 */
	public  void changeLayout(boolean isGoBackRequest) {

		if (isGoBackRequest) {
			// The old panel is found by its class among the container's children and removed. The
			// new panel is assigned to tradeDetailPanel inside the call, and the loop stops at the
			// first match.
			Component components[] = containerPanel.getComponents();
			for (Component component : components) {
				if (component instanceof FXFixingSpotTradeDetailViewPanel) {
					containerPanel.remove(component);
					transferModelValues((FXFixingSpotTradeDetailViewPanel)component, (FXFixingSpotTradeDetailPanel)(tradeDetailPanel = new FXFixingSpotTradeDetailPanel(repository, title)));
					break;
				}
			}
			// Runs even when no view panel was found; tradeDetailPanel is then the unchanged old
			// panel and gets one more open-popup listener.
			tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		} else {
			Component components[] = containerPanel.getComponents();
			for (Component component : components) {
				if (component instanceof FXFixingSpotTradeDetailPanel) {
					containerPanel.remove(component);
					transferModelValues((FXFixingSpotTradeDetailPanel)component, (FXFixingSpotTradeDetailViewPanel)(tradeDetailPanel = new FXFixingSpotTradeDetailViewPanel(repository, title)));
					break;
				}
			}
			// In view mode the right-click listener is the go-back popup, which leads back to a
			// call with true.
			tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
		}

		// A new GroupLayout is required because the old one still refers to the removed panel.
		// Placing the new tradeDetailPanel in these groups is also what puts it into
		// containerPanel, since a GroupLayout adds its group components to the host container.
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
				));
		
		// Repaints the container and then the whole screen so the swapped panel is drawn.
		rePaintComponent(containerPanel);
		rePaintScreen();
	}
	
	/**
	 * Copies editable to view. The editable price, price margin and net fields map to the view's
	 * forward fields. The callable, non-deliverable, second delivery, fixing, pro-rata and
	 * back-to-back flags are carried across, each turned from a yes/no combo into a check box.
	 */
	private void transferModelValues(FXFixingSpotTradeDetailPanel base, FXFixingSpotTradeDetailViewPanel target) {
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
		target.checkBoxCallable.setSelected(getYesOrNoComboBoolean(base.comboBoxCallable));
		target.checkBoxNonDeliverable.setSelected(getYesOrNoComboBoolean(base.comboBoxNonDeliverable));
		target.checkBoxSecondDelivery.setSelected(getYesOrNoComboBoolean(base.comboBoxSecondDelivery));
		target.checkBoxProrata.setSelected(getYesOrNoComboBoolean(base.comboBoxProrata));
		target.checkBoxFixing.setSelected(getYesOrNoComboBoolean(base.comboBoxFixing));
		target.checkBoxBacktoBack.setSelected(getYesOrNoComboBoolean(base.comboBoxBacktoBack));
	}

	/**
	 * Reverse of the overload above. The view's forward price, margin and net go back into the
	 * editable price, price margin and net fields. Each check box becomes a combo selection
	 * through getYesOrNoCheckBox.
	 */
	private void transferModelValues(FXFixingSpotTradeDetailViewPanel base, FXFixingSpotTradeDetailPanel target) 
	{
		target.comboBoxCounterparty.setSelectedItem(base.comboBoxCounterparty.getSelectedItem());
		target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio.getSelectedItem());
		target.comboBoxContract.setSelectedItem(base.comboBoxContract.getSelectedItem());
		target.comboBoxBuySellCur1.setSelectedItem(base.comboBoxBuySellCur1.getSelectedItem());
		target.comboBoxBuySellCur2.setSelectedItem(base.comboBoxBuySellCur2.getSelectedItem());
		target.txtFldBaseCurrencyAmount.setText(base.txtFldBaseCurrencyAmount.getText());
		target.txtFldTargetCurrencyAmount.setText(base.txtFldTargetCurrencyAmount.getText());
		target.txtFldMaturityDateDesc.setText(base.txtFldMaturityDateDesc.getText());
		// The date spinner's value object is passed across as is, not as text.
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
		target.comboBoxCallable.setSelectedItem(getYesOrNoCheckBox((base.checkBoxCallable)));
		target.comboBoxNonDeliverable.setSelectedItem(getYesOrNoCheckBox((base.checkBoxNonDeliverable)));
		target.comboBoxSecondDelivery.setSelectedItem(getYesOrNoCheckBox((base.checkBoxSecondDelivery)));
		target.comboBoxProrata.setSelectedItem(getYesOrNoCheckBox((base.checkBoxProrata)));
		target.comboBoxFixing.setSelectedItem(getYesOrNoCheckBox((base.checkBoxFixing)));
		target.comboBoxBacktoBack.setSelectedItem(getYesOrNoCheckBox((base.checkBoxBacktoBack)));
	}


}
