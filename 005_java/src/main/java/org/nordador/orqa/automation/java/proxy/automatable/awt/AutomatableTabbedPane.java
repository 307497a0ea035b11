package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.proxy.AutomationTarget;

/**
 * A JTabbedPane: one Tab child per tab, then the shown tab's content. A click on a tab goes to that Tab.
 */
public class AutomatableTabbedPane extends AutomatableAwtComponent<JTabbedPane> {

	public AutomatableTabbedPane(JTabbedPane component, AutomatableAwtComponent<?> parent) {
		super(component, parent);
	}

	@Override
	public List<AutomatableAwtComponent<?>> getChildren() throws JavaAppException {
		return uiSafeExecute(new Callable<List<AutomatableAwtComponent<?>>>() {
			@Override
			public List<AutomatableAwtComponent<?>> call() throws Exception {
				List<AutomatableAwtComponent<?>> children = AutomatableTabbedPane.super.getChildren();
				for (int i = component.getTabCount() - 1; i >= 0; i--) {
					children.add(0, new AutomatableTab(component, AutomatableTabbedPane.this, i));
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
				int index = component.indexAtLocation(clickOffset.x, clickOffset.y);
				if (index != -1) {
					Rectangle bounds = component.getBoundsAt(index);
					return new AutomationTarget(new AutomatableTab(component, AutomatableTabbedPane.this, index), clickOffset.x - bounds.x, clickOffset.y - bounds.y);
				}
				return AutomatableTabbedPane.super.getClickEventTarget(clickOffset);
			}
		});
	}
}
