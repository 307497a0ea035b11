/*
 * Proxies one column of a JTableHeader as a leaf "Header" node, identified only by its 0-based
 * column index. Bounds are built by summing the widths of the columns before it. Colors come from
 * the column's own header renderer component when one exists, and otherwise from the header. The
 * value is the string form of the column's header value. Each UI read runs inside uiSafeExecute.
 */
package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;

/**
 * 
 * AutomatableTableHeaderCell
 * Represents a cell in a JTableHeader.
 */
public class AutomatableTableHeaderCell extends AutomatableAwtComponent<JTableHeader> {

	/** The xml node name to represent this class. */
	public static final String XNODE_NAME = "Header";
	
	/** The column index (0 based) of the header. */
	private final int columnIndex;
	
	/**
	 * Creates a new AutomatableTableHeaderCell object.
	 *
	 * @param tableHeader table header to automate
	 * @param parent The parent of this cell. 
	 * @param columnIndex column index (0 based)
	 */
	public AutomatableTableHeaderCell(JTableHeader tableHeader, AutomatableAwtComponent<?> parent, int columnIndex) {
		super(tableHeader, parent);
		this.columnIndex = columnIndex;
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getChildren()
	 */
	@Override
	public List<AutomatableAwtComponent<?>> getChildren() {
		// A header cell has no children.
		return new ArrayList<AutomatableAwtComponent<?>>();
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getComponentRelativeBounds()
	 */
	@Override
	public Rectangle getComponentRelativeBounds() throws JavaAppException {
		return uiSafeExecute(new Callable<Rectangle>() {
			@Override
			public Rectangle call() throws Exception {
				int x = 0;
				TableColumnModel model = component.getColumnModel();
				// The left edge is the sum of the widths of all columns before this one, taken in
				// column-model order. Example: with widths 40, 60 and 100 and columnIndex 2, x =
				// 100 and width = 100.
				for (int i = 0; i < columnIndex; ++i) {
					x += model.getColumn(i).getWidth();
				}
				int width = model.getColumn(columnIndex).getWidth();
				// Every header cell spans the full header height from y 0, so only x and width
				// differ between cells.
				int height = component.getHeight();
				return new Rectangle(x, 0, width, height);
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.AutomatableObject#getName()
	 */
	@Override
	public String getName() {
		return XNODE_NAME;
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.AutomatableObject#getAttributeNames()
	 */
	@Override
	public String[] getAttributeNames() {
		return XATTR_INDEX_POSITION_SIZE_COLORS;
	}

	/**
	 * Gets the cell component representing the cell.
	 *
	 * @return Component representing the cell
	 */
	private Component getCellComponent() {
		try {
			// Only the renderer set on this column is used, not the header's default renderer.
			// When the column has no renderer, this method returns null and callers use the
			// header's own colors.
			TableCellRenderer renderer = component.getColumnModel().getColumn(columnIndex).getHeaderRenderer();
			boolean selected = false;
			// The cell counts as selected when its column appears in the column model's selected
			// columns.
			for (int selectedColumn : component.getColumnModel().getSelectedColumns()) {
				if (selectedColumn == columnIndex) {
					selected = true;
					break;
				}
			}
			// Focus is reported only for a selected column while the header component itself has
			// focus.
			boolean hasFocus = selected && component.hasFocus();
			
			Object value = component.getColumnModel().getColumn(columnIndex).getHeaderValue();
			if (renderer == null) {
				return null;
			}
			// Row 0 is passed as the row because a header has no rows. The component is used only
			// to read its colors.
			return renderer.getTableCellRendererComponent(component.getTable(), value, selected, hasFocus, 0, columnIndex);
		} catch (Exception e) {
			// Any failure while preparing the renderer component is logged and returns null, which
			// also falls back to the header's colors.
			RemoteLogger.error(e);
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getAttributeValue(java.lang.String)
	 */
	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		return uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if (name.equals("index")) {
					// Return the cell index (1 based).
					return Integer.toString(columnIndex + 1);
				} else if (name.equals("x")) {
					return Integer.toString(getWindowRelativeBounds().x);
				} else if (name.equals("y")) {
					return Integer.toString(getWindowRelativeBounds().y);
				} else if (name.equals("width")) {
					return Integer.toString(getWindowRelativeBounds().width);
				} else if (name.equals("height")) {
					return Integer.toString(getWindowRelativeBounds().height);
				} else if (name.equals("background")) {
					Component cellComponent = getCellComponent();
					// Falls back to the JTableHeader's own background when no renderer component
					// is available.
					return AutomatableAwtComponent.colorToHex((cellComponent != null?cellComponent:component).getBackground());
				} else if (name.equals("foreground")) {
					Component cellComponent = getCellComponent();
					return AutomatableAwtComponent.colorToHex((cellComponent != null?cellComponent:component).getForeground());
				} else {
					// Unknown attribute names return an empty string instead of failing.
					return "";
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getValue()
	 */
	@Override
	public Object getValue() throws JavaAppException {
		return uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				Object value = component.getColumnModel().getColumn(columnIndex).getHeaderValue();
				// A header value of any type is reported through toString, and a null header value
				// yields null.
				return value != null?value.toString():null;
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.AutomatableObject#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		if (super.equals(object) && object instanceof AutomatableTableHeaderCell) {
			// Two header cells are equal when the superclass equality holds and their column
			// indexes match. This lets the fresh instances that AutomatableTableHeader creates on
			// each call match earlier ones for the same column.
			return (((AutomatableTableHeaderCell)object).columnIndex == columnIndex);
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.AutomatableObject#hasStringValue()
	 */
	@Override
	public boolean hasStringValue() {
		return true;
	}
}
