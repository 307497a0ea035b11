/*
 * Shows the list of active eTradepad typologies and opens the product screen for the chosen entry
 * on a background thread. Each product screen is injected through a setter and must be set before
 * its entry is opened.
 */
package org.nordador.octane.trader.app;

import java.util.Arrays;
import java.util.List;

import javax.swing.JList;

import org.nordador.octane.trader.app.services.StaticDataHelper;

public class ETradepadTradeTypologyScreen extends TypologyScreen {

	private DoubleAverageFXD doubleAverageFXD;
	
	private SimpleBarrier simpleBarrier;
	
	private VanillaOption vanillaOption;
	
	private PowerReverseDualCurrency powerReverseDualCurrency;
	
	private FXOutright fxOutright;
	
	private FXTimeOption fxTimeOption;
	
	private FXSimpleTarn fxSimpleTarn;
	
	private CallableBondScreen callableBond;
	
	public void setFxTarnBond(FXSimpleTarn fxTarnBond) {
		this.fxSimpleTarn = fxTarnBond;
	}

	public void setDoubleAverageFXD(DoubleAverageFXD doubleAverageFXD) {
		this.doubleAverageFXD = doubleAverageFXD;
	}

	public void setSimpleBarrier(SimpleBarrier simpleBarrier) {
		this.simpleBarrier = simpleBarrier;
	}

	public void setVanillaOption(VanillaOption vanillaOption) {
		this.vanillaOption = vanillaOption;
	}

	public void setPowerReverseDualCurrency(
			PowerReverseDualCurrency powerReverseDualCurrency) {
		this.powerReverseDualCurrency = powerReverseDualCurrency;
	}

	public void setFxOutright(FXOutright fxOutright) {
		this.fxOutright = fxOutright;
	}

	public void setFxTimeOption(FXTimeOption fxTimeOption) {
		this.fxTimeOption = fxTimeOption;
	}

	@Override
	String getTitle() {
		return "Typology";
	}

	@Override
	String getNavigationURL() {
		return "Pricing > eTradepad";
	}

	@Override
	List<String> getActiveItems() {
		return Arrays.asList(StaticDataHelper.getETradepadActiveTradeTypologies());
	}

	/**
	 * Must be called with an entry selected, since the selected value is compared with no null
	 * check.
	 */
	@Override
	void open(final JList list) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				indicateBusy();

				// Names must match exactly, case included; a selection that matches none of these
				// opens nothing but still shows the busy indicator for the pause below.
				if (list.getSelectedValue().equals("Double Average FXD")) {
					doubleAverageFXD.init();
				} else if (list.getSelectedValue().equals("Simple Barrier FX Options")) {
					simpleBarrier.init();
				} else if (list.getSelectedValue().equals("Simple FX Options")) {
					vanillaOption.init();
				} else if (list.getSelectedValue().equals("Power Reverse Dual Currency")) {
					powerReverseDualCurrency.init();
				} else if (list.getSelectedValue().equals("FX Outright")) {
					fxOutright.init();
				} else if (list.getSelectedValue().equals("FX Time Option")) {
					fxTimeOption.init();
				} else if (list.getSelectedValue().equals("FX Simple Tarn")) {
					fxSimpleTarn.init();
				} else if (list.getSelectedValue().equals("Callable Bond")) {
					callableBond.init();
				}

				try {
					Thread.currentThread();
					// Keeps the busy indicator up for half a second after init returns; an
					// interrupt only cuts the wait short.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// ignored
				}

				indicateIdle();
			}
		}).start();
	}

	public CallableBondScreen getCallableBond() {
		return callableBond;
	}

	public void setCallableBond(CallableBondScreen callableBond) {
		this.callableBond = callableBond;
	}
}
