/*
 * Runs one stored procedure through a JDBC CallableStatement built as a call escape with one
 * placeholder per declared parameter. execute parses the parameter expression into a ColumnList,
 * validates types and output names, fills inputs from a snapshot of the scope's variables, runs
 * the call and then reads the outputs. Plain output values become variables, while cursor outputs
 * and the default result set become DBRecordsetGenerator objects that share one
 * DisposableResultSetGroup. The statement and a single-use connection stay open while any such
 * generator exists; otherwise they are closed here. StoredProcResultSetProvider re-runs the same
 * call with the same snapshot when a fresh result set is requested.
 */
package org.nordador.orqa.db.operations;

import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.db.DBRecordsetGenerator;
import org.nordador.orqa.db.DbExecutor;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbUtils;
import org.nordador.orqa.db.resultset.DisposableResultSet;
import org.nordador.orqa.db.resultset.DisposableResultSetGroup;
import org.nordador.orqa.db.resultset.ResultSetProvider;
import org.nordador.orqa.recordset.ColumnList;

/**
 * Executes a stored procedure. Output parameters are assigned to variables
 * (result set outputs as recordsets), and the result set produced by the call,
 * if any, is returned.
 *
 */
public class DbCallStoredProcedure implements IExecutor
{
	private static final Logger LOG = Logger.getLogger(DbCallStoredProcedure.class);
	
	/**
	 * Regular expression pattern for a variable name.
	 */
	private static final RegexUtils.Regex VARIABLE_NAME_PATTERN = RegexUtils.compile("[a-zA-Z_$][a-zA-Z0-9_$]*");

	/**
	 * Maps SQL type names to SQL type constants
	 */
	private static final Map<String, Integer> SQL_TYPE_NAMES = new LinkedHashMap<>();

	/**
	 * Fills the type map by reflection over the fields of java.sql.Types, keyed by upper-cased
	 * field name, e.g. "VARCHAR" maps to Types.VARCHAR. A failure is only logged, which leaves the
	 * map holding whatever was added before it.
	 */
	static
	{
		
		try
		{
			for(Field field : java.sql.Types.class.getDeclaredFields())
			{
				SQL_TYPE_NAMES.put(field.getName().toUpperCase(), field.getInt(null));
			}
		}
		catch(Exception e)
		{
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
	{
		final String procedure = (String)arguments.get("procedure");
		final String parameters = (String)arguments.get("parameterExpression");

		// The procedure name is appended straight into the call text by buildStatementText, so a
		// name not matching the identifier pattern is rejected before any connection is taken.
		if (!VARIABLE_NAME_PATTERN.matches(procedure))
		{
			throw new IllegalArgumentException(String.format("Invalid procedure name: %s", procedure));
		}
		ColumnList parameterList = null;
		// A null or empty expression leaves parameterList null, which every helper treats as zero
		// parameters, giving "{call name()}".
		if (parameters != null && !parameters.isEmpty())
		{
			parameterList = new ColumnList(parameters, ColumnList.PARAMETERS, SQL_TYPE_NAMES.keySet());
		}

		// Validation runs before a session is obtained, so an unknown type or a bad output name
		// fails without touching a connection.
		validateParameterTypes(parameterList, context);
		final DbSession session = DbExecutor.getDbSession(context, arguments);
		final Connection connection = session.getConnection();
		// The inputs read now, and those read by any later re-execution through
		// StoredProcResultSetProvider, come from this shallow copy, so they see the variables as
		// they were at call time.
		final Map<String, Object> variablesSnapshot = new HashMap<>(context.getScope().getVariables());
		final CallableStatement statement;
		try
		{
			statement = executeStatement(connection, procedure, parameterList, variablesSnapshot);
		}
		catch(SQLException | RuntimeException e)
		{
			// executeStatement has already closed the statement on failure, so only a single-use
			// connection is left to close here.
			if (session.isSingleUse()) {
				DbUtils.safeClose(connection);
			}
			throw e;
		}

		Object returnValue = null;

		try
		{
			Map<String, Object> statementOutputs = getStatementOutputs(statement, procedure, parameterList, variablesSnapshot, session, context);

			assignOutputVariables(statementOutputs, context);

			// The return value is stored under the null key, separate from the named outputs.
			returnValue = statementOutputs.get(null);

			if (!hasActiveDbCursor(statementOutputs))
			{
				//If there are no recordset generators in the outputs then nothing still reads from the statement, so it can be closed.
				statement.close();
				// Only a single-use session's connection is closed along with the statement; other
				// sessions keep theirs.
				if (session.isSingleUse()) {
					DbUtils.safeClose(connection);
				}
			}
			
			return returnValue;
		}
		catch(Exception e)
		{
			// A failure while reading outputs or assigning variables closes the statement, and a
			// single-use connection, even if generators were already built on it.
			DbUtils.safeClose(statement);
			if (session.isSingleUse()) {
				DbUtils.safeClose(connection);
			}
			throw e;
		}
	}

	private static CallableStatement executeStatement(
		Connection connection,
		String procedure,
		ColumnList parameterList,
		Map<String, Object> variables
	) throws SQLException
	{
		// Output registration comes before setting inputs and executing, and both walk the full
		// parameter list so their 1-based indexes line up with the placeholders. The caller owns
		// the returned, already executed statement; on failure it is closed here and the exception
		// rethrown.
		final CallableStatement statement = connection.prepareCall(buildStatementText(procedure, parameterList));
		try
		{
			if (parameterList != null)
			{
				registerStatementOutputParameters(statement, parameterList.entries());
				setStatementInputParameters(statement, parameterList, variables);
			}
			statement.execute();
		}
		catch(SQLException | RuntimeException e)
		{
			DbUtils.safeClose(statement);
			throw e;
		}
		return statement;
	}

	private static void setStatementInputParameters(
		CallableStatement statement,
		ColumnList parameterList,
		Map<String, Object> variables
	) throws SQLException
	{
		// procIndex counts every parameter, outputs included, so inputs land on their placeholder
		// positions; e.g. for "x, out y, z" the inputs go to positions 1 and 3.
		int procIndex = 0;
		for(ColumnList.Entry parameter : parameterList.entries())
		{
			procIndex++;
			if(parameter.isOutput())
			{
				continue;
			}
			// Values are looked up by parameter name in the snapshot, and a name with no variable
			// sends null. Without a declared type, the SQL type is left to the driver to infer
			// from the value.
			Object value = variables.get(parameter.getName());
			String typeName = parameter.getType();
			if (typeName != null) {
				statement.setObject(procIndex, value, sqlTypeFromString(typeName));
			} else {
				statement.setObject(procIndex, value);
			}
		}
	}

	private static void assignOutputVariables(
		Map<String, Object> outputs,
		ExecutionContext context
	) throws Exception
	{
		// Each named output, whether a plain value or a generator, is assigned to the context
		// through ExecutionShell in the map's insertion order.
		for (Map.Entry<String, Object> entry : outputs.entrySet()) {
			//Skip return-value
			if (entry.getKey() == null) {
				continue;
			}
			ExecutionShell.assignResult(context, entry.getKey(), entry.getValue(), false);
		}
	}

	/**
	 * A generator among the outputs still reads from the open statement, which is why the caller
	 * must not close it in that case.
	 */
	private static boolean hasActiveDbCursor(Map<String, Object> outputs)
	{
		for (Object o : outputs.values())
		{
			if (o instanceof DBRecordsetGenerator)
			{
				return true;
			}
		}

		return false;
	}

	private static Map<String, Object> getStatementOutputs(
		CallableStatement statement,
		String procedure,
		ColumnList parameterList,
		Map<String, Object> variableSnapshot,
		DbSession session,
		ExecutionContext context
	) throws Exception
	{
		// Order matters for result sets - they need to be added to the list in the
		// same order they will be read, so output parameters are processed before the 'default' result set.
		Map<String, Object> result = new LinkedHashMap<>();
		Map<Integer, ResultSet> parameterResultSets = new LinkedHashMap<>();
		List<ColumnList.Entry> parameters = parameterList != null ? parameterList.entries() : new ArrayList<>();
		int parameterIndex = 0;
		for (ColumnList.Entry parameter : parameters)
		{
			parameterIndex++;
			if (parameter.isOutput())
			{
				// An output with no name is skipped entirely, so its value is never read or
				// assigned.
				if(parameter.getName() == null || parameter.getName().isEmpty()) {
					continue;
				}
				Object value = statement.getObject(parameterIndex);
				// Cursor outputs are held back by their 1-based index so that all result sets can
				// be grouped first; plain values go straight into the map.
				if (value instanceof ResultSet)
				{
					parameterResultSets.put(parameterIndex, (ResultSet)value);
				}
				else
				{
					result.put(parameter.getName(), value);
				}
			}
		}

		// Cursor outputs come first, in parameter order, followed by the statement's default
		// result set if the call produced one.
		List<ResultSet> allResultSets = new ArrayList<>(parameterResultSets.values());
		ResultSet returnResultSet = statement.getResultSet();
		if (returnResultSet != null) {
			allResultSets.add(returnResultSet);
		}

		//With any number of DisposableResultSets reference the same DisposableResultSetGroup
		//the closing of the underlying JDBC result sets is managed by the last DisposableResultSet instance which is disposed.
		//They are all grouped together for the sole purpose of closing them as a group when
		//the last recordset of the set is disposed.
		DisposableResultSetGroup resultSetGroup = new DisposableResultSetGroup(statement, session, allResultSets);

		for (Map.Entry<Integer, ResultSet> parameterResultSet : parameterResultSets.entrySet()) {
			parameterIndex = parameterResultSet.getKey();
			// The key is the 1-based JDBC index, so subtracting one gives the list position; e.g.
			// for "a, out b, out c" with c a cursor, key 3 reads parameters.get(2), whose name is
			// c.
			final String parameterName = parameters.get(parameterIndex - 1).getName();
			DisposableResultSet disposableResultSet = new DisposableResultSet(parameterResultSet.getValue(), resultSetGroup);
			DBRecordsetGenerator generator = new DBRecordsetGenerator(session, null,
				new StoredProcResultSetProvider(procedure, parameterList, variableSnapshot, parameterIndex),
				context, disposableResultSet);
			// Each cursor becomes a generator wrapping the already-open result set, and its
			// provider carries the same index so a re-run fetches the same output.
			result.put(parameterName, generator);
		}

		if (returnResultSet != null) {
			DisposableResultSet disposableResultSet = new DisposableResultSet(returnResultSet, resultSetGroup);
			// The default result set is stored under the null key. Its provider's index is null,
			// which makes a re-run use getResultSet instead of an output parameter.
			result.put(null, new DBRecordsetGenerator(session, null,
			new StoredProcResultSetProvider(procedure, parameterList, variableSnapshot, null),
			context, disposableResultSet));
		}

		return result;
	}

	static void registerStatementOutputParameters(
		CallableStatement statement,
		List<ColumnList.Entry> parameters
	) throws SQLException
	{
		int procIndex = 0;
		for(ColumnList.Entry parameter : parameters)
		{
			procIndex++;
			if(!parameter.isOutput())
			{
				continue;
			}
			String typeName = parameter.getType();
			// Outputs without a declared type are registered as Types.OTHER; inputs are skipped
			// but still advance the index.
			int type = typeName == null ? Types.OTHER : sqlTypeFromString(typeName);
			statement.registerOutParameter(procIndex, type);
		}
	}

	static String buildStatementText(
		String procedure,
		ColumnList parameterList
	)
	{
		// Builds the JDBC call escape; e.g. procedure p with three parameters gives "{call
		// p(?,?,?)}", and a null list gives "{call p()}".
		StringBuilder statementText = new StringBuilder("{call ").append(procedure).append("(");

		int parameterCount = parameterList != null ? parameterList.entries().size() : 0;

		for(int i = 0; i < parameterCount; i++)
		{
			if(i > 0)
			{
				statementText.append(",");
			}
			statementText.append("?");
		}

		statementText.append(")}");
		return statementText.toString();
	}

	/**
	 * Validates parameter types and the names of output parameters.
	 */
	private static void validateParameterTypes(ColumnList parameterList, ExecutionContext context) throws Exception
	{
		if (parameterList == null)
		{
			return;
		}
		for (ColumnList.Entry parameter : parameterList.entries())
		{
			//Parameter types are not mandatory, but if specified they must be known
			if (parameter.getType() != null) {
				sqlTypeFromString(parameter.getType());
			}
			if (parameter.isOutput()) {
				// Output names are checked against the scope through ExecutionShell before
				// anything runs.
				ExecutionShell.validateOutputName(parameter.getName(), context.getScope());
			}
		}
	}

	/**
	 * The lookup is case-insensitive because both the keys and the argument are upper-cased; an
	 * unknown name throws UnsupportedOperationException.
	 */
	private static int sqlTypeFromString(String s) {
		if(!SQL_TYPE_NAMES.containsKey(s.toUpperCase())) {
			throw new UnsupportedOperationException(String.format("Unsupported parameter type: %s", s));
		}

		return SQL_TYPE_NAMES.get(s.toUpperCase());
	}
	
	/**
	 * Recreates a result set by executing the procedure again on the given connection, with the
	 * stored parameter list and variable snapshot. parameterIndex selects a cursor output, or is
	 * null for the default result set.
	 */
	private static class StoredProcResultSetProvider implements ResultSetProvider
	{
		private final String procedure;
		private final ColumnList parameterList;
		private final Map<String, Object> variableSnapshot;
		private final Integer parameterIndex;
		
		public StoredProcResultSetProvider(String procedure, ColumnList parameterList, Map<String, Object> variableSnapshot, Integer parameterIndex) {
			this.procedure = procedure;
			this.parameterList = parameterList;
			this.variableSnapshot = variableSnapshot;
			this.parameterIndex = parameterIndex;
		}
		
		@Override
		@SuppressWarnings("resource")
		public DisposableResultSet getResultSet(DbSession session, Connection connection, Integer maxNumRows) throws SQLException
		{
			CallableStatement statement = DbCallStoredProcedure.executeStatement(connection, procedure, parameterList, variableSnapshot);
			try
			{
				ResultSet resultSet = parameterIndex != null
					? (ResultSet)statement.getObject(parameterIndex)
					: statement.getResultSet();

				// The new result set is tied to the session rather than to the group built in
				// execute; on failure the statement is closed before rethrowing.
				return new DisposableResultSet(resultSet, session);
			}
			catch(SQLException | RuntimeException e)
			{
				DbUtils.safeClose(statement);
				throw e;
			}
		}
	}
}
