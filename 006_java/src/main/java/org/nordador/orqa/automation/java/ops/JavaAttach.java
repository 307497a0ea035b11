package org.nordador.orqa.automation.java.ops;

import java.util.Map;

import org.nordador.orqa.automation.java.JavaSessionManager;
import org.nordador.orqa.automation.java.ProxySession;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Attaches to a running Java application (attach: its process id, or its name as jps -lm shows it,
 * with wildcards; session; timeout in seconds) and makes it the last session.
 */
public class JavaAttach implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String attach = (String) arguments.get("attach");
		String sessionName = (String) arguments.get("session");
		Float timeout = (Float) arguments.get("timeout");
		ProxySession session = JavaSessionManager.INSTANCE.attachSession(sessionName, attach, (long) (timeout * 1000f));
		JavaSessionManager.INSTANCE.setLastSession(session);
		return session;
	}
}
