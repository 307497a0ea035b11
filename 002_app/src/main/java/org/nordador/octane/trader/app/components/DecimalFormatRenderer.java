package org.nordador.octane.trader.app.components;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows numeric cells right-aligned with a decimal format. Only the text shown is rounded; the
 * value in the model stays as it is.
 */
public class DecimalFormatRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final DecimalFormat format = new DecimalFormat("#,##0.00####");

	public DecimalFormatRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof Number) {
			setText(format.format(value));
		} else {
			super.setValue(value);
		}
	}
}
