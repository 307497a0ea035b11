/*
 * Supplies QueryScreen with bond trades: four column headers, matching four-value rows built from
 * the repository's bond trades, and opening a trade by passing it to the injected
 * BondsInsertScreen.
 */
package org.nordador.octane.trader.app.query;

import java.util.List;

import org.nordador.octane.trader.app.BondsInsertScreen;
import org.nordador.octane.trader.common.messages.repository.BondsTrade;

public class BondsQueryScreen extends QueryScreen<BondsTrade> {

	BondsInsertScreen insertScreen;
	
	/**
	 * openTrade uses this screen, so it has to be set before a trade is opened.
	 */
	public void setBondsInsertScreen(BondsInsertScreen insertScreen) {
		this.insertScreen= insertScreen;
	}
	
	@Override
	public String[] getColumnNames() {
		return new String[] { "Trade ID", "Portfolio", "Counterparty", "Quantity" };
	}

	@Override
	public Object[][] getRowData(List<BondsTrade> trades) {
        // A null or empty list gives a table with zero rows.
        if (trades == null || trades.isEmpty()) {
            return new Object[][]{};
        }

        // Each row holds four values, in the same order as getColumnNames.
        Object[][] rowData = new Object[trades.size()][4];
        for (int i = 0; i < trades.size(); i++) {
            BondsTrade trade = trades.get(i);
            rowData[i][0] = trade.getTradeId();
            rowData[i][1] = trade.getPortfolio();
            rowData[i][2] = trade.getCounterParty();
            rowData[i][3] = trade.getQuantity();
        }
        return rowData;
	}

	@Override
	public String getQueryType() {
		return "Bonds";
	}

	@Override
	public List<BondsTrade> loadTrades() {
		return repository.loadBondTrades();
	}

	@Override
	public void openTrade(BondsTrade trade) {
		insertScreen.init(trade);
	}

}
