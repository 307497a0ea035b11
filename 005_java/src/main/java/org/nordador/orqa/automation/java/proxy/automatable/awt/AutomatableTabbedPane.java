package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;

import org.nordador.orqa.automation.java.common.JavaAppException;

/**
 * A JTabbedPane: one Tab child per tab, then the shown tab's content.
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
}
