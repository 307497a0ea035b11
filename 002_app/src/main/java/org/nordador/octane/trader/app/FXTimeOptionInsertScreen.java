/*
 * Builds and runs the Swing insert screen for an FX time option trade. initialize stacks a header
 * panel, a detail panel and a footer panel inside a scrolling container, and
 * populateTradeFromScreen reads those panels into an FXTimeOptionTrade. The detail slot holds
 * either an editable form or a view form, and changeLayout swaps one for the other. While
 * swapping, it copies field values across and rebuilds the container layout. The tradeDetailPanel
 * field is shared state: the form it currently refers to decides which branch of
 * populateTradeFromScreen runs and which popup listener is attached.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.messages.repository.FXTimeOptionTrade;
import org.joda.time.LocalDate;

public class FXTimeOptionInsertScreen extends TradeInsertScreen<FXTimeOptionTrade> {
	/**
	 * Used as the frame title, as the suffix of the navigation URL and as the label passed to each
	 * detail panel and popup listener.
	 */
	String title = "FX Time Option";
	private static final Log log = LogFactory.getLog(FXTimeOptionInsertScreen.class);
	/**
	 * Holds the header, detail and footer panels stacked vertically; it is the scroll pane's view
	 * and the panel that changeLayout rebuilds.
	 */
	JPanel containerPanel;
	public FXTimeOptionInsertScreen() {
		super();
	}
	/**
	 * Refers to whichever detail form is currently shown, edit or view. changeLayout reassigns it,
	 * so callers must read it afresh rather than keep an earlier reference.
	 */
	FXTimeOptionTradeDetail tradeDetailPanel;
	@Override
	protected void initialize() {
		// The three panels must exist before the GroupLayouts below name them, because a layout
		// group cannot place a null component.
		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		this.setNavigationURL(this.getTradeInsertURL() + title);
		frame.setTitle(title);
		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		// Starts on the editable form; changeLayout(false) later swaps in the view form.
		tradeDetailPanel = new FXTimeOptionTradeDetailPanel(repository, title);
		tradeFooterPanel = new TradeFooterPanel(null);
		attachListeners(tradeFooterPanel);
		
		JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		 // GroupLayout adds each component named in its groups to the host container, so the
		 // header, detail and footer panels become children of containerPanel without explicit add
		 // calls.
		 scrollPane.setViewportView(containerPanel);
	     GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
	     containerPanel.setLayout(containerPanelLayout);
	     // Horizontally, every panel starts at the leading edge and may stretch to the full width.
	     containerPanelLayout.setHorizontalGroup(
	    		 containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	    		 .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    		 .addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    		 .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    		 );
		// Vertically, the panels sit one below another at their preferred heights, so extra height
		// is left to the scroll pane rather than stretching any panel.
		containerPanelLayout.setVerticalGroup(
				containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
 				.addGroup(
				containerPanelLayout.createSequentialGroup()
				.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
		);
		// The scroll pane alone fills the frame's content pane in both directions.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(
				 layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	             .addComponent(scrollPane, GroupLayout.Alignment.TRAILING,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	    		 );
		layout.setVerticalGroup(
				 layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				 .addComponent(scrollPane,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				);
		// The editable form gets the open-popup listener; changeLayout attaches the go-back
		// listener instead when it shows the view form.
		tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		frame.getContentPane().setLayout(layout);
	}

	@Override
	synchronized void calculate() {
		log.info("No implementation found!!!");	
	}

	@Override
	FXTimeOptionTrade populateTradeFromScreen(FXTimeOptionTrade trade) {
		if (trade == null) {
			trade = new FXTimeOptionTrade();
		}
		// The header is optional; without it, the trade's header fields keep whatever values they
		// already had.
		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}
		FXTimeOptionTradeDetail detailPanel = tradeDetailPanel;
		trade.setPortfolio(getComboString(detailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(detailPanel.comboBoxCounterparty));
		trade.setContract(getComboString(detailPanel.comboBoxContract));            
		// Quantity comes from the same base-currency amount field that baseCurrencyAmount reads
		// below.
		trade.setQuantity(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		
		trade.setBaseCurrency(getString(detailPanel.txtFldBaseCurrency));
		trade.setTargetCurrency(getString(detailPanel.txtFldTargetCurrency));
		trade.setBaseCurrencyAmount(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setTargetCurrencyAmount(getBigDecimal(detailPanel.txtFldTargetCurrencyAmount));
		// The two instanceof checks pick the form: the edit form stores the flags as Yes/No combos
		// and the view form stores them as check boxes. Only the edit form supplies a callable
		// holder.
		if (tradeDetailPanel instanceof FXTimeOptionTradeDetailPanel) {
			FXTimeOptionTradeDetailPanel fxDetailPanel = ((FXTimeOptionTradeDetailPanel) tradeDetailPanel);
		trade.setCallable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));
		trade.setNonDelivarable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxNonDeliverable));
		trade.setSecondaryDelivery(getYesOrNoComboBoolean(fxDetailPanel.comboBoxSecondDelivery));
		trade.setFixing(getYesOrNoComboBoolean(fxDetailPanel.comboBoxFixing));
		trade.setProrata(getYesOrNoComboBoolean(fxDetailPanel.comboBoxProrata));
		
		trade.setHolder(getComboString(fxDetailPanel.comboBoxCallableHolder));
		// The spinner value is wrapped in a Joda LocalDate. On the view form, the from-date is
		// used as the callable date.
		trade.setCallableDate(new LocalDate(fxDetailPanel.txtFldCallableDate.getValue()));
		}
		if (tradeDetailPanel instanceof FXTimeOptionTradeDetailViewPanel) {
			FXTimeOptionTradeDetailViewPanel fxDetailViewPanel = ((FXTimeOptionTradeDetailViewPanel) tradeDetailPanel);
			trade.setCallable(isChecked(fxDetailViewPanel.checkBoxCallable));
			trade.setNonDelivarable(isChecked(fxDetailViewPanel.checkBoxNonDeliverable));
			trade.setSecondaryDelivery(isChecked(fxDetailViewPanel.checkBoxSecondDelivery));
			trade.setFixing(isChecked(fxDetailViewPanel.checkBoxFixing));
			trade.setProrata(isChecked(fxDetailViewPanel.checkBoxProrata));
			
			trade.setCallableDate(new LocalDate(fxDetailViewPanel.txtFldCallableDateFrom.getValue()));
		}
		
		trade.setMargin(getBigDecimal(detailPanel.txtFldMargin));
		// Any selection other than Buy, in any letter case, becomes SELL. For example, "buy" gives
		// BUY, while "Sell" or an empty string gives SELL. A null value also gives SELL, because
		// equalsIgnoreCase(null) returns false.
		if("Buy".equalsIgnoreCase(getComboString(detailPanel.comboBoxBuySellCur1))){
			trade.setBuySell(BuySell.BUY);
		} else {
			trade.setBuySell(BuySell.SELL);
		}
		trade.setStrike(getBigDecimal(detailPanel.txtFldStrike));
		
		trade.setMaturityDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		// The settlement date is read from the maturity spinner, so both dates come out equal.
		trade.setSettlementDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setCalendar(getComboString(detailPanel.comboBoxCalendar));
		trade.setRateCurve(getComboString(detailPanel.comboBoxRateCurve));
		// The footer copies its own fields onto the trade through a static helper.
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);
		trade.setSpot(getBigDecimal(detailPanel.txtSpot));
		trade.setAtmVol(getBigDecimal(detailPanel.txtAtmVol));
		trade.setVolsSurfaceCurve(getComboString(detailPanel.comboBoxFXVolCurve));
		return trade;
	}

	@Override
	boolean validationCheck() {
		// Passes the current detail form, so the result reflects whichever form is shown.
		return UIValidationHelper.validateFXTimeOption(frame, tradeDetailPanel, tradeFooterPanel);
	}
	
	@Override
	protected void demo(int index) {		
	}
	/**
	 * Swaps the detail form in place. true replaces the view form with a new editable form, and
	 * false replaces the editable form with a new view form. Values are copied across, the
	 * container layout is rebuilt around the new panel and the screen is repainted. If the form to
	 * replace is not among the container's children, tradeDetailPanel is left unchanged and still
	 * receives another mouse listener.
	 */
	public void changeLayout(boolean isGoBackRequest){
			if(isGoBackRequest){
				// getComponents returns an array, so removing from the container inside this loop
				// does not disturb the iteration; the loop stops after the first match.
				for(Component com:containerPanel.getComponents()){
					if(com instanceof FXTimeOptionTradeDetailViewPanel){
						containerPanel.remove(com);
						FXTimeOptionTradeDetailPanel timeOptionTradeDetailPanel = new FXTimeOptionTradeDetailPanel(repository, title);
						// The field is reassigned before the copy, so later reads such as
						// populateTradeFromScreen see the new form.
						this.tradeDetailPanel = timeOptionTradeDetailPanel;
						transferModelValues((FXTimeOptionTradeDetailViewPanel)com, timeOptionTradeDetailPanel);
						break;
					}
				}
				tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
			} else{
				for(Component com:containerPanel.getComponents()){
					if(com instanceof FXTimeOptionTradeDetailPanel){
						containerPanel.remove(com);
						FXTimeOptionTradeDetailViewPanel timeOptionTradeDetailViewPanel = new FXTimeOptionTradeDetailViewPanel(repository, title);
						this.tradeDetailPanel = timeOptionTradeDetailViewPanel;						
						transferModelValues((FXTimeOptionTradeDetailPanel)com,timeOptionTradeDetailViewPanel);
						break;
					}
				}
				tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
			}
			 // A fresh GroupLayout is built because the old one still names the removed panel.
			 // Naming the new tradeDetailPanel here also makes it a child of containerPanel.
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
	 				.addGroup(
					containerPanelLayout.createSequentialGroup()
					.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
			);
			// The container is repainted first and then the whole screen, so the swapped panel
			// becomes visible.
			rePaintComponent(containerPanel);
	        rePaintScreen();
	}
	/**
	 * Copies the editable form into the view form. The single callable date fills both the from
	 * and to spinners. Price, margin and net are copied to both the spot row and the forward row.
	 * Each Yes/No combo becomes a check box state.
	 */
	private void transferModelValues(FXTimeOptionTradeDetailPanel base,FXTimeOptionTradeDetailViewPanel target){
		target.comboBoxCounterparty.setSelectedItem(base.comboBoxCounterparty.getSelectedItem());
		target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio.getSelectedItem());
		target.comboBoxContract.setSelectedItem(base.comboBoxContract.getSelectedItem());
		target.comboBoxBuySellCur1.setSelectedItem(base.comboBoxBuySellCur1.getSelectedItem());
		target.comboBoxBuySellCur2.setSelectedItem(base.comboBoxBuySellCur2.getSelectedItem());
		
		target.txtFldBaseCurrencyAmount.setText(base.txtFldBaseCurrencyAmount.getText());
		target.txtFldTargetCurrencyAmount.setText(base.txtFldTargetCurrencyAmount.getText());
		target.txtFldMaturityDateDesc.setText(base.txtFldMaturityDateDesc.getText());
		target.txtFldMaturityDate.setValue(base.txtFldMaturityDate.getValue());
		target.txtFldCallableDateFrom.setValue(base.txtFldCallableDate.getValue());
		target.txtFldCallableDateTo.setValue(base.txtFldCallableDate.getValue());

		target.txtFldSpotPrice.setText(base.txtFldPrice.getText());
		target.txtFldSpotMargin.setText(base.txtFldPriceMargin.getText());
		target.txtFldSpotNet.setText(base.txtFldNet.getText());
		
		target.txtFldFwdPrice.setText(base.txtFldPrice.getText());
		target.txtFldFwdMargin.setText(base.txtFldPriceMargin.getText());
		target.txtFldFwdNet.setText(base.txtFldNet.getText());
		target.txtFldMargin.setText(base.txtFldMargin.getText());
		target.checkBoxCallable.setSelected(getYesOrNoComboBoolean(base.comboBoxCallable));
		target.checkBoxNonDeliverable.setSelected(getYesOrNoComboBoolean(base.comboBoxNonDeliverable));
		target.checkBoxSecondDelivery.setSelected(getYesOrNoComboBoolean(base.comboBoxSecondDelivery));
		target.checkBoxFixing.setSelected(getYesOrNoComboBoolean(base.comboBoxFixing));
		target.checkBoxProrata.setSelected(getYesOrNoComboBoolean(base.comboBoxProrata));
		target.txtFldBaseCurrency.setText(base.txtFldBaseCurrency.getText());
		target.txtFldTargetCurrency.setText(base.txtFldTargetCurrency.getText());
		target.txtFldStrike.setText(base.txtFldStrike.getText());
		target.comboBoxCalendar.setSelectedItem(base.comboBoxCalendar.getSelectedItem());
	}
	/**
	 * Copies the view form back into the editable form. Where several source fields feed one
	 * target, the last setter wins: txtFldCallableDate ends with the to-date and txtFldPrice ends
	 * with the forward price. Each check box state becomes a Yes/No combo item.
	 */
	private void transferModelValues(FXTimeOptionTradeDetailViewPanel base,FXTimeOptionTradeDetailPanel target){
		target.comboBoxCounterparty.setSelectedItem(base.comboBoxCounterparty.getSelectedItem());
		target.comboBoxPortfolio.setSelectedItem(base.comboBoxPortfolio.getSelectedItem());
		target.comboBoxContract.setSelectedItem(base.comboBoxContract.getSelectedItem());
		target.comboBoxBuySellCur1.setSelectedItem(base.comboBoxBuySellCur1.getSelectedItem());
		target.comboBoxBuySellCur2.setSelectedItem(base.comboBoxBuySellCur2.getSelectedItem());
		
		target.txtFldBaseCurrencyAmount.setText(base.txtFldBaseCurrencyAmount.getText());
		target.txtFldTargetCurrencyAmount.setText(base.txtFldTargetCurrencyAmount.getText());
		target.txtFldMaturityDateDesc.setText(base.txtFldMaturityDateDesc.getText());
		target.txtFldMaturityDate.setValue(base.txtFldMaturityDate.getValue());
		target.txtFldCallableDate.setValue(base.txtFldCallableDateFrom.getValue());
		target.txtFldCallableDate.setValue(base.txtFldCallableDateTo.getValue());

		target.txtFldPrice.setText(base.txtFldSpotPrice.getText());
		target.txtFldPrice.setText(base.txtFldSpotMargin.getText());
		target.txtFldNet.setText(base.txtFldSpotNet.getText());
		
		target.txtFldPrice.setText(base.txtFldFwdPrice.getText());
		target.txtFldPriceMargin.setText(base.txtFldFwdMargin.getText());
		target.txtFldNet.setText(base.txtFldFwdNet.getText());
		target.txtFldMargin.setText(base.txtFldMargin.getText());
		target.comboBoxCallable.setSelectedItem(getYesOrNoCheckBox(base.checkBoxCallable));
		target.comboBoxNonDeliverable.setSelectedItem(getYesOrNoCheckBox(base.checkBoxNonDeliverable));
		target.comboBoxSecondDelivery.setSelectedItem(getYesOrNoCheckBox(base.checkBoxSecondDelivery));
		target.comboBoxFixing.setSelectedItem(getYesOrNoCheckBox(base.checkBoxFixing));
		target.txtFldStrike.setText(base.txtFldStrike.getText());
		target.comboBoxCalendar.setSelectedItem(base.comboBoxCalendar.getSelectedItem());
		target.comboBoxProrata.setSelectedItem(getYesOrNoCheckBox(base.checkBoxProrata));		
	}
}
