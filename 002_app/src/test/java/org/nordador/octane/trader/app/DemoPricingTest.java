package org.nordador.octane.trader.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.assertj.swing.finder.JOptionPaneFinder;
import org.junit.jupiter.api.Test;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;

class DemoPricingTest extends TraderClientTest {

	@Test
	void aDemoBarrierOptionIsPricedWithTheDummyImplementation() {
		loginAsAdmin();
		insertDemo("Simple Barrier FX Options", "Down-and-Out Call");
		session.comboBox("PricingLibrary").requireSelection("Dummy Implementation");
		session.textBox("txtFldStrike").requireText("0.7700");

		buttonWithText("Calculate").click();
		String price = waitFor("the price", new Callable<String>() {
			public String call() {
				String text = session.textBox("textFieldPrice").text();
				return "0.0".equals(text) ? null : text;
			}
		});
		assertEquals("213,012.5478", price);
		assertEquals("-110.6922", session.textBox("textFieldDelta").text());
		assertEquals("2,273.7953", session.textBox("textFieldVega").text());
	}

	@Test
	void aDemoInterestRateSwapOnTheDefaultLegCurvesIsSavedAndPriced() {
		loginAsAdmin();
		String tradeId = saveDemoTrade("Interest Rate Swaps", "Demo Values 1");
		boolean stored = false;
		for (InterestRateSwapsTrade trade : repository.loadIRSTrades()) {
			stored |= tradeId.equals(trade.getTradeId());
		}
		assertTrue(stored, "the swap is stored");

		buttonWithText("Calculate").click();
		// leg one is the fixed leg
		waitFor("the leg NPVs", new Callable<List<String>>() {
			public List<String> call() {
				List<String> npvs = textsLeftToRight("textFieldLegNPV");
				return npvs.equals(Arrays.asList("48,657.5678", "547,945.0557")) ? npvs : null;
			}
		});
	}

	@Test
	void theDoubleBarrierDemoFillsItsFormAndCalculates() {
		loginAsAdmin();
		insertDemo("Double Barrier FX Options", "Knock-Out Call");
		session.textBox("txtFldBasePrice").requireText("1300000.0");
		session.comboBox("PricingLibrary").requireSelection("Dummy Implementation");

		// the Dummy Implementation has demo figures only for EUR/USD, which the form doesn't offer
		buttonWithText("Calculate").click();
		waitFor("the price", new Callable<String>() {
			public String call() {
				return "0.00".equals(session.textBox("textFieldPrice").text()) ? "0.00" : null;
			}
		});
	}

	@Test
	void anFxSimpleTarnIsPricedThroughTheStandInOfNumerixCas() {
		loginAsAdmin();
		menu("Pricing", "eTradepad");
		waitForScreen("Typology");
		openTypology("FX Simple Tarn");
		waitForScreen("FX Simple Tarn");
		menu("Demo", "Insert Values", "FX Simple Tarn", "Demo Values 1");

		// the screen prices with "Numerix CAS"; its stand-in gives the Dummy Implementation's empty answer
		buttonWithText("Calculate").click();
		waitFor("the present value", new Callable<String>() {
			public String call() {
				return "0.0".equals(session.textBox("PV").text()) ? "0.0" : null;
			}
		});

		// a strike that is no number stops the pricing with its own error
		session.textBox("Strike").enterText("x");
		buttonWithText("Calculate").click();
		JOptionPaneFinder.findOptionPane().withTimeout(TIMEOUT_MS).using(robot).requireTitle("NumberFormatException").okButton().click();
	}
}
