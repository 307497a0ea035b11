/*
 * Shows a trade's document history as a one-row, read-only table in the "Document" tab of a
 * two-tab window. Only the status cell comes from the trade; the other cells are fixed text. A
 * double-click on the table opens a SwiftViewerFrame, and only for a LoansTrade.
 */
package org.nordador.octane.trader.app.swift;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.nordador.octane.trader.app.components.IconProvider;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;
import org.nordador.octane.trader.common.messages.repository.Trade;

public class DocHistoryFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Header colours are applied by styleTable to the table header.
	 */
	private static final Color HEADER_BG = new Color(0, 127, 127);
	
	private static final Color HEADER_FG = Color.WHITE;

	public DocHistoryFrame(final Trade trade) {
		super("Document History");
		setVisible(true);
		setIconImage(IconProvider.getIcon());
		setBounds(10, 10, 900, 700);
		
		String[] columns = new String[]{
			"Reference", "STP_STATUS", 
			"Document ID", "FC_ID", "FC_VERSION", 
			"STPDOC_TEMPLATE", "STP_STATUS_VALIDATION"
		};
		
		Object[][] data = new Object[][]{
			new Object[] {"12345678", trade.getValidationStatus(), "3145676545", 
				"1224566", "1",  
				"SWIFT" ,"Sent" 
			}
		};
		
		JPanel documentPanel = new JPanel();
		JPanel otherPanel = new JPanel();
		JTabbedPane tabs = new JTabbedPane();
		tabs.add("Document", documentPanel);
		tabs.add("Other", otherPanel);
		
		JTable table = new JTable(data, columns);
		// Disabling the table makes it read-only, so cells cannot be selected or edited.
		table.setEnabled(false);
		
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Trades that are not loans ignore every click. Because the count must equal 2,
				// the third press of a triple click gives a count of 3 and does not open a second
				// viewer.
				if (trade instanceof LoansTrade) {
					if(e.getClickCount() == 2) {
						new SwiftViewerFrame((LoansTrade) trade);
					}
				}
			}
		});
		
		styleTable(table);
		
		// The table header only shows when the table sits in a JScrollPane.
		documentPanel.add(new JScrollPane(table));
		add(tabs);
		// pack resizes the window to its content's preferred size, which replaces the size given
		// to setBounds.
		pack();
	}

	private void styleTable(JTable table) {
		table.getTableHeader().setBackground(HEADER_BG);
		table.getTableHeader().setForeground(HEADER_FG);
	}
}
