/*
 * Lets the user pick a trade typology from the list that TypologyScreen builds, then opens the
 * matching insert screen. Each insert screen is injected through its own setter and kept in a
 * package-visible field. open maps the selected label to one of these fields by exact text match
 * and calls that screen's init on a new thread, between indicateBusy and indicateIdle. A
 * typology's setter must have run before that typology is opened, because open calls init on the
 * field directly.
 */
package org.nordador.octane.trader.app;

import java.util.Arrays;
import java.util.List;

import javax.swing.JList;

import org.nordador.octane.trader.app.services.StaticDataHelper;

public class TradeTypologyScreen extends TypologyScreen {

	/**
	 * Each insert screen field serves one typology label in open and stays null until its setter
	 * is called.
	 */
	BondsInsertScreen bondsInsertScreen;

	InterestRateSwapsInsertScreen interestRateSwapsInsertScreen;

	InterestRateSwaptionInsertScreen interestRateSwaptionInsertScreen;

	/**
	 * This field is chosen for the "Simple FX Options" label in open.
	 */
	VanillaOptionInsertScreen simpleOptionInsertScreen;

	SimpleBarrierInsertScreen simpleBarrierInsertScreen;

	DoubleBarrierInsertScreen doubleBarrierInsertScreen;

	EquitySwapsInsertScreen equitySwapsInsertScreen;

	FXSpotForwardsInsertScreen fxSpotForwardsInsertScreen;
	
	FXTouchRebateOptionsInsertScreen fxTouchRebateOptionsInsertScreen;
	
	CapFloorInsertScreen capFloorInsertScreen;
	
	FXFlexOptionsInsertScreen fxFlexOptionsInsertScreen;
	
	PRDCInsertScreen prdcInsertScreen;
	
	FXOutrightInsertScreen fxOutrightInsertScreen;
	
	FXTimeOptionInsertScreen fxTimeOptionInsertScreen;
	
	FXSwapInsertScreen fxSwapInsertScreen;
	
	FXOutrightSplitInsertScreen fxOutrightSplitInsertScreen;
	
	FXNDFInsertScreen fxndfInsertScreen;
	
	FXSpotInsertScreen fxSpotInsertScreen;
	
	FXSpotSplitInsertScreen fxSpotSplitInsertScreen;
	
	FXSplitValueInsertScreen fxSplitValueInsertScreen;
	
	FXFixingSpotInsertScreen fxFixingSpotInsertScreen;

	/**
	 * This field is chosen for the "Loans/Deposits" label.
	 */
	LoansInsertScreen loansInsertScreen;

	public void setBondsInsertScreen(BondsInsertScreen bondsInsertScreen) {
		this.bondsInsertScreen = bondsInsertScreen;
	}

	public void setLoansInsertScreen(LoansInsertScreen loansInsertScreen) {
		this.loansInsertScreen = loansInsertScreen;
	}

	public void setInterestRateSwapsInsertScreen(
			InterestRateSwapsInsertScreen interestRateSwapsInsertScreen) {
		this.interestRateSwapsInsertScreen = interestRateSwapsInsertScreen;
	}

	public void setInterestRateSwaptionInsertScreen(
			InterestRateSwaptionInsertScreen interestRateSwaptionInsertScreen) {
		this.interestRateSwaptionInsertScreen = interestRateSwaptionInsertScreen;
	}

	public void setSimpleOptionInsertScreen(
			VanillaOptionInsertScreen simpleOptionInsertScreen) {
		this.simpleOptionInsertScreen = simpleOptionInsertScreen;
	}
	
	public void setSimpleBarrierInsertScreen(
			SimpleBarrierInsertScreen simpleBarrierInsertScreen) {
		this.simpleBarrierInsertScreen = simpleBarrierInsertScreen;
	}

	public void setDoubleBarrierInsertScreen(
			DoubleBarrierInsertScreen doubleBarrierInsertScreen) {
		this.doubleBarrierInsertScreen = doubleBarrierInsertScreen;
	}

	public void setEquitySwapsInsertScreen(
			EquitySwapsInsertScreen equitySwapsInsertScreen) {
		this.equitySwapsInsertScreen = equitySwapsInsertScreen;
	}

	public void setFxSpotForwardsInsertScreen(
			FXSpotForwardsInsertScreen fxSpotForwardsInsertScreen) {
		this.fxSpotForwardsInsertScreen = fxSpotForwardsInsertScreen;
	}
	
	public void setFxTouchRebateOptionsInsertScreen(
	  FXTouchRebateOptionsInsertScreen fxTouchRebateOptionsInsertScreen) {
	 this.fxTouchRebateOptionsInsertScreen = fxTouchRebateOptionsInsertScreen;
	}
	
	public void setFxFlexOptionsInsertScreen(
			  FXFlexOptionsInsertScreen fxFlexOptionsInsertScreen) {
		 this.fxFlexOptionsInsertScreen = fxFlexOptionsInsertScreen;
		}
	
	public void setCapFloorInsertScreen(CapFloorInsertScreen capFloorInsertScreen) {
		this.capFloorInsertScreen = capFloorInsertScreen;
	}
	
	public void setPrdcInsertScreen(PRDCInsertScreen prdcInsertScreen) {
		this.prdcInsertScreen = prdcInsertScreen;
	}
	
	public void setFxOutrightInsertScreen(FXOutrightInsertScreen fxOutrightInsertScreen){
		this.fxOutrightInsertScreen = fxOutrightInsertScreen;
	}
	     
	public void setFxTimeOptionInsertScreen(FXTimeOptionInsertScreen fxTimeOptionInsertScreen){
		this.fxTimeOptionInsertScreen = fxTimeOptionInsertScreen;
	}
	
	public void setFxSwapInsertScreen(FXSwapInsertScreen fxSwapInsertScreen){
		this.fxSwapInsertScreen = fxSwapInsertScreen;
	}
	
	public void setFxOutrightSplitInsertScreen(FXOutrightSplitInsertScreen fxOutrightSplitInsertScreen){
		this.fxOutrightSplitInsertScreen = fxOutrightSplitInsertScreen;
	}
	
	public void setFxndfInsertScreen(FXNDFInsertScreen fxndfInsertScreen){
		this.fxndfInsertScreen = fxndfInsertScreen;
	}
	
	public void setFxSpotInsertScreen(FXSpotInsertScreen fxSpotInsertScreen){
		this.fxSpotInsertScreen = fxSpotInsertScreen;
	}
	
	public void setFxSpotSplitInsertScreen(FXSpotSplitInsertScreen fxSpotSplitInsertScreen){
		this.fxSpotSplitInsertScreen = fxSpotSplitInsertScreen;
	}
	
	public void setFxSplitValueInsertScreen(FXSplitValueInsertScreen fxSplitValueInsertScreen){
		this.fxSplitValueInsertScreen = fxSplitValueInsertScreen;
	}
	
	public void setFxFixingSpotInsertScreen(FXFixingSpotInsertScreen fxFixingSpotInsertScreen){
		this.fxFixingSpotInsertScreen = fxFixingSpotInsertScreen;
	}

	@Override
	String getNavigationURL() {
		// initialize passes this to setNavigationURL; the value is a menu path with " > "
		// separators.
		return "Processing > Trades > Trade insert > Trade Typologies";
	}

	@Override
	String getTitle() {
		// initialize uses this as the frame title.
		return "Trade Typologies";
	}

	@Override
	List<String> getActiveItems() {
		// The renderers call this once for every cell they draw, so the active typologies are
		// fetched again and wrapped in a new List each time a cell is painted.
		return Arrays.asList(StaticDataHelper.getActiveTradeTypologies());
	}

	@Override
	void open(final JList list) {
		// The work runs on a separate thread, so the mouse or key handler that called open returns
		// straight away while the chosen screen's init runs.
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Busy is signalled before the lookup, and idle comes only after the pause below,
				// so the indicator covers init plus at least 500 ms.
				indicateBusy();
				// Labels are compared with String.equals, so the selected text must match a branch
				// exactly, including case and punctuation. getSelectedValue is read on every test,
				// so a selection must exist. A label with no branch opens nothing but still shows
				// busy and then idle.
				if (list.getSelectedValue().equals("Bonds")) {
					bondsInsertScreen.init();
				} else if (list.getSelectedValue().equals("Loans/Deposits")) {
					loansInsertScreen.init();
				} else if (list.getSelectedValue().equals(
						"Interest Rate Swaps")) {
					interestRateSwapsInsertScreen.init();
				} else if (list.getSelectedValue().equals(
						"Interest Rate Swaption")) {
					interestRateSwaptionInsertScreen.init();
				} else if (list.getSelectedValue().equals("Simple FX Options")) {
					simpleOptionInsertScreen.init();
				} else if (list.getSelectedValue().equals(
						"Simple Barrier FX Options")) {
					simpleBarrierInsertScreen.init();
				} else if (list.getSelectedValue().equals(
						"Double Barrier FX Options")) {
					doubleBarrierInsertScreen.init();
				} else if (list.getSelectedValue().equals("Equity Swaps")) {
					equitySwapsInsertScreen.init();
				} 
				else if (list.getSelectedValue().equals("Flexible FX Options")) {
					fxFlexOptionsInsertScreen.init();
				}
				else if (list.getSelectedValue().equals("FX Spot-Forwards")) {
					fxSpotForwardsInsertScreen.init();
				}else if (list.getSelectedValue().equals("FX Touch Rebate Options")) {
					fxTouchRebateOptionsInsertScreen.init();
				} else if (list.getSelectedValue().equals("Cap/Floor")) {
					capFloorInsertScreen.init();
				} else if (list.getSelectedValue().equals("Power Reverse Dual Currency")) {
					prdcInsertScreen.init();
				} else if (list.getSelectedValue().equals("FX Outright")) {
					fxOutrightInsertScreen.init();
				} else if (list.getSelectedValue().equals("FX Outright Split")) {
					fxOutrightSplitInsertScreen.init();
				} else if (list.getSelectedValue().equals("FX Time Option")) {
					fxTimeOptionInsertScreen.init();
				} else if (list.getSelectedValue().equals("FX Swap")) {
					fxSwapInsertScreen.init();
				} else if (list.getSelectedValue().equals("Non-Deliverable Forward")) {
					fxndfInsertScreen.init();
				} else if (list.getSelectedValue().equals("Spot")) {
					// Matching is exact, not by prefix: selecting "Spot Split" fails this "Spot"
					// test and reaches its own branch below.
					fxSpotInsertScreen.init();
				} else if (list.getSelectedValue().equals("Spot Split")) {
					fxSpotSplitInsertScreen.init();
				} else if (list.getSelectedValue().equals("Split Value")) {
					fxSplitValueInsertScreen.init();
				} else if (list.getSelectedValue().equals("Fixing Spot")) {
					fxFixingSpotInsertScreen.init();
				}

				try {						
					// sleep is static, so it pauses the worker thread that runs this code. An
					// interrupt ends the pause early and is ignored, and indicateIdle still runs
					// afterwards.
					Thread.currentThread().sleep(500);
				} catch (InterruptedException ex) {
				}

				indicateIdle();
			}
		});
			// The thread is started and never joined, so open returns before the insert screen is
			// initialised.
			t.start();
	}

}
