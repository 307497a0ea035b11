package org.nordador.orqa.recordset;

import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.TypeCoercion;

/**
 * Helpers for operations that read or write recordsets.
 */
public class RecordsetUtils {

	/**
	 * The argument that names the table an operation reads.
	 */
	public static final String DATA_SOURCE_ARGUMENT = "dataSource";

	private RecordsetUtils() {
	}

	/**
	 * Gets the table an operation reads: the "dataSource" argument, or else the return value of the
	 * previous step. A list of rows is taken as a recordset.
	 */
	public static Recordset datasourceFromContext(ExecutionContext context, Map<String, Object> arguments) {
		Object dataSource = arguments.get(DATA_SOURCE_ARGUMENT);
		if (dataSource == null) {
			return context.getLastReturnValueAs(Recordset.class);
		}
		return TypeCoercion.coerce(dataSource, Recordset.class);
	}

	/**
	 * Reports a row that could not be written as an error, naming each column with its value, and
	 * carries on.
	 */
	public static void handleRowWriteError(List<Object> row, List<Object> header, Exception e, ExecutionContext context) {
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < row.size(); i++) {
			if (i > 0) {
				values.append(", ");
			}
			values.append(i < header.size() ? header.get(i) : "#" + (i + 1)).append('=').append(row.get(i));
		}
		context.reportError(String.format("Failed to write row [%s]: %s", values, e.getLocalizedMessage()), e, false);
	}
}
