/*
 * Exposes one tab of a Swing JTabbedPane as a childless automation node, fixed to a tab index.
 * Bounds, title, colours and selection all read or change that index on the shared pane through
 * uiSafeExecute callbacks. Selecting focuses the node first and then sets the pane's selected
 * index.
 */
package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;

public class AutomatableTab extends AutomatableTabbedPane {
	public static final String XNODE_NAME = "Tab";

	private final int index;

	public AutomatableTab(JTabbedPane component,
							  AutomatableAwtComponent<?> parent,
							  int index) {
		super(component, parent);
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
				// Returns the tab header's own bounds, not those of the page it shows.
				return component.getBoundsAt(index);
			}
		});
	}

	@Override
	public void select(boolean replace) throws JavaAppException {
		assertNotUIThread();
		getFocus();

		uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() {
				// A tab pane holds one selection, so replace has no effect here.
				component.setSelectedIndex(index);
				return null;
			}
		});
	}

	@Override
	public String getName() {
		return XNODE_NAME;
	}

	@Override
	public String[] getAttributeNames() {
		return XATTR_INDEX_POSITION_SIZE_COLORS;
	}

	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		return uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if (name.equals("index")) {
					// The index is shown 1-based: tab 0 reads as "1".
					return Integer.toString(index + 1);
				}

				if (name.equals("x")) {
					// Position and size are reported relative to the window, unlike the
					// pane-relative bounds from getComponentRelativeBounds.
					return Integer.toString(getWindowRelativeBounds().x);
				}

				if (name.equals("y")) {
					return Integer.toString(getWindowRelativeBounds().y);
				}

				if (name.equals("width")) {
					return Integer.toString(getWindowRelativeBounds().width);
				}

				if (name.equals("height")) {
					return Integer.toString(getWindowRelativeBounds().height);
				}

				try {
					if (name.equals("background")) {
						return colorToHex(component.getBackgroundAt(index));
					}

					if (name.equals("foreground")) {
						return colorToHex(component.getForegroundAt(index));
					}
				} catch (IndexOutOfBoundsException e) {
					RemoteLogger.error(e);
					return "";
				}

				// Names not handled above give an empty string; unlike the list entry, nothing is
				// passed on to the superclass.
				return "";
			}
		});
	}

	@Override
	public Object getValue() throws JavaAppException {
		return uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return component.getTitleAt(index);
			}
		});
	}

	@Override
	public boolean equals(Object obj) {
		// Two tabs match only if the superclass finds the same pane node and they share the tab
		// index.
		if (super.equals(obj)) {
			if (obj instanceof AutomatableTab) {
				return ((AutomatableTab) obj).index == index;
			}
		}

		return false;
	}

	@Override
	public boolean hasStringValue() {
		return true;
	}
}
