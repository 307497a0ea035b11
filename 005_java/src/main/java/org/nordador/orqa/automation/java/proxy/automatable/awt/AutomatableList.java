package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JList;

import org.nordador.orqa.automation.java.common.JavaAppException;

/**
 * A JList; its entries are Entry children.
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
}
