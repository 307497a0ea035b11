package org.nordador.orqa.automation.java.ops;

import java.util.Map;

import org.nordador.orqa.automation.java.JavaSessionManager;
import org.nordador.orqa.automation.java.ProxySession;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

/**
 * Starts a Java application under automation (command, pwd, session, timeout in seconds), or
 * reuses a live session of that name, and makes it the last session.
 */
public class JavaStart implements IExecutor {
	private static final Logger LOG = Logger.getLogger(JavaStart.class);

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String command = (String) arguments.get("command");
		String workingDirectory = (String) arguments.get("pwd");
		String sessionName = (String) arguments.get("session");
		Float timeout = (Float) arguments.get("timeout");
		ProxySession session = JavaSessionManager.INSTANCE.getSession(sessionName);

		if (session == null || !session.isAlive()) {
			try {
				JavaSessionManager.INSTANCE.closeSession(session);
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
			session = JavaSessionManager.INSTANCE.startSession(sessionName, command, workingDirectory, (long) (timeout * 1000f));
		}
		JavaSessionManager.INSTANCE.setLastSession(session);
		return session;
	}
}
