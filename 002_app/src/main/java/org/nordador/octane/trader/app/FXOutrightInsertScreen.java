/*
 * Builds the FX outright trade insert window and converts its contents into an FXOutrightTrade.
 * The window stacks a header, a detail form and a footer inside one scroll pane. The detail form
 * comes in two versions: an editable one that uses yes/no combos and a view one that uses check
 * boxes. changeLayout swaps between them, copies values with the two transferModelValues overloads
 * and rebuilds the layout, while populateTradeFromScreen reads whichever form is current.
 * tradeDetailPanel is the state these methods share, and initialize must run before any of them.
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
import org.nordador.octane.trader.common.messages.repository.FXOutrightTrade;
import org.joda.time.LocalDate;

public class FXOutrightInsertScreen extends TradeInsertScreen<FXOutrightTrade> {
	
	private final static Log log = LogFactory.getLog(FXOutrightInsertScreen.class);

	String title = "FX Outright";
	
	JPanel containerPanel;
	/**
	 * Holds whichever detail form is on screen, editable or view. changeLayout replaces it, so
	 * code should read the field each time rather than keep its own reference.
	 */
	FXOutrightTradeDetail tradeDetailPanel;

	@Override
	protected void initialize() {
		
		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		// The navigation address is the trade insert base URL followed by the title.
		setNavigationURL(getTradeInsertURL() + title);
		
	 	frame.setTitle(title);
	 		 	
		// Header, detail form and footer are kept in fields because populateTradeFromScreen and
		// changeLayout use them later. The screen starts with the editable form.
		tradeHeaderPanel = new TradeHeaderPanel(repository, null);
		tradeDetailPanel = new FXOutrightTradeDetailPanel(repository, title);
		tradeFooterPanel = new TradeFooterPanel(null);
		attachListeners(tradeFooterPanel);
    
    // The scroll pane wraps the whole container, so the header, form and footer scroll together.
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setAutoscrolls(true);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setViewportView(containerPanel);
		
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        containerPanel.setLayout(containerPanelLayout);
        
	     containerPanelLayout.setHorizontalGroup(
	  				containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	  				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	  				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	  				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	  			);
	  			
  			// Each section gets its preferred height, stacked top to bottom. Any extra window
  			// height is left empty rather than stretching a section.
  			containerPanelLayout.setVerticalGroup(
  				containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
  				.addGroup(containerPanelLayout.createSequentialGroup()
  				.addComponent(tradeHeaderPanel, 			GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
  				.addComponent(tradeDetailPanel, 			GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
  				.addComponent(tradeFooterPanel, 		GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
  				)
  			);
  			
  			GroupLayout layout = new GroupLayout(frame.getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        
        // The editable form starts with the open popup listener. changeLayout gives the view form
        // the go-back listener instead.
        tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
	    
        frame.getContentPane().setLayout(layout);			
	}

	/**
	 * Only writes an info log entry; this screen does no calculation.
	 */
	@Override
	synchronized void calculate() {
		log.info("No implementation found!!!");
	}

	/**
	 * Fills a trade from the header, the current form and the footer, and creates a new
	 * FXOutrightTrade when given null.
	 */
	@Override
	FXOutrightTrade populateTradeFromScreen(FXOutrightTrade trade) {
		
		if(null == trade)
  		trade = new FXOutrightTrade();
		
		// The header writes its values first, so any field it shares with the setters below ends
		// up with the form's or footer's value.
		if(null != tradeHeaderPanel)
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		
		// Fields that both form versions have are read through the shared FXOutrightTradeDetail
		// type, so this part works whichever form is showing.
		FXOutrightTradeDetail detailPanel = tradeDetailPanel;
		
 		trade.setPortfolio(TradeInsertScreen.getComboString(detailPanel.comboBoxPortfolio));
 		trade.setCounterParty(TradeInsertScreen.getComboString(detailPanel.comboBoxCounterparty));
 		trade.setContract(TradeInsertScreen.getComboString(detailPanel.comboBoxContract));
		trade.setQuantity(TradeInsertScreen.getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
 		trade.setBaseCurrency(TradeInsertScreen.getString(detailPanel.txtFldBaseCurrency));
 		trade.setTargetCurrency(TradeInsertScreen.getString(detailPanel.txtFldTargetCurrency));
 		trade.setBaseCurrencyAmount(TradeInsertScreen.getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
 		trade.setTargetCurrencyAmount(TradeInsertScreen.getBigDecimal(detailPanel.txtFldTargetCurrencyAmount));
 		
 		// The six flags come from yes/no combos on the editable form or from check boxes on the
 		// view form. If the current form is neither type, the flags keep whatever the trade
 		// already held.
 		if(tradeDetailPanel instanceof FXOutrightTradeDetailPanel) {
	 		FXOutrightTradeDetailPanel fxDetailPanel = (FXOutrightTradeDetailPanel)tradeDetailPanel;
	 		trade.setCallable(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));
	 		trade.setNonDelivarable(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxNonDeliverable));
 		
	 		trade.setSecondaryDelivery(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxSecondDelivery));
	 		trade.setFixing(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxFixing));
	 		trade.setProrata(TradeInsertScreen.getYesOrNoComboBoolean(fxDetailPanel.comboBoxProrata));
	 		// Back-to-back is read through detailPanel, which is the same object as fxDetailPanel
	 		// in this branch.
	 		trade.setBacktoback(TradeInsertScreen.getYesOrNoComboBoolean(detailPanel.comboBoxBacktoBack));
 		}
 		if(tradeDetailPanel instanceof FXOutrightTradeDetailViewPanel) {
 			FXOutrightTradeDetailViewPanel fxDetailViewPanel = (FXOutrightTradeDetailViewPanel)tradeDetailPanel;
 			trade.setCallable(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxCallable));
 			trade.setNonDelivarable(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxNonDeliverable));
 			
 			trade.setSecondaryDelivery(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxSecondDelivery));
	 		trade.setFixing(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxFixing));
	 		trade.setProrata(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxProrata));
	 		trade.setBacktoback(TradeInsertScreen.isChecked(fxDetailViewPanel.checkBoxBacktoBack));
 		}
 		trade.setMargin(TradeInsertScreen.getBigDecimal(detailPanel.txtFldMargin));
 		// Only a selection reading "Buy" in any letter case gives BUY. Anything else, including an
 		// empty selection, gives SELL.
 		if("Buy".equalsIgnoreCase(TradeInsertScreen.getComboString(detailPanel.comboBoxBuySellCur1)))
 			trade.setBuySell(BuySell.BUY);
 		else
 			trade.setBuySell(BuySell.SELL);
 		trade.setStrike(TradeInsertScreen.getBigDecimal(detailPanel.txtFldStrike));
 		// Maturity and settlement dates are both taken from the maturity field. Under Joda's rules
 		// a null value becomes today's date.
 		trade.setMaturityDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
 		trade.setSettlementDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));

		//Market information
 		trade.setCalendar(TradeInsertScreen.getComboString(detailPanel.comboBoxCalendar));
 		trade.setRateCurve(TradeInsertScreen.getComboString(detailPanel.comboBoxRateCurve));
 		
		// The footer writes after calendar and rate curve and before spot, ATM vol, vol curve and
		// swap, which the form then sets.
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);

 		trade.setSpot(TradeInsertScreen.getBigDecimal(detailPanel.txtSpot));
 	  trade.setAtmVol(TradeInsertScreen.getBigDecimal(detailPanel.txtAtmVol));
 		trade.setVolsSurfaceCurve(TradeInsertScreen.getComboString(detailPanel.comboBoxFXVolCurve));
 		

 		trade.setSwap(TradeInsertScreen.getBigDecimal(detailPanel.txtFldSwapPrice));	
 		
 		return trade;
	}	

	@Override
	boolean validationCheck() {
		return UIValidationHelper.validateFXOutright(frame, tradeDetailPanel, tradeFooterPanel);
	}
	
	@Override
	protected void demo(int index) {}
	
	/**
	 * Passing true swaps the view form back to a new editable form; passing false turns the
	 * editable form into a new view form. The old panel is removed, the new one receives its
	 * values, and the layout is rebuilt so the new panel appears.
	 */
	public void changeLayout(boolean isGoBackRequest) {
		
		if(isGoBackRequest) {
						
			// Only the first matching component is replaced, because the loop stops there. If none
			// matches, tradeDetailPanel stays as it was, and the listener below is still added to
			// it as one more listener.
			for(Component comp : containerPanel.getComponents()) {
				if(comp instanceof FXOutrightTradeDetailViewPanel) {
					containerPanel.remove(comp);
					FXOutrightTradeDetailPanel bindingPanel = new FXOutrightTradeDetailPanel(repository, title);
					tradeDetailPanel= bindingPanel;
					// Values are copied while the new panel is not yet part of the container or
					// its layout.
					transferModelValues((FXOutrightTradeDetailViewPanel)comp, bindingPanel);
					break;
				}
			}
			tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		}
		else {						
			for(Component comp : containerPanel.getComponents()) {
				if(comp instanceof FXOutrightTradeDetailPanel) {
					containerPanel.remove(comp);
					FXOutrightTradeDetailViewPanel bindingPanel = new FXOutrightTradeDetailViewPanel(repository, title);
					tradeDetailPanel= bindingPanel;
					transferModelValues((FXOutrightTradeDetailPanel)comp, bindingPanel);
					break;
				}
			}
			// The view form gets the go-back listener, which is the counterpart of the open
			// listener added on the other path.
			tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
		}
		
		
		// A new GroupLayout is built because the old one still refers to the removed panel.
		// GroupLayout adds each listed component to containerPanel if it is not already a child,
		// and that is what puts the new form into the container.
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

	  // Both repaint helpers run only after the new layout is installed, so they work on the final
	  // arrangement.
	  rePaintComponent(containerPanel);
	  rePaintScreen();
	}
	
	/**
	 * Copies the editable form's values into the view form. The price, price margin and net fields
	 * map onto the forward fields, and yes/no combo selections become check box states. Only the
	 * Callable, NonDeliverable, SecondDelivery, Prorata, Fixing and BacktoBack flags are carried over.
	 */
	private void transferModelValues(FXOutrightTradeDetailPanel oldPanel, FXOutrightTradeDetailViewPanel newPanel) {
		
		// Combo selections are copied by item. A non-editable combo ignores setSelectedItem for an
		// item that is not in its list, so both forms need the same choices loaded from the
		// repository.
		newPanel.comboBoxCounterparty.setSelectedItem(oldPanel.comboBoxCounterparty.getSelectedItem());
		newPanel.comboBoxPortfolio.setSelectedItem(oldPanel.comboBoxPortfolio.getSelectedItem());
		newPanel.comboBoxContract.setSelectedItem(oldPanel.comboBoxContract.getSelectedItem());
		newPanel.comboBoxBuySellCur1.setSelectedItem(oldPanel.comboBoxBuySellCur1.getSelectedItem());
		newPanel.comboBoxBuySellCur2.setSelectedItem(oldPanel.comboBoxBuySellCur2.getSelectedItem());
		newPanel.txtFldBaseCurrencyAmount.setText(oldPanel.txtFldBaseCurrencyAmount.getText());
		newPanel.txtFldTargetCurrencyAmount.setText(oldPanel.txtFldTargetCurrencyAmount.getText());
		newPanel.txtFldMaturityDateDesc.setText(oldPanel.txtFldMaturityDateDesc.getText());
		// The maturity date is copied as the field's value object rather than its text, so
		// formatting differences between the two fields do not affect it.
		newPanel.txtFldMaturityDate.setValue(oldPanel.txtFldMaturityDate.getValue());
		newPanel.txtFldSpotPrice.setText(oldPanel.txtFldSpotPrice.getText());
		newPanel.txtFldSpotMargin.setText(oldPanel.txtFldSpotMargin.getText());
		newPanel.txtFldSpotNet.setText(oldPanel.txtFldSpotNet.getText());
		newPanel.txtFldSwapPrice.setText(oldPanel.txtFldSwapPrice.getText());
		newPanel.txtFldSwapMargin.setText(oldPanel.txtFldSwapMargin.getText());
		newPanel.txtFldSwapNet.setText(oldPanel.txtFldSwapNet.getText());
		newPanel.txtFldFwdPrice.setText(oldPanel.txtFldPrice.getText());
		newPanel.txtFldFwdMargin.setText(oldPanel.txtFldPriceMargin.getText());
		newPanel.txtFldFwdNet.setText(oldPanel.txtFldNet.getText());
		newPanel.txtFldMargin.setText(oldPanel.txtFldMargin.getText());
		// Each yes/no combo is turned into a boolean by getYesOrNoComboBoolean, and that boolean
		// sets the matching check box.
		newPanel.checkBoxCallable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(oldPanel.comboBoxCallable));
		newPanel.checkBoxNonDeliverable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(oldPanel.comboBoxNonDeliverable));
		newPanel.checkBoxSecondDelivery.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(oldPanel.comboBoxSecondDelivery));
		newPanel.checkBoxProrata.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(oldPanel.comboBoxProrata));
		newPanel.checkBoxFixing.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(oldPanel.comboBoxFixing));
		newPanel.checkBoxBacktoBack.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(oldPanel.comboBoxBacktoBack));
	}
	
/**
 * Reverse of the copy above. The forward fields go back to price, price margin and net, and check
 * box states become yes/no combo selections for the same six flags.
 */
private void transferModelValues(FXOutrightTradeDetailViewPanel oldPanel, FXOutrightTradeDetailPanel newPanel) {

		// The new editable form is built fresh by changeLayout, so any field not copied here keeps
		// what its constructor set.
		newPanel.comboBoxCounterparty.setSelectedItem(oldPanel.comboBoxCounterparty.getSelectedItem());
		newPanel.comboBoxPortfolio.setSelectedItem(oldPanel.comboBoxPortfolio.getSelectedItem());
		newPanel.comboBoxContract.setSelectedItem(oldPanel.comboBoxContract.getSelectedItem());
		newPanel.comboBoxBuySellCur1.setSelectedItem(oldPanel.comboBoxBuySellCur1.getSelectedItem());
		newPanel.comboBoxBuySellCur2.setSelectedItem(oldPanel.comboBoxBuySellCur2.getSelectedItem());
		newPanel.txtFldBaseCurrencyAmount.setText(oldPanel.txtFldBaseCurrencyAmount.getText());
		newPanel.txtFldTargetCurrencyAmount.setText(oldPanel.txtFldTargetCurrencyAmount.getText());
		newPanel.txtFldMaturityDateDesc.setText(oldPanel.txtFldMaturityDateDesc.getText());
		newPanel.txtFldMaturityDate.setValue(oldPanel.txtFldMaturityDate.getValue());
		newPanel.txtFldSpotPrice.setText(oldPanel.txtFldSpotPrice.getText());
		newPanel.txtFldSpotMargin.setText(oldPanel.txtFldSpotMargin.getText());
		newPanel.txtFldSpotNet.setText(oldPanel.txtFldSpotNet.getText());
		newPanel.txtFldSwapPrice.setText(oldPanel.txtFldSwapPrice.getText());
		newPanel.txtFldSwapMargin.setText(oldPanel.txtFldSwapMargin.getText());
		newPanel.txtFldSwapNet.setText(oldPanel.txtFldSwapNet.getText());
		newPanel.txtFldPrice.setText(oldPanel.txtFldFwdPrice.getText());
		newPanel.txtFldPriceMargin.setText(oldPanel.txtFldFwdMargin.getText());
		newPanel.txtFldNet.setText(oldPanel.txtFldFwdNet.getText());
		newPanel.txtFldMargin.setText(oldPanel.txtFldMargin.getText());
		// Check box states are turned into combo items by getYesOrNoCheckBox. The combo only shows
		// that item if it is in the combo's list.
		newPanel.comboBoxCallable.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(oldPanel.checkBoxCallable));
		newPanel.comboBoxNonDeliverable.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(oldPanel.checkBoxNonDeliverable));
		newPanel.comboBoxSecondDelivery.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(oldPanel.checkBoxSecondDelivery));
		newPanel.comboBoxProrata.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(oldPanel.checkBoxProrata));	
		newPanel.comboBoxFixing.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(oldPanel.checkBoxFixing));
		newPanel.comboBoxBacktoBack.setSelectedItem(TradeInsertScreen.getYesOrNoCheckBox(oldPanel.checkBoxBacktoBack));
	}
  
}
