package org.nordador.orqa.automation.windows.ops;

import java.util.Map;

import org.nordador.orqa.automation.windows.WindowsElement;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Waits until the target XPath selects a node in the last Windows session; fails with
 * TargetNotFoundException when the timeout (in seconds) passes first.
 */
public class WindowsWaitFor implements IExecutor {

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String target = (String) arguments.get("target");
		final Float timeout = (Float) arguments.get("timeout");
		WindowsElement.getTarget(target, null, (long) (timeout * 1000f));
		return null;
	}
}
