/*
 * Supplies QueryScreen with interest rate swap trades: five column headers, matching rows built
 * from the repository's IRS trades, and opening a trade by passing it to the injected
 * InterestRateSwapsInsertScreen.
 */
package org.nordador.octane.trader.app.query;

import java.util.List;

import org.nordador.octane.trader.app.InterestRateSwapsInsertScreen;
import org.nordador.octane.trader.common.messages.repository.InterestRateSwapsTrade;

public class InterestRateSwapsQueryScreen extends QueryScreen<InterestRateSwapsTrade> {

	InterestRateSwapsInsertScreen interestRateSwapsInsertScreen;
	
	/**
	 * openTrade uses this screen, so it has to be set before a trade is opened.
	 */
	public void setInterestRateSwapsInsertScreen(InterestRateSwapsInsertScreen interestRateSwapsInsertScreen) {
		this.interestRateSwapsInsertScreen= interestRateSwapsInsertScreen;
	}
	
	@Override
	public String[] getColumnNames() {
		// The fifth header is shown as written here, and its values come from getNominal in
		// getRowData.
		return new String[] { "Trade ID", "Alternate ID", "Portfolio", "Counterparty", "Nomial" };
	}

	@Override
	public Object[][] getRowData(List<InterestRateSwapsTrade> trades) {
        // A null or empty list gives a table with zero rows.
        if (trades == null || trades.isEmpty()) {
            return new Object[][]{};
        }

        // Each row holds five values, in the same order as getColumnNames.
        Object[][] rowData = new Object[trades.size()][5];
        for (int i = 0; i < trades.size(); i++) {
            InterestRateSwapsTrade trade = trades.get(i);
            rowData[i][0] = trade.getTradeId();
            rowData[i][1] = trade.getExternalId();
            rowData[i][2] = trade.getPortfolio();
            rowData[i][3] = trade.getCounterParty();
            rowData[i][4] = trade.getNominal();
        }
        return rowData;
	}

	@Override
	public String getQueryType() {
		return "Interest Rate Swaps";
	}

	@Override
	public List<InterestRateSwapsTrade> loadTrades() {
		return repository.loadIRSTrades();
	}

	@Override
	public void openTrade(InterestRateSwapsTrade trade) {
		interestRateSwapsInsertScreen.init(trade);
	}

}
