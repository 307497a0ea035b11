/*
 * Returns the named Windows session, starting a new process through the session manager only when
 * no session of that name exists or its process is no longer alive. Either way, the returned
 * session is recorded as the last session.
 */
package org.nordador.orqa.automation.windows.ops;

import java.util.Map;

import org.nordador.orqa.automation.windows.WindowsSession;
import org.nordador.orqa.automation.windows.WindowsSessionManager;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class WindowsStart implements IExecutor {
	private static final Logger LOG = Logger.getLogger(WindowsStart.class);

	@Override
	public Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
		final String command = (String) arguments.get("command");
		final String workingDirectory = (String) arguments.get("pwd");
		final String sessionName = (String) arguments.get("session");
		WindowsSession session = WindowsSessionManager.INSTANCE.getSession(sessionName);

		if (session == null || !session.isAlive()) {
			try {
				// A dead session is closed before a new one is started, and any failure there is
				// logged and ignored so that the new start still happens.
				WindowsSessionManager.INSTANCE.closeSession(session);
			} catch (final Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
			session = WindowsSessionManager.INSTANCE.startSession(sessionName, command, workingDirectory, context);
		}

		WindowsSessionManager.INSTANCE.setLastSession(session);
		return session;
	}
}
