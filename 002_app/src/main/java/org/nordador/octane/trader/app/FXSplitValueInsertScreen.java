/*
 * Builds and runs the "FX Split Value" trade-entry window and turns its widgets into an
 * FXSplitValueTrade. initialize() stacks a header, a detail panel and a footer inside
 * containerPanel, which sits in a scroll pane filling the frame. changeLayout() swaps the detail
 * panel between its editable form (FXSplitValueTradeDetailPanel, Yes/No combo boxes) and its view
 * form (FXSplitValueTradeDetailViewPanel, check boxes). On each swap, transferModelValues carries
 * the entered values across and the container layout is rebuilt. populateTradeFromScreen() reads
 * whichever form is currently held in tradeDetailPanel.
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
import org.nordador.octane.trader.common.messages.repository.FXSplitValueTrade;
import org.joda.time.LocalDate;

public class FXSplitValueInsertScreen extends TradeInsertScreen<FXSplitValueTrade> {
	private static final Log log = LogFactory.getLog(FXSplitValueInsertScreen.class);

	/**
	 * Used as the frame title, as the suffix of the navigation URL, as the detail panel's
	 * constructor argument and as the key for its popup listeners, so one change renames all four.
	 */
	String title = "FX Split Value";
	/**
	 * Holds the header, detail and footer panels; changeLayout removes and replaces only the
	 * detail panel inside it.
	 */
	JPanel containerPanel;
	/**
	 * Typed as the shared base class so it can hold either the editable or the view panel. The
	 * fields read through it in populateTradeFromScreen exist on both.
	 */
	FXSplitValueTradeDetail tradeDetailPanel;

	@Override
	protected void initialize() {

		frame = getBaseFrame();

		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory
				.createLineBorder(Color.black));
		// The screen's navigation URL is the trade-insert URL with the title appended, so it ends
		// in "FX Split Value".
		setNavigationURL(getTradeInsertURL() + title);

		frame.setTitle(title);

		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		tradeDetailPanel = new FXSplitValueTradeDetailPanel(repository, title);
		tradeFooterPanel = new TradeFooterPanel(null);

		// Only the footer gets these listeners; the header and detail panels are wired separately.
		attachListeners(tradeFooterPanel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);

		// None of the three panels is passed to containerPanel.add. Adding a component to a
		// GroupLayout group adds it to the host container, so these groups are what actually place
		// them in the panel.
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// One parallel group lets each panel stretch to the full container width, up to
		// Short.MAX_VALUE.
		containerPanelLayout.setHorizontalGroup(containerPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// A sequential group stacks header, detail and footer top to bottom, each held at its
		// preferred height. Extra vertical space is left empty rather than given to a panel.
		containerPanelLayout.setVerticalGroup(containerPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						containerPanelLayout
								.createSequentialGroup()
								.addComponent(tradeHeaderPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(tradeDetailPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(tradeFooterPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)));
		// The same rule applies to the content pane: adding scrollPane to these groups is what
		// puts it in the frame. The scroll pane grows in both directions to fill the window.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(scrollPane,
				GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(scrollPane,
				GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE));

		tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		// Installed last, after both groups are set, so the content pane never holds a layout
		// without its horizontal and vertical groups.
		frame.getContentPane().setLayout(layout);		

	}

	@Override
	synchronized void calculate() {
		log.info("No implementation found!!!");

	}

	@Override
	FXSplitValueTrade populateTradeFromScreen(FXSplitValueTrade trade) {
		if (trade == null)
			trade = new FXSplitValueTrade();

		// The header is skipped when absent, leaving the trade's header fields as they were.
		if (tradeHeaderPanel != null)
			tradeHeaderPanel.updateTradeFromHeader(trade, true);

		FXSplitValueTradeDetail detailPanel = this.tradeDetailPanel;
		trade.setPortfolio(TradeInsertScreen
				.getComboString(detailPanel.comboBoxPortfolio));
		trade.setCounterParty(TradeInsertScreen
				.getComboString(detailPanel.comboBoxCounterparty));
		trade.setContract(TradeInsertScreen
				.getComboString(detailPanel.comboBoxContract));

		// Quantity is read from txtFldBaseCurrencyAmount, the same field that sets
		// baseCurrencyAmount below.
		trade.setQuantity(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setBaseCurrency(TradeInsertScreen
				.getString(detailPanel.txtFldBaseCurrency));
		trade.setTargetCurrency(TradeInsertScreen
				.getString(detailPanel.txtFldTargetCurrency));
		trade.setBaseCurrencyAmount(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setTargetCurrencyAmount(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldTargetCurrencyAmount));
		
		// The six flags come from Yes/No combo boxes when the editable panel is shown and from
		// check boxes when the view panel is shown. If the panel is neither type, the flags are
		// left unchanged on the trade.
		if (tradeDetailPanel instanceof FXSplitValueTradeDetailPanel) {
			FXSplitValueTradeDetailPanel fxDetailPanel = (FXSplitValueTradeDetailPanel) tradeDetailPanel;
			trade.setCallable(TradeInsertScreen
					.getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));
			trade.setNonDelivarable(TradeInsertScreen
					.getYesOrNoComboBoolean(fxDetailPanel.comboBoxNonDeliverable));
			trade.setSecondaryDelivery(TradeInsertScreen
					.getYesOrNoComboBoolean(fxDetailPanel.comboBoxSecondDelivery));
			trade.setFixing(TradeInsertScreen
					.getYesOrNoComboBoolean(fxDetailPanel.comboBoxFixing));
			trade.setProrata(TradeInsertScreen
					.getYesOrNoComboBoolean(fxDetailPanel.comboBoxProrata));
		    trade.setBacktoback(TradeInsertScreen
					.getYesOrNoComboBoolean(detailPanel.comboBoxBacktoBack));
		}
		
		if (tradeDetailPanel instanceof FXSplitValueTradeDetailViewPanel) {
			FXSplitValueTradeDetailViewPanel fxDetailViewPanel = (FXSplitValueTradeDetailViewPanel) tradeDetailPanel;
			trade.setCallable(TradeInsertScreen
					.isChecked(fxDetailViewPanel.checkBoxCallable));
			trade.setNonDelivarable(TradeInsertScreen
					.isChecked(fxDetailViewPanel.checkBoxNonDeliverable));
			trade.setSecondaryDelivery(TradeInsertScreen
					.isChecked(fxDetailViewPanel.checkBoxSecondDelivery));
			trade.setFixing(TradeInsertScreen
					.isChecked(fxDetailViewPanel.checkBoxFixing));
			trade.setProrata(TradeInsertScreen
					.isChecked(fxDetailViewPanel.checkBoxProrata));
		    trade.setBacktoback(TradeInsertScreen
					.isChecked(fxDetailViewPanel.checkBoxBacktoBack));
		}

		trade.setMargin(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldMargin));
		// The match is case-insensitive, and any other selection counts as a sell. For example,
		// "BUY" or "buy" gives BUY, while "Sell" or no selection gives SELL.
		if ("Buy".equalsIgnoreCase(TradeInsertScreen
				.getComboString(detailPanel.comboBoxBuySellCur1)))
			trade.setBuySell(BuySell.BUY);
		else
			trade.setBuySell(BuySell.SELL);

		trade.setStrike(TradeInsertScreen.getBigDecimal(detailPanel.txtFldStrike));
		// Both the maturity date and the settlement date take their value from the maturity
		// spinner; txtFldSettlementDate is not read here.
		trade.setMaturityDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setSettlementDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setCalendar(TradeInsertScreen
				.getComboString(detailPanel.comboBoxCalendar));
		trade.setRateCurve(TradeInsertScreen
				.getComboString(detailPanel.comboBoxRateCurve));

		trade.setPrimaryContract(TradeInsertScreen
				.getComboString(detailPanel.comboBoxPrimaryContract));

		trade.setPrimarySpotPortfolio(TradeInsertScreen
				.getComboString(detailPanel.comboBoxPrimarySpotPortfolio));

		trade.setPrimarySpot(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldPrimaryFxSpot));

		trade.setPrimarySpotMargin(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldPrimaryFxSpotMargin));

		trade.setPrimarySwapPortfolio(TradeInsertScreen
				.getComboString(detailPanel.comboBoxPrimarySwapPortfolio));

		trade.setPrimarySwap(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldPrimaryFxSwap));

		trade.setPrimarySwapMargin(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldPrimaryFxSwapMargin));

		trade.setSecondaryContract(TradeInsertScreen
				.getComboString(detailPanel.comboBoxSecondaryContract));

		trade.setSecondarySpotPortfolio(TradeInsertScreen
				.getComboString(detailPanel.comboBoxSecondarySpotPortfolio));

		trade.setSecondarySpot(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldSecondaryFxSpot));

		trade.setSecondarySpotMargin(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldSecondaryFxSpotMargin));

		trade.setSecondarySwapPortfolio(TradeInsertScreen
				.getComboString(detailPanel.comboBoxSecondarySwapPortfolio));

		trade.setSecondarySwap(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldSecondaryFxSwap));

		trade.setSecondarySwapMargin(TradeInsertScreen
				.getBigDecimal(detailPanel.txtFldSecondaryFxSwapMargin));

		// The footer writes its fields into the trade through a static helper, between the
		// secondary legs and the pricing inputs.
		TradeFooterPanel.updateTradeFromPanel(trade,tradeFooterPanel);
		trade.setSpot(TradeInsertScreen.getBigDecimal(detailPanel.txtSpot));
		trade.setAtmVol(TradeInsertScreen.getBigDecimal(detailPanel.txtAtmVol));
		trade.setVolsSurfaceCurve(TradeInsertScreen
				.getComboString(detailPanel.comboBoxFXVolCurve));
		trade.setSwap(TradeInsertScreen.getBigDecimal(detailPanel.txtFldSwapPrice));

		return trade;
	}

	@Override
	boolean validationCheck() {
		// Validation receives whichever detail panel is currently installed, editable or view.
		return UIValidationHelper.validateFXSplitValue(frame, tradeDetailPanel,
				tradeFooterPanel);
	}

	@Override
	protected void demo(int index) {
	}

	/**
	 * Swaps the detail panel. true replaces the view panel with a new editable panel and attaches
	 * the open-popup listener; false replaces the editable panel with a new view panel and
	 * attaches the go-back popup listener. Values move across through the matching
	 * transferModelValues overload.
	 */
	public void changeLayout(boolean isGoBackRequest) {
		if (isGoBackRequest) {
			Component[] components = containerPanel.getComponents();
			// The loop stops at the first component of the wanted type. If none is found,
			// tradeDetailPanel keeps its current panel, which still receives another mouse
			// listener below.
			for (Component component : components) {
				if (component instanceof FXSplitValueTradeDetailViewPanel) {
					containerPanel.remove(component);
					tradeDetailPanel = new FXSplitValueTradeDetailPanel(repository, title);
					transferModelValues((FXSplitValueTradeDetailViewPanel)component, (FXSplitValueTradeDetailPanel)tradeDetailPanel);
					break;
				}
			}
			tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		} else {
			Component[] components = containerPanel.getComponents();
			for (Component component : components) {
				if (component instanceof FXSplitValueTradeDetailPanel) {
					containerPanel.remove(component);
					tradeDetailPanel = new FXSplitValueTradeDetailViewPanel(
							repository, title);
					transferModelValues((FXSplitValueTradeDetailPanel)component,(FXSplitValueTradeDetailViewPanel)tradeDetailPanel);
					break;
				}
			}

			tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
		}
		// Rebuilt on every swap because the old groups still point at the removed panel. Adding
		// the new panel to these groups is also what puts it into containerPanel.
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		containerPanelLayout.setHorizontalGroup(containerPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		containerPanelLayout.setVerticalGroup(containerPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						containerPanelLayout
								.createSequentialGroup()
								.addComponent(tradeHeaderPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(tradeDetailPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(tradeFooterPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)));
		// The container and then the whole screen are repainted so the swapped panel appears
		// without waiting for another event.
		rePaintComponent(containerPanel);
		rePaintScreen();
	}

	/**
	 * Copies the editable panel's values into the new view panel. Text and selected items are
	 * copied as they are, and the editable panel's Price, PriceMargin and Net fields land in the
	 * view panel's Fwd fields. Fields not listed, such as strike, currencies and the primary and
	 * secondary spot and swap inputs, are not carried across.
	 */
	private void transferModelValues(FXSplitValueTradeDetailPanel base,
			FXSplitValueTradeDetailViewPanel target) {
		target.comboBoxCounterparty
				.setSelectedItem(base.comboBoxCounterparty.getSelectedItem());
		target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio
				.getSelectedItem());
		target.comboBoxContract.setSelectedItem(base.comboBoxContract
				.getSelectedItem());

		target.comboBoxBuySellCur1.setSelectedItem(base.comboBoxBuySellCur1
				.getSelectedItem());
		target.comboBoxBuySellCur2.setSelectedItem(base.comboBoxBuySellCur2
				.getSelectedItem());
		target.txtFldBaseCurrencyAmount
				.setText(base.txtFldBaseCurrencyAmount.getText());
		target.txtFldTargetCurrencyAmount
				.setText(base.txtFldTargetCurrencyAmount.getText());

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
		
		// Yes/No combos become check box states.
		target.checkBoxCallable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxCallable));
		target.checkBoxFixing.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxFixing));
		target.checkBoxBacktoBack.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxBacktoBack));
		target.checkBoxNonDeliverable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxNonDeliverable));
		target.checkBoxSecondDelivery.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxSecondDelivery));
		target.checkBoxProrata.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(base.comboBoxProrata));

	}

	/**
	 * The reverse of the overload above: the view panel's Fwd fields return to Price, PriceMargin
	 * and Net. Each check box becomes the Yes/No item that getYesOrNoCheckBox gives for it, so
	 * switching back and forth keeps the flags consistent.
	 */
	private void transferModelValues(FXSplitValueTradeDetailViewPanel base,
			FXSplitValueTradeDetailPanel target) {
		target.comboBoxCounterparty
				.setSelectedItem(base.comboBoxCounterparty.getSelectedItem());
		target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio
				.getSelectedItem());
		target.comboBoxContract.setSelectedItem(base.comboBoxContract
				.getSelectedItem());

		target.comboBoxBuySellCur1.setSelectedItem(base.comboBoxBuySellCur1
				.getSelectedItem());
		target.comboBoxBuySellCur2.setSelectedItem(base.comboBoxBuySellCur2
				.getSelectedItem());
		target.txtFldBaseCurrencyAmount
				.setText(base.txtFldBaseCurrencyAmount.getText());
		target.txtFldTargetCurrencyAmount
				.setText(base.txtFldTargetCurrencyAmount.getText());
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
		
		// Check box states become Yes/No combo items.
		target.comboBoxCallable.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxCallable));
		target.comboBoxFixing.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxFixing));
		target.comboBoxBacktoBack.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxBacktoBack));
		target.comboBoxNonDeliverable.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxNonDeliverable));
		target.comboBoxSecondDelivery.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxSecondDelivery));
		target.comboBoxProrata.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(base.checkBoxProrata));

	}
}
