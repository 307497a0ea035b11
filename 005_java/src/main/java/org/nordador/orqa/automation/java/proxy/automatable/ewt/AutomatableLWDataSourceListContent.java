/*
 * Represents the content area of a data-source list and fans it out into one Entry node per list
 * item. The constructor finds the owning list as the enclosing instance of the content component.
 * Children, key targets and click targets then read that list by reflection inside uiSafeExecute.
 * When no owning list was found, each method returns the superclass result instead.
 */
package org.nordador.orqa.automation.java.proxy.automatable.ewt;

import java.awt.Component;
import java.awt.Point;
import java.util.List;
import java.util.concurrent.Callable;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.AutomationTarget;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;

public class AutomatableLWDataSourceListContent extends AutomatableAwtComponent<Component> {

	/**
	 * Owning list, or null when the outer object could not be read or is not that list class.
	 */
	private final Component lwDataSourceList;
	
	public AutomatableLWDataSourceListContent(Component listContent, AutomatableAwtComponent<?> parent) {
		super(listContent, parent);
		// The owning list is the enclosing instance of the content component
		Object outerObject = null;
		try {
			outerObject = Reflection.getOuterObject(component);
		} catch (Exception e) {
			// A failed lookup is only logged, so construction still finishes with outerObject left
			// null.
			RemoteLogger.error(e);
		}
		lwDataSourceList = (Component)(Reflection.getClassHeirarchy(outerObject).contains("oracle.ewt.lwAWT.LWDataSourceList") ? outerObject : null);
	}
	
	@Override
	public List<AutomatableAwtComponent<?>> getChildren() throws JavaAppException {
		return this.uiSafeExecute(new Callable<List<AutomatableAwtComponent<?>>>() {
			@Override
			public List<AutomatableAwtComponent<?>> call() throws Exception {
				List<AutomatableAwtComponent<?>> children = AutomatableLWDataSourceListContent.super.getChildren();
				if(lwDataSourceList == null) {
					return children;
				}
				// Entries take indexes 0 to itemCount-1 and are appended after the superclass
				// children. Example: an itemCount of 3 adds entries 0, 1 and 2.
				int entryCount = (Integer)Reflection.getPropertyWithReflection(lwDataSourceList, "itemCount", true, 0);
				for(int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
					children.add(new AutomatableLWDataSourceListContentEntry(component, lwDataSourceList, AutomatableLWDataSourceListContent.this, entryIndex));
				}
				return children;
			}
		});
	}
	
	@Override
	public AutomationTarget getKeyEventTarget() throws JavaAppException {
		return this.uiSafeExecute(new Callable<AutomationTarget>() {
			@Override
			public AutomationTarget call() throws Exception {
				if(lwDataSourceList != null) {
					int selectedIndex = (Integer)Reflection.getPropertyWithReflection(lwDataSourceList, "getSelectedIndex", true, -1);
					// An index of -1 means nothing is selected, so key events go to the content
					// node itself.
					if(selectedIndex != -1) {
						return new AutomationTarget(new AutomatableLWDataSourceListContentEntry(component, lwDataSourceList, AutomatableLWDataSourceListContent.this, selectedIndex));
					}
				}
				return new AutomationTarget(AutomatableLWDataSourceListContent.this);
			}
		});
	}

	@Override
	public AutomationTarget getClickEventTarget(final Point clickOffset) throws JavaAppException {
		return this.uiSafeExecute(new Callable<AutomationTarget>() {
			@Override
			public AutomationTarget call() throws Exception {
				if (lwDataSourceList != null) {
					try {
						// Only the click's y offset is passed to getItemAt. A null or negative
						// result, or an exception, falls through to the superclass target.
						Integer itemIndex = (Integer)Reflection.safeCall(lwDataSourceList, "getItemAt", int.class, clickOffset.y);
						if(itemIndex != null && itemIndex >= 0) {
							return new AutomationTarget(new AutomatableLWDataSourceListContentEntry(component, lwDataSourceList, AutomatableLWDataSourceListContent.this, itemIndex));
						}
					}catch (Exception e) {
						RemoteLogger.error(e);
					}
				}
				return AutomatableLWDataSourceListContent.super.getClickEventTarget(clickOffset);
			}
		});
	}
}
