/*
 * Base for executors that need a database session: execute resolves one from the call arguments
 * and hands it to the subclass's dbExecute. A connectString argument opens a fresh single-use
 * session; without one, the session last used by the current thread is reused and must pass a
 * liveness check, otherwise an exception aborts the call.
 */
package org.nordador.orqa.db;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public abstract class DbExecutor implements IExecutor{
	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		DbSession session = getDbSession(context, arguments);
		return dbExecute(context, arguments, session);
	}

	public static DbSession getDbSession(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String connectString = (String)arguments.get("connectString");
		String username = (String)arguments.get("username");
		String password = (String)arguments.get("password");
		
		DbSession session;
		if(connectString != null) {
			// Start a new single-use session
			if(username == null) {
				// A missing username falls back to sa and only reports a deprecation warning
				// instead of failing.
				username = "sa";
				context.reportWarning(String.format("Deprecated: No username supplied, using %s, please update your task", "'sa'"));
			}
			
			// With singleUse true the manager neither registers this session nor makes it the
			// thread's last session.
			session = DbSessionManager.INSTANCE.startSession(null, connectString, username, password, true);
		}
		else {
			session = DbSessionManager.INSTANCE.getLastSessionUsedByThisThread();
			if(session == null || !session.isAlive()) {
				throw new InvalidSessionException("The specified database connection session has been closed or is unresponsive.");
			}
		}
		
		if(session == null) throw new InvalidSessionException("No database connection has been opened or specified.");
		return session;
	}
	
	public abstract Object dbExecute(ExecutionContext context, Map<String, Object> arguments, DbSession session) throws Exception;
	
	private static class InvalidSessionException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidSessionException(String message) {
			super(message);
		}
	}
}
