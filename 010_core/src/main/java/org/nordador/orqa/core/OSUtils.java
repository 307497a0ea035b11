package org.nordador.orqa.core;

/**
 * Operating system checks on the "os.name" system property.
 */
public class OSUtils {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}

	public static boolean isMacOs() {
		return OS_NAME.startsWith("mac");
	}
}
