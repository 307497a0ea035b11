/*
 * Makes the session named by "session" current, reusing the existing one only if it is alive and
 * its connect string, username and password all match. Objects.equals treats two nulls as equal,
 * so missing credentials on both sides still count as a match. Otherwise any old session is closed
 * before a new one is started under the same alias.
 */
package org.nordador.orqa.db.operations;

import java.util.Map;
import java.util.Objects;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbSessionManager;

public class StartSession implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String connectString 	= (String) arguments.get("connectString");
		String username 		= (String) arguments.get("username");
		String password 		= (String) arguments.get("password");
		String alias 			= (String) arguments.get("session");
		DbSession session = DbSessionManager.INSTANCE.getSession(alias);
		if (session == null || !session.isAlive() 
				|| !Objects.equals(session.getConnectString(), connectString) 	//Connection string (data base URL) differs
				|| !Objects.equals(session.getUsername(), username)				//Username has changed
				|| !Objects.equals(session.getPassword(), password)				//Password has changed
				){
			if (session != null) {
				DbSessionManager.INSTANCE.closeSession(session);
			}
			session = DbSessionManager.INSTANCE.startSession(alias, connectString, username, password, false);
			// The connection is requested here rather than at first use.
			session.getConnection(); // Establish a connection with the database server
		}
		// Runs for both a reused and a new session.
		DbSessionManager.INSTANCE.setLastSession(session);
		return null;
	}

}
