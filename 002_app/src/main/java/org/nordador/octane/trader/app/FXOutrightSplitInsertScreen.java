/*
 * Builds and runs the Swing entry screen for an FX outright split trade. initialize stacks a
 * header, a detail and a footer panel in a bordered container, and places that container in a
 * scroll pane that fills the frame. populateTradeFromScreen copies the current detail panel's
 * widgets into an FXOutrightSplitTrade, and validationCheck hands the panels to
 * UIValidationHelper. changeLayout swaps the detail panel between the combo-box form
 * (FXOutrightSplitTradeDetailPanel) and the check-box form (FXOutrightSplitTradeDetailViewPanel),
 * copying values through the matching transferModelValues overload. Whichever panel
 * tradeDetailPanel holds decides which flag branch populateTradeFromScreen runs and which popup
 * listener is attached.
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
import org.nordador.octane.trader.common.messages.repository.FXOutrightSplitTrade;
import org.joda.time.LocalDate;

/**
 * frame, repository, tradeHeaderPanel and tradeFooterPanel are not declared here, so they come
 * from TradeInsertScreen and are shared with its other screens.
 */
public class FXOutrightSplitInsertScreen extends TradeInsertScreen<FXOutrightSplitTrade> {

	private static final Log log = LogFactory.getLog(FXOutrightSplitInsertScreen.class);
	
	/**
	 * One string serves as the frame title, the navigation URL suffix, the detail panel's
	 * constructor argument and the popup listener key, so editing it changes all four.
	 */
	String title = "FX Outright Split";
	
	/**
	 * The container's children are searched by changeLayout to find the detail panel currently
	 * shown, so only one detail panel may be in it at a time.
	 */
	JPanel containerPanel;

	/**
	 * Typed as the shared superclass so it can hold either detail form; changeLayout reassigns it,
	 * and later reads always see the form currently displayed.
	 */
	FXOutrightSplitTradeDetail tradeDetailPanel;

	@Override
	protected void initialize() {
		// frame must be set before the title and the content-pane layout below use it.
		frame=this.getBaseFrame();
		
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		
		// The title is appended to the insert URL with no separator.
		setNavigationURL(getTradeInsertURL()+title);
		
		frame.setTitle(title);
		
		tradeHeaderPanel = new TradeHeaderPanel(repository,null);
		tradeDetailPanel = new FXOutrightSplitTradeDetailPanel(repository,title);
		tradeFooterPanel = new TradeFooterPanel(null);
		
		// The footer panel must already exist here, because its listeners are wired to this
		// screen.
		attachListeners(tradeFooterPanel);
		
		// Wrapping the container lets the three stacked panels scroll when they are taller or
		// wider than the frame.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);
		
		// Horizontally each panel may stretch to Short.MAX_VALUE, so all three share the
		// container's width. Vertically a sequential group keeps each at its preferred height and
		// stacks them header, detail, footer. Adding them to the groups also adds them to
		// containerPanel.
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
            	.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
				
		// The content pane's layout holds only the scroll pane and stretches it both ways, so
		// resizing the frame resizes the viewport.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane , GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		
		// The first form shown is the combo-box form, which gets the open-popup listener;
		// changeLayout gives the check-box form the go-back listener instead.
		tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
		frame.getContentPane().setLayout(layout);
	}


	@Override
	synchronized void calculate() {
		log.info("No implementation found!!!");
	}

	@Override
	/**
	 * Populated the Trade Object from the Screen, the Values are bound to the Screen fields. 
	 */
	FXOutrightSplitTrade populateTradeFromScreen(FXOutrightSplitTrade trade) {
		if(trade==null)
			trade = new FXOutrightSplitTrade();
		if (tradeHeaderPanel!=null)
			tradeHeaderPanel.updateTradeFromHeader(trade,true);
		FXOutrightSplitTradeDetail detailPanel=tradeDetailPanel;
		
		trade.setPortfolio(getComboString(detailPanel.comboBoxPortfolio));
		trade.setCounterParty (getComboString(detailPanel.comboBoxCounterparty));
		trade.setContract(getComboString(detailPanel.comboBoxContract));
		trade.setQuantity(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
					
		trade.setBaseCurrency(getString(detailPanel.txtFldBaseCurrency));
		trade.setTargetCurrency(getString(detailPanel.txtFldTargetCurrency));
		trade.setBaseCurrencyAmount(getBigDecimal(detailPanel.txtFldBaseCurrencyAmount));
		trade.setTargetCurrencyAmount(getBigDecimal(detailPanel.txtFldTargetCurrencyAmount));
		if (tradeDetailPanel instanceof FXOutrightSplitTradeDetailPanel){
			FXOutrightSplitTradeDetailPanel fxDetailPanel=(FXOutrightSplitTradeDetailPanel) tradeDetailPanel;
			trade.setCallable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxCallable));
			trade.setNonDelivarable(getYesOrNoComboBoolean(fxDetailPanel.comboBoxNonDeliverable));
			trade.setSecondaryDelivery(getYesOrNoComboBoolean(fxDetailPanel.comboBoxSecondDelivery));
			trade.setFixing(getYesOrNoComboBoolean(fxDetailPanel.comboBoxFixing));
			trade.setProrata(getYesOrNoComboBoolean(fxDetailPanel.comboBoxProrata));
			trade.setBacktoback(getYesOrNoComboBoolean(detailPanel.comboBoxBacktoBack));
		}
		if (tradeDetailPanel instanceof FXOutrightSplitTradeDetailViewPanel){
			FXOutrightSplitTradeDetailViewPanel fxDetailViewPanel =(FXOutrightSplitTradeDetailViewPanel) tradeDetailPanel;
			trade.setCallable(isChecked(fxDetailViewPanel.checkBoxCallable));
			trade.setNonDelivarable(isChecked(fxDetailViewPanel.checkBoxNonDeliverable));
			trade.setSecondaryDelivery(isChecked(fxDetailViewPanel.checkBoxSecondDelivery));
			trade.setFixing(isChecked(fxDetailViewPanel.checkBoxFixing));
			trade.setProrata(isChecked(fxDetailViewPanel.checkBoxProrata));
			trade.setBacktoback(isChecked(fxDetailViewPanel.checkBoxBacktoBack));
		}
		trade.setMargin(getBigDecimal(detailPanel.txtFldMargin));
		// Only "Buy", compared without regard to case, gives BUY; any other text, such as "Sell",
		// or a null selection gives SELL.
		if("Buy".equalsIgnoreCase(getComboString(detailPanel.comboBoxBuySellCur1)))
			trade.setBuySell(BuySell.BUY);
		else 
			trade.setBuySell(BuySell.SELL);
		trade.setStrike(getBigDecimal(detailPanel.txtFldStrike));
		trade.setMaturityDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setSettlementDate(new LocalDate(detailPanel.txtFldMaturityDate.getValue()));
		trade.setCalendar(getComboString(detailPanel.comboBoxCalendar));
		trade.setRateCurve(getComboString(detailPanel.comboBoxRateCurve));

		trade.setPrimaryContract(getComboString(detailPanel.comboBoxPrimaryContract));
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
		// Footer values are written at this point, so a trade property the footer also sets
		// overrides the detail value assigned above it.
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);
		trade.setSpot(getBigDecimal(detailPanel.txtSpot));
		trade.setAtmVol(getBigDecimal(detailPanel.txtAtmVol));
		trade.setVolsSurfaceCurve(getComboString(detailPanel.comboBoxFXVolCurve));
		trade.setSwap(getBigDecimal(detailPanel.txtFldSwapPrice));

	return trade;
	}

	@Override
	/**
	 * Contains the validation of the screen for this particular Trade, critical fields are checked. 
	 */
	boolean validationCheck() {
		// The helper's boolean is returned unchanged, and it receives the current
		// tradeDetailPanel, whichever form that is.
		return UIValidationHelper.validateFXOutrightSplit(frame, tradeDetailPanel, tradeFooterPanel);
	}

	@Override
	protected void demo(int i) {}
	
	
	/**
	 * true replaces the check-box form with a fresh combo-box form; false does the reverse. In
	 * each case the old panel's values are copied into the new one, and the new panel is given its
	 * listener. If no child of the expected class is found, no panel is replaced.
	 */
	public void changeLayout(boolean isGoBackRequest){
		
		if (isGoBackRequest){
			// break stops at the first match, so containerPanel is changed only once while its
			// children are iterated.
			for (Component component : containerPanel.getComponents()) {
				if (component instanceof FXOutrightSplitTradeDetailViewPanel){
					containerPanel.remove(component);
					tradeDetailPanel=new FXOutrightSplitTradeDetailPanel(repository,title);
					// The casts make Java pick the overload whose parameters match this direction
					// of transfer.
					transferModelValues((FXOutrightSplitTradeDetailViewPanel)component,(FXOutrightSplitTradeDetailPanel)tradeDetailPanel);
					break;
				}
			}
			// The combo-box form gets the open-popup listener, matching what initialize attaches.
			tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
			
		}else{
			for (Component component : containerPanel.getComponents()) {
				if (component instanceof FXOutrightSplitTradeDetailPanel){
					containerPanel.remove(component);
					tradeDetailPanel=new FXOutrightSplitTradeDetailViewPanel(repository,title);
					transferModelValues((FXOutrightSplitTradeDetailPanel)component,(FXOutrightSplitTradeDetailViewPanel)tradeDetailPanel); 
					break;
				}
			}
			tradeDetailPanel.addMouseListener(getGoBackPopupListner(title));
		}
		// A new GroupLayout replaces the old one, whose groups still refer to the removed panel;
		// referencing tradeDetailPanel here adds the new panel to containerPanel.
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
		    	.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		// Without these repaints the swapped panel might not appear until the frame is next
		// redrawn.
		rePaintComponent(containerPanel);
		rePaintScreen();
	} 
	
	/**
	 * Only the fields named here are carried across; other fields of the new panel keep their
	 * initial state. For non-editable combos, Swing's setSelectedItem ignores an item that is not
	 * in the new panel's model. Each Yes/No combo becomes a check-box state through
	 * getYesOrNoComboBoolean.
	 */
	private void transferModelValues(FXOutrightSplitTradeDetailPanel base, FXOutrightSplitTradeDetailViewPanel target) {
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
		
		// Price, price margin and net on the combo form correspond to the forward fields of the
		// check-box form.
		target.txtFldFwdPrice.setText(base.txtFldPrice.getText());
		target.txtFldFwdMargin.setText(base.txtFldPriceMargin.getText());
		target.txtFldFwdNet.setText(base.txtFldNet.getText());
		
		target.txtFldMargin.setText(base.txtFldMargin.getText());
		
		target.checkBoxCallable.setSelected(getYesOrNoComboBoolean(base.comboBoxCallable));
		target.checkBoxNonDeliverable.setSelected(getYesOrNoComboBoolean(base.comboBoxNonDeliverable));
		target.checkBoxSecondDelivery.setSelected(getYesOrNoComboBoolean(base.comboBoxSecondDelivery));
		target.checkBoxFixing.setSelected(getYesOrNoComboBoolean(base.comboBoxFixing));
		target.checkBoxBacktoBack.setSelected(getYesOrNoComboBoolean(base.comboBoxBacktoBack));
		target.checkBoxProrata.setSelected(getYesOrNoComboBoolean(base.comboBoxProrata));		
	}

	/**
	 * This reverses the overload above field by field, turning each check box back into a Yes/No
	 * combo choice through getYesOrNoCheckBox. A field added to one overload needs its counterpart
	 * added to the other.
	 */
	private void transferModelValues(FXOutrightSplitTradeDetailViewPanel base, FXOutrightSplitTradeDetailPanel target) {
		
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
		
		// The forward fields go back to the combo form's price, price margin and net fields.
		target.txtFldPrice.setText(base.txtFldFwdPrice.getText());
		target.txtFldPriceMargin.setText(base.txtFldFwdMargin.getText());
		target.txtFldNet.setText(base.txtFldFwdNet.getText());
		
		target.txtFldMargin.setText(base.txtFldMargin.getText());
		
		target.comboBoxCallable.setSelectedItem(getYesOrNoCheckBox((base.checkBoxCallable)));
		target.comboBoxNonDeliverable.setSelectedItem(getYesOrNoCheckBox(base.checkBoxNonDeliverable));
		target.comboBoxSecondDelivery.setSelectedItem(getYesOrNoCheckBox(base.checkBoxSecondDelivery));
		target.comboBoxFixing.setSelectedItem(getYesOrNoCheckBox(base.checkBoxFixing));
		target.comboBoxBacktoBack.setSelectedItem(getYesOrNoCheckBox(base.checkBoxBacktoBack));
		target.comboBoxProrata.setSelectedItem(getYesOrNoCheckBox(base.checkBoxProrata));
		
	}
	
}
