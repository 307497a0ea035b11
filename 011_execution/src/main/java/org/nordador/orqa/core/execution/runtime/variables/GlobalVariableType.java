package org.nordador.orqa.core.execution.runtime.variables;

import java.math.BigDecimal;

import org.nordador.orqa.core.execution.TypeCoercion;

/**
 * The type a global variable ($GLOBAL) is stored with; global variables are kept as text.
 */
public enum GlobalVariableType {
	STRING("String", String.class),
	NUMBER("Number", BigDecimal.class),
	BOOLEAN("Boolean", Boolean.class);

	private final String displayName;
	private final Class<?> type;

	GlobalVariableType(String displayName, Class<?> type) {
		this.displayName = displayName;
		this.type = type;
	}

	/**
	 * Gets the type to store a value with: numbers and booleans keep their type, anything else is text.
	 */
	public static GlobalVariableType fromObject(Object value) {
		if (value instanceof Number) {
			return NUMBER;
		}
		if (value instanceof Boolean) {
			return BOOLEAN;
		}
		return STRING;
	}

	/**
	 * Converts the stored text back to a value of this type.
	 */
	public Object toValue(String text) {
		return text == null ? null : TypeCoercion.coerce(text, type);
	}

	@Override
	public String toString() {
		return displayName;
	}
}
