/*
 * Builds a read-only recordset from the "query" argument: the session it is handed and the query
 * text go into a new DBRecordsetGenerator, which is returned without running any statement in this
 * method.
 */
package org.nordador.orqa.db.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.db.DBRecordsetGenerator;
import org.nordador.orqa.db.DbExecutor;
import org.nordador.orqa.db.DbSession;

/**
 * A read-only recordset that is populated by executing a database query.
 */
public class DbReader extends DbExecutor
{
	@Override
	public Object dbExecute(ExecutionContext context, Map<String, Object> arguments, DbSession session)
			throws Exception {
		String query = (String)arguments.get("query");
		return new DBRecordsetGenerator(session, null, query, context, null);
	}
}
