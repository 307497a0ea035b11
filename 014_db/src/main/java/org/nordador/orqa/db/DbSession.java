/*
 * Holds the connection settings of one database session and hands out JDBC connections for it. A
 * single-use session opens a new connection on every getConnection call, while a shared one opens
 * its connection once and keeps it. In both cases the init script runs on the connection before it
 * is returned. isAlive probes the kept connection and records the result in an expired flag, which
 * close also sets; a failed first connect sets it too and makes later getConnection calls on a
 * shared session throw.
 */
package org.nordador.orqa.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.nordador.orqa.session.Session;

public class DbSession extends Session {
	private static final int SESSION_VALIDITY_TIMEOUT = 4; // In seconds
	
	/**
	 * Tried in order only when Connection.isValid throws; the first statement that executes marks
	 * the session alive.
	 */
	private static final String[] SESSION_VALIDITY_TEST_STATEMENTS = {
		"SELECT '1'",
		"SELECT '1' FROM DUAL",	// Oracle requires a FROM clause
	};

	private final String givenSessionName;
	private final String sessionName;
	private final String connectString;
	private final String username;
	private final String password;
	private final boolean singleUse;
	private String initScript;
	private Connection connection;
	private boolean sessionExpired = false;
	
	public DbSession(final String sessionName, final String givenSessionName, final String connectString, final String username, final String password, final boolean singleUse) {
		this.givenSessionName = givenSessionName;
		this.sessionName = sessionName;
		this.connectString = connectString;
		this.username = username;
		this.password = password;
		this.singleUse = singleUse;
		this.initScript = "";
	}
	
	public void setInitScript(String initScript) {
		this.initScript = initScript;
	}
	
	@Override
	public String getDisplayName() {
		if(givenSessionName == null || givenSessionName.isEmpty()) {
			return String.format("Unnamed DB Session - %s", connectString);
		}
		else {
			return givenSessionName;
		}
	}
	
	@Override
	public String getGivenName() {
		return givenSessionName;
	}
	
	@Override
	public String getName() {
		return sessionName;
	}

	public Connection getConnection() throws Exception {
		// Each call overwrites the field with a new connection and does not close the earlier one,
		// so the session keeps only the most recent.
		if(singleUse) {
			connection = DbUtils.getConnection(connectString, username, password);
		}
		else if(connection == null && !sessionExpired) {
			try {
				connection = DbUtils.getConnection(connectString, username, password);
			}
			catch(Exception e) {
				// A failed first connect marks a shared session expired, so later calls throw
				// IllegalStateException instead of retrying.
				sessionExpired = true;
				throw e;
			}
		}

		if(connection == null) {
			throw new IllegalStateException("Session has expired");
		}

		// The script runs on every call, including repeat calls that return the already open
		// shared connection.
		if(!initScript.isEmpty()) {
			try(Statement stmt = connection.createStatement()) {
				try(ResultSet resultSet = DbUtils.executeScript(initScript, stmt, true)) {}
			}
			catch(Throwable e) {
				if(singleUse) {
					DbUtils.safeClose(connection);
				}
				throw e;
			}
		}
		
		return connection;
	}
	
	public String getConnectString() {
		return connectString;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
	
	public boolean isSingleUse() {
		return singleUse;
	}

	@Override
	public boolean isAlive() {
		// A session that has not connected yet and was not closed counts as alive.
		if(!sessionExpired && connection != null) {
			try {
				// Try the JDBC validity check first
				sessionExpired = !connection.isValid(SESSION_VALIDITY_TIMEOUT);
			}
			catch(Throwable e) {
				boolean isValid = false;
				for(String validityTestStatement : SESSION_VALIDITY_TEST_STATEMENTS) {
					try(PreparedStatement stmt = connection.prepareStatement(validityTestStatement)) {
						stmt.execute();
						isValid = true;
						break; // Stop testing if one of the validity statements is accepted by the database.
					}
					catch(Exception ex) {
						// Try the next statement
					}
				}

				this.sessionExpired = !isValid;
			}
		}
		
		return !sessionExpired;
	}
	
	@Override
	public void close() {
		sessionExpired = true;
		
		DbUtils.safeClose(connection);
	}
}
