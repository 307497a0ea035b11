package org.nordador.octane.trader.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

class DemoPricingTest extends TraderClientTest {

	@Test
	void aDemoBarrierOptionIsPricedWithTheDummyImplementation() {
		loginAsAdmin();
		menu("Processing", "Trades", "Trade insert");
		waitForScreen("Trade Typologies");
		openTypology("Simple Barrier FX Options");
		waitForScreen("Simple Barrier FX Options");
		menu("Demo", "Insert Values", "Simple Barrier FX Options", "Down-and-Out Call");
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
}
