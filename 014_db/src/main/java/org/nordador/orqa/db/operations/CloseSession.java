/*
 * Closes one database session through the shared DbSessionManager instance and returns null; the
 * session is the one named by the optional "session" argument, or else the one this thread used
 * last.
 */
package org.nordador.orqa.db.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbSessionManager;

/**
 * Closes a database connection
 */
public class CloseSession implements IExecutor
{
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
	{
		String sessionName = (String)arguments.get("session");
		DbSession session = sessionName != null ? DbSessionManager.INSTANCE.getSession(sessionName) : DbSessionManager.INSTANCE.getLastSessionUsedByThisThread();
		
		// Throws only when no name was given and the thread has no last-used session; the result
		// of a named lookup is passed on as returned.
		if (sessionName == null && session == null)
		{
			throw new Exception("Could not determine which database connection to close; no I.D. was provided and none are currently in use.");
		}
		
		DbSessionManager.INSTANCE.closeSession(session);
		
		return null;
	}
}
