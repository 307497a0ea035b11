package org.nordador.octane.trader.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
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
}
