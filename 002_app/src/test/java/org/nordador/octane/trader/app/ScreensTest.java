package org.nordador.octane.trader.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JPanel;

import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.JPopupMenuFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.jupiter.api.Test;
import org.nordador.octane.trader.common.messages.repository.FXOutrightTrade;

class ScreensTest extends TraderClientTest {

	private static final String[][] MENU_SCREENS = {
			{ "FlexCalendar", "Configurations", "FlexCalendar", "USACAL" },
			{ "Counterparts", "Configurations", "Organization", "Counterparts" },
			{ "Pricing library-model configuration", "Configurations", "Pricing library-model configuration" },
			{ "One Stop Processing", "Processing", "Trades", "One Stop Processing" },
			{ "User definable simulation (on the fly)", "Simulations", "User definable simulation (on the fly)" },
			{ "Spots", "Market data", "Forex", "Spots" },
			{ "Interest Rate Curves", "Market data", "Rates", "Interest Rate Curves" },
			{ "Rate Curve volatilities", "Market data", "Rates", "Rate Curve volatilities" },
			{ "Volatility Surface", "Market data", "Rates", "Volatility Surface" },
			{ "Equity and futures prices", "Market data", "Equities", "Equity and futures prices" },
			{ "Equities and future volatilities", "Market data", "Equities", "Equities and future volatilities" } };

	/** typology in the Trade insert list, title of the screen it opens */
	private static final String[][] INSERT_SCREENS = { { "Bonds", "Bonds" }, { "Loans/Deposits", "Loans/Deposits" },
			{ "Interest Rate Swaps", "Interest Rate Swaps" }, { "Interest Rate Swaption", "Interest Rate Swaption" },
			{ "Simple FX Options", "Simple FX Options" }, { "Simple Barrier FX Options", "Simple Barrier FX Options" },
			{ "Double Barrier FX Options", "Double Barrier FX Options" }, { "Equity Swaps", "Equity Swaps" },
			{ "Flexible FX Options", "FX Flex Options" }, { "FX Spot-Forwards", "FX Spot-Forwards" },
			{ "FX Touch Rebate Options", "FX Touch Rebate Options" }, { "Cap/Floor", "Cap/Floor" },
			{ "Power Reverse Dual Currency", "Power Reverse Dual Currency" }, { "FX Outright", "FX Outright" },
			{ "FX Outright Split", "FX Outright Split" }, { "FX Time Option", "FX Time Option" },
			{ "FX Swap", "FX Swap" }, { "Non-Deliverable Forward", "Non-Deliverable Forward" },
			{ "Spot", "FX Spot" }, { "Spot Split", "FX Spot Split" }, { "Split Value", "FX Split Value" },
			{ "Fixing Spot", "FX Fixing Spot" } };

	private static final String[] ETRADEPAD_SCREENS = { "Double Average FXD", "Simple Barrier FX Options",
			"Simple FX Options", "Power Reverse Dual Currency", "FX Outright", "FX Time Option", "FX Simple Tarn",
			"Callable Bond" };

	private static final String[][] QUERY_SCREENS = { { "Interest Rate Swaps", "Interest Rate Swaps Query" },
			{ "Bonds", "Bonds Query" }, { "Loans/Deposits", "Loans Query" }, { "FX Swap", "FXSwap Query" },
			{ "Simple Barrier FX Options", "Simple Barrier FX Options Query" } };

	@Test
	void everyScreenTheMenusReachOpens() {
		loginAsAdmin();
		for (String[] screen : MENU_SCREENS) {
			menu(Arrays.copyOfRange(screen, 1, screen.length));
			waitForScreen(screen[0]);
		}
		for (String[] screen : INSERT_SCREENS) {
			menu("Processing", "Trades", "Trade insert");
			waitForScreen("Trade Typologies");
			openTypology(screen[0]);
			waitForScreen(screen[1]);
			session.button("btnSave").requireVisible();
		}
		for (String title : ETRADEPAD_SCREENS) {
			menu("Pricing", "eTradepad");
			waitForScreen("Typology");
			openTypology(title);
			waitForScreen(title);
		}
		for (String[] screen : QUERY_SCREENS) {
			menu("Pricing", "eTradepad");
			waitForScreen("Typology");
			menu("Processing", "Trades", "Trade query");
			waitForScreen("Trade Typologies");
			openTypology(screen[0]);
			waitForScreen(screen[1]);
		}
	}

	@Test
	void theNdfDetailsSwitchToTheDetailedViewAndBackKeepingTheirValues() {
		loginAsAdmin();
		menu("Processing", "Trades", "Trade insert");
		waitForScreen("Trade Typologies");
		openTypology("Non-Deliverable Forward");
		waitForScreen("Non-Deliverable Forward");
		session.comboBox("comboBoxContract").selectItem("GBP/USD");
		session.textBox("txtFldBaseCurrencyAmount").deleteText().enterText("1000000");

		popupItem("Open", "Trade details");
		component(FXNDFTradeDetailViewPanel.class, "TradeDetailPanel");
		session.comboBox("comboBoxContract").requireSelection("GBP/USD");

		popupItem("Open", "Default view");
		component(FXNDFTradeDetailPanel.class, "TradeDetailPanel");
		session.comboBox("comboBoxContract").requireSelection("GBP/USD");
		session.textBox("txtFldBaseCurrencyAmount").requireText("1,000,000.00");
	}

	@Test
	void anFxOutrightSavedFromTheDetailedViewKeepsItsFixingAndBackToBackFlags() {
		loginAsAdmin();
		menu("Processing", "Trades", "Trade insert");
		waitForScreen("Trade Typologies");
		openTypology("FX Outright");
		waitForScreen("FX Outright");
		session.comboBox("comboBoxPortfolio").selectItem("HABC");
		session.comboBox("comboBoxCounterparty").selectItem("CounterParty X");
		session.comboBox("comboBoxFixing").selectItem("Yes");
		session.comboBox("comboBoxBacktoBack").selectItem("Yes");

		popupItem("Open", "Trade details");
		component(FXOutrightTradeDetailViewPanel.class, "TradeDetailPanel");
		String tradeId = save();

		FXOutrightTrade stored = null;
		for (FXOutrightTrade trade : repository.loadFXOutrightTrades()) {
			stored = tradeId.equals(trade.getTradeId()) ? trade : stored;
		}
		assertTrue(stored.isFixing());
		assertTrue(stored.isBacktoback());
	}

	@Test
	void aDoubleAverageFxdPanelInsertedFromThePopupIsNotReportedSaved() {
		loginAsAdmin();
		menu("Pricing", "eTradepad");
		waitForScreen("Typology");
		openTypology("Double Average FXD");
		waitForScreen("Double Average FXD");
		DoubleAverageFXDDetail detail = robot.finder().findByType(session.target(), DoubleAverageFXDDetail.class, true);
		new JPopupMenuFixture(robot, robot.showPopupMenu(detail, new Point(20, 5))).menuItemWithPath("Insert Trade", "Double Average FXD").click();

		session.button("btnSave").click();
		JOptionPaneFinder.findOptionPane().withTimeout(TIMEOUT_MS).using(robot).requireErrorMessage().okButton().click();
		assertFalse(session.label("lblSavedMsg").text().contains("saved"));
	}

	@Test
	void deletingTheDecimalPointOfALegRateKeepsItWithinItsFiveIntegerPlaces() {
		loginAsAdmin();
		menu("Pricing", "eTradepad");
		waitForScreen("Typology");
		openTypology("Power Reverse Dual Currency");
		waitForScreen("Power Reverse Dual Currency");
		JTextComponentFixture rate = session.textBox("textFieldLeg1Rate");
		rate.deleteText().enterText("12345.678");
		rate.select(".").pressAndReleaseKeys(KeyEvent.VK_DELETE);
		rate.requireText("12345.678");
	}

	/** Right click on the trade details, then an item of the popup menu. */
	private void popupItem(String... path) {
		JPanel details = component(JPanel.class, "TradeDetailPanel");
		// top left: a label or the margin, which leave the click to the panel
		new JPopupMenuFixture(robot, robot.showPopupMenu(details, new Point(20, 5))).menuItemWithPath(path).click();
	}
}
