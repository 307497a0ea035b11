/*
 * Represents one row of a data-source list, identified by its 0-based index. It shares the content
 * component with its parent and holds the list object. Focus, selection and value go through
 * reflective calls on the list. Bounds are derived from the row height, and clicks focus the row
 * before delegating to the superclass.
 */
package org.nordador.orqa.automation.java.proxy.automatable.ewt;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.nordador.orqa.automation.events.enums.AutomatableClick;
import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;

public class AutomatableLWDataSourceListContentEntry extends AutomatableAwtComponent<Component> {

	public static final String XNODE_NAME = "Entry";
	/**
	 * Zero-based position in the list. The "index" attribute shows it 1-based.
	 */
	private final int index;
	private final Component list;
	
	public AutomatableLWDataSourceListContentEntry(Component listContent, Component list, AutomatableAwtComponent<?> parent, int listIndex) {
		super(listContent, parent);
		this.list = list;
		this.index = listIndex;
	}
	
	@Override
	public List<AutomatableAwtComponent<?>> getChildren() {
		return new ArrayList<>();
	}
	
	@Override
	public String getName() {
		return XNODE_NAME;
	}
	
	@Override
	public void getFocus() throws JavaAppException {
		assertNotUIThread();
		// Sets the list's focused item to this row, then makes that row visible.
		this.uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() {
				Reflection.safeCall(list, "setFocusedItem", int.class, index);
				Reflection.safeCall(list, "makeVisible", int.class, index);
				return null;
			}
		});
	}
	
	@Override
	public void select(final boolean replace) throws JavaAppException {
		assertNotUIThread();
		// getFocus runs its own uiSafeExecute, so it is called before the callable and not inside
		// it.
		getFocus();
		this.uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// With replace the existing selection is cleared first; otherwise this row is
				// added to it.
				if(replace) {
					Reflection.safeCall(list, "deselectAll");
				}
				Reflection.safeCall(list, "select", int.class, index);
				String contentItem = (String)Reflection.safeCall(list, "getItem", int.class, index);
				// After selecting, an item event carrying the row's text is posted and accessible
				// selection is signalled, so list listeners are notified of the change.
				Reflection.safeCall(list, "_postItemEvent", String.class, contentItem, int.class, 1);
				Reflection.safeCall(list, "accessibleSelectionChanged");
				return null;
			}
		});
	}
	
	@Override
	public Rectangle getComponentRelativeBounds() throws JavaAppException {
		return this.uiSafeExecute(new Callable<Rectangle>() {
			@Override
			public Rectangle call() throws Exception {
				int rowHeight = (Integer)Reflection.getPropertyWithReflection(list, "rowHeight", true, null);
				// Example: index 4 with a rowHeight of 18 gives a canvas y of 72. That y is
				// converted to the content component's outer coordinates, while x stays 0 and the
				// width spans the whole component.
				int y = index * rowHeight;
				y = ((Point)Reflection.safeCall(component, "convertCanvasToOuter", int.class, 0, int.class, y)).y;
				return new Rectangle(0, y, component.getWidth(), rowHeight);
			}
		});
	}
	
	@Override
	public void click(AutomatableClick clickType, int x, int y, boolean shift, boolean alt, boolean ctrl,
			AtomicBoolean clickSentConfirmation) throws JavaAppException {
		assertNotUIThread();
		// Focusing first makes the row visible before the superclass click is sent.
		getFocus();
		super.click(clickType, x, y, shift, alt, ctrl, clickSentConfirmation);
	}
	
	@Override
	public String[] getAttributeNames() {
		return XATTR_INDEX_POSITION_SIZE;
	}
	
	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		// Index attribute is 1-based
		if(name.equals("index")) {
			// Example: the first row, index 0, reports "1".
			return Integer.toString(index + 1);
		}
		return super.getAttributeValue(name);
	}
	
	@Override
	public Object getValue() throws JavaAppException {
		return this.uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// The value is the list's item string at this row's index.
				return Reflection.safeCall(list, "getItem", int.class, index);
			}
		});
	}
	
	@Override
	public boolean equals(Object other) {
		if(super.equals(other) && other instanceof AutomatableLWDataSourceListContentEntry) {
			// Entries share the content component, so the index is what distinguishes them.
			return (((AutomatableLWDataSourceListContentEntry)other).index == this.index);
		}
		return false;
	}
	
	@Override
	public boolean hasStringValue() {
		return true;
	}
}
