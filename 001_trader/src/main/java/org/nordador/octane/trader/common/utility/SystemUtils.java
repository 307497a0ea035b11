package org.nordador.octane.trader.common.utility;

/**
 * System constants shared by the message classes.
 */
public final class SystemUtils {

	/**
	 * The line separator of this JVM: \n on Unix-like systems, \r\n on Windows.
	 */
	public static final String newline = System.getProperty("line.separator");

	private SystemUtils() {
	}
}
