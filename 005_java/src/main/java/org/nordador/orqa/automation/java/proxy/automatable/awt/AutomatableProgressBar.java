/*
 * Wraps a Swing JProgressBar as an automation node that adds a "complete" attribute to the name,
 * position and size attributes. Everything else is left to the superclass.
 */
package org.nordador.orqa.automation.java.proxy.automatable.awt;

import java.util.concurrent.Callable;

import javax.swing.JProgressBar;

import org.nordador.orqa.automation.java.common.JavaAppException;
import org.nordador.orqa.automation.java.common.Reflection;

public class AutomatableProgressBar extends AutomatableAwtComponent<JProgressBar> {
	private static final String[] XATTR_NAMES = appendAttributes(XATTR_NAME_POSITION_SIZE,
																 "complete");

	public AutomatableProgressBar(JProgressBar component,
								  AutomatableAwtComponent<?> parent) {
		super(component, parent);
	}

	@Override
	public String[] getAttributeNames() {
		return XATTR_NAMES;
	}

	@Override
	public String getAttributeValue(final String name) throws JavaAppException {
		return uiSafeExecute(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if (name.equals("complete")) {
					try {
						// The UI delegate is asked reflectively for isActivated, and complete is
						// its negation. If that call fails, completion falls back to the percent
						// complete being exactly 1.0: a value of 100 out of a maximum of 100 gives
						// "true", and 99 gives "false".
						boolean activated = (boolean)Reflection.call(component.getUI(), "isActivated");
						return Boolean.toString(!activated);
					} catch (Exception e) {
						double completed = component.getPercentComplete();
						return Boolean.toString(completed == 1.0);
					}
				}

				return AutomatableProgressBar.super.getAttributeValue(name);
			}
		});
	}
}
