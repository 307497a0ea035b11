/*
 * Builds the loans and deposits trade entry screen and moves values between its widgets and a
 * LoansTrade. initialize stacks a header, detail and footer panel in a scrollable container that
 * fills the frame, and wires the footer and popup listeners. populateTradeFromScreen copies every
 * detail widget, plus the header and footer, into a trade. saveXml uses it to build a trade when
 * none is held yet, and demo fills the detail panel from static sample data. initialize must run
 * first, because the other methods use tradeDetailPanel without checking it for null.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;
import org.nordador.octane.trader.common.service.noop.StaticDemoDataInputHelper;

public class LoansInsertScreen extends TradeInsertScreen<LoansTrade>{

	private static final Log log = LogFactory.getLog(LoansInsertScreen.class);
	
	/**
	 * Used as the frame title, as the suffix of the navigation URL, as the detail panel's label
	 * and as the key for the popup listener.
	 */
	String title = "Loans/Deposits";
	
	JPanel containerPanel;
	LoansTradeDetailPanel tradeDetailPanel;
	
	
	@Override
	protected void initialize() {
		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		// The URL is the base insert URL with the title appended, so the base followed by
		// "Loans/Deposits".
		setNavigationURL(getTradeInsertURL()+ title);
		
		frame.setTitle(title);
		// The header and detail panels are built from the inherited trade field, which may still
		// be null for a new entry.
		tradeHeaderPanel = TradeHeaderPanel.newStyle(repository,trade);
		tradeDetailPanel = new LoansTradeDetailPanel(repository, title, trade);
		tradeFooterPanel = new TradeFooterPanel(trade);

		attachListeners(tradeFooterPanel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		scrollPane.setViewportView(containerPanel);
		
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Across, each panel can stretch to the full width, since its maximum is Short.MAX_VALUE.
		containerPanelLayout.setHorizontalGroup(
			containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// Down, the panels sit one below another at their preferred heights and do not grow, so
		// extra height is left unused and taller content scrolls.
		containerPanelLayout.setVerticalGroup(
			containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
					.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		));
		
		// The content-pane layout only holds the scroll pane, and it is installed after both of
		// its groups are set.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
			
	
			layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
	    
     // Only the detail panel gets the popup listener, so clicks on the header or footer do not
     // open it.
     tradeDetailPanel.addMouseListener(getOpenPopupListner(title));
     frame.getContentPane().setLayout(layout);
    		
	}
	
	@Override
	void calculate() {
		log.info("No pricing implementation found for Loans trades");
	}

	@Override
	LoansTrade populateTradeFromScreen(LoansTrade trade) {
		
		// A null argument gives a fresh trade; otherwise the trade passed in is changed in place
		// and returned.
		if(trade == null){
			trade = new LoansTrade();
		}
		
		/*Set trade group and family*/
		trade.setTradeFamily("IRD");
		trade.setTradeGroup("LOAN");
		
		/*Assign trade header component values to trade */
		if(tradeHeaderPanel != null){
			// The header step is skipped when no header panel has been built.
			tradeHeaderPanel.updateTradeFromHeader(trade,true);
		}
		
		/*Assign trade detail component values to trade */
		LoansTradeDetailPanel detailPanel = tradeDetailPanel;
		
		trade.setNature(getComboString(detailPanel.comboBoxNature));
		trade.setInstrument(getComboString(detailPanel.comboBoxInstrument));
		trade.setTemplateDetails(getComboString(detailPanel.comboBoxTemplateDetails));
		trade.setPayout(getComboString(detailPanel.comboBoxPayout));
		trade.setQuantityCurrency(getComboString(detailPanel.comboBoxQuantityCurrency));
		trade.setQuantity(getBigDecimal(detailPanel.txtFldQuantity));
		trade.setStartPeriod(getDateWithDay(detailPanel.txtFldStartPeriod));
		trade.setMaturityPeriod(getDateWithDay(detailPanel.txtFldMaturityPeriod));
		trade.setCouponsPayment(getComboString(detailPanel.comboBoxCouponsPayment));
		trade.setRateConvention(getComboString(detailPanel.comboBoxRateConvention));
		trade.setRateMargin(getBigDecimal(detailPanel.txtFldRateMargin));
		trade.setSalesMargin(getBigDecimal(detailPanel.txtFldSalesMargin));
		trade.setCorporateMargin(getBigDecimal(detailPanel.txtFldCorporateMargin));
		trade.setNetRate(getBigDecimal(detailPanel.txtFldNetRate));
		trade.setRepayment(getBigDecimal(detailPanel.txtFldRepayment));
		trade.setCompoundingMode(getComboString(detailPanel.comboBoxCompoundingMode));
		trade.setAmortizing(getComboString(detailPanel.comboBoxAmortizing));
		trade.setPortfolio(getComboString(detailPanel.comboBoxPortfolio));
		trade.setCounterParty(getComboString(detailPanel.comboBoxCounterparty));
		trade.setBackToBack(getComboString(detailPanel.comboBoxBackToBack));
		
		
		/*Assign trade footer component values to trade */
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);
			
		return trade;
	}

	@Override
	boolean validationCheck() {
		// Every entry passes, since no checks are made.
		return true;
	}

	@Override
	protected void saveXml() {
		// A trade is only built here when none is held, and it is kept only if the screen gave it
		// a contract id. Otherwise save receives the field unchanged, and an existing trade is
		// saved without rereading the screen.
		if(trade==null){
			LoansTrade newTrade = new LoansTrade();
			populateTradeFromScreen(newTrade);
			if(newTrade.getContractId()!=null){
				trade = newTrade;
			}
		}
		tradeXmlUtil.save(trade);		
	}

	@Override
	protected void demo(int index) {
		List<LoansTrade> demoTrades = StaticDemoDataInputHelper.getLoansDemoValues();
		// The index must lie within the demo list, or get throws IndexOutOfBoundsException. This
		// local shadows the field, so only the panel changes and the held trade does not.
		LoansTrade trade = demoTrades.get(index);
		tradeDetailPanel.setPanelFromTrade(trade);
	}

}
