/*
 * Wraps a JDBC ResultSet so that closing it also releases what it depends on. A standalone wrapper
 * closes the result set and its statement itself, and also the connection when the session is
 * single use. A wrapper built with a group hands its result set back to that group, and the group
 * decides when the shared statement is closed.
 */
package org.nordador.orqa.db.resultset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbUtils;

public class DisposableResultSet implements AutoCloseable {

	static final Logger LOG = Logger.getLogger(DisposableResultSet.class);

	private final ResultSet resultSet;
	private final DbSession session;
	private final DisposableResultSetGroup disposableResultSetGroup;

	public DisposableResultSet(ResultSet resultSet, DbSession session) {
		this.resultSet = resultSet;
		this.session = session;
		this.disposableResultSetGroup = null;
	}

	public DisposableResultSet(ResultSet resultSet, DisposableResultSetGroup disposableResultSetGroup) {
		this.resultSet = resultSet;
		this.disposableResultSetGroup = disposableResultSetGroup;
		this.session = disposableResultSetGroup.getSession();
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	@Override
	public void close() throws Exception {
		// Grouped result sets share one statement, so closing that statement here would break the
		// group's other result sets.
		if (this.disposableResultSetGroup != null) {
			disposableResultSetGroup.disposeResultSet(resultSet);
			return;
		}

		Statement statement = null;
		Connection connection = null;
		try {
			statement = resultSet.getStatement();
			connection = statement.getConnection();
		} catch (SQLException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
		DbUtils.safeClose(resultSet, statement);

		if (session.isSingleUse()) {
			DbUtils.safeClose(connection);
		}
	}
}
