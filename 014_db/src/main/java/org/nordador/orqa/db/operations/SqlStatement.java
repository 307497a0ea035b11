/*
 * Runs the "statement" argument as a script. If it yields a result set, a DBRecordsetGenerator is
 * returned and the statement and connection are left open. Otherwise the update count is returned,
 * or null when it is -1, after closing the statement and, for a single-use session, the
 * connection.
 */
package org.nordador.orqa.db.operations;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.db.DBRecordsetGenerator;
import org.nordador.orqa.db.DbExecutor;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbUtils;

public class SqlStatement extends DbExecutor {

	@Override
	public Object dbExecute(ExecutionContext context,
			Map<String, Object> arguments, DbSession session) throws Exception {
		String scriptText = (String) arguments.get("statement");
		Connection con = session.getConnection();
		Statement stmt = null;
		try{
			stmt = con.createStatement();		
			ResultSet resultSet = DbUtils.executeScript(scriptText, stmt, true);
			if (resultSet != null){
				// The statement stays open because closing a JDBC Statement also closes its
				// ResultSet.
				return new DBRecordsetGenerator(session, null, scriptText, context, resultSet);
			} else {
				int updateCount = stmt.getUpdateCount();
				DbUtils.safeClose(stmt);
				if (session.isSingleUse()){
					DbUtils.safeClose(con);
				}
				return updateCount == -1 ? null : updateCount;
			}
		} catch (Exception e){
			// On failure the statement is closed, and the connection too unless a named session
			// keeps it.
			DbUtils.safeClose(stmt);
			if (session.isSingleUse()){
				DbUtils.safeClose(con);
			}
			throw e;
		}
	}

}
