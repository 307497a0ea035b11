package org.nordador.octane.trader.app;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.Test;
import org.nordador.octane.trader.common.messages.repository.FxMarketDataModel;
import org.nordador.octane.trader.common.messages.repository.IRSMarketDataModel;

class MarketDataTest extends TraderClientTest {

	@Test
	void fxSpotsAreLoadedAndANewQuotationIsSaved() {
		loginAsAdmin();
		menu("Market data", "Forex", "Spots");
		waitForScreen("Spots");
		JTableFixture table = session.table();
		int rows = repository.loadFxMarketData().size();
		table.requireRowCount(rows);
		table.requireCellValue(row(0).column(0), repository.loadFxMarketData().get(0).getCurrencyPair());

		session.button("btnAdd").click();
		table.requireRowCount(rows + 1);
		table.enterValue(row(rows).column(0), "EUR/GBP");
		table.enterValue(row(rows).column(1), "0.85");
		table.enterValue(row(rows).column(2), "0.86");
		session.button("btnSaveExit").click();

		FxMarketDataModel saved = null;
		for (FxMarketDataModel model : repository.loadFxMarketData()) {
			saved = "EUR/GBP".equals(model.getCurrencyPair()) ? model : saved;
		}
		assertEquals(0.85, saved.getBidPrice(), 1e-9);
		assertEquals(0.86, saved.getAskPrice(), 1e-9);
	}

	@Test
	void aSortedFxTableSavesEachQuotationUnderItsOwnId() {
		loginAsAdmin();
		menu("Market data", "Forex", "Spots");
		waitForScreen("Spots");
		Map<Long, String> before = fxPairsById();
		// sorted by quotation, the view rows are no longer in the stored order
		session.table().tableHeader().clickColumn(0);
		session.button("btnSaveExit").click();
		assertEquals(before, fxPairsById());
	}

	@Test
	void anArrowKeyOnTheFocusedDeleteButtonDeletesNothing() {
		loginAsAdmin();
		menu("Market data", "Forex", "Spots");
		waitForScreen("Spots");
		int rows = repository.loadFxMarketData().size();
		session.table().selectRows(0);
		session.button("btnDelete").focus().pressAndReleaseKeys(KeyEvent.VK_DOWN);
		session.table().requireRowCount(rows);
		assertEquals(rows, repository.loadFxMarketData().size());
	}

	@Test
	void aRateCurveRowFilledBeforeTheNextAddIsKeptAndSaved() {
		loginAsAdmin();
		menu("Market data", "Rates", "Interest Rate Curves");
		waitForScreen("Interest Rate Curves");
		JTableFixture table = session.table();
		int rows = table.rowCount();
		session.button("btnAdd").click();
		table.enterValue(row(rows).column(0), "TESTCURVE");
		table.enterValue(row(rows).column(1), "7Y");
		session.button("btnAdd").click();
		table.requireRowCount(rows + 2);
		table.requireCellValue(row(rows).column(0), "TESTCURVE");
		table.enterValue(row(rows + 1).column(0), "TESTCURVE");
		table.enterValue(row(rows + 1).column(1), "8Y");
		session.button("btnSaveExit").click();

		String maturities = "";
		for (IRSMarketDataModel model : repository.loadIRSMarketData()) {
			maturities += "TESTCURVE".equals(model.getRateCurve()) ? model.getMaturity() + " " : "";
		}
		assertEquals("7Y 8Y ", maturities);
	}

	@Test
	void anEditedEquityVolatilityAndAnAddedRowAreKeptByTheNextAdd() {
		loginAsAdmin();
		menu("Market data", "Equities", "Equities and future volatilities");
		waitForScreen("Equities and future volatilities");
		JTableFixture table = session.table();
		int rows = table.rowCount();
		table.enterValue(row(0).column(3), "2.5");
		session.button("btnAdd").click();
		table.enterValue(row(rows).column(0), "EQTEST");
		session.button("btnAdd").click();
		table.requireRowCount(rows + 2);
		table.requireCellValue(row(0).column(3), "2.50");
		table.requireCellValue(row(rows).column(0), "EQTEST");
	}

	private static Map<Long, String> fxPairsById() {
		Map<Long, String> pairs = new HashMap<Long, String>();
		for (FxMarketDataModel model : repository.loadFxMarketData()) {
			pairs.put(model.getId(), model.getCurrencyPair());
		}
		return pairs;
	}
}
