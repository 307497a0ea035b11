/*
 * Supplies a result set for a session and connection, optionally capped at a row count.
 */
package org.nordador.orqa.db.resultset;

import java.sql.Connection;
import java.sql.SQLException;

import org.nordador.orqa.db.DbSession;

public interface ResultSetProvider {

	public DisposableResultSet getResultSet(DbSession session, Connection connection, Integer maxNumRows) throws SQLException;
}
