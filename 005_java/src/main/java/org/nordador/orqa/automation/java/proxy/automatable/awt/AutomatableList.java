package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JList;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.proxy.AutomationTarget;

/**
 * A JList; its entries are Entry children, and a click on an entry goes to that Entry.
 */
@SuppressWarnings("rawtypes")
public class AutomatableList extends AutomatableAwtComponent<JList> {

	public AutomatableList(JList list, AutomatableAwtComponent<?> parent) {
		super(list, parent);
	}

	@Override
	public List<AutomatableAwtComponent<?>> getChildren() throws JavaAppException {
		return uiSafeExecute(new Callable<List<AutomatableAwtComponent<?>>>() {
			@Override
			public List<AutomatableAwtComponent<?>> call() throws Exception {
				List<AutomatableAwtComponent<?>> children = AutomatableList.super.getChildren();
				for (int i = 0; i < component.getModel().getSize(); i++) {
					children.add(new AutomatableListEntry(component, AutomatableList.this, i));
				}
				return children;
			}
		});
	}

	@Override
	public AutomationTarget getClickEventTarget(final Point clickOffset) throws JavaAppException {
		return uiSafeExecute(new Callable<AutomationTarget>() {
			@Override
			public AutomationTarget call() throws Exception {
				int index = component.locationToIndex(clickOffset);
				Rectangle bounds = component.getCellBounds(index, index);
				if (bounds != null && bounds.contains(clickOffset)) {
					return new AutomationTarget(new AutomatableListEntry(component, AutomatableList.this, index), clickOffset.x - bounds.x, clickOffset.y - bounds.y);
				}
				return AutomatableList.super.getClickEventTarget(clickOffset);
			}
		});
	}
}
