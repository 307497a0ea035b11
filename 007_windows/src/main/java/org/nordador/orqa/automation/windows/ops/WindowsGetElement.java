package org.nordador.orqa.automation.windows.ops;

import java.util.Map;

import org.nordador.orqa.automation.windows.WindowsElement;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Returns the first node the target XPath selects in the last Windows session, or null if it
 * selects none now.
 */
public class WindowsGetElement implements IExecutor {

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String target = (String) arguments.get("target");
		return WindowsElement.queryNode(target, null);
	}
}
