/*
 * Opens a Double Average FXD insert window: initialize takes the base frame, titles it, derives
 * its navigation URL from the title, and fills its content pane with a bordered container holding
 * a scrollable detail area above a compact footer. The detail area wraps a DoubleAverageFXDDetail
 * built from the inherited repository, the title and the DoubleAverageFXD pricing instrument. The
 * footer and detail panel are then handed to inherited listener helpers.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nordador.octane.trader.common.messages.pricing.ResponseBase;
import org.nordador.octane.trader.common.messages.repository.Trade;
import org.nordador.octane.trader.common.service.FlexRequestHelper;
import org.nordador.octane.trader.common.service.FlexServiceRunner;
import org.nordador.octane.trader.common.types.PricingInstrument;

public class DoubleAverageFXD extends ETradepadInsertScreen {
	private static final Log log = LogFactory.getLog(DoubleAverageFXD.class);
	/**
	 * Single source for the window title, the navigation URL suffix and the detail panel's title
	 * argument.
	 */
	String title = "Double Average FXD";
	JPanel containerPanel;
	DoubleAverageFXDDetail doubleAverageFXDDetail;
	/* (non-Javadoc)
	 * @see org.nordador.octane.trader.app.ETradepadInsertScreen#initialize()
	 */
	@Override
	protected void initialize() {
		
		// Assigns the inherited frame first because the title and the content-pane layout below
		// both act on it.
		frame = getBaseFrame();
		containerPanel = new JPanel();
		containerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		
		// Plain concatenation: the base URL is followed directly by the title, spaces included,
		// with no separator or encoding added here.
		setNavigationURL(geteTradePadURL()+title);
		frame.setTitle(title);
		
		// Left-aligned flow with no horizontal gap and a 1-pixel vertical gap, aligning children
		// on their baselines.
		FlowLayout tradeDetailLayout = new FlowLayout(FlowLayout.LEFT, 0, 1);
		tradeDetailLayout.setAlignOnBaseline(true);
		
		tradeDetailPanel = new JPanel();
		doubleAverageFXDDetail = new DoubleAverageFXDDetail(repository, title, PricingInstrument.DoubleAverageFXD);
		tradeDetailPanel.add(doubleAverageFXDDetail);
		tradeDetailPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		tradeDetailPanel.setLayout(tradeDetailLayout);
		
		JScrollPane tradeDetailScrollPane = new JScrollPane();
		tradeDetailScrollPane.setAutoscrolls(true);
		tradeDetailScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tradeDetailScrollPane.setViewportView(tradeDetailPanel);
		
		// Assigned to the inherited footer field and passed to attachListeners before it is placed
		// in the layout.
		tradeFooterPanel = new TradeFooterPanelMin();
		attachListeners(tradeFooterPanel);
		
		GroupLayout containerPanelLayout = new GroupLayout(containerPanel);
		containerPanel.setLayout(containerPanelLayout);
		containerPanelLayout.setHorizontalGroup(
			containerPanelLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(tradeDetailScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tradeFooterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// The scroll pane is fixed at 580 pixels tall and the footer keeps its preferred height,
		// while both stretch to the container width, so a taller detail panel scrolls instead of
		// growing the window.
		containerPanelLayout.setVerticalGroup(
			containerPanelLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(containerPanelLayout.createSequentialGroup()
					.addComponent(tradeDetailScrollPane, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
					.addComponent(tradeFooterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		// The bordered container fills the frame's content pane in both directions.
		GroupLayout layout = new GroupLayout(frame.getContentPane());
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(containerPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addComponent(containerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// Popup handling from the base class is attached to the detail panel only.
		tradeDetailPanel.addMouseListener(getPopupListner());
		frame.getContentPane().setLayout(layout);

	}
	
	/* (non-Javadoc)
	 * @see org.nordador.octane.trader.app.ETradepadInsertScreen#populateTradeFromScreen(org.nordador.octane.trader.common.messages.repository.Trade)
	 */
	@Override
	Trade populateTradeFromScreen(Trade trade) {
		return trade;

	}

	/* (non-Javadoc)
	 * @see org.nordador.octane.trader.app.ETradepadInsertScreen#validationCheck()
	 */
	@Override
	boolean validationCheck() {
		return false;

	}

	/* (non-Javadoc)
	 * @see org.nordador.octane.trader.app.ETradepadInsertScreen#invokePricing(org.nordador.octane.trader.common.service.FlexServiceRunner, org.nordador.octane.trader.common.service.FlexRequestHelper, org.nordador.octane.trader.common.messages.repository.Trade)
	 */
	@Override
	synchronized ResponseBase invokePricing(FlexServiceRunner flexServiceRunner,
			FlexRequestHelper flexRequestHelper, Trade trade) {
		log.info("No implementation found!!!");
		return null;

	}

	@Override
	protected void handleInsertRequest(String tradeType) {
		super.handleInsertRequest(tradeType);
	}

}
