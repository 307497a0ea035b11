package org.nordador.octane.trader.app.components;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;

/**
 * Edits a java.util.Date cell with a date spinner and gives back a Date.
 */
public class DateCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JSpinner spinner = new JSpinner(new SpinnerDateModel());

	public DateCellEditor() {
		spinner.setEditor(new JSpinner.DateEditor(spinner, "dd/MM/yyyy"));
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		spinner.setValue(value instanceof Date ? value : new Date());
		return spinner;
	}

	@Override
	public Object getCellEditorValue() {
		try {
			spinner.commitEdit();
		} catch (java.text.ParseException e) {
			// an unparsable text keeps the last valid date
		}
		return spinner.getValue();
	}
}
