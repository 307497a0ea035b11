/*
 * Records whether the program runs as a command-line or graphical application, as bit flags that
 * can be combined, so CLI_MODE | GUI_MODE makes both checks true. setApplicationMode may be called
 * only once, and a second call throws. Until it is called, each check looks for its own word in
 * the lower-cased product name.
 */
package org.nordador.orqa.core;

public class ApplicationMode {
	public static final int CLI_MODE = 1;
	public static final int GUI_MODE = 1 << 1;

	private static Integer APPLICATION_MODE;

	private ApplicationMode() {}

	public static void setApplicationMode(int applicationMode) {
		if (APPLICATION_MODE != null) {
			throw new RuntimeException();
		}
		APPLICATION_MODE = applicationMode;
	}


	private static String getApplication() {
		// Takes the system property one launch argument per line and returns the token after
		// -product, or an empty string when there is none.
		String[] commands = System.getProperty("eclipse.commands", "").split("\n");
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].trim().equals("-product") && i < commands.length - 1) {
				return commands[i + 1].trim();
			}
		}
		return "";
	}

	public static final boolean isCliMode() {
		if (APPLICATION_MODE == null) {
			return getApplication().toLowerCase().contains("cli");
		}
		if ((APPLICATION_MODE & CLI_MODE) != 0) {
			return true;
		}
		return false;
	}

	public static final boolean isGuiMode() {
		if (APPLICATION_MODE == null) {
			return getApplication().toLowerCase().contains("gui");
		}
		if ((APPLICATION_MODE & GUI_MODE) != 0) {
			return true;
		}
		return false;
	}
}
