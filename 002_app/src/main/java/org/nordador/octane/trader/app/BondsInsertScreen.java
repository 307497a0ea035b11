/*
 * Assembles and drives the bonds trade-entry window. initialize stacks a header panel, a
 * BondsTradeDetailPanel, a pricing-model panel and a footer panel inside a scrollable container on
 * the inherited frame. populateTradeFromScreen reads those panels into a BondsTrade in a fixed
 * order: header, then detail fields, then pricing model, then footer, creating a trade if none is
 * given. validationCheck hands the frame, detail panel and footer panel to UIValidationHelper.
 * saveXml passes the held trade to tradeXmlUtil, building one from the screen first when none is
 * held. initialize must run before the other methods, because they read the panels it creates.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.repository.BondsTrade;
import org.nordador.octane.trader.common.messages.repository.BuySell;
import org.nordador.octane.trader.common.types.PricingInstrument;
import org.joda.time.LocalDate;

public class BondsInsertScreen extends TradeInsertScreen<BondsTrade> {

	private static final Log log = LogFactory.getLog(BondsInsertScreen.class);

	/**
	 * Used three ways in initialize: appended to the trade insert URL, set as the frame title, and
	 * passed to PricingLibModelPanel as its title argument.
	 */
	String title = "Bonds";

	JPanel containerPanel;
	/**
	 * Built in initialize from the inherited trade. Its protected controls are read directly by
	 * populateTradeFromScreen, which works because both classes share a package.
	 */
	BondsTradeDetailPanel tradeDetailPanel;
	PricingLibModelPanel libModelPanel;

	@Override
	protected void initialize() {

		// Everything below is laid out into this frame's content pane, so the frame must be
		// fetched before the layouts are built.
		frame = this.getBaseFrame();

		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));

		// navigation URL
		this.setNavigationURL(getTradeInsertURL() + title);
		frame.setTitle(title);

		// Header Panel
		tradeHeaderPanel = new TradeHeaderPanel(repository, trade);

		// Trade Detail Panel

		tradeDetailPanel = new BondsTradeDetailPanel(trade);

		// Lib model Panel
		libModelPanel = new PricingLibModelPanel(repository, this.title, PricingInstrument.Bond, null);

		tradeFooterPanel = new TradeFooterPanel(null);

		attachListeners(tradeFooterPanel);

		// The container panel sits inside a scroll pane whose bars appear only as needed, so a
		// frame smaller than the stacked panels scrolls instead of clipping them.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(true);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(containerPanel);

		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		// Horizontally, each panel may grow to Short.MAX_VALUE, so all four stretch to the
		// container's width. GroupLayout adds each component to containerPanel itself once it is
		// named in a group, so no add calls are needed.
		containerPanelLayout.setHorizontalGroup(
			containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(tradeHeaderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeDetailPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(libModelPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// Vertically, the panels are stacked top to bottom with minimum and maximum pinned to
		// preferred size. Each keeps its own height, and any extra height stays empty below the
		// footer.
		containerPanelLayout.setVerticalGroup(
			containerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
					.addComponent(tradeHeaderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeDetailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(libModelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
		);

		// A GroupLayout must be set on the container it was created for, so it is built for the
		// content pane and installed there at the end. Its only component, the scroll pane, fills
		// both directions.
		final GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane,
				GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE));

		frame.getContentPane().setLayout(layout);
	}

	@Override
	synchronized void calculate() {
		// Logs an info message and returns; no field, panel or trade is read or changed.
		log.info("No implementation found!!!");
	}

	@Override
	BondsTrade populateTradeFromScreen(BondsTrade trade) {
		// A null argument gets a fresh BondsTrade, so callers should use the return value. A
		// non-null argument is filled in place and returned.
		if (trade == null) {
			trade = new BondsTrade();
		}

		// Header values go onto the trade first. The null check lets this method run even if the
		// header panel has not been built.
		if (tradeHeaderPanel != null) {
			tradeHeaderPanel.updateTradeFromHeader(trade, true);
		}

		// Each combo box must have a selected item, because toString is called on the selection
		// directly. Its string form is what the trade stores.
		trade.setPortfolio(tradeDetailPanel.comboBoxPortfolio.getSelectedItem()
				.toString());
		trade.setCounterParty(tradeDetailPanel.comboBoxCounterparty
				.getSelectedItem().toString());
		trade.setBond(tradeDetailPanel.comboBoxBond.getSelectedItem()
				.toString());
		// Family and group are the same fixed strings for every bond trade, and any trade type
		// already on the object is cleared.
		trade.setTradeFamily("IRD");
		trade.setTradeGroup("BOND");
		trade.setTradeType(null);

		// Only the text "Sell to", in any letter case such as "SELL TO", gives SELLTO. "Buy from",
		// or any other entry, gives BUYFROM.
		if ("Sell to"
				.equalsIgnoreCase(tradeDetailPanel.comboBoxBuySell
						.getSelectedItem().toString())) {
			trade.setBuySell(BuySell.SELLTO);
		} else {
			trade.setBuySell(BuySell.BUYFROM);
		}

		// A blank numeric field leaves the trade's current value unchanged. Non-blank text goes to
		// the BigDecimal constructor, which throws NumberFormatException for text it cannot parse,
		// such as "1,5".
		if (StringUtils.isNotBlank(tradeDetailPanel.txtFldQty.getText())) {
			trade.setQuantity(new BigDecimal(tradeDetailPanel.txtFldQty
					.getText()));
		}
		trade.setSettlement(tradeDetailPanel.comboBoxSettlement
				.getSelectedItem().toString());
		// Joda's LocalDate built from the spinner's java.util.Date takes that instant's calendar
		// date in the default time zone.
		trade.setPaymnetDate(new LocalDate(
				tradeDetailPanel.txtFldPaymentDate.getValue()));
		if (StringUtils.isNotBlank(tradeDetailPanel.txtFldClearingPrice
				.getText())) {
			trade.setClearingPrice(new BigDecimal(
					tradeDetailPanel.txtFldClearingPrice.getText()));
		}
		if (StringUtils.isNotBlank(tradeDetailPanel.txtFldYield.getText())) {
			trade.setYield(new BigDecimal(
					tradeDetailPanel.txtFldYield.getText()));
		}
		if (StringUtils
				.isNotBlank(tradeDetailPanel.txtFldSalePrice.getText())) {
			trade.setSalePrice(new BigDecimal(
					tradeDetailPanel.txtFldSalePrice.getText()));
		}
		if (StringUtils.isNotBlank(tradeDetailPanel.txtFldMargin.getText())) {
			trade.setMargin(new BigDecimal(
					tradeDetailPanel.txtFldMargin.getText()));
		}
		if (StringUtils.isNotBlank(tradeDetailPanel.txtFldDirtyPrice.getText())) {
			trade.setDirtyPrice(new BigDecimal(
					tradeDetailPanel.txtFldDirtyPrice.getText()));
		}
		if (StringUtils
				.isNotBlank(tradeDetailPanel.txtFldTotalAmount.getText())) {
			trade.setTotalAmount(new BigDecimal(
					tradeDetailPanel.txtFldTotalAmount.getText()));
		}
		trade.setCurrency(tradeDetailPanel.comboBoxCurr.getSelectedItem()
				.toString());
		trade.setPaymentCondition(tradeDetailPanel.comboBoxPymtCond
				.getSelectedItem().toString());

		// update form values
		if (libModelPanel != null) {
			// Pricing-model values, and then footer values, are applied after the detail fields.
			// Where they set a property already set above, they overwrite it.
			libModelPanel.updateTradeFromPane(trade);
		}

		// update form values
		TradeFooterPanel.updateTradeFromPanel(trade, tradeFooterPanel);

		return trade;
	}

	@Override
	boolean validationCheck() {
		// The helper's boolean is returned unchanged as the screen's validation result.
		return UIValidationHelper.validateBond(this.frame, tradeDetailPanel,
				tradeFooterPanel);
	}
	
	@Override
	protected void saveXml() {
		// When no trade is held, one is built from the screen. It is adopted only if it carries a
		// contract ID; otherwise this.trade is still null when passed to save.
		if(this.trade == null){
			BondsTrade newTrade = new BondsTrade();
			//Populate the newTrade with the contract ID from the form
			populateTradeFromScreen(newTrade);
			if(newTrade.getContractId() != null){
				this.trade = newTrade;
			}
		}
		// An existing trade is saved as it stands, without reading the screen again.
		tradeXmlUtil.save(this.trade);
	}
}
