/*
 * Supplies QueryScreen with loan trades: six column headers, matching rows built from the
 * repository's loan trades, and opening a trade by passing it to the injected LoansInsertScreen.
 */
package org.nordador.octane.trader.app.query;

import java.util.List;

import org.nordador.octane.trader.app.LoansInsertScreen;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;

public class LoansQueryScreen extends QueryScreen<LoansTrade> {

	LoansInsertScreen insertScreen;
	
	/**
	 * openTrade uses this screen, so it has to be set before a trade is opened.
	 */
	public void setLoansInsertScreen(LoansInsertScreen insertScreen) {
		this.insertScreen= insertScreen;
	}
	
	@Override
	public String[] getColumnNames() {
		return new String[] { "Trade ID", "Alternate ID", "Portfolio", "Counterparty", "Instrument", "Quantity" };
	}

	@Override
	public Object[][] getRowData(List<LoansTrade> trades) {
        // A null or empty list gives a table with zero rows.
        if (trades == null || trades.isEmpty()) {
            return new Object[][]{};
        }

        // Each row holds six values, in the same order as getColumnNames, ending with instrument
        // and quantity.
        Object[][] rowData = new Object[trades.size()][6];
        for (int i = 0; i < trades.size(); i++) {
            LoansTrade trade = trades.get(i);
            rowData[i][0] = trade.getTradeId();
            rowData[i][1] = trade.getExternalId();
            rowData[i][2] = trade.getPortfolio();
            rowData[i][3] = trade.getCounterParty();
            rowData[i][4] = trade.getInstrument();
            rowData[i][5] = trade.getQuantity();
        }
        return rowData;
	}

	@Override
	public String getQueryType() {
		return "Loans";
	}

	@Override
	public List<LoansTrade> loadTrades() {
		return repository.loadLoanTrades();
	}

	@Override
	public void openTrade(LoansTrade trade) {
		insertScreen.init(trade);
	}

}
