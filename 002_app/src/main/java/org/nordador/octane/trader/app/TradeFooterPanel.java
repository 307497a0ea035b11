/*
 * Builds the full trade footer: a tabbed pane with General, Brokerage and Comments tabs above one
 * row holding link buttons, a status label and the Calculate, Save and Cancel buttons. The General
 * combos are filled from StaticDataHelper lists at construction, and the comment fields start
 * empty. Data moves both ways through the same protected fields: updatePanelFromTrade copies a
 * Trade into the controls, and the static updateTradeFromPanel copies the controls back into a
 * Trade. Every control must exist before either method runs, so the constructor calls
 * updatePanelFromTrade only as its last step.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.nordador.octane.trader.app.components.LinkButton;
import org.nordador.octane.trader.app.services.StaticDataHelper;
import org.nordador.octane.trader.app.swift.DocHistoryFrame;
import org.nordador.octane.trader.common.messages.repository.Trade;

/**
 * btnCancel, btnSave, btnCalculate and lblSavedMsg are inherited fields, not declared here, and
 * the constructor assigns them, so code holding only a TradeFooter reference can reach them.
 */
public class TradeFooterPanel extends TradeFooter
{

	/**
	 * Read by the static updateTradeFromPanel through direct field access on the cast panel, and
	 * written by updatePanelFromTrade.
	 */
	protected JComboBox<String> comboSrcTrader;
	protected JComboBox<String> comboDestTrader;

	protected JComboBox<String> comboLegalEntity;
	
	protected JComboBox<String> comboStrategy;
	protected JComboBox<String> comboEntity;
	/**
	 * Free-text fields that map one-to-one onto the trade's srcComment1, srcComment2 and
	 * srcComment3 properties.
	 */
	protected JTextField srcComment1;
	protected JTextField srcComment2;
	protected JTextField srcComment3;
	protected JButton btnDocHistory;
	protected JButton btnBrokerFlows;
	protected JButton btnUserFields;
	protected JButton btnSettlements;
	

	/**
	 * A null trade leaves every control at its initial state: each combo on its model's first
	 * entry, each comment field empty. A non-null trade is copied into the controls once the
	 * layout is built.
	 */
	public TradeFooterPanel(final Trade trade)
	{
		super();
		this.setName("TradeFooterPanel");
		this.setBackground(Color.WHITE);
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setName("TradetabbedPane");

		JPanel panelGeneral = new JPanel();

			JLabel lblSource = new JLabel("Source");
			JLabel lblDestination = new JLabel("Destination");
			
				JLabel lblSrcTrader = new JLabel("Trader");		
				JLabel lblDestTrader = new JLabel("Trader");		
				
				comboSrcTrader = new JComboBox<String>();
				comboSrcTrader.setName("comboSrcTrader");
				// Each combo gets its own DefaultComboBoxModel over the array StaticDataHelper
				// returns, so its choices are fixed at construction, and a non-empty array starts
				// with its first entry selected.
				comboSrcTrader.setModel(new DefaultComboBoxModel<String>(StaticDataHelper.getSourceTrader()));

				comboDestTrader = new JComboBox<String>();
				comboDestTrader.setName("comboDestTrader");
				comboDestTrader.setModel(new DefaultComboBoxModel<String>(StaticDataHelper.getDestinationTrader()));
				
				
				JLabel lblStrategy = new JLabel("Strategy");
				JLabel lblEntity = new JLabel("Entity");
				
				comboStrategy = new JComboBox<String>();
				comboStrategy.setName("comboStrategy");
				comboStrategy.setModel(new DefaultComboBoxModel<String>(StaticDataHelper.getStrategy()));
				
				
				comboEntity = new JComboBox<String>();
				comboEntity.setName("comboEntity");
				comboEntity.setModel(new DefaultComboBoxModel<String>(StaticDataHelper.getEntity()));
			

			
			JLabel lblLegalEntity = new JLabel("Legal Entity");
			
			comboLegalEntity = new JComboBox<String>();
			comboLegalEntity.setName("comboLegalEntity");
			comboLegalEntity.setModel(new DefaultComboBoxModel<String>(StaticDataHelper.getLegalEntity()));
			
			
			
			
			
			// Two blocks side by side. Source indents its heading 10 and its rows 35, and
			// Destination offsets its heading 45 and its rows 55. Combos have minimum 0, preferred
			// 150 and maximum Short.MAX_VALUE, so each starts 150 wide and absorbs extra width.
			GroupLayout gl_panelGeneral = new GroupLayout(panelGeneral);
			gl_panelGeneral.setHorizontalGroup(
				gl_panelGeneral.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelGeneral.createSequentialGroup()
						.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_panelGeneral.createSequentialGroup()
								.addGap(10)
								.addComponent(lblSource)
							)
							.addGroup(gl_panelGeneral.createSequentialGroup()
								.addGap(35)
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
									.addComponent(lblSrcTrader, GroupLayout.PREFERRED_SIZE,-1, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblEntity, GroupLayout.PREFERRED_SIZE,-1, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblStrategy, GroupLayout.PREFERRED_SIZE,-1, GroupLayout.PREFERRED_SIZE)
								)
								.addGap(10)
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
									.addComponent(comboEntity, 0, 150, Short.MAX_VALUE)
									.addComponent(comboStrategy, 0, 150, Short.MAX_VALUE)
									.addComponent(comboSrcTrader, 0, 150, Short.MAX_VALUE)
							
								)
								.addPreferredGap(ComponentPlacement.RELATED)
							)
						)
						.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_panelGeneral.createSequentialGroup()
								.addGap(45)
								.addComponent(lblDestination)
							)
							.addGroup(Alignment.TRAILING, gl_panelGeneral.createSequentialGroup()
								.addGap(55)								
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
									.addComponent(lblLegalEntity)
									.addComponent(lblDestTrader)
								)
								.addGap(10)
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
									.addComponent(comboDestTrader, 0, 150, Short.MAX_VALUE)
									.addComponent(comboLegalEntity, 0, 150, Short.MAX_VALUE)		
								)
								.addGap(10)
							)
						)
					)
			);
			// Min and max are both PREFERRED_SIZE with a preferred 20, which pins each combo to 20
			// pixels high, and rows sit 10 apart. The closing container gap prefers 22 with no
			// upper bound, so spare height collects below the rows and keeps them at the top.
			gl_panelGeneral.setVerticalGroup(
				gl_panelGeneral.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelGeneral.createSequentialGroup()
						.addContainerGap()
						.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_panelGeneral.createSequentialGroup()								
								.addComponent(lblSource)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.BASELINE)
									.addComponent(lblSrcTrader)
									.addComponent(comboSrcTrader, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)																	
								)
								.addGap(10)
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
									.addComponent(comboStrategy, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblStrategy)								
								)
								.addGap(10)
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.LEADING)
									.addComponent(comboEntity, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
									.addComponent(lblEntity)																				
								)								
							)
							
							.addGroup(gl_panelGeneral.createSequentialGroup()							
								.addComponent(lblDestination)
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.BASELINE)
									.addComponent(lblDestTrader)
									.addComponent(comboDestTrader, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)																										
								)
								.addGap(10)
								.addGroup(gl_panelGeneral.createParallelGroup(Alignment.BASELINE)
									.addComponent(lblLegalEntity)
									.addComponent(comboLegalEntity, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)																	
								)
								
							)														
						)						
						.addContainerGap(22, Short.MAX_VALUE)
					)
			);
			panelGeneral.setLayout(gl_panelGeneral);
			
			tabbedPane.addTab("General", null, panelGeneral, null);
			
		JPanel panelBrokerage = new JPanel();
			GroupLayout gl_panelBrokerage = new GroupLayout(panelBrokerage);
			gl_panelBrokerage.setHorizontalGroup(
				gl_panelBrokerage.createParallelGroup(Alignment.LEADING)
					
			);
			gl_panelBrokerage.setVerticalGroup(
				gl_panelBrokerage.createParallelGroup(Alignment.LEADING)
			);
			panelBrokerage.setLayout(gl_panelBrokerage);
			
			tabbedPane.addTab("Brokerage", null, panelBrokerage, null);
			
			
			
		JPanel panelComments = new JPanel();	
	
		
			JLabel lblComment1 = new JLabel("Comment 1");		
			srcComment1 = new JTextField();
			srcComment1.setName("srcComment1");

		
			JLabel lblComments = new JLabel("Comments");					
			JLabel lblComment2 = new JLabel("Comment 2");	
			JLabel lblComment3 = new JLabel("Comment 3");
			
			srcComment2 = new JTextField();
			srcComment2.setName("srcComment2");
			srcComment3 = new JTextField();
			srcComment3.setName("srcComment3");
			
			
			// Labels share one column, then comes a fixed 55 pixel gap, then the fields, which
			// start 240 wide and stretch with the panel.
			GroupLayout gl_panelComments = new GroupLayout(panelComments);
			gl_panelComments.setHorizontalGroup(
				gl_panelComments.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelComments.createSequentialGroup()
						.addGap(18)
						.addGroup(gl_panelComments.createParallelGroup(Alignment.LEADING)
							.addComponent(lblComments)
							.addGroup(gl_panelComments.createSequentialGroup()
								.addGroup(gl_panelComments.createParallelGroup(Alignment.LEADING)
									.addComponent(lblComment1)
									.addComponent(lblComment2)
									.addComponent(lblComment3)
								)
								.addGap(55)
								.addGroup(gl_panelComments.createParallelGroup(Alignment.LEADING)
									.addComponent(srcComment3, 0, 240, Short.MAX_VALUE)
									.addComponent(srcComment2, 0, 240, Short.MAX_VALUE)				
									.addComponent(srcComment1, 0, 240, Short.MAX_VALUE)				
								)
							)							
						)
						
					)
			);
			// Each field is fixed at 20 pixels high with 15 between rows. The last gap has default
			// size and no maximum, so it takes any extra height.
			gl_panelComments.setVerticalGroup(
				gl_panelComments.createParallelGroup(Alignment.LEADING)
					.addGroup(gl_panelComments.createSequentialGroup()
						
						.addContainerGap()
						.addComponent(lblComments)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(gl_panelComments.createParallelGroup(Alignment.BASELINE)
							.addComponent(lblComment1)
							.addComponent(srcComment1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(15)
						.addGroup(gl_panelComments.createParallelGroup(Alignment.BASELINE)
							.addComponent(lblComment2)
							.addComponent(srcComment2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
						.addGap(15)
						.addGroup(gl_panelComments.createParallelGroup(Alignment.BASELINE)
							.addComponent(lblComment3)
							.addComponent(srcComment3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))		
						.addContainerGap(-1, Short.MAX_VALUE)
					)
			);
			panelComments.setLayout(gl_panelComments);
			
			
			tabbedPane.addTab("Comments", null, panelComments, null);
			
			

		btnCancel = new JButton("Cancel");			
		btnCancel.setName("btnCancel");
		
		
		// The label starts with no text, and its green foreground applies to whatever status text
		// is put in it later.
		lblSavedMsg = new JLabel("");
		lblSavedMsg.setName("lblSavedMsg");
		
		
		lblSavedMsg.setForeground(Color.GREEN);

		btnSave = new JButton("Save");
		btnSave.setName("btnSave");
		
		btnBrokerFlows = new LinkButton("Broker Flows");
		
		btnUserFields  = new LinkButton("User Fields");
		
		btnSettlements = new LinkButton("Settlements");
		
		// The anonymous listener needs an effectively final reference, and a null argument is
		// replaced by a new Trade so the frame never gets null. The frame opens for the trade
		// captured here, and a later updatePanelFromTrade call with another trade does not change
		// it.
		final Trade selectedTrade =  (trade == null?new Trade():trade);
		btnDocHistory  = new LinkButton("Doc. History");
		btnDocHistory.addActionListener(new ActionListener() {


			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Each click builds a new DocHistoryFrame, and no reference to it is kept.
				new DocHistoryFrame(selectedTrade);
			}
		
		});
		
		btnCalculate = new JButton("Calculate");			


	

		GroupLayout layout = new GroupLayout(this);
		// The tabbed pane spans the full width above the button row. The only gap that can grow is
		// the RELATED one after lblSavedMsg (preferred 45, no maximum), so on widening, the link
		// buttons and the 200-wide label stay left while Calculate, Save and Cancel move to the
		// right edge, 10 pixels in.
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.TRAILING)
				.addGroup(Alignment.LEADING, 
						layout.createSequentialGroup()						
						.addGroup(layout.createParallelGroup(Alignment.LEADING)								
								.addGroup(Alignment.LEADING, 
									layout.createSequentialGroup()									
									.addGap(20)
									.addComponent(btnBrokerFlows)
									.addGap(20)
									.addComponent(btnUserFields)
									.addGap(20)
									.addComponent(btnSettlements)
									.addGap(20)
									.addComponent(btnDocHistory)

									.addPreferredGap(ComponentPlacement.UNRELATED) //add filler
									.addComponent(lblSavedMsg, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED, 45, Short.MAX_VALUE) //add filler
									.addComponent(btnCalculate)									
									.addPreferredGap(ComponentPlacement.UNRELATED) //add filler
									.addComponent(btnSave)									
									.addPreferredGap(ComponentPlacement.UNRELATED) //add filler
									.addComponent(btnCancel)										
									.addGap(10)
								)
								.addComponent(tabbedPane)
							
						)
				)
		);

		// The tabbed pane is at least its preferred height, prefers 160 and has no maximum, so it
		// takes all extra height. Below a 10 pixel gap, the buttons are baseline-aligned and the
		// status label is fixed at 20 high.
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 160, Short.MAX_VALUE)
						.addGap(10)
						.addGroup(layout.createParallelGroup(Alignment.LEADING)	
								.addComponent(lblSavedMsg, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addGroup(layout.createParallelGroup(Alignment.BASELINE)			
										.addComponent(btnBrokerFlows)
										.addComponent(btnUserFields)
										.addComponent(btnSettlements)
										.addComponent(btnDocHistory)
										.addComponent(btnCalculate)									
										.addComponent(btnSave)
										.addComponent(btnCancel)									
								)
					).addContainerGap(5, Short.MAX_VALUE)
				)
		);

		this.setLayout(layout);
		
		// This runs last because it writes into the combos and text fields. Calling it before they
		// are created would throw NullPointerException.
		if(trade != null) updatePanelFromTrade(trade);
	}




	@Override
	public void close() {
		
		
	}
	
	
	
	/**
	 * Combos are set through TradeInsertScreen.setComboString and comment fields directly through
	 * setText, and a null trade leaves all controls unchanged.
	 */
	public void updatePanelFromTrade(final Trade trade) 
	{
		
		if(trade == null) return;
		
		
		
		TradeInsertScreen.setComboString(comboSrcTrader, trade.getSrcTrader());
		TradeInsertScreen.setComboString(comboDestTrader, trade.getDestTrader());
		TradeInsertScreen.setComboString(comboEntity, trade.getEntity());
		
		
		srcComment1.setText(trade.getSrcComment1());
		srcComment2.setText(trade.getSrcComment2());
		srcComment3.setText(trade.getSrcComment3());
		
		TradeInsertScreen.setComboString(comboLegalEntity, trade.getLegalEntity() );
		
	}
	
	
	
	/**
	 * Mutates and returns the same Trade instance. A null trade or panel, or a footer of another
	 * type such as TradeFooterPanelMin, returns the trade untouched. Each combo must have a
	 * selected item, because a null from getSelectedItem(), as with an empty list, makes
	 * toString() throw NullPointerException.
	 */
	public static Trade updateTradeFromPanel(final Trade trade, final TradeFooter panel) 
	{
		if(trade == null || panel == null) return trade;
		if(panel instanceof TradeFooterPanel == false) return trade;
		
			
		TradeFooterPanel inputPanel = (TradeFooterPanel) panel;
		
		trade.setSrcTrader(inputPanel.comboSrcTrader.getSelectedItem().toString());
		trade.setDestTrader(inputPanel.comboDestTrader.getSelectedItem().toString());
		trade.setEntity(inputPanel.comboEntity.getSelectedItem().toString());
		
		trade.setSrcComment1(TradeInsertScreen.getString(inputPanel.srcComment1));
		trade.setSrcComment2(TradeInsertScreen.getString(inputPanel.srcComment2));
		trade.setSrcComment3(TradeInsertScreen.getString(inputPanel.srcComment3));
		
		trade.setLegalEntity(inputPanel.comboLegalEntity.getSelectedItem().toString());
		
		
		
		
		return trade;
	}

	
	
}
