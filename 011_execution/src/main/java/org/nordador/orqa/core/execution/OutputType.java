package org.nordador.orqa.core.execution;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The type an evaluated value is converted to (the "outputType" parameter of the evaluation operations).
 */
public enum OutputType {
	AUTOMATIC("Automatic", null),
	STRING("String", String.class),
	INTEGER("Integer", Integer.class),
	NUMBER("Number", BigDecimal.class),
	BOOLEAN("Boolean", Boolean.class),
	DATE("Date", Date.class),
	LIST("List", List.class),
	DICTIONARY("Dictionary", Map.class);

	private final String displayName;
	private final Class<?> type;

	OutputType(String displayName, Class<?> type) {
		this.displayName = displayName;
		this.type = type;
	}

	/**
	 * Converts the value to the output type; a null or automatic output type leaves the value as it is.
	 */
	public static Object coerce(Object value, OutputType outputType) {
		if (outputType == null || outputType.type == null) {
			return value;
		}
		return TypeCoercion.coerce(value, outputType.type);
	}

	@Override
	public String toString() {
		return displayName;
	}
}
