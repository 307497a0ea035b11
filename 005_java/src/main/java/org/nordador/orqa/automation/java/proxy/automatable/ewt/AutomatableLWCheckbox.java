/*
 * Exposes a lightweight checkbox as a button-like node. Inside uiSafeExecute, the "text" attribute
 * is read from the component's label property. "selected" is read from its state property and
 * returned as "true" or "false". Any other name goes to the superclass, and the attribute list is
 * the shared button set.
 */
package org.nordador.orqa.automation.java.proxy.automatable.ewt;

import java.awt.Component;
import java.util.concurrent.Callable;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;

public class AutomatableLWCheckbox extends AutomatableAwtComponent<Component> {

	public AutomatableLWCheckbox(Component textComponent, AutomatableAwtComponent<?> parent) {
		super(textComponent, parent);
	}

	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		return this.uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if(name.equals("text")) {
					return (String)Reflection.getPropertyWithReflection(component, "label", true, "");
				}else if(name.equals("selected")) {
					// Boolean.FALSE is passed as the fallback, so the toString call has a Boolean
					// to work on.
					return ((Boolean)Reflection.getPropertyWithReflection(component, "state", true, Boolean.FALSE)).toString();
				}
				return AutomatableLWCheckbox.super.getAttributeValue(name);
			}
		});
	}
	
	@Override
	public boolean hasTextAttribute() {
		return true;
	}

	@Override
	public String[] getAttributeNames() {
		return XATTR_BUTTONS;
	}
}
