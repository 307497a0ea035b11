package org.nordador.octane.trader.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import org.assertj.swing.finder.JOptionPaneFinder;
import org.junit.jupiter.api.Test;
import org.nordador.octane.trader.common.messages.repository.FXOutrightTrade;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;

class TradeInsertQueryTest extends TraderClientTest {

	@Test
	void aSavedLoanIsFoundByTheQueryAndReopens() {
		loginAsAdmin();
		String tradeId = saveDemoTrade("Loans/Deposits", "Demo Values 1");
		String contractId = session.textBox("textFieldContractID").text();
		String quantity = session.textBox("txtFldQuantity").text();
		LoansTrade stored = null;
		for (LoansTrade loan : repository.loadLoanTrades()) {
			stored = tradeId.equals(loan.getTradeId()) ? loan : stored;
		}
		assertEquals(contractId, stored.getContractId());
		assertEquals(0, new BigDecimal(quantity).compareTo(stored.getQuantity()));

		openFromQuery("Loans/Deposits", "Loans Query", tradeId);
		assertEquals(contractId, session.textBox("textFieldContractID").text());
		assertEquals(tradeId, session.textBox("textFieldTypology").text());
		assertEquals(0, new BigDecimal(quantity).compareTo(new BigDecimal(session.textBox("txtFldQuantity").text())));
	}

	@Test
	void aSavedLoanKeepsTheTradeTimeOfItsHeader() {
		loginAsAdmin();
		insertDemo("Loans/Deposits", "Demo Values 1");
		session.textBox("textFieldTime").deleteText().enterText("14:30:00");
		String tradeId = save();
		openFromQuery("Loans/Deposits", "Loans Query", tradeId);
		assertEquals("14:30:00", session.textBox("textFieldTime").text());
	}

	@Test
	void aLoanWhoseTypedTradeDateDoesNotParseIsNotSaved() {
		loginAsAdmin();
		insertDemo("Loans/Deposits", "Demo Values 1");
		session.textBox("textFieldDate").deleteText().enterText("2013-03-05");
		String tradeId = session.textBox("textFieldTypology").text();
		session.button("btnSave").click();
		JOptionPaneFinder.findOptionPane().withTimeout(TIMEOUT_MS).using(robot).requireTitle("IllegalArgumentException").okButton().click();
		for (LoansTrade loan : repository.loadLoanTrades()) {
			assertFalse(tradeId.equals(loan.getTradeId()), "saved without its trade date");
		}
	}

	@Test
	void aNewFxOutrightIsSavedWithTheCurrenciesOfItsPreselectedContract() {
		loginAsAdmin();
		menu("Processing", "Trades", "Trade insert");
		waitForScreen("Trade Typologies");
		openTypology("FX Outright");
		waitForScreen("FX Outright");
		String contract = session.comboBox("comboBoxContract").selectedItem();
		session.comboBox("comboBoxPortfolio").selectItem("HABC");
		session.comboBox("comboBoxCounterparty").selectItem("CounterParty X");
		String tradeId = save();

		FXOutrightTrade stored = null;
		for (FXOutrightTrade trade : repository.loadFXOutrightTrades()) {
			stored = tradeId.equals(trade.getTradeId()) ? trade : stored;
		}
		assertEquals(contract, stored.getBaseCurrency() + "/" + stored.getTargetCurrency());
	}

	@Test
	void aSavedBarrierOptionReopensWithItsBarrierStyle() {
		loginAsAdmin();
		String tradeId = saveDemoTrade("Simple Barrier FX Options", "Down-and-Out Call");
		openFromQuery("Simple Barrier FX Options", "Simple Barrier FX Options Query", tradeId);
		session.comboBox("comboBoxBarrierStyle").requireSelection("American");
	}

	@Test
	void aSavedInterestRateSwapReopensWithItsLegRates() {
		loginAsAdmin();
		String tradeId = saveDemoTrade("Interest Rate Swaps", "Demo Values 2");

		openFromQuery("Interest Rate Swaps", "Interest Rate Swaps Query", tradeId);
		assertEquals(tradeId, session.textBox("textFieldTypology").text());
		List<String> rates = textsLeftToRight("textFieldRate");
		assertEquals(0, new BigDecimal("1.75").compareTo(new BigDecimal(rates.get(0))));
		assertEquals(0, BigDecimal.ZERO.compareTo(new BigDecimal(rates.get(1))));
	}

	@Test
	void anFxSwapKeepsTheSecondaryDeliveryOfEachLeg() {
		loginAsAdmin();
		insertDemo("FX Swap", "Demo Values 1");
		session.comboBox("comboBoxFLegSecondDelivery").selectItem("No");
		session.comboBox("comboBoxSLegSecondDelivery").selectItem("Yes");
		final String contractId = session.textBox("textFieldContractID").text();
		session.button("btnSave").click();
		waitFor("the saved message", new Callable<Boolean>() {
			public Boolean call() {
				return ("Contract '" + contractId + "' saved successfully").equals(session.label("lblSavedMsg").text()) ? true : null;
			}
		});
		String tradeId = session.textBox("textFieldTypology").text();
		FXSwapTrade stored = null;
		for (FXSwapTrade swap : repository.loadFXSwapTrades()) {
			stored = tradeId.equals(swap.getTradeId()) ? swap : stored;
		}
		assertFalse(stored.isSecondaryDelivery1(), "first leg");
		assertTrue(stored.isSecondaryDelivery2(), "second leg");
	}
}
