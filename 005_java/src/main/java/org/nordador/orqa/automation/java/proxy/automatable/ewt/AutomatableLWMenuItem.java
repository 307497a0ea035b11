/*
 * Exposes a lightweight menu item whose value is its label property, read by reflection inside
 * uiSafeExecute. It uses the name, position and size attribute set. hasStringValue marks that
 * value as a string.
 */
package org.nordador.orqa.automation.java.proxy.automatable.ewt;

import java.awt.Component;
import java.util.concurrent.Callable;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;

public class AutomatableLWMenuItem extends AutomatableAwtComponent<Component> {

	public AutomatableLWMenuItem(Component textComponent, AutomatableAwtComponent<?> parent) {
		super(textComponent, parent);
	}

	@Override
	public Object getValue() throws JavaAppException {
		return this.uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return((String)Reflection.getPropertyWithReflection(component, "label", true, ""));
			}
		});
	}
	
	@Override
	public String[] getAttributeNames() {
		return XATTR_NAME_POSITION_SIZE;
	}
	
	@Override
	public boolean hasStringValue() {
		return true;
	}
}
