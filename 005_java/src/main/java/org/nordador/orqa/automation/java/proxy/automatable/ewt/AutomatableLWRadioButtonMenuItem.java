/*
 * Specialises the lightweight menu item for radio-button entries. Their state lives in attributes
 * rather than in the value, so getValue always returns "" and hasStringValue is false. The
 * "enabled" and "selected" attributes come from boolean properties, with defaults of true and
 * false. "text" comes from the label property, and the colour attributes are converted with
 * colorToHex. The button attribute set replaces the menu item's name set.
 */
package org.nordador.orqa.automation.java.proxy.automatable.ewt;

import java.awt.Color;
import java.awt.Component;
import java.util.concurrent.Callable;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;
import org.nordador.orqa.automation.java.proxy.automatable.awt.AutomatableAwtComponent;

public class AutomatableLWRadioButtonMenuItem extends AutomatableLWMenuItem {

	public AutomatableLWRadioButtonMenuItem(Component textComponent, AutomatableAwtComponent<?> parent) {
		super(textComponent, parent);
	}

	@Override
	public Object getValue() throws JavaAppException {
		return this.uiSafeExecute(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// The empty value replaces the label that the parent class would return; the label
				// moves to the "text" attribute instead.
				return "";
			}
		});
	}
	
	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		return this.uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if(name.equals("enabled")) {
					return ((Boolean)Reflection.getPropertyWithReflection(component, "enabled", true, Boolean.TRUE)).toString();
				}else if(name.equals("selected")) {
					return ((Boolean)Reflection.getPropertyWithReflection(component, "selected", true, Boolean.FALSE)).toString();
				}else if(name.equals("text")) {
					return (String)Reflection.getPropertyWithReflection(component, "label", true, "");
				}
				// A failed colour read or conversion is logged and not rethrown, so the name then
				// falls through to the superclass lookup.
				try{
					if(name.equals("background")) {
						return colorToHex((Color)Reflection.getPropertyWithReflection(component, "background", true, null));
					}else if(name.equals("foreground")) {
						return colorToHex((Color)Reflection.getPropertyWithReflection(component, "foreground", true, null));
					}
				}catch (Exception e) {
					RemoteLogger.error(e);
				}
				// Any name not matched above, including a colour name whose read failed, is
				// resolved by the menu item's superclass chain.
				return AutomatableLWRadioButtonMenuItem.super.getAttributeValue(name);
			}
		});
	}
	
	@Override
	public String[] getAttributeNames() {
		return XATTR_BUTTONS;
	}
	
	@Override
	public boolean hasStringValue() {
		return false;
	}
}
