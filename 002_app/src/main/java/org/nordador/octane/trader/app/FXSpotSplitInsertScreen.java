/*
 * Builds the insert screen for an FX spot split trade and turns what the user enters into an
 * FXSpotSplitTrade. The screen stacks a header, a detail and a footer panel inside a scrolling
 * container. The detail panel is the one piece of shared state that changes: changeLayout swaps it
 * between an editable panel with yes/no combo boxes and a view panel with check boxes, and copies
 * values across with the matching transferModelValues overload. populateTradeFromScreen checks the
 * runtime type of the current detail panel to decide where the trade flags come from. initialize
 * must run first, because it creates containerPanel, which changeLayout rebuilds.
 */
package org.nordador.octane.trader.app;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXSpotSplitTrade;
import org.joda.time.LocalDate;

/**
 * Binding the base screen to FXSpotSplitTrade lets populateTradeFromScreen take and return that
 * trade type without casts.
 */
public class FXSpotSplitInsertScreen extends TradeInsertScreen<FXSpotSplitTrade> {
	/**
	 * Used only by calculate, which logs that it does nothing.
	 */
	private static final Log log = LogFactory.getLog(FXSpotSplitInsertScreen.class);
	/**
	 * The same label serves as the navigation URL suffix, the frame title, an argument to both
	 * detail panel constructors, and the key for the popup listeners.
	 */
	String title = "FX Spot Split";

	/**
	 * Holds the header, detail and footer panels, and is the scroll pane's viewport, so content
	 * taller than the frame scrolls instead of being clipped.
	 */
	JPanel containerPanel;

	/**
	 * Declared as the common superclass so that it can hold either the editable or the view detail
	 * panel; changeLayout replaces it, so never cache it across a layout change.
	 */
	FXSpotSplitTradeDetail tradeDetailPanel;

	@Override
	protected void initialize() {
		// The frame comes from the base screen; both its title and its content pane layout are set
		// below.
		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.black));

		setNavigationURL(getTradeInsertURL() + title);
		frame.setTitle(title);
		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		// The screen always starts with the editable detail panel, and changeLayout(false) later
		// swaps it for the view panel.
		tradeDetailPanel = new FXSpotSplitTradeDetailPanel(repository, title);

		tradeFooterPanel = new TradeFooterPanel(null);
		// The footer's listeners are wired here, before the panel is placed in the layout.
		attachListeners(tradeFooterPanel);
		JScrollPane scrollPane = new javax.swing.JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Only the container goes into the viewport, so the three panels scroll together.
		scrollPane.setViewportView(containerPanel);

		javax.swing.GroupLayout containerPanelLayout = new javax.swing.GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally, each of the three panels can stretch to the container's full width,
		// because the maximum is Short.MAX_VALUE.
		containerPanelLayout.setHorizontalGroup(containerPanelLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addComponent(tradeHeaderPanel,
				javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
				tradeDetailPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		// Vertically, the panels are stacked header, detail, footer, and each is pinned to its
		// preferred height (min and max are PREFERRED_SIZE), so extra height is not shared out
		// between them.
		containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				containerPanelLayout.createSequentialGroup().addComponent(tradeHeaderPanel,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(tradeDetailPanel,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(tradeFooterPanel,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)));
		GroupLayout layout = new javax.swing.GroupLayout(frame.getContentPane());
		// The scroll pane fills the content pane in both directions, so resizing the frame resizes
		// the scrollable area.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				scrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE,
				javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// The initial editable panel gets the "open" popup listener; changeLayout attaches the
		// other kind when it switches to the view panel.
		tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		frame.getContentPane().setLayout(layout);

	}

	@Override
	protected void demo(int index) {
	}

	/**
	 * Performs no pricing for this trade type and only writes a log line.
	 */
	@Override
	synchronized void calculate() {
		log.info("No implementation found!!!");
	}

	@Override
	boolean validationCheck() {
		// Validation is delegated wholesale; the frame is passed along, along with the current
		// detail and footer panels.
		return UIValidationHelper.validateFXSpotSplit(frame, tradeDetailPanel, tradeFooterPanel);
	}

	@Override
	FXSpotSplitTrade populateTradeFromScreen(FXSpotSplitTrade trade) {
		// A null trade means a new trade is being created, so the method fills a fresh one;
		// otherwise it overwrites fields on the caller's instance and returns that instance.
		if (trade == null) {
			trade = new FXSpotSplitTrade();
		}
		// Header values are written first; later setters here overwrite any field the header also
		// sets.
		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}

		// Fields common to both panel kinds are read through this base-type alias, so these lines
		// work whichever panel is showing.
		FXSpotSplitTradeDetail detailPanel = tradeDetailPanel;

		trade.setPortfolio(getComboString(detailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(detailPanel.comboBoxCounterparty));
		trade.setContract(getComboString(detailPanel.comboBoxContract));
		// Quantity and base currency amount are both read from the base currency amount field, so
		// they always match.
		trade.setQuantity(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setBaseCurrency(getString(detailPanel.txtFldBaseCurrency));
		trade.setTargetCurrency(getString(detailPanel.txtFldTargetCurrency));
		trade.setBaseCurrencyAmount(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setTargetCurrencyAmount(getBigDecimal(detailPanel.txtFldTargetCurrencyAmount));

		/*Checkboxes*/
		//Editable
		if (tradeDetailPanel instanceof FXSpotSplitTradeDetailPanel) {
			FXSpotSplitTradeDetailPanel fxDetailPanel = (FXSpotSplitTradeDetailPanel) tradeDetailPanel;
			trade.setCallable(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));
			trade.setNonDelivarable(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxNonDeliverable));
			trade.setSecondaryDelivery(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxSecondDelivery));
			trade.setFixing(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxFixing));
			trade.setProrata(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxProrata));
			// This reads the same combo through the base-type alias; it is the same object as
			// fxDetailPanel.
			trade.setBacktoback(TradeInsertScreen.getYesOrNoComboBoolean(detailPanel.comboBoxBacktoBack));
		}
		//View only
		if (tradeDetailPanel instanceof FXSpotSplitTradeDetailViewPanel) {
			FXSpotSplitTradeDetailViewPanel fxDetailViewPanel = (FXSpotSplitTradeDetailViewPanel) tradeDetailPanel;
			trade.setCallable(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxCallable));
			trade.setNonDelivarable(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxNonDeliverable));
			trade.setSecondaryDelivery(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxSecondDelivery));
			trade.setFixing(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxFixing));
			trade.setProrata(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxProrata));
			trade.setBacktoback(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxBacktoBack));
		}
		trade.setMargin(getBigDecimal(detailPanel.txtFldMargin));

		// Only a combo string equal to "Buy", ignoring case, gives BUY; for example "BUY" gives
		// BUY, while "Sell", an empty string or null give SELL, because equalsIgnoreCase returns
		// false for null.
		if ("Buy".equalsIgnoreCase(getComboString(detailPanel.comboBoxBuySellCur1))) {
			trade.setBuySell(BuySell.BUY);
		} else {
			trade.setBuySell(BuySell.SELL);
		}
		trade.setStrike(getBigDecimal(detailPanel.txtFldStrike));
		// Both the maturity and the settlement date are built from the maturity spinner's value
		// through Joda's LocalDate object constructor.
		trade.setMaturityDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setSettlementDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));

		trade.setCalendar(getComboString(detailPanel.comboBoxCalendar));
		trade.setRateCurve(getComboString(detailPanel.comboBoxRateCurve));

		//new fields for FX Spot Split
		trade.setPrimaryContract(getComboString(detailPanel.comboBoxPrimaryContract));

		// The primary and secondary legs each carry a portfolio, a rate and a margin for both the
		// spot and the swap parts.
		trade.setPrimarySpotPortfolio(getComboString(detailPanel.comboBoxPrimarySpotPortfolio));
		trade.setPrimarySpot(getBigDecimal(detailPanel.txtFldPrimaryFxSpot));
		trade.setPrimarySpotMargin(getBigDecimal(detailPanel.txtFldPrimaryFxSpotMargin));

		trade.setPrimarySwapPortfolio(getComboString(detailPanel.comboBoxPrimarySwapPortfolio));
		trade.setPrimarySwap(getBigDecimal(detailPanel.txtFldPrimaryFxSwap));
		trade.setPrimarySwapMargin(getBigDecimal(detailPanel.txtFldPrimaryFxSwapMargin));

		trade.setSecondaryContract(getComboString(detailPanel.comboBoxSecondaryContract));

		trade.setSecondarySpotPortfolio(getComboString(detailPanel.comboBoxSecondarySpotPortfolio));
		trade.setSecondarySpot(getBigDecimal(detailPanel.txtFldSecondaryFxSpot));
		trade.setSecondarySpotMargin(getBigDecimal(detailPanel.txtFldSecondaryFxSpotMargin));

		trade.setSecondarySwapPortfolio(getComboString(detailPanel.comboBoxSecondarySwapPortfolio));
		trade.setSecondarySwap(getBigDecimal(detailPanel.txtFldSecondaryFxSwap));
		trade.setSecondarySwapMargin(getBigDecimal(detailPanel.txtFldSecondaryFxSwapMargin));

		// The footer writes its own fields onto the trade through a static helper.
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);

		trade.setSpot(getBigDecimal(detailPanel.txtSpot));
		trade.setAtmVol(getBigDecimal(detailPanel.txtAtmVol));
		trade.setVolsSurfaceCurve(getComboString(detailPanel.comboBoxFXVolCurve));
		trade.setSwap(getBigDecimal(detailPanel.txtFldSwapPrice));

		// The same instance is returned that was passed in, or the new one if null was passed.
		return trade;
	}

	/**
	 * true swaps the view panel back to a new editable panel; false swaps the editable panel for a
	 * new view panel, and in each case values are copied from the old panel to the new one.
	 */
	public void changeLayout(boolean isGoBackRequest) {
		if (isGoBackRequest) {
			// Only the first matching panel is replaced, and break stops the scan once the
			// container has changed; if no match is found, tradeDetailPanel stays as it is but
			// still gets another listener below.
			for (Component component : containerPanel.getComponents()) {
				if (component instanceof FXSpotSplitTradeDetailViewPanel) {
					containerPanel.remove(component);
					// A new panel is built each time instead of reusing an earlier one, so only
					// what transferModelValues copies carries over.
					FXSpotSplitTradeDetailPanel panel = new FXSpotSplitTradeDetailPanel(repository, title);
					this.tradeDetailPanel = panel;
					// The field is reassigned before the copy, so the layout code below picks up
					// the new panel.
					transferModelValues((FXSpotSplitTradeDetailViewPanel) component, panel);
					break;
				}
			}
			// The listener is added after the loop, to whatever panel is current, so it must match
			// the mode: open popup in edit mode, go-back popup in view mode.
			tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		} else {
			for (Component component : containerPanel.getComponents()) {
				if (component instanceof FXSpotSplitTradeDetailPanel) {
					containerPanel.remove(component);
					FXSpotSplitTradeDetailViewPanel panel = new FXSpotSplitTradeDetailViewPanel(repository, title);
					this.tradeDetailPanel = panel;
					transferModelValues((FXSpotSplitTradeDetailPanel) component, panel);
					break;
				}
			}
			tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
		}
		// A new GroupLayout is needed because the old one still refers to the removed panel;
		// adding the new panel to these groups also adds it to containerPanel, since GroupLayout
		// adds components to its host.
		javax.swing.GroupLayout containerPanelLayout = new javax.swing.GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		containerPanelLayout.setHorizontalGroup(containerPanelLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addComponent(tradeHeaderPanel,
				javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
				tradeDetailPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
		containerPanelLayout.setVerticalGroup(containerPanelLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				containerPanelLayout.createSequentialGroup().addComponent(tradeHeaderPanel,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(tradeDetailPanel,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(tradeFooterPanel,
						javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						javax.swing.GroupLayout.PREFERRED_SIZE)));
		// Repainting the container and then the screen makes the swapped panel show up without the
		// window being resized.
		rePaintComponent(containerPanel);
		rePaintScreen();
	}

	/**
	 * Copies the editable panel's entries into a new view panel; only the widgets listed here
	 * carry over, so a field added to the panels must also be added to both overloads.
	 */
	private void transferModelValues(FXSpotSplitTradeDetailPanel panelFirst, FXSpotSplitTradeDetailViewPanel panelSecond) {
		panelSecond.comboBoxCounterparty.setSelectedItem(panelFirst.comboBoxCounterparty.getSelectedItem());
		panelSecond.comboBoxPortfolio.setSelectedItem(panelFirst.comboBoxPortfolio.getSelectedItem());
		panelSecond.comboBoxContract.setSelectedItem(panelFirst.comboBoxContract.getSelectedItem());
		panelSecond.comboBoxBuySellCur1.setSelectedItem(panelFirst.comboBoxBuySellCur1.getSelectedItem());

		panelSecond.comboBoxBuySellCur2.setSelectedItem(panelFirst.comboBoxBuySellCur2.getSelectedItem());
		panelSecond.txtFldBaseCurrencyAmount.setText(panelFirst.txtFldBaseCurrencyAmount.getText());
		panelSecond.txtFldTargetCurrencyAmount.setText(panelFirst.txtFldTargetCurrencyAmount.getText());
		panelSecond.txtFldMaturityDateDesc.setText(panelFirst.txtFldMaturityDateDesc.getText());
		// The maturity date moves as the spinner value, not as text, which keeps it a date object
		// for later LocalDate conversion.
		panelSecond.txtFldMaturityDate.setValue(panelFirst.txtFldMaturityDate.getValue());

		/*Spot section*/
		panelSecond.txtFldSpotPrice.setText(panelFirst.txtFldSpotPrice.getText());
		panelSecond.txtFldSpotMargin.setText(panelFirst.txtFldSpotMargin.getText());
		panelSecond.txtFldSpotNet.setText(panelFirst.txtFldSpotNet.getText());

		/*Swap Rate*/

		panelSecond.txtFldSwapPrice.setText(panelFirst.txtFldSwapPrice.getText());
		panelSecond.txtFldSwapMargin.setText(panelFirst.txtFldSwapMargin.getText());
		panelSecond.txtFldSwapNet.setText(panelFirst.txtFldSwapNet.getText());
		/*Forward section*/

		panelSecond.txtFldFwdPrice.setText(panelFirst.txtFldPrice.getText());
		// The editable panel's price, price margin and net fields map to the view panel's forward
		// fields, with different names on each side.
		panelSecond.txtFldFwdMargin.setText(panelFirst.txtFldPriceMargin.getText());
		panelSecond.txtFldFwdNet.setText(panelFirst.txtFldNet.getText());

		/*Net Margin */
		panelSecond.txtFldMargin.setText(panelFirst.txtFldMargin.getText());

		/*Checkboxes*/
		panelSecond.checkBoxCallable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(panelFirst.comboBoxCallable));
		// Each yes/no combo becomes a check box state through the combo-to-boolean helper, the
		// same one populateTradeFromScreen uses.
		panelSecond.checkBoxNonDeliverable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(panelFirst.comboBoxNonDeliverable));
		panelSecond.checkBoxSecondDelivery.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(panelFirst.comboBoxSecondDelivery));
		panelSecond.checkBoxProrata.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(panelFirst.comboBoxProrata));
		panelSecond.checkBoxFixing.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(panelFirst.comboBoxFixing));
		panelSecond.checkBoxBacktoBack.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(panelFirst.comboBoxBacktoBack));
	}

	/**
	 * The reverse of the overload above, used when going back to editing, with the forward fields
	 * and the flag widgets mapped the other way.
	 */
	private void transferModelValues(FXSpotSplitTradeDetailViewPanel panelFirst, FXSpotSplitTradeDetailPanel panelSecond) {
		panelSecond.comboBoxCounterparty.setSelectedItem(panelFirst.comboBoxCounterparty.getSelectedItem());
		panelSecond.comboBoxPortfolio.setSelectedItem(panelFirst.comboBoxPortfolio.getSelectedItem());
		panelSecond.comboBoxContract.setSelectedItem(panelFirst.comboBoxContract.getSelectedItem());
		panelSecond.comboBoxBuySellCur1.setSelectedItem(panelFirst.comboBoxBuySellCur1.getSelectedItem());

		panelSecond.comboBoxBuySellCur2.setSelectedItem(panelFirst.comboBoxBuySellCur2.getSelectedItem());
		panelSecond.txtFldBaseCurrencyAmount.setText(panelFirst.txtFldBaseCurrencyAmount.getText());
		panelSecond.txtFldTargetCurrencyAmount.setText(panelFirst.txtFldTargetCurrencyAmount.getText());
		panelSecond.txtFldMaturityDateDesc.setText(panelFirst.txtFldMaturityDateDesc.getText());
		panelSecond.txtFldMaturityDate.setValue(panelFirst.txtFldMaturityDate.getValue());

		/*Spot section*/
		panelSecond.txtFldSpotPrice.setText(panelFirst.txtFldSpotPrice.getText());
		panelSecond.txtFldSpotMargin.setText(panelFirst.txtFldSpotMargin.getText());
		panelSecond.txtFldSpotNet.setText(panelFirst.txtFldSpotNet.getText());

		/*Swap Rate*/
		panelSecond.txtFldSwapPrice.setText(panelFirst.txtFldSwapPrice.getText());
		panelSecond.txtFldSwapMargin.setText(panelFirst.txtFldSwapMargin.getText());
		panelSecond.txtFldSwapNet.setText(panelFirst.txtFldSwapNet.getText());
		/*Forward section*/

		panelSecond.txtFldPrice.setText(panelFirst.txtFldFwdPrice.getText());
		// The mirror of the forward mapping in the other overload: forward fields feed the
		// editable panel's price, price margin and net fields.
		panelSecond.txtFldPriceMargin.setText(panelFirst.txtFldFwdMargin.getText());
		panelSecond.txtFldNet.setText(panelFirst.txtFldFwdNet.getText());

		/*Net Margin */
		panelSecond.txtFldMargin.setText(panelFirst.txtFldMargin.getText());

		/*Checkboxes*/
		panelSecond.comboBoxCallable.setSelectedItem(getYesOrNoCheckBox(panelFirst.checkBoxCallable));
		// getYesOrNoCheckBox turns each check box state back into an item the yes/no combo can
		// select.
		panelSecond.comboBoxNonDeliverable.setSelectedItem(getYesOrNoCheckBox(panelFirst.checkBoxNonDeliverable));
		panelSecond.comboBoxSecondDelivery.setSelectedItem(getYesOrNoCheckBox(panelFirst.checkBoxSecondDelivery));
		panelSecond.comboBoxProrata.setSelectedItem(getYesOrNoCheckBox(panelFirst.checkBoxProrata));
		panelSecond.comboBoxFixing.setSelectedItem(getYesOrNoCheckBox(panelFirst.checkBoxFixing));
		panelSecond.comboBoxBacktoBack.setSelectedItem(getYesOrNoCheckBox(panelFirst.checkBoxBacktoBack));
	}

}
