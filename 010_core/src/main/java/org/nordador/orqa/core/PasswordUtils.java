package org.nordador.orqa.core;

import java.util.regex.Pattern;

/**
 * Recognises password and URL parameters by name and masks their values for display.
 */
public class PasswordUtils {

	/**
	 * The password between "user:" and "@" in a URL's user info.
	 */
	private static final Pattern URL_PASSWORD = Pattern.compile("(://[^/:@\\s]*:)[^/@\\s]*@");

	public static boolean isPasswordParameter(String name) {
		return name != null && name.toLowerCase().contains("password");
	}

	public static boolean isUrlParameter(String name) {
		return name != null && name.toLowerCase().contains("url");
	}

	/**
	 * @return a string of as many '*' as the value has characters (null stays null)
	 */
	public static String replaceWithStars(String value) {
		return value == null ? null : "*".repeat(value.length());
	}

	/**
	 * @return the text with the password of every "scheme://user:password@" replaced by stars
	 */
	public static String maskUrlPasswords(String text) {
		return text == null ? null : URL_PASSWORD.matcher(text).replaceAll("$1****@");
	}
}
