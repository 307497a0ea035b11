/*
 * Exposes a lightweight label so that its "text" attribute comes from the component's text
 * property, read by reflection inside uiSafeExecute. Any other attribute name is handled by the
 * superclass. hasTextAttribute is always true.
 */
package org.nordador.orqa.automation.java.proxy.automatable.ewt;

import java.awt.Component;
import java.util.concurrent.Callable;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;

public class AutomatableLWLabel extends AutomatableAwtComponent<Component> {

	public AutomatableLWLabel(Component textComponent, AutomatableAwtComponent<?> parent) {
		super(textComponent, parent);
	}

	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		return this.uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if(name.equals("text")) {
					// An empty string is passed as the fallback argument for this read.
					return (String)Reflection.getPropertyWithReflection(component, "text", true, "");
				}
				return AutomatableLWLabel.super.getAttributeValue(name);
			}
		});
	}
	
	@Override
	public boolean hasTextAttribute() {
		return true;
	}
}
