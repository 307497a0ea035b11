/*
 * Presents a drawn panel to the automation tree by adding synthetic label nodes to its normal
 * children. Inside a uiSafeExecute callable, getChildren first collects the AWT children from the
 * superclass. It then reads the text items through the nested properties painter, mBoilerplate,
 * mDisplayTree and mKids. Each item whose class hierarchy includes the checked text class is
 * wrapped in an AutomatableDrawnPanelLabel that shares this panel's component.
 */
package org.nordador.orqa.automation.java.proxy.automatable.ewt;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;

public class AutomatableDrawnPanel extends AutomatableAwtComponent<Component> {

	public AutomatableDrawnPanel(Component drawnPanel, AutomatableAwtComponent<?> parent) {
		super(drawnPanel, parent);
	}
	
	@Override
	public List<AutomatableAwtComponent<?>> getChildren() throws JavaAppException {
		return this.uiSafeExecute(new Callable<List<AutomatableAwtComponent<?>>>() {
			@Override
			public List<AutomatableAwtComponent<?>> call() throws Exception {
				ArrayList<AutomatableAwtComponent<?>> children = new ArrayList<>();
				// Superclass children come first, so label nodes always follow the ordinary
				// components in the list.
				children.addAll(AutomatableDrawnPanel.super.getChildren());

				// Text items in the painter's display tree are exposed as labels
				Object[] mKids = (Object[]) Reflection.getNestedPropertyWithReflection(component, false, null, "painter", "mBoilerplate", "mDisplayTree", "mKids");
				// A null array, as when the property chain cannot be followed, leaves only the
				// superclass children.
				if(mKids != null) {
					for (Object mKid : mKids) {
						// The hierarchy check also matches subclasses of the text class, not just
						// the exact class.
						if(Reflection.getClassHeirarchy(mKid).contains("oracle.graphics.vgs.ui.Text")) {
							children.add(new AutomatableDrawnPanelLabel(component, mKid, AutomatableDrawnPanel.this));
						}
					}						
				}
				return children;
			}
		});
	}
}
