package org.nordador.octane.trader.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;

class SaveXmlTest extends TraderClientTest {

	@Test
	void theTradeXmlWrittenBySaveXmlIsImportedByTheServer() {
		loginAsAdmin();
		insertDemo("Loans/Deposits", "Demo Values 2");
		String contractId = session.textBox("textFieldContractID").text();
		final BigDecimal quantity = new BigDecimal(session.textBox("txtFldQuantity").text());
		final int loans = repository.loadLoanTrades().size();

		menu("Configurations", "Save XML");
		assertTrue(new File(IMPORT_DIR, contractId + ".xml").isFile(), "the trade XML is written");

		// the import gives the trade new ids
		LoansTrade imported = waitFor("the imported loan", new Callable<LoansTrade>() {
			public LoansTrade call() {
				java.util.List<LoansTrade> all = repository.loadLoanTrades();
				return all.size() > loans ? all.get(all.size() - 1) : null;
			}
		});
		assertEquals(0, quantity.compareTo(imported.getQuantity()));
		assertEquals("Default", imported.getValidationStatus());
	}
}
