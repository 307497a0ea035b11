/*
 * Models one text item of a drawn panel as a leaf "Label" node. The node reuses the panel's
 * component and keeps the display-tree item in label. Bounds, text and equality are read from that
 * item by reflection inside uiSafeExecute.
 */
package org.nordador.orqa.automation.java.proxy.automatable.ewt;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;

public class AutomatableDrawnPanelLabel extends AutomatableDrawnPanel {

	public static final String XNODE_NAME = "Label";
	
	/**
	 * Display-tree item this node stands for. It is compared by identity in equals.
	 */
	private final Object label;
	
	public AutomatableDrawnPanelLabel(Component drawnPanel, Object label, AutomatableAwtComponent<?> parent) {
		super(drawnPanel, parent);
		this.label = label;
	}
	
	@Override
	public List<AutomatableAwtComponent<?>> getChildren() {
		// Overrides the panel's enumeration. Because this class extends AutomatableDrawnPanel and
		// shares the panel component, inheriting it would list the panel's labels again under
		// every label.
		return new ArrayList<>();
	}
	
	@Override
	public Rectangle getComponentRelativeBounds() throws JavaAppException {
		return this.uiSafeExecute(new Callable<Rectangle>() {
			@Override
			public Rectangle call() throws Exception {
				Rectangle innerBox = (Rectangle)Reflection.getPropertyWithReflection(label, "innerBox", false, null);
				// innerBox is dereferenced directly, so the item must have one.
				int x = innerBox.x;
				int y = innerBox.y;
				
				// Draw positions, when set, take precedence over the inner box origin
				Integer mXDrawPos = (Integer)Reflection.getPropertyWithReflection(label, "mXDrawPos", false, null);
				Integer mYDrawPos = (Integer)Reflection.getPropertyWithReflection(label, "mYDrawPos", false, null);
				
				// Example: an innerBox of (10,20,50,12) with mXDrawPos 15 and mYDrawPos null gives
				// (15,20,50,12); size always comes from innerBox.
				if(mXDrawPos != null) {x = mXDrawPos;}
				if(mYDrawPos != null) {y = mYDrawPos;}
				
				return new Rectangle(x, y, innerBox.width, innerBox.height);
			}
		});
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
	public Object getValue() throws JavaAppException {
		return this.uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				Object[] textLines = (Object[])Reflection.getPropertyWithReflection(label, "mTextLines", false, new Object[0]);
				StringBuilder text = new StringBuilder();
				boolean firstLine = true;
				// Fragments within a line are joined by single spaces and lines by "\n". Null or
				// empty fragments are skipped. Example: lines ["a","","b"] and ["c"] give "a
				// b\nc".
				for (Object textLine : textLines) {
					StringBuilder lineBuilder = new StringBuilder();
					Object[] strings = (Object[])Reflection.getPropertyWithReflection(textLine, "strings", false, new Object[0]);
					for (Object string : strings) {
						String textString = (String)Reflection.getPropertyWithReflection(string, "textString", false, null);
						if(textString != null && !textString.isEmpty()) {
							if(lineBuilder.length() > 0) {
								lineBuilder.append(" ");
							}
							lineBuilder.append(textString);
						}
					}
					
					// The separator goes before every line except the first, so an empty last line
					// still adds a trailing "\n".
					if(!firstLine) {
						text=text.append("\n");
					}
					firstLine = false;
					text.append(lineBuilder);
				}
				return text.toString();
			}
		});
	}
	
	@Override
	public boolean equals(Object other) {
		if(super.equals(other) && other instanceof AutomatableDrawnPanelLabel) {
			// Labels of one panel share its component, so the identity of the item object is what
			// tells them apart.
			return (((AutomatableDrawnPanelLabel)other).label == this.label);
		}
		return false;
	}
	
	@Override
	public boolean hasStringValue() {
		return true;
	}
}
