package org.nordador.orqa.automation.windows.ops;

import java.util.Map;

import org.nordador.orqa.automation.windows.WindowsElement;
import org.nordador.orqa.automation.windows.interfaces.IUIAutomationValuePattern;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Sets the value of the element the target XPath selects in the last Windows session through its
 * value pattern: the element gets the focus first and loses it afterwards, so the application
 * takes the new value.
 */
public class WindowsSetText implements IExecutor {

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String target = (String) arguments.get("target");
		final String text = (String) arguments.get("text");
		final WindowsElement element = WindowsElement.getTargetElement(target, null);
		element.setFocus();
		final IUIAutomationValuePattern valuePattern = element.getPattern(10002, IUIAutomationValuePattern.class);
		if (valuePattern == null) {
			throw new RuntimeException(String.format("Target '%s' has no value to set", target));
		}
		try {
			valuePattern.setValue(text);
		} finally {
			valuePattern.dispose(); //Get rid of pattern object
		}
		element.blurFocus();
		return null;
	}
}
