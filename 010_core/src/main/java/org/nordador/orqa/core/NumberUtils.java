package org.nordador.orqa.core;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Lenient number conversions: values that are not numbers give null instead of an exception.
 */
public class NumberUtils {

	/**
	 * A BigDecimal produced by coercion; it prints in plain notation, never scientific.
	 */
	public static class CoercedBigDecimal extends BigDecimal {

		private static final long serialVersionUID = 1L;

		public CoercedBigDecimal(String value) {
			super(value);
		}

		@Override
		public String toString() {
			return toPlainString();
		}
	}

	/**
	 * @return the value as a BigDecimal: numbers directly, anything else through its trimmed
	 *         string; null for null, NaN, infinities and text that is not a number
	 */
	public static BigDecimal toBigDecimal(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal decimal) {
			return decimal;
		}
		if (value instanceof BigInteger integer) {
			return new BigDecimal(integer);
		}
		if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return BigDecimal.valueOf(((Number) value).longValue());
		}
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the number the text holds, or null when it holds none
	 */
	public static Number toNumber(String value) {
		return toBigDecimal(value);
	}

	public static int compareNumbers(Number first, Number second) {
		return toBigDecimal(first).compareTo(toBigDecimal(second));
	}

	/**
	 * @return the trimmed text as an Integer, or null when it is null or not an int
	 */
	public static Integer safeAToI(String value) {
		try {
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the trimmed text as a Long, or null when it is null or not a long
	 */
	public static Long safeAToL(String value) {
		try {
			return value == null ? null : Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
