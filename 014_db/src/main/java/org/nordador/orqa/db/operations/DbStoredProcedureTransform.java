/*
 * Calls a stored procedure once per row of an input recordset and returns each row extended with
 * the procedure's output values. execute checks the procedure name and parameter types, then
 * returns a DBProcRecordsetTransformer. Its Transform matches input parameters to input columns by
 * normalized name and appends one header column per output parameter. On the first row it opens a
 * session and prepares a single CallableStatement that every later row reuses, with the statement
 * text and output registration taken from DbCallStoredProcedure. Reaching the end of the input, or
 * any row failure, disposes the statement and a single-use connection.
 */
package org.nordador.orqa.db.operations;

import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.db.DbExecutor;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbUtils;
import org.nordador.orqa.recordset.ColumnList;
import org.nordador.orqa.recordset.MissingColumnException;
import org.nordador.orqa.recordset.PostExecutionRecordsetDisposer;
import org.nordador.orqa.recordset.Recordset;
import org.nordador.orqa.recordset.RecordsetTransformer;
import org.nordador.orqa.recordset.RecordsetUtils;

/**
 * Transforms an input recordset by executing a stored procedure for each row.
 * Input parameters are taken from the matching columns of the input row; a
 * parameter without a matching column causes a {@link MissingColumnException}.
 * Output parameter values are appended to each row as new columns.
 *
 */
public class DbStoredProcedureTransform implements IExecutor
{
	static final Logger LOG = Logger.getLogger(DbStoredProcedureTransform.class);

	/**
	 * Regular expression pattern for a variable name.
	 */
	private static final RegexUtils.Regex VARIABLE_NAME_PATTERN = RegexUtils.compile("[a-zA-Z_$][a-zA-Z0-9_$]*");

	/**
	 * Maps SQL type names to SQL type constants
	 */
	private static final Map<String, Integer> SQL_TYPE_NAMES = new LinkedHashMap<>();

	/**
	 * Builds the same reflection-based map as DbCallStoredProcedure, keyed by upper-cased
	 * java.sql.Types field names; a failure is only logged.
	 */
	static
	{

		try
		{
			for(Field f : java.sql.Types.class.getDeclaredFields())
			{
				SQL_TYPE_NAMES.put(f.getName().toUpperCase(), f.getInt(null));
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
		final Recordset dataSource = RecordsetUtils.datasourceFromContext(context, arguments);

		if (!VARIABLE_NAME_PATTERN.matches(procedure))
		{
			throw new IllegalArgumentException(String.format("Invalid procedure name: %s", procedure));
		}

		ColumnList parameterList = null;
		if (parameters != null && !parameters.isEmpty())
		{
			parameterList = new ColumnList(parameters, ColumnList.PARAMETERS, SQL_TYPE_NAMES.keySet());
		}

		// Only declared types are checked here; output parameters in this class become columns,
		// not variables.
		validateParameterTypes(parameterList);

		return new DBProcRecordsetTransformer(context, arguments, dataSource, procedure, parameterList);
	}

	/**
	 * Transforms a recordset by calling a stored procedure.
	 *
	 */
	static class DBProcRecordsetTransformer extends RecordsetTransformer
	{
		final ExecutionContext context;
		final Map<String, Object> arguments;
		final String procedure;
		final ColumnList parameterList;

		public DBProcRecordsetTransformer(
			ExecutionContext context,
			Map<String, Object> arguments,
			Recordset input,
			String procedure,
			ColumnList parameterList
		) {
			// The base class receives whether any output parameter exists, and the transformer
			// registers itself to be disposed when the execution completes.
			super(context, input, hasOutputParameters(parameterList));
			this.context = context;
			this.arguments = arguments;
			this.procedure = procedure;
			this.parameterList = parameterList;
			PostExecutionRecordsetDisposer.disposeRecordsetOnExecutionCompletion(this, context);
		}

		@Override
		public Transform createTransform(final List<Object> header) {
			// The copy keeps the input header size from before output names are appended to the
			// caller's header, which getIndexedParameters needs in order to place outputs after
			// the input columns.
			final List<Object> inputHeader = new ArrayList<>(header);
			addOutputColumnsToHeader(parameterList, header);
			final List<ColumnList.Entry> indexedParameters = getIndexedParameters(parameterList, header, inputHeader);

			return new Transform()
			{
				private DbSession session;
				private Connection connection;
				private CallableStatement statement;
				private boolean closed;

				// Runs on the first row only, because once session is set, or after dispose, it
				// returns at once, so a disposed transform never reopens a connection. The
				// statement is prepared and its outputs registered once, then reused for every
				// row.
				private void init() throws Exception {
					if (session != null || closed) {
						return;
					}
					session = DbExecutor.getDbSession(context, arguments);
					connection = session.getConnection();
					statement = connection.prepareCall(DbCallStoredProcedure.buildStatementText(procedure, parameterList));
					DbCallStoredProcedure.registerStatementOutputParameters(statement, indexedParameters);
				}

				public void dispose() {
					if(closed) {
						return;
					}
						// Close errors are only logged, and closed is set regardless, so a second
						// call does nothing.
						try {
							if (statement != null) {
								statement.close();
							}
							if (session != null && session.isSingleUse()) {
								DbUtils.safeClose(connection);
							}
						} catch (Exception e) {
							LOG.error(e.getLocalizedMessage(), e);
						}
					closed = true;
				}

				@Override
				public List<Object> getRow(Iterator<List<Object>> iterator) {
					// End of input releases the statement and connection, and null signals that
					// there are no more rows.
					if (!iterator.hasNext()) {
						dispose();
						return null;
					}

					final List<Object> inputRow = iterator.next();
					try {
						init();
						setStatementInputParameters(statement, indexedParameters, inputRow);
						statement.execute();

						// The output row is the input row followed by the output values in
						// parameter order, matching the columns added to the header.
						List<Object> outputRow = new ArrayList<>(inputRow);
						outputRow.addAll(getStatementOutputParameterValues(statement, indexedParameters));
						return outputRow;
					} catch (Exception e) {
						// Any failure disposes the transform first and then rethrows wrapped in an
						// unchecked exception, since this override declares no checked exceptions.
						dispose();
						throw new RuntimeException(e);
					}
				}
			};
		}
	}

	private static boolean hasOutputParameters(ColumnList parameterList)
	{
		if (parameterList == null) {
			return false;
		}
		for (ColumnList.Entry e : parameterList.entries()) {
			if (e.isOutput()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the parameters in declaration order with each index set. Outputs get positions after
	 * the input columns, and inputs take the entry matched by normalized name among those indexed
	 * against the header, or raise MissingColumnException. E.g. with input header [id, name] and
	 * "id, out total, out code", id keeps header index 0, total gets 2 and code gets 3. Output
	 * entries are modified in place in parameterList.
	 */
	private static List<ColumnList.Entry> getIndexedParameters(ColumnList parameterList, List<Object> outputHeader, List<Object> inputHeader) {
		List<ColumnList.Entry> result = new ArrayList<>();

		if (parameterList == null) {
			return result;
		}

		List<ColumnList.Entry> unsortedIndexedEntries = parameterList.indexedEntries(outputHeader);
		int outputParamCount = 0;

		for (ColumnList.Entry unindexedEntry : parameterList.entries()) {
			if (unindexedEntry.isOutput()) {
				unindexedEntry.setIndex(inputHeader.size() + outputParamCount);
				result.add(unindexedEntry);
				outputParamCount += 1;
			} else {
				boolean indexFound = false;
				for (ColumnList.Entry indexedEntry : unsortedIndexedEntries) {
					if (ColumnList.normalizeName(unindexedEntry.getName()).equals(ColumnList.normalizeName(indexedEntry.getName()))) {
						result.add(indexedEntry);
						indexFound = true;
						break;
					}
				}
				if (!indexFound) {
					throw new MissingColumnException(unindexedEntry.getName());
				}
			}
		}

		return result;
	}

	/**
	 * Appends output names to the header in declaration order, the same order in which
	 * getStatementOutputParameterValues reads them.
	 */
	private static void addOutputColumnsToHeader(ColumnList parameterList, List<Object> header)
	{
		if (parameterList == null) {
			return;
		}
		for (ColumnList.Entry entry : parameterList.entries()) {
			if (entry.isOutput()) {
				header.add(entry.getName());
			}
		}
	}

	static void setStatementInputParameters(
		CallableStatement statement,
		List<ColumnList.Entry> indexedParameters,
		List<Object> inputRow
	) throws SQLException
	{
		// procIndex counts outputs too, so inputs land on their placeholder positions.
		int procIndex = 0;
		for (ColumnList.Entry parameter : indexedParameters)
		{
			procIndex++;
			if (parameter.isOutput())
			{
				continue;
			}
			// A row shorter than the parameter's column index passes null instead of failing.
			int inputRowIndex = parameter.getIndex();
			Object value = inputRow.size() > inputRowIndex ? inputRow.get(inputRowIndex) : null;
			String typeName = parameter.getType();
			if (typeName != null) {
				statement.setObject(procIndex, value, sqlTypeFromString(typeName));
			} else {
				statement.setObject(procIndex, value);
			}
		}
	}

	static List<Object> getStatementOutputParameterValues(
		CallableStatement statement,
		List<ColumnList.Entry> indexedParameters
	) throws SQLException
	{
		List<Object> result = new ArrayList<>();
		int procIndex = 0;

		for (ColumnList.Entry parameter : indexedParameters)
		{
			procIndex++;
			if (!parameter.isOutput())
			{
				continue;
			}
			// Values are read by placeholder position, in the order the outputs were declared.
			result.add(statement.getObject(procIndex));
		}

		return result;
	}

	/**
	 * Validates that any specified parameter type is a known SQL type.
	 */
	private static void validateParameterTypes(ColumnList parameterList)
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
		}

	}

	/**
	 * The lookup is case-insensitive, and an unknown name throws UnsupportedOperationException.
	 */
	private static int sqlTypeFromString(String s) {
		if(!SQL_TYPE_NAMES.containsKey(s.toUpperCase())) {
			throw new UnsupportedOperationException(String.format("Unsupported parameter type: %s", s));
		}

		return SQL_TYPE_NAMES.get(s.toUpperCase());
	}
}
