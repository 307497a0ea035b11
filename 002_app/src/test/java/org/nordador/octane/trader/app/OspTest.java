package org.nordador.octane.trader.app;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;

import javax.swing.JMenuItem;

import org.assertj.swing.core.GenericTypeMatcher;

import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.Test;
import org.nordador.octane.trader.common.messages.repository.Trade;

class OspTest extends TraderClientTest {

	@Test
	void aNewTradeIsAcceptedInOneStopProcessing() {
		loginAsAdmin();
		final String tradeId = saveDemoTrade("Loans/Deposits", "Demo Values 1");
		menu("Processing", "Trades", "One Stop Processing");
		waitForScreen("One Stop Processing");
		JTableFixture table = session.table();
		table.requireCellValue(row(table.cell(tradeId).row()).column(9), "Default");

		table.cell(tradeId).rightClick();
		session.menuItem(new GenericTypeMatcher<JMenuItem>(JMenuItem.class) {
			protected boolean isMatching(JMenuItem item) {
				return "Accept".equals(item.getText());
			}
		}).click();
		String status = waitFor("the accepted trade", new Callable<String>() {
			public String call() {
				for (Trade trade : repository.getTradesInStatus("Accepted")) {
					if (tradeId.equals(trade.getTradeId())) {
						return trade.getValidationStatus();
					}
				}
				return null;
			}
		});
		assertEquals("Accepted", status);
	}
}
