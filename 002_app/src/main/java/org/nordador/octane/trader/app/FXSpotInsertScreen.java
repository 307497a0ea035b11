/*
 * Builds and drives the FX spot trade entry window: initialize stacks a header, an FX spot detail
 * panel and a footer in a scrollable container, and populateTradeFromScreen reads those widgets
 * into an FXSpotTrade. The detail area comes in two forms, an editable panel with Yes/No combo
 * boxes and a view panel with checkboxes. changeLayout swaps one form for the other, copies values
 * across through the two transferModelValues overloads and rebuilds the container layout. The
 * tradeDetailPanel field is reassigned on each swap, so populateTradeFromScreen, validationCheck
 * and the popup listeners act on whichever form is current.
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
import org.nordador.octane.trader.common.messages.repository.FXSpotTrade;
import org.joda.time.LocalDate;

public class FXSpotInsertScreen extends TradeInsertScreen<FXSpotTrade>{
	
	/**
	 * Shared by all instances; in this class only calculate writes to it.
	 */
	private static final Log log = LogFactory.getLog(FXSpotInsertScreen.class);

	/**
	 * Used as the frame title, as the suffix of the navigation URL, and as the label passed to
	 * both detail panel types and to the popup listeners, so changing it changes all of them
	 * together.
	 */
	String title = "FX Spot";
	
	/**
	 * Holds header, detail and footer and is the scroll pane's viewport view; its GroupLayout adds
	 * the three panels to it, so no explicit add call is made.
	 */
	JPanel containerPanel ;
	
	/**
	 * Declared with the common FXSpotTradeDetail type because it holds either an
	 * FXSpotTradeDetailPanel or an FXSpotTradeDetailViewPanel; changeLayout replaces it, and
	 * populateTradeFromScreen checks its runtime type to choose between combo boxes and
	 * checkboxes.
	 */
	FXSpotTradeDetail tradeDetailPanel;
	
	@Override
	protected void initialize() {

    	 frame = getBaseFrame();
    	 
    	 containerPanel = new JPanel();
    	 containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
         
        // The navigation URL is the trade insert URL with the title appended, for example that URL
        // followed by FX Spot.
        setNavigationURL(getTradeInsertURL()+title);
        frame.setTitle(title);
        
        tradeHeaderPanel = new TradeHeaderPanel(repository,null);
        
        // The editable panel is the starting form, so the first changeLayout call with false finds
        // it in the container.
        tradeDetailPanel = new FXSpotTradeDetailPanel(this.repository, title);

        tradeFooterPanel = new TradeFooterPanel(null);
        
        attachListeners(tradeFooterPanel);
        
        // Scroll bars appear only when the container grows past the window, which can happen
        // because the rows below keep their preferred heights.
        JScrollPane scrollPane = new javax.swing.JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         
		scrollPane.setViewportView(containerPanel);
        
        GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        //SetUp the max height and with for the Container panel
        containerPanel.setLayout(containerPanelLayout);
        // Horizontally every section starts at the leading edge and may stretch to
        // Short.MAX_VALUE, so all three take the container's full width.
        containerPanelLayout.setHorizontalGroup(
        		containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically the sections are stacked in order and fixed at their preferred heights, so a
        // taller detail panel pushes the footer down instead of being squeezed.
        containerPanelLayout.setVerticalGroup(
        		containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(containerPanelLayout.createSequentialGroup()
    				.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    				.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    				.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    			)
        );

        
        // The content pane holds only the scroll pane, which stretches both ways to fill the
        // frame; this layout is installed on the content pane at the end of the method.
        GroupLayout layout = new GroupLayout(frame.getContentPane());
         
        layout.setHorizontalGroup(
        	layout.createParallelGroup(GroupLayout.Alignment.LEADING)
   				.addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
        	layout.createParallelGroup(GroupLayout.Alignment.LEADING)
   				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        
		// The editable form starts with the open-popup listener; changeLayout gives the view form
		// the go-back listener instead, keyed by the same title.
		tradeDetailPanel.addMouseListener(getOpenPopupListner(title));

        frame.getContentPane().setLayout(layout);

     }
	
	@Override
	synchronized void calculate() {
		log.info("No implementation found!!!");
	}

	@Override
	FXSpotTrade populateTradeFromScreen(FXSpotTrade trade) {
		
		// A null argument makes a fresh FXSpotTrade; otherwise the caller's trade is filled in
		// place and the same object is returned.
		if(trade==null){
			trade = new FXSpotTrade();
		}
		
		// When the header has not been created it is skipped, and the trade keeps any header
		// values it already had.
		if(this.tradeHeaderPanel!=null){
			tradeHeaderPanel.updateTradeFromHeader(trade,true);
		}
		
		// Fields common to both detail forms are read through the shared type.
		FXSpotTradeDetail detailPanel = this.tradeDetailPanel;

		trade.setPortfolio(getComboString(detailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(detailPanel.comboBoxCounterparty));
		trade.setContract(getComboString(detailPanel.comboBoxContract));
				
        //Putting value in trades 
		trade.setQuantity(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
        
        trade.setBaseCurrency(getString(detailPanel.txtFldBaseCurrency));
        trade.setTargetCurrency(getString(detailPanel.txtFldTargetCurrency));
        
        trade.setBaseCurrencyAmount(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
        trade.setTargetCurrencyAmount(getBigDecimal(detailPanel.txtFldTargetCurrencyAmount));
        
        // Flags depend on the form: Yes/No combo boxes on the editable panel, checkboxes on the
        // view panel. The view branch runs second, so its values win if the panel matches both
        // types.
        if(tradeDetailPanel instanceof FXSpotTradeDetailPanel){
        	FXSpotTradeDetailPanel fxDetailPanel = (FXSpotTradeDetailPanel)this.tradeDetailPanel;
        	trade.setCallable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));
        	trade.setNonDelivarable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxNonDeliverable));
        	trade.setSecondaryDelivery(getYesOrNoComboBoolean(fxDetailPanel.comboBoxSecondDelivery));
        	trade.setFixing(getYesOrNoComboBoolean(fxDetailPanel.comboBoxFixing));
        	trade.setProrata(getYesOrNoComboBoolean(fxDetailPanel.comboBoxProrata));
        	trade.setBacktoback(getYesOrNoComboBoolean(detailPanel.comboBoxBacktoBack));
        }
        
        if(tradeDetailPanel instanceof FXSpotTradeDetailViewPanel){
        	FXSpotTradeDetailViewPanel fxSpotTradeDetailViewPanel = (FXSpotTradeDetailViewPanel)tradeDetailPanel;
        	trade.setCallable(isChecked(fxSpotTradeDetailViewPanel.checkBoxCallable));
        	trade.setNonDelivarable(isChecked(fxSpotTradeDetailViewPanel.checkBoxNonDeliverable));
        	trade.setSecondaryDelivery(isChecked(fxSpotTradeDetailViewPanel.checkBoxSecondDelivery));
        	trade.setFixing(isChecked(fxSpotTradeDetailViewPanel.checkBoxFixing));
        	trade.setProrata(isChecked(fxSpotTradeDetailViewPanel.checkBoxProrata));
        	trade.setBacktoback(isChecked(fxSpotTradeDetailViewPanel.checkBoxBacktoBack));
        }
        
        trade.setMargin(getBigDecimal(detailPanel.txtFldMargin));
        
        // Only combo text equal to Buy, ignoring case, gives BUY; anything else gives SELL. For
        // example BUY maps to BUY, while Sell or no selection maps to SELL.
        if("Buy".equalsIgnoreCase(getComboString(detailPanel.comboBoxBuySellCur1))){
        	trade.setBuySell(BuySell.BUY);
        }
        else{
        	trade.setBuySell(BuySell.SELL);
        }
        
        trade.setStrike(getBigDecimal(detailPanel.txtFldStrike));
        
        // Maturity and settlement dates are both built from the value of the one maturity date
        // field.
        trade.setMaturityDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
        trade.setSettlementDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
        trade.setCalendar(TradeInsertScreen.getComboString(detailPanel.comboBoxCalendar));
        trade.setRateCurve(TradeInsertScreen.getComboString(detailPanel.comboBoxRateCurve));
        
        // The footer writes its fields after the detail values above, so any property it also sets
        // overrides them.
        TradeFooterPanel.updateTradeFromPanel(trade,tradeFooterPanel);
		
		trade.setSpot(getBigDecimal(detailPanel.txtSpot));
        trade.setAtmVol(getBigDecimal(detailPanel.txtAtmVol));
        trade.setVolsSurfaceCurve(getComboString(detailPanel.comboBoxFXVolCurve));
		trade.setSwap(getBigDecimal(detailPanel.txtFldSwapPrice));

		return trade;
	}

	@Override
	boolean validationCheck() {
		// Validation gets the frame, the current detail form and the footer; the header panel is
		// not passed.
		return UIValidationHelper.validateFXSpot(this.frame,tradeDetailPanel,tradeFooterPanel);
	}

	@Override
	protected void demo(int index) {
		
	}
	
	/**
	 * true goes from the view form back to the editable one, false from editable to view. The
	 * current panel is found by scanning the container, removed, replaced by a new instance of the
	 * other type and filled with the old panel's values, and then the listener for the new form is
	 * attached.
	 */
	public void changeLayout(boolean isGoBackRequest){
		
		//Navigate from view panel back to regular panel and attach the open popup listener
		if(isGoBackRequest){
			
			// The loop walks the array getComponents returns and stops at the first match right
			// after removing it.
			for(Component component:containerPanel.getComponents()){
				if(component instanceof FXSpotTradeDetailViewPanel){
					FXSpotTradeDetailViewPanel fxSpotTradeDetailViewPanel = (FXSpotTradeDetailViewPanel)component;
					containerPanel.remove(fxSpotTradeDetailViewPanel);
					// The new panel is created before the copy so transferModelValues writes into
					// a fresh form; the cast is needed because the field has the shared type.
					tradeDetailPanel = new FXSpotTradeDetailPanel(repository, title);
					transferModelValues(fxSpotTradeDetailViewPanel, (FXSpotTradeDetailPanel)tradeDetailPanel);
					break;
				}
			}
			
			// If no view panel was found, the field keeps its previous panel and this listener is
			// still added to it.
			tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		}
		else{
			
			//Navigate from regular panel to view panel and attach the go back popup listener
			for(Component component:containerPanel.getComponents()){
				if(component instanceof FXSpotTradeDetailPanel){
					FXSpotTradeDetailPanel fXSpotTradeDetailPanel = (FXSpotTradeDetailPanel)component;
					containerPanel.remove(fXSpotTradeDetailPanel);
					tradeDetailPanel = new FXSpotTradeDetailViewPanel(repository, title);
					transferModelValues(fXSpotTradeDetailPanel, (FXSpotTradeDetailViewPanel)tradeDetailPanel);
					break;
				}
			}
			
			tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
		}
		
		// The old GroupLayout still refers to the removed panel, so a new one is built. Adding the
		// new detail panel to its groups is also what puts that panel into the container, next to
		// the existing header and footer.
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
        //SetUp the max height and with for the Container panel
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
    			)
        );
        
        rePaintComponent(containerPanel);

        rePaintScreen();
	}
	
	/**
	 * Copies the editable form into the view form. Counterparty, portfolio, contract, both
	 * buy/sell combos, the amounts, the maturity date and its description, and the spot, swap and
	 * margin texts are copied one to one. Each Yes/No combo becomes a checkbox state through
	 * getYesOrNoComboBoolean. Fields not listed here, such as strike, calendar or rate curve, keep
	 * what the new panel was built with.
	 */
	private void transferModelValues(FXSpotTradeDetailPanel tradeDetailPanel,FXSpotTradeDetailViewPanel tradeDetailViewPanel) {

		tradeDetailViewPanel.comboBoxCounterparty.setSelectedItem(tradeDetailPanel.comboBoxCounterparty.getSelectedItem());        
		tradeDetailViewPanel.comboBoxPortfolio.setSelectedItem(tradeDetailPanel.comboBoxPortfolio.getSelectedItem());        
		tradeDetailViewPanel.comboBoxContract.setSelectedItem(tradeDetailPanel.comboBoxContract.getSelectedItem());        
		
		tradeDetailViewPanel.comboBoxBuySellCur1.setSelectedItem(tradeDetailPanel.comboBoxBuySellCur1.getSelectedItem()); 
		tradeDetailViewPanel.comboBoxBuySellCur2.setSelectedItem(tradeDetailPanel.comboBoxBuySellCur2.getSelectedItem()); 
		tradeDetailViewPanel.txtFldBaseCurrencyAmount.setText(tradeDetailPanel.txtFldBaseCurrencyAmount.getText());
		tradeDetailViewPanel.txtFldTargetCurrencyAmount.setText(tradeDetailPanel.txtFldTargetCurrencyAmount.getText());
   		tradeDetailViewPanel.txtFldMaturityDateDesc.setText(tradeDetailPanel.txtFldMaturityDateDesc.getText());
		// The date is copied as the field value, not its text, which is what
		// populateTradeFromScreen reads through getValue.
		tradeDetailViewPanel.txtFldMaturityDate.setValue(tradeDetailPanel.txtFldMaturityDate.getValue());
   		
		
		tradeDetailViewPanel.txtFldSpotPrice.setText(tradeDetailPanel.txtFldSpotPrice.getText());
		tradeDetailViewPanel.txtFldSpotMargin.setText(tradeDetailPanel.txtFldSpotMargin.getText());
		tradeDetailViewPanel.txtFldSpotNet.setText(tradeDetailPanel.txtFldSpotNet.getText());
		
		tradeDetailViewPanel.txtFldSwapPrice.setText(tradeDetailPanel.txtFldSwapPrice.getText());
		tradeDetailViewPanel.txtFldSwapMargin.setText(tradeDetailPanel.txtFldSwapMargin.getText());
		tradeDetailViewPanel.txtFldSwapNet.setText(tradeDetailPanel.txtFldSwapNet.getText());
		
		// Names differ between forms here: txtFldPrice, txtFldPriceMargin and txtFldNet pair with
		// the view's forward price, margin and net fields.
		tradeDetailViewPanel.txtFldFwdPrice.setText(tradeDetailPanel.txtFldPrice.getText());
		tradeDetailViewPanel.txtFldFwdMargin.setText(tradeDetailPanel.txtFldPriceMargin.getText());
		tradeDetailViewPanel.txtFldFwdNet.setText(tradeDetailPanel.txtFldNet.getText());		
		
		tradeDetailViewPanel.txtFldMargin.setText(tradeDetailPanel.txtFldMargin.getText());
				
		tradeDetailViewPanel.checkBoxCallable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(tradeDetailPanel.comboBoxCallable));
		tradeDetailViewPanel.checkBoxNonDeliverable.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(tradeDetailPanel.comboBoxNonDeliverable));
		tradeDetailViewPanel.checkBoxSecondDelivery.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(tradeDetailPanel.comboBoxSecondDelivery));
		tradeDetailViewPanel.checkBoxProrata.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(tradeDetailPanel.comboBoxProrata));
		tradeDetailViewPanel.checkBoxFixing.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(tradeDetailPanel.comboBoxFixing));
		tradeDetailViewPanel.checkBoxBacktoBack.setSelected(TradeInsertScreen.getYesOrNoComboBoolean(tradeDetailPanel.comboBoxBacktoBack));
	}
	
	/**
	 * Reverse of the other overload, copying the view form into the editable form with the same
	 * field pairs. The two overloads differ only in parameter order, and that order is how
	 * changeLayout picks the direction.
	 */
	private void transferModelValues(FXSpotTradeDetailViewPanel tradeDetailViewPanel,FXSpotTradeDetailPanel tradeDetailPanel) {
		
		tradeDetailPanel.comboBoxCounterparty.setSelectedItem(tradeDetailViewPanel.comboBoxCounterparty.getSelectedItem());        
		tradeDetailPanel.comboBoxPortfolio.setSelectedItem(tradeDetailViewPanel.comboBoxPortfolio.getSelectedItem());        
		tradeDetailPanel.comboBoxContract.setSelectedItem(tradeDetailViewPanel.comboBoxContract.getSelectedItem());        
		
		tradeDetailPanel.comboBoxBuySellCur1.setSelectedItem(tradeDetailViewPanel.comboBoxBuySellCur1.getSelectedItem()); 
		tradeDetailPanel.comboBoxBuySellCur2.setSelectedItem(tradeDetailViewPanel.comboBoxBuySellCur2.getSelectedItem()); 
		tradeDetailPanel.txtFldBaseCurrencyAmount.setText(tradeDetailViewPanel.txtFldBaseCurrencyAmount.getText());
		tradeDetailPanel.txtFldTargetCurrencyAmount.setText(tradeDetailViewPanel.txtFldTargetCurrencyAmount.getText());
   		tradeDetailPanel.txtFldMaturityDateDesc.setText(tradeDetailViewPanel.txtFldMaturityDateDesc.getText());
   		tradeDetailPanel.txtFldMaturityDate.setValue(tradeDetailViewPanel.txtFldMaturityDate.getValue());
   		
		tradeDetailPanel.txtFldSpotPrice.setText(tradeDetailViewPanel.txtFldSpotPrice.getText());
		tradeDetailPanel.txtFldSpotMargin.setText(tradeDetailViewPanel.txtFldSpotMargin.getText());
		tradeDetailPanel.txtFldSpotNet.setText(tradeDetailViewPanel.txtFldSpotNet.getText());
		
		
		tradeDetailPanel.txtFldSwapPrice.setText(tradeDetailViewPanel.txtFldSwapPrice.getText());
		tradeDetailPanel.txtFldSwapMargin.setText(tradeDetailViewPanel.txtFldSwapMargin.getText());
		tradeDetailPanel.txtFldSwapNet.setText(tradeDetailViewPanel.txtFldSwapNet.getText());
		
		// The view's forward fields map back to the editable price, price margin and net fields.
		tradeDetailPanel.txtFldPrice.setText(tradeDetailViewPanel.txtFldFwdPrice.getText());
		tradeDetailPanel.txtFldPriceMargin.setText(tradeDetailViewPanel.txtFldFwdMargin.getText());
		tradeDetailPanel.txtFldNet.setText(tradeDetailViewPanel.txtFldFwdNet.getText());		
		tradeDetailPanel.txtFldMargin.setText(tradeDetailViewPanel.txtFldMargin.getText());
		
		
	
		// Each combo receives the item getYesOrNoCheckBox returns; for a non-editable JComboBox,
		// setSelectedItem changes the selection only when that item is in the combo's list.
		tradeDetailPanel.comboBoxCallable.setSelectedItem(getYesOrNoCheckBox(tradeDetailViewPanel.checkBoxCallable));
		tradeDetailPanel.comboBoxNonDeliverable.setSelectedItem(getYesOrNoCheckBox(tradeDetailViewPanel.checkBoxNonDeliverable));
		tradeDetailPanel.comboBoxSecondDelivery.setSelectedItem(getYesOrNoCheckBox(tradeDetailViewPanel.checkBoxSecondDelivery));
		tradeDetailPanel.comboBoxProrata.setSelectedItem(getYesOrNoCheckBox(tradeDetailViewPanel.checkBoxProrata));
		tradeDetailPanel.comboBoxFixing.setSelectedItem(getYesOrNoCheckBox(tradeDetailViewPanel.checkBoxFixing));
		tradeDetailPanel.comboBoxBacktoBack.setSelectedItem(getYesOrNoCheckBox(tradeDetailViewPanel.checkBoxBacktoBack));
	}
}
