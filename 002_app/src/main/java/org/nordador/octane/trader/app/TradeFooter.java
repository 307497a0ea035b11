package org.nordador.octane.trader.app;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Description: Footer panel for all trades<br>
 * One footer per trade.
 */
public class TradeFooter extends JPanel {

	/** Save button */
	protected JButton btnSave;
	
	/** Cancel button */
	protected JButton btnCancel;
	
	/** Label showing the saved message */
	protected JLabel lblSavedMsg;

	/** Price, Calculate button */
	protected JButton btnCalculate;

	/**
	 * Set message indicating the contract that is saved.
	 * 
	 * @param contractId contract identifier shown in the message
	 */
	protected void setContractSavedMessage(String contractId) {
		// The label is optional; when it is absent no message is shown, otherwise it reads e.g.
		// "Contract 'X' saved successfully".
		if (lblSavedMsg != null) {
			lblSavedMsg.setText("Contract '" + contractId + "' saved successfully");
		}
	}

	/**
	 * Releases what the footer holds when its screen closes; nothing here.
	 */
	public void close() {
	}

}
