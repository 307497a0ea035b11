/*
 * Runs a fixed SQL query on a given connection and returns its results in a DisposableResultSet,
 * which then owns the new statement.
 */
package org.nordador.orqa.db.resultset;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbUtils;

public class QueryResultSetProvider implements ResultSetProvider {

	private final String query;

	public QueryResultSetProvider(String query) {
		this.query = query;
	}

	@Override
	public DisposableResultSet getResultSet(DbSession session, Connection connection, Integer maxNumRows) throws SQLException {

		Statement statement = connection.createStatement();
		try {
			DbUtils.forceStreamingMode(statement);
			// A null maxNumRows skips setMaxRows and leaves the statement's default limit in
			// place.
			if(maxNumRows != null) {
				statement.setMaxRows(maxNumRows);
			}

			ResultSet resultSet = DbUtils.executeScript(query, statement, true);

			return new DisposableResultSet(resultSet, session);
		} catch(SQLException | RuntimeException e) {
			try {
				statement.close();
			} catch(SQLException closeException) {
				e.addSuppressed(closeException);
			}
			throw e;
		}
	}

}
