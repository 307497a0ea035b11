/*
 * Runs a SQL script file as a database operation. init must come first: it reads the whole file as
 * UTF-8 and resolves a local File. getDescription takes the script's leading comment as its
 * description. execute splits the script with procedural blocks kept whole, runs it on a session
 * connection, and returns a record-set generator for a final result set, or else the update count.
 * The parameters offered are connectString, username and password, copied from the "db.read"
 * operation's descriptor.
 */
package org.nordador.orqa.db;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IFileExecutor;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;

public class SQLScriptExecutor implements IFileExecutor {
	private File file;
	private String scriptText;

	private static final Map<String, IExecutorParameter> PARAMETERS = new LinkedHashMap<String, IExecutorParameter>();

	private static final String CONNECT_STRING_PARAMETER = "connectString";
	private static final String USERNAME_PARAMETER = "username";
	private static final String PASSWORD_PARAMETER = "password";

	static {
		// Runs when the class loads, so "db.read" must already be registered; only the three named
		// parameters are kept, in the descriptor's order.
		List<IExecutorParameter> dbReaderParams = ExecutionRegistry.getDefaultInstance()
				.getDescriptorForOperation("db.read").getParameters();
		for (IExecutorParameter parameter : dbReaderParams) {
			String paramName = parameter.getName();
			if (Arrays.asList(CONNECT_STRING_PARAMETER, USERNAME_PARAMETER, PASSWORD_PARAMETER).contains(paramName)) {
				PARAMETERS.put(paramName, parameter);
			}
		}
	}

	@Override
	public void init(IFileStore file, IFileStore rootStore) throws Exception {
		// "\\A" as delimiter reads the whole stream as a single token
		try (Scanner scanner = new Scanner(file.openInputStream(EFS.NONE, null), "UTF-8");) {
			scanner.useDelimiter("\\A");
			scriptText = scanner.hasNext() ? scanner.next() : "";
		}

		// toLocalFile with NONE gives null for stores that are not local; CACHE then yields a
		// locally cached copy.
		this.file = file.toLocalFile(EFS.NONE, null);
		if (this.file == null) {
			this.file = file.toLocalFile(EFS.CACHE, null);
		}
	}

	@Override
	public String getDescription() {
		StringBuilder description = new StringBuilder();
		boolean blockComment = false;
		boolean commentSeen = false;
		for (String line : scriptText.split("\n")) {
			line = line.trim();
			if (!commentSeen && line.startsWith("/*")) {
				line = line.substring("/*".length());
				blockComment = true;
				commentSeen = true;
			}
			if (blockComment) {
				if (description.length() > 0) {
					description.append("\r\n");
				}
				if (line.contains("*/")) {
					description.append(line.substring(0, line.indexOf("*/")));
					break;
				} else {
					description.append(line);
				}
			} else if (line.startsWith("-- ") || line.startsWith("#")) {
				commentSeen = true;
				if (line.startsWith("-- ")) {
					line = line.substring(3);
				} else if (line.startsWith("#")) {
					line = line.substring(1);
				}
				if (description.length() > 0) {
					description.append("\r\n");
				}
				description.append(line);
			} else {
				if (line.isEmpty() && !commentSeen) {
					continue;
				} else {
					break;
				}
			}
		}
		return description.length() == 0 ? null : description.toString();
	}

	@Override
	public List<IExecutorParameter> getParameters() {
		return new ArrayList<IExecutorParameter>(PARAMETERS.values());
	}

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
		DbSession session = DbExecutor.getDbSession(context, arguments);
		Connection connection = session.getConnection();
		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = DbUtils.executeScript(scriptText, statement, true);
			if (resultSet != null) {
				// The statement and connection stay open here, because the generator is given the
				// live result set.
				return new DBRecordsetGenerator(session, null, scriptText, context, resultSet);
			}

			// The update count belongs to the last query only, and -1 means that query produced
			// none, so null is returned.
			int updateCount = statement.getUpdateCount();
			DbUtils.safeClose(statement);
			if (session.isSingleUse()) {
				DbUtils.safeClose(connection);
			}
			return updateCount != -1 ? updateCount : null;
		} catch (Exception e) {
			// On failure the connection is closed only for a single-use session.
			DbUtils.safeClose(statement);
			if (session.isSingleUse()) {
				DbUtils.safeClose(connection);
			}
			throw e;
		}
	}
}
