/*
 * Exposes a Swing table header as an automation node whose children are one header-cell proxy per
 * column, and turns click offsets on the header into targets on those cells. All column-model
 * reads run inside a Callable passed to uiSafeExecute. getValue gathers each child's value in
 * child order. getClickEventTarget walks the column widths from left to right to find the column
 * under the click.
 */
package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.AutomationTarget;

/**
 * 
 * AutomatableTableHeader
 * Represents the header of a JTable.
 */
public class AutomatableTableHeader extends AutomatableAwtComponent<JTableHeader> {

	/**
	 * Creates a new AutomatableTableHeader object.
	 *
	 * @param header The table header to automate.
	 * @param parent The parent of this object.
	 */
	public AutomatableTableHeader(JTableHeader header, AutomatableAwtComponent<?> parent) {
		super(header, parent);
	}
	
	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent#getChildren()
	 */
	@Override
	public List<AutomatableAwtComponent<?>> getChildren() throws JavaAppException {
		return uiSafeExecute(new Callable<List<AutomatableAwtComponent<?>>>() {
			@Override
			public List<AutomatableAwtComponent<?>> call() throws Exception {
				// Header cells are appended after whatever children the superclass reports. If an
				// exception occurs partway through, the cells already added are kept and the error
				// is only logged.
				List<AutomatableAwtComponent<?>> result = AutomatableTableHeader.super.getChildren();
				try {
					int columnCount = component.getColumnModel().getColumnCount();
					for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
						result.add(new AutomatableTableHeaderCell(component, AutomatableTableHeader.this, columnIndex));
					}
				} catch (Exception e) {
					RemoteLogger.error(e);
				}
				return result;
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
				// Any children reported by the superclass come first, so their values precede the
				// per-column header values in the returned list.
				List<AutomatableAwtComponent<?>> cells = getChildren();
				List<Object> values = new ArrayList<Object>();
				for (AutomatableAwtComponent<?> cell : cells) {
					values.add(cell.getValue());
				}
				return values;
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see org.nordador.orqa.automation.java.common.proxy.AutomationTargetBase#getClickEventTarget(java.awt.Point)
	 */
	@Override
	public AutomationTarget getClickEventTarget(final Point clickOffset) throws JavaAppException {
		return uiSafeExecute(new Callable<AutomationTarget>() {
			@Override
			public AutomationTarget call() throws Exception {
				int actualColumnX = 0;
				
				TableColumnModel columnModel = component.getColumnModel();
				int columnCount = columnModel.getColumnCount();
				for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
					int columnWidth = columnModel.getColumn(columnIndex).getWidth();
					
					// Each column covers a half-open range, so a click exactly on a boundary
					// belongs to the right-hand column. Example: with widths 50 and 80, x=49 hits
					// column 0, x=50 and x=129 hit column 1, and x=130 matches neither.
					if ((clickOffset.x >= actualColumnX) && (clickOffset.x < actualColumnX + columnWidth)) {
						AutomatableTableHeaderCell cell = new AutomatableTableHeaderCell(component, AutomatableTableHeader.this, columnIndex);
						Rectangle bounds = cell.getComponentRelativeBounds();
						
						// The header-relative offset becomes cell-relative by subtracting the
						// cell's bounds. The y value is unchanged, because header-cell bounds
						// always start at y 0.
						Point componentCoordinates = new Point(clickOffset.x - bounds.x, clickOffset.y - bounds.y);
						return new AutomationTarget(cell, componentCoordinates.x, componentCoordinates.y);
					}
					
					actualColumnX += columnWidth;
				}
				// A click past the last column, or at a negative x, targets the header itself.
				return new AutomationTarget(AutomatableTableHeader.this);
			}
		});
	}
}
