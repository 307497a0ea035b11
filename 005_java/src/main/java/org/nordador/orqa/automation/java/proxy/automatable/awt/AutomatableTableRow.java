package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.nordador.orqa.automation.java.common.JavaAppException;

/**
 * One row of a JTable (zero-based view index); its children are the row's cells.
 */
public class AutomatableTableRow extends AutomatableAwtComponent<JTable> {
	public static final String XNODE_NAME = "Row";

	private final int rowIndex;

	public AutomatableTableRow(JTable table, AutomatableAwtComponent<?> parent, int rowIndex) {
		super(table, parent);
		this.rowIndex = rowIndex;
	}

	@Override
	public String getName() {
		return XNODE_NAME;
	}

	@Override
	public String[] getAttributeNames() {
		return XATTR_INDEX_POSITION_SIZE;
	}

	@Override
	public String getAttributeValue(String name) throws JavaAppException {
		if (name.equals("index")) {
			// One-based, like the XPath position of the row.
			return Integer.toString(rowIndex + 1);
		}
		return super.getAttributeValue(name);
	}

	@Override
	public List<AutomatableAwtComponent<?>> getChildren() throws JavaAppException {
		return uiSafeExecute(new Callable<List<AutomatableAwtComponent<?>>>() {
			@Override
			public List<AutomatableAwtComponent<?>> call() throws Exception {
				List<AutomatableAwtComponent<?>> cells = new ArrayList<AutomatableAwtComponent<?>>();
				for (int column = 0; column < component.getColumnCount(); column++) {
					cells.add(new AutomatableTableCell(component, AutomatableTableRow.this, rowIndex, column));
				}
				return cells;
			}
		});
	}

	/** The values of the row's cells, in column order. */
	@Override
	public Object getValue() throws JavaAppException {
		return uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				List<Object> values = new ArrayList<Object>();
				for (AutomatableAwtComponent<?> cell : getChildren()) {
					values.add(cell.getValue());
				}
				return values;
			}
		});
	}

	@Override
	public boolean hasStringValue() {
		return false;
	}

	@Override
	public Rectangle getComponentRelativeBounds() throws JavaAppException {
		return uiSafeExecute(new Callable<Rectangle>() {
			@Override
			public Rectangle call() throws Exception {
				Rectangle bounds = component.getCellRect(rowIndex, 0, true);
				return bounds.union(component.getCellRect(rowIndex, Math.max(0, component.getColumnCount() - 1), true));
			}
		});
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && ((AutomatableTableRow) obj).rowIndex == rowIndex;
	}
}
