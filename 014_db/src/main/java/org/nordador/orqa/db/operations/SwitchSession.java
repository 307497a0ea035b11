/*
 * Makes an existing, alive session the last session by name, and throws with the name in the
 * message when it is missing or dead.
 */
package org.nordador.orqa.db.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbSessionManager;

public class SwitchSession implements IExecutor {

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		String sessionName 	= (String) arguments.get("session");
		DbSession session = DbSessionManager.INSTANCE.getSession(sessionName);
		if (session != null && session.isAlive()){
			DbSessionManager.INSTANCE.setLastSession(session);
		} else {
			// The last session is left unchanged when this is thrown.
			throw new Exception(String.format("No database connection with I.D. '%s' is currently open.", sessionName));
		}
		return null;
	}

}
