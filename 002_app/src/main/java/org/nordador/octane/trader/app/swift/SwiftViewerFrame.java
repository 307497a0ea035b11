/*
 * Shows a loan trade as a read-only three-column table of description, tag and value, with
 * fixed-text header and footer panels stacked above and below it. Some values are read from the
 * trade and some are fixed text. Dates are printed with dfOut. A custom renderer shows the section
 * rows at indices 0, 7, 17 and 19 in bold.
 */
package org.nordador.octane.trader.app.swift;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.nordador.octane.trader.app.components.IconProvider;
import org.nordador.octane.trader.common.messages.repository.LoansTrade;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SwiftViewerFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private static final Color HEADER_BG = new Color(0, 127, 127);
	
	private static final Color HEADER_FG = Color.WHITE;
	
	/**
	 * The bold font is for section rows. The plain font is for data rows and for the header and
	 * footer labels.
	 */
	private static final Font HEADER_ROW_FONT = new Font("Arial", Font.BOLD, 13);
	
	private static final Font DATA_ROW_FONT = new Font("Arial", Font.PLAIN, 12);
	
	/**
	 * Prints a four-digit year followed by a two-digit month and a two-digit day, with no
	 * separators.
	 */
	private static final DateTimeFormatter dfOut = DateTimeFormat.forPattern("yyyyMMdd");

	public SwiftViewerFrame(LoansTrade trade) {
		super("Swift Viewer");
		setVisible(true);
		setIconImage(IconProvider.getIcon());
		setBounds(10, 10, 800, 550);
		
		String[] columns = new String[]{
			"Description", "Tag", "Value"
		};
		
		// A null rate or quantity counts as 0 in the interest product. For example, a rate of 0.05
		// and a quantity of 1000 give 50.0.
		double netRate = trade.getNetRate() == null ? 0 : trade.getNetRate().doubleValue();
		double quantity = trade.getQuantity() == null ? 0 : trade.getQuantity().doubleValue();
		// Row order matters because styleTable picks the bold rows by index. Adding or removing a
		// row means updating the headerRows indices there.
		Object[][] data = new Object[][]{
			new Object[] {"General Information", ":10A:", ""},
			new Object[] {"Sender's Reference", ":20:", trade.getExternalId()},
			new Object[] {"Type of Operation", ":22A:", "NEWT"},
			new Object[] {"Type of Event", ":22B:", "CONF"},
			new Object[] {"Common Reference", ":22C:", "IBABC123456789L"},
			new Object[] {"Party A", ":82A:", trade.getEntity()},
			new Object[] {"Party B", ":87A:", trade.getCounterParty()},
			new Object[] {"Transaction Details", ":15B:", ""},
			new Object[] {"Party A's Role", ":17R:", ""},
			new Object[] {"Trade Date", ":30T:", dfOut.print(new LocalDate(trade.getTradeDateTime()))},
			new Object[] {"Value Date", ":30V:", dfOut.print(new LocalDate(trade.getBookedDate()))},
			new Object[] {"Maturity Date", ":30P:", dfOut.print(trade.getMaturityPeriod())},
			new Object[] {"Currency and Principal Amount", ":32B:", trade.getQuantityCurrency()+trade.getQuantity()},
			new Object[] {"Next Interest Due Date", ":30X:", dfOut.print(trade.getMaturityPeriod())},
			new Object[] {"Currency and Interest Amount", ":34E:", trade.getQuantityCurrency()+(netRate*quantity)},
			new Object[] {"Interest Rate", ":37G:", netRate},
			new Object[] {"Day Count Fraction", ":14D:", trade.getRateConvention()},
			new Object[] {"Settlement Instructions for Amounts...", ":15C:", ""},
			new Object[] {"Receiving Agent", ":57A:", "/12345678"},
			new Object[] {"Settlement Instructions for Amounts...", ":15D:", ""},
			new Object[] {"Receiving Agent", ":67A:", "/0053333"}
		};
		
		final JPanel panel = new JPanel();
		JTable table = new JTable(data, columns);
		table.setEnabled(false);
		styleTable(table);
		
		panel.add(headerPane());
		panel.add(new JScrollPane(table));
		panel.add(footerPane());
		// BoxLayout on the Y axis stacks the header, table and footer top to bottom in the order
		// they were added.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		add(panel);
		pack();
	}
	
	/**
	 * The footerPane builds the same fixed label, with only its border title differing.
	 */
	private JPanel headerPane() {
		JPanel panel = new JPanel();
		JLabel headerData = new JLabel("{1: AB:K8GIBC2CDGGG00000000XZ:I320NFSAPL2AXXXXXN3: {123:abcd:554:3}}", JLabel.LEFT);
		headerData.setFont(DATA_ROW_FONT);
		panel.add(headerData);
		panel.setBorder(BorderFactory.createTitledBorder("Header"));
		return panel;
	}
	
	private JPanel footerPane() {
		JPanel panel = new JPanel();
		JLabel footerData = new JLabel("{1: AB:K8GIBC2CDGGG00000000XZ:I320NFSAPL2AXXXXXN3: {123:abcd:554:3}}", JLabel.LEFT);
		footerData.setFont(DATA_ROW_FONT);
		panel.add(footerData);
		panel.setBorder(BorderFactory.createTitledBorder("Footer"));
		return panel;
	}
	
	private void styleTable(JTable table) {
		table.getTableHeader().setBackground(HEADER_BG);
		table.getTableHeader().setForeground(HEADER_FG);
		// These indices must match the rows in the constructor whose values are empty.
		final List<Integer> headerRows = new ArrayList<>();
		headerRows.add(0);
		headerRows.add(7);
		headerRows.add(17);
		headerRows.add(19);
		// The renderer is registered for Object.class, and an array-built JTable reports Object
		// for every column, so it covers all cells, including the Double rate value.
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// super sets the cell's text and colours. One renderer component is reused for
				// every cell, so the font is set on each call; the else branch resets a component
				// left bold by a section row.
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (headerRows.contains(row)) {
					c.setFont(HEADER_ROW_FONT);
				}
				else {
					c.setFont(DATA_ROW_FONT);
				}
				return c;
			}
					
			
		});
	}
}
