/*
 * Owns one statement and the result sets it produced, and releases the statement only after every
 * result set is gone. Each disposeResultSet call drops and closes one member. When the list
 * becomes empty the whole group closes, which also closes the connection for a single-use session.
 * Both paths lock on the list.
 */
package org.nordador.orqa.db.resultset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbUtils;

public class DisposableResultSetGroup implements AutoCloseable {

	private final Statement statement;
	private final DbSession session;

	private final List<ResultSet> resultSets = new ArrayList<>();

	public DisposableResultSetGroup(Statement statement, DbSession session, List<ResultSet> resultSets) {
		this.statement = statement;
		this.resultSets.addAll(resultSets);
		this.session =session;
	}

	public DbSession getSession() {
		return session;
	}

	public void disposeResultSet(ResultSet resultSet) {
		synchronized (resultSets) {
			if (resultSets.contains(resultSet)) {
				resultSets.remove(resultSet);
				DbUtils.safeClose(resultSet);
			}
			if (resultSets.isEmpty()) {
				DbUtils.safeClose(this);
			}
		}
	}

	@Override
	public void close() throws Exception {
		synchronized (resultSets) {
			for (ResultSet resultSet : resultSets) {
				DbUtils.safeClose(resultSet);
			}
			resultSets.clear();
			// The connection is read before the statement closes, because JDBC statement methods
			// throw once the statement is closed.
			Connection connection = session.isSingleUse() ? statement.getConnection() : null;
			DbUtils.safeClose(statement);
			if (connection != null) {
				DbUtils.safeClose(connection);
			}
		}
	}
}
