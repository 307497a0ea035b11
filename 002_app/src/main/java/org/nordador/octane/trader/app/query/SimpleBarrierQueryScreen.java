/*
 * Lists simple barrier FX option trades from the repository in a five-column table and opens a
 * chosen trade in a SimpleBarrierInsertScreen. setSimpleBarrierInsertScreen must be called before
 * any row is opened, since openTrade passes the trade to that screen.
 */
package org.nordador.octane.trader.app.query;

import java.util.List;

import org.nordador.octane.trader.app.SimpleBarrierInsertScreen;
import org.nordador.octane.trader.common.messages.repository.SimpleBarrierTrade;

public class SimpleBarrierQueryScreen extends QueryScreen<SimpleBarrierTrade> {

	SimpleBarrierInsertScreen insertScreen;

	public void setSimpleBarrierInsertScreen(SimpleBarrierInsertScreen insertScreen) {
		this.insertScreen = insertScreen;
	}

	public String[] getColumnNames() {
		return new String[]{"Trade ID", "Alternate ID", "Portfolio", "Counterparty", "Contract"};
	}

	public Object[][] getRowData(List<SimpleBarrierTrade> trades) {
		// A null or empty list gives no rows.
		if (trades == null || trades.isEmpty()) {
			return new Object[0][0];
		}

		// Each column is filled in the order given by getColumnNames.
		Object[][] rowData = new Object[trades.size()][5];

		for (int i = 0 ; i < trades.size() ; i++) {
			SimpleBarrierTrade trade = trades.get(i);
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
		return "Simple Barrier FX Options";
	}

	@Override
	public List<SimpleBarrierTrade> loadTrades() {
		return repository.loadSimpleBarrierTrades();
	}

	@Override
	public void openTrade(SimpleBarrierTrade trade) {
		insertScreen.init(trade);
	}

}
