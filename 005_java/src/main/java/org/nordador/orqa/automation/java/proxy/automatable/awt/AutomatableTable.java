/*
 * Wraps a Swing JTable as an automation node whose children are row nodes, followed after any
 * inherited children. A per-thread row cap, set by optimiseForTarget from a target path and
 * cleared by resetOptimisation, limits how many row nodes getChildren builds. getValue returns the
 * header and every row regardless of that cap. Key and click events are redirected to a cell node
 * when a cell can be found, and to the table itself otherwise.
 */
package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.AutomationTarget;

public class AutomatableTable extends AutomatableAwtComponent<JTable> {
	private static final String ROW_REFERENCE = "/Row";
	private static final String CELL_REFERENCE = "/Cell";
	/**
	 * Captures the number inside a step such as "/Row[3]".
	 */
	private static final Pattern ROW_PATTERN = Pattern.compile(ROW_REFERENCE + "\\[([0-9]+)\\]");

	/**
	 * Null means no cap is set for the current thread, so every row is listed; the value is kept
	 * separately for each thread.
	 */
	private static ThreadLocal<Integer> maxRowCount = new ThreadLocal<>();

	public AutomatableTable(JTable component, AutomatableAwtComponent<?> parent) {
		super(component, parent);
	}

	/**
	 * Limits the number of rows listed as table children for the current
	 * thread: none if the target refers to no rows or cells, otherwise up to
	 * the highest row index referenced in the target.
	 *
	 * @param target target to optimize for.
	 */
	public static void optimiseForTarget(String target) {
		// A target such as "/Window/Table" names no rows or cells, so the cap becomes 0 and no row
		// nodes are built.
		if (!target.contains(ROW_REFERENCE) && !target.contains(CELL_REFERENCE)) {
			maxRowCount.set(0);
		} else {
			Matcher matcher = ROW_PATTERN.matcher(target);
			// If no numbered row step is found, the cap is cleared so every row is listed. A
			// number too large for int throws NumberFormatException.
			if (matcher.find()) {
				// The highest numbered row wins: "/Row[2]/Cell[1]" together with "/Row[5]" gives a
				// cap of 5, so rows 0 to 4 are listed.
				int maxRow = Integer.valueOf(matcher.group(1));
				while (matcher.find()) {
					maxRow = Math.max(maxRow, Integer.valueOf(matcher.group(1)));
				}
				maxRowCount.set(maxRow);
			} else {
				maxRowCount.remove();
			}
		}
	}

	public static void resetOptimisation() {
		// Removing the value, not setting it to 0, leaves no cap behind, so later calls on this
		// thread list every row.
		maxRowCount.remove();
	}

	@Override
	public List<AutomatableAwtComponent<?>> getChildren() throws JavaAppException {
		return uiSafeExecute(new Callable<List<AutomatableAwtComponent<?>>>() {
			@Override
			public List<AutomatableAwtComponent<?>> call() throws Exception {
				// Row nodes are appended after whatever children the superclass reports.
				List<AutomatableAwtComponent<?>> children = AutomatableTable.super.getChildren();

				try {
					int rowCount = component.getRowCount();

					if (maxRowCount.get() != null) {
						// With 10 rows and a cap of 3, only rows 0, 1 and 2 get nodes.
						rowCount = Math.min(rowCount, maxRowCount.get());
					}

					for (int i = 0; i < rowCount; i++) {
						children.add(new AutomatableTableRow(component, AutomatableTable.this, i));
					}
				} catch (Exception e) {
					// A failure while building rows is logged, and the children gathered so far
					// are still returned.
					RemoteLogger.error(e);
				}

				return children;
			}
		});
	}

	@Override
	public Object getValue() throws JavaAppException {
		return uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// The result is a list of lists, with column names as the first inner list and one
				// list per row after it.
				List<List<Object>> value = new ArrayList<>();

				List<Object> header = new ArrayList<>();
				for (int i = 0; i < component.getColumnCount(); i++) {
					header.add(component.getColumnName(i));
				}
				value.add(header);

				for (int i = 0; i < component.getRowCount(); i++) {
					value.add((List<Object>) new AutomatableTableRow(component, AutomatableTable.this, i).getValue());
				}

				return value;
			}
		});
	}

	@Override
	public AutomationTarget getKeyEventTarget() throws JavaAppException {
		return uiSafeExecute(new Callable<AutomationTarget>() {
			@Override
			public AutomationTarget call() throws Exception {
				int rowIndex, colIndex;

				// A cell being edited takes priority. Otherwise the lead indexes of the row and
				// column selection models are used, falling back to the selected row or column
				// when a model is null.
				if (component.isEditing()) {
					rowIndex = component.getEditingRow();
					colIndex = component.getEditingColumn();
				} else {
					ListSelectionModel rowSM = component.getSelectionModel();
					TableColumnModel colModel = component.getColumnModel();
					ListSelectionModel colSM = colModel != null ? colModel.getSelectionModel() : null;
					rowIndex = rowSM != null ? rowSM.getLeadSelectionIndex() : component.getSelectedRow();
					colIndex = colSM != null ? colSM.getLeadSelectionIndex() : component.getSelectedColumn();
				}

				// Both indexes must be found; -1 on either side sends the key event to the table
				// itself.
				if (rowIndex != -1 && colIndex != -1) {
					return new AutomationTarget(new AutomatableTableCell(component, new AutomatableTableRow(component, AutomatableTable.this, rowIndex), rowIndex, colIndex));
				} else {
					return new AutomationTarget(AutomatableTable.this);
				}
			}
		});
	}

	@Override
	public AutomationTarget getClickEventTarget(final Point clickOffset) throws JavaAppException {
		return uiSafeExecute(new Callable<AutomationTarget>() {
			@Override
			public AutomationTarget call() throws Exception {
				// Both lookups return -1 for a point outside any row or column, which sends the
				// click to the table itself.
				int column = component.columnAtPoint(clickOffset);
				int row = component.rowAtPoint(clickOffset);

				if (column != -1 && row != -1) {
					AutomatableTableCell cell = new AutomatableTableCell(component, new AutomatableTableRow(component, AutomatableTable.this, row), row, column);
					Rectangle bounds = cell.getComponentRelativeBounds();
					// The click is converted into cell coordinates: a click at (130, 45) on a cell
					// whose bounds start at (100, 32) becomes the offset (30, 13).
					Point offset = new Point(clickOffset.x - bounds.x, clickOffset.y - bounds.y);
					return new AutomationTarget(cell, offset.x, offset.y);
				} else {
					return new AutomationTarget(AutomatableTable.this);
				}
			}
		});
	}
}
