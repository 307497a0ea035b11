/*
 * Builds the compact trade footer: only the status label and the Calculate, Save and Cancel
 * buttons in one row, with no tabs or link buttons. Since it is not a TradeFooterPanel,
 * TradeFooterPanel.updateTradeFromPanel returns the trade unchanged when given this footer.
 */
package org.nordador.octane.trader.app;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle.ComponentPlacement;

public class TradeFooterPanelMin extends TradeFooter
{
	
	
	public TradeFooterPanelMin()
	{
		super();
		this.setName("TradeBottomPanel");
	
		btnCancel = new JButton("Cancel");			
		btnCancel.setName("btnCancel");
		
		
		lblSavedMsg = new JLabel("");
		lblSavedMsg.setName("lblSavedMsg");		
		lblSavedMsg.setForeground(Color.GREEN);

		btnSave = new JButton("Save");
		btnSave.setName("btnSave");
		
		btnCalculate = new JButton("Calculate");		

		

		GroupLayout layout = new GroupLayout(this);
		// A fixed 200 pixel leading gap and a 200-wide label come before the buttons. No gap here
		// can stretch, so extra width stays to the right of Cancel.
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)				
				.addGroup(layout.createSequentialGroup()
						.addGap(200)
						.addComponent(lblSavedMsg, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED) //add filler
						.addComponent(btnCalculate)									
						.addPreferredGap(ComponentPlacement.UNRELATED) //add filler
						.addComponent(btnSave)									
						.addPreferredGap(ComponentPlacement.UNRELATED) //add filler
						.addComponent(btnCancel)
				)
				
		);

		// A single row with 5 pixels above and below, its items top-aligned rather than
		// baseline-aligned.
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()	
						.addGap(5)
						.addGroup(layout.createParallelGroup(Alignment.LEADING)	
								.addComponent(lblSavedMsg)
								.addComponent(btnCalculate)												
								.addComponent(btnSave)
								.addComponent(btnCancel)									
								)
						.addGap(5)
				)
		);

		this.setLayout(layout);
		
		
	}




	@Override
	public void close() {
		
		
	}
	
	
	
	

	
}
