package org.nordador.orqa.automation.windows.ops;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.automation.windows.WindowsElement;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Returns the list of nodes the target XPath selects in the last Windows session, waiting up to
 * WindowsElement.MAX_WAIT for at least one.
 */
public class WindowsGetElements implements IExecutor {

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String target = (String) arguments.get("target");
		final NodeList targets = WindowsElement.getTargets(target, null);
		final List<Node> result = new ArrayList<Node>();
		for (int i = 0; i < targets.getLength(); i++) {
			result.add(targets.item(i));
		}
		return result;
	}
}
