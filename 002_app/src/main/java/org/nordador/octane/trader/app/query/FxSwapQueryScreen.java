/*
 * Supplies QueryScreen with FX swap trades: five column headers, matching rows built from the
 * repository's FX swap trades, and opening a trade by passing it to the injected
 * FXSwapInsertScreen.
 */
package org.nordador.octane.trader.app.query;

import java.util.List;

import org.nordador.octane.trader.app.FXSwapInsertScreen;
import org.nordador.octane.trader.common.messages.repository.FXSwapTrade;

public class FxSwapQueryScreen extends QueryScreen<FXSwapTrade> {

	FXSwapInsertScreen insertScreen;
	
	/**
	 * openTrade uses this screen, so it has to be set before a trade is opened.
	 */
	public void setFxSwapInsertScreen(FXSwapInsertScreen insertScreen) {
		this.insertScreen = insertScreen;
	}
	
	@Override
	public String[] getColumnNames() {
		return new String[] { "Trade ID", "Alternate ID", "Portfolio", "Counterparty", "Instrument" };
	}

	@Override
	public Object[][] getRowData(List<FXSwapTrade> trades) {
        // A null or empty list gives a table with zero rows.
        if (trades == null || trades.isEmpty()) {
            return new Object[][]{};
        }

        // The five values follow getColumnNames; the "Instrument" column is filled from
        // getContract.
        Object[][] rowData = new Object[trades.size()][5];
        for (int i = 0; i < trades.size(); i++) {
            FXSwapTrade trade = trades.get(i);
            rowData[i][0] = trade.getTradeId();
            rowData[i][1] = trade.getExternalId();
            rowData[i][2] = trade.getPortfolio();
            rowData[i][3] = trade.getCounterParty();
            rowData[i][4] = trade.getContract();
        }
        return rowData;
	}

	@Override
	public String getQueryType() {
		return "FXSwap";
	}

	@Override
	public List<FXSwapTrade> loadTrades() {
		return repository.loadFXSwapTrades();
	}

	@Override
	public void openTrade(FXSwapTrade trade) {
		insertScreen.init(trade);
	}

}
