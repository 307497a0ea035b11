package org.nordador.orqa.automation.windows.ops;

import java.util.Map;

import org.nordador.orqa.automation.windows.WindowsElement;
import org.nordador.orqa.automation.windows.interfaces.WindowVisualState;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Restores, maximizes or minimizes the window that holds the element the target XPath selects in
 * the last Windows session.
 */
public class WindowsSetWindowState implements IExecutor {

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String target = (String) arguments.get("target");
		final WindowVisualState state = (WindowVisualState) arguments.get("state");
		WindowsElement.getTargetElement(target, null).getWindow().setWindowState(state);
		return null;
	}
}
