package org.nordador.orqa.automation.java.ops;

import java.util.Map;

import org.nordador.orqa.automation.java.JavaSessionManager;
import org.nordador.orqa.automation.java.ProxySession;
import org.nordador.orqa.automation.java.common.IAutomationProxy;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * An action on a node of a Java application (target, an XPath of its UI tree) in the named session
 * (session), or in the last session without a name. The target is found in the application's JVM.
 */
public abstract class JavaTargetExecutor implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String sessionName = (String) arguments.get("session");
		ProxySession session = sessionName != null ? JavaSessionManager.INSTANCE.getSession(sessionName) : JavaSessionManager.INSTANCE.getLastSession();
		if (session == null) {
			throw new IllegalStateException("No Java session " + (sessionName != null ? "named " + sessionName : "was started or attached"));
		}
		execute(session.getRemote(), (String) arguments.get("target"), arguments);
		return null;
	}

	protected abstract void execute(IAutomationProxy remote, String target, Map<String, Object> arguments) throws Exception;
}
