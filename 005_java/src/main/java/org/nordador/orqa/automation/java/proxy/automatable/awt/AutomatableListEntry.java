/*
 * Exposes one row of a Swing JList as a childless automation node, fixed to the row position it
 * was built with. Geometry, focus, selection, attributes and values all read or change that one
 * row of the shared list through uiSafeExecute callbacks. Focusing scrolls the row into view
 * before the inherited focus handling runs, and both select and setTextValue focus the row first.
 * Colours come from the list's own cell renderer, so they match what is painted for that row.
 */
package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.nordador.orqa.automation.events.enums.AutomatableClick;
import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;

public class AutomatableListEntry extends AutomatableList {
	public static final String XNODE_NAME = "Entry";

	private final int index;

	public AutomatableListEntry(JList list, AutomatableAwtComponent<?> parent, int index) {
		super(list, parent);
		this.index = index;
	}

	@Override
	public List<AutomatableAwtComponent<?>> getChildren() {
		return new ArrayList<>();
	}

	@Override
	public Rectangle getComponentRelativeBounds() throws JavaAppException {
		return uiSafeExecute(new Callable<Rectangle>() {
			@Override
			public Rectangle call() throws Exception {
				// Passing the same index twice gives the bounds of just this one cell, relative to
				// the list.
				return component.getCellBounds(index, index);
			}
		});
	}

	@Override
	public String getName() {
		return XNODE_NAME;
	}

	@Override
	public void getFocus() throws JavaAppException {
		assertNotUIThread();
		uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() {
				// Scrolling first means the row is on screen when the list receives focus and when
				// a later click lands on its bounds.
				component.ensureIndexIsVisible(index);
				return null;
			}
		});
		super.getFocus();
	}

	@Override
	public void select(final boolean replace) throws JavaAppException {
		assertNotUIThread();
		getFocus();

		// With replace set, the whole selection is cleared before checking, so the row then reads
		// as unselected and gets clicked as the only selection.
		boolean componentSelected = uiSafeExecute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (replace) {
					component.clearSelection();
				}
				return component.isSelectedIndex(index);
			}
		});

		// The row is clicked only when it is not already selected, so a selected row gets no extra
		// click.
		if (!componentSelected) {
			click(AutomatableClick.LEFT, 0, 0, false, false, true, null);
		}
	}

	@Override
	public String[] getAttributeNames() {
		return XATTR_INDEX_POSITION_SIZE_COLORS;
	}

	/**
	 * Builds the renderer component for this row the way the list would paint it, or returns null
	 * after logging if anything fails. getSelectedIndex gives the lowest selected index, so with
	 * several rows selected only the first is rendered as selected.
	 */
	private Component getCellComponent() {
		try {
			ListCellRenderer rederer = component.getCellRenderer();
			boolean isSelected = component.getSelectedIndex() == index;
			boolean cellHasFocus = isSelected && component.hasFocus();

			Object value = component.getModel().getElementAt(index);
			return rederer.getListCellRendererComponent(component, value, index, isSelected, cellHasFocus);
		} catch (Exception e) {
			RemoteLogger.error(e);
		}

		return null;
	}

	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		// The index is a stored field, so it is answered without the UI wrapper and shown 1-based:
		// row 0 reads as "1".
		if (name.equals("index")) {
			return Integer.toString(index + 1);
		}

		return uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if (name.equals("background")) {
					Component cellComponent = getCellComponent();
					// Without a renderer component, the list's own colour is reported instead.
					return colorToHex(cellComponent != null ? cellComponent.getBackground() : component.getBackground());
				}

				if (name.equals("foreground")) {
					Component cellComponent = getCellComponent();
					return colorToHex(cellComponent != null ? cellComponent.getForeground() : component.getForeground());
				}

				return AutomatableListEntry.super.getAttributeValue(name);
			}
		});
	}

	@Override
	public void setTextValue(final String value, final boolean append) throws JavaAppException {
		assertNotUIThread();
		getFocus();

		uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() {
				try {
					// Any failure here, or a model other than DefaultListModel, ends as
					// UnsupportedOperationException from inside the callback.
					if ((component.getModel()) instanceof DefaultListModel) {
						DefaultListModel model = (DefaultListModel) component.getModel();
						String newValue = value;
						if (append) {
							Object existingValue = model.getElementAt(index);
							// Appending only joins to a non-empty existing value: "ab" plus "c"
							// gives "abc", while a null or empty entry is simply replaced by "c".
							if (existingValue != null && !existingValue.toString().isEmpty()) {
								newValue = existingValue.toString() + value;
							}
						}
						model.setElementAt(newValue, index);
					} else {
						throw new UnsupportedOperationException();
					}
				} catch (Exception e) {
					throw new UnsupportedOperationException();
				}
				return null;
			}
		});
	}

	@Override
	public Object getValue() throws JavaAppException {
		return uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				Object value = component.getModel().getElementAt(index);
				// Null model elements stay null rather than becoming the string "null".
				return value != null ? value.toString() : null;
			}
		});
	}

	@Override
	public boolean equals(Object obj) {
		// Two entries match only if the superclass finds the same list node and they point at the
		// same row.
		if (super.equals(obj)) {
			if (obj instanceof AutomatableListEntry) {
				return ((AutomatableListEntry) obj).index == index;
			}
		}

		return false;
	}

	@Override
	public boolean hasStringValue() {
		return true;
	}
}
