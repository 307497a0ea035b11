/*
 * Lists trade query screens by display name and opens the one the user picks. setup must run after
 * the setters have injected the screens, because it copies the fields' current values into the
 * map; a screen injected later is not seen, and one never injected is stored as null. The list
 * items come from the map's keys, and open looks the selected value up again on a background
 * thread.
 */
package org.nordador.octane.trader.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;

import org.nordador.octane.trader.app.query.BondsQueryScreen;
import org.nordador.octane.trader.app.query.FxSwapQueryScreen;
import org.nordador.octane.trader.app.query.InterestRateSwapsQueryScreen;
import org.nordador.octane.trader.app.query.LoansQueryScreen;
import org.nordador.octane.trader.app.query.QueryScreen;
import org.nordador.octane.trader.app.query.SimpleBarrierQueryScreen;
import org.nordador.octane.trader.common.messages.repository.Trade;

public class TradeQueryTypologyScreen extends TypologyScreen {

	InterestRateSwapsQueryScreen interestRateSwapsQueryScreen;
	BondsQueryScreen bondsQueryScreen;
	LoansQueryScreen loansQueryScreen;
	FxSwapQueryScreen fxSwapQueryScreen;
	SimpleBarrierQueryScreen simpleBarrierQueryScreen;

	/**
	 * Display name to screen; built only by setup, so getActiveItems or open called before it fail
	 * on a null map.
	 */
	private Map<String, QueryScreen<? extends Trade>> screens;

	public void setup() {
		screens = new HashMap<String, QueryScreen<?extends Trade>>();

		screens.put("Interest Rate Swaps", interestRateSwapsQueryScreen);
		screens.put("Bonds", bondsQueryScreen);
		screens.put("Loans/Deposits", loansQueryScreen);
		screens.put("FX Swap", fxSwapQueryScreen);
		screens.put("Simple Barrier FX Options", simpleBarrierQueryScreen);
	}

	String getNavigationURL() {
		return "Processing > Trades > Trade query > Trade Typologies";
	}

	String getTitle() {
		return "Trade Typologies";
	}

	List<String> getActiveItems() {
		// Copies the keys into a new list; HashMap gives them no fixed order.
		return new ArrayList<String>(screens.keySet());
	}

	/**
	 * Runs on a new thread: shows busy, initialises the screen mapped to the selected name, waits
	 * 500 ms, then shows idle. With no selection or an unmapped or null-mapped name, only the busy
	 * indicator appears briefly.
	 */
	void open(final JList list) {
			new Thread( new Runnable() {
				@Override
				public void run() {
						indicateBusy();
						final QueryScreen<? extends Trade> selectedScreen = screens
							.get( list.getSelectedValue() );
					if(selectedScreen != null) {
						selectedScreen.init();
					}
					try {
						Thread.currentThread();
						Thread.sleep( 500 );
					} catch (InterruptedException e) {
					}
					indicateIdle();
				}
			}).start();
	}

	public void setFxSwapQueryScreen( FxSwapQueryScreen screen ) {
		this.fxSwapQueryScreen = screen;
	}

	public void setInterestRateSwapsQueryScreen( InterestRateSwapsQueryScreen screen ) {
		this.interestRateSwapsQueryScreen = screen;
	}


	public void setBondsQueryScreen( BondsQueryScreen screen ) {
		this.bondsQueryScreen = screen;
	}

	public void setLoansQueryScreen( LoansQueryScreen screen ) {
		this.loansQueryScreen = screen;
	}

	public void setSimpleBarrierQueryScreen( SimpleBarrierQueryScreen screen ) {
		this.simpleBarrierQueryScreen = screen;
	}
}
