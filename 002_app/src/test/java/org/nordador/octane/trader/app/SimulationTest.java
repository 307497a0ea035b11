package org.nordador.octane.trader.app;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;

import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.Test;

class SimulationTest extends TraderClientTest {

	@Test
	void theOnTheFlySimulationListsASavedTrade() {
		loginAsAdmin();
		final String tradeId = saveDemoTrade("Simple Barrier FX Options", "Down-and-Out Call");
		menu("Simulations", "User definable simulation (on the fly)");
		waitForScreen("User definable simulation (on the fly)");
		session.button("btnRefreshNow").click();
		final JTableFixture table = session.table();
		String portfolio = waitFor("the trade's row", new Callable<String>() {
			public String call() {
				return table.valueAt(row(table.cell(tradeId).row()).column(1));
			}
		});
		// the demo trade's portfolio; the Dummy Implementation's batch pricing gives no figures
		assertEquals("HABC", portfolio);
	}
}
