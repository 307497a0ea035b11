package org.nordador.octane.trader.app.components;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over an array of rows. Screens fill columnNames and data directly and replace data
 * when the rows change; addRow and deleteRow then only tell the table to redraw.
 */
public class OctaneTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public String[] columnNames = new String[0];

	public Object[][] data = new Object[0][];

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	/**
	 * The class of the first non-null value in the column, so numbers and dates get their own
	 * renderers and editors.
	 */
	public Class<?> getColumnClass(int col) {
		for (Object[] row : data) {
			if (row[col] != null) {
				return row[col].getClass();
			}
		}
		return Object.class;
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		data[row][col] = value;
		fireTableCellUpdated(row, col);
	}

	public void addRow() {
		fireTableDataChanged();
	}

	public void deleteRow() {
		fireTableDataChanged();
	}
}
