package org.nordador.orqa.core.execution.results;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.nordador.orqa.core.execution.ExtensionUtils;
import org.nordador.orqa.core.execution.IProblemFormatter;
import org.nordador.orqa.core.execution.ReflectionUtils;

/**
 *         <p>
 *         Controls which messages are returned for particular types of exception.
 *         </p>
 */
public class ExceptionMessages implements IProblemFormatter {

	private static final String MESSAGE_SEP = ": ";

	/**
	 * Registry keyed by canonical class name, filled only by the static block. Lookups walk the
	 * hierarchy from most specific type upward, so the FileNotFoundException entry wins over the
	 * IOException entry.
	 */
	private static final Map<String, DefaultProblemFormat> DEFAULT_PROBLEM_FORMATS = new HashMap<>();

	/**
	 * Each extended argument is either a String, naming an exception property, or a Number, naming
	 * a regex group. Arguments of any other type are ignored.
	 */
	private static void init(final String typeName, final String defaultMessage, final String extendedMessage,
			final String extendedPattern,
			final Object... extendedArguments) {
		DEFAULT_PROBLEM_FORMATS.put(typeName,
				new DefaultProblemFormat(defaultMessage, extendedMessage, extendedPattern, extendedArguments));
	}

	private static void init(final String typeName, final String defaultMessage) {
		init(typeName, defaultMessage, null, null);
	}

	static {
		init("java.io.EOFException", "Unexpected end of input");
		init("java.io.FileNotFoundException", "Unable to use file", "Unable to use file: %s", ".+");
		init("java.io.IOException", "I/O failed", "I/O failed: %s", ".+");
		init("java.io.NotSerializableException", "Class cannot be serialized", "Class cannot be serialized: '%s'",
				".+");
		// The pattern needs at least one dot, so a class name without a package gets only the
		// default message.
		init("java.lang.ClassNotFoundException", "Class not found", "Class not found: '%s'", "\\w+(?:\\.\\w+)+");
		init("java.lang.IllegalArgumentException", "Illegal argument", "Illegal argument: %s", ".+");
		init("java.lang.IllegalStateException", "Operation not permitted at this time",
				"Operation not permitted at this time: %s", ".+");
		init("java.lang.IndexOutOfBoundsException", "Index out of range");
		init("java.lang.NoClassDefFoundError", "Class definition not found", "Class definition not found: '%s'", ".+");
		init("java.lang.NoSuchMethodError", "Method not found", "Method not found: '%s'", ".*");
		init("java.lang.NumberFormatException", "Unparseable number");
		init("java.lang.UnsupportedOperationException", "Operation not supported", "Operation not supported: '%s'",
				".+");
		init("java.net.UnknownHostException", "Host not found", "Host not found: '%s'", ".*");
		init("java.util.ConcurrentModificationException", "Concurrent modification not supported");
		init("java.util.NoSuchElementException", "No more elements in enumeration");
		// Groups 1 and 3 skip the optional prefix. "No such property: foo for class:
		// Argument-Script1" becomes "The variable 'foo' is not available for the script
		// 'Script1'".
		init("groovy.lang.MissingPropertyException", "Variable not defined",
				"The variable '%s' is not available for the script '%s'",
				"No such property: (.*) for class: (Argument-)?(.*)", 1, 3);
		// "statusCode" is read from the property map, and group 0 is the whole message. With
		// statusCode "404" and message "Not Found", the result is "HTTP Response Code 404: Not
		// Found".
		init("org.apache.http.client.HttpResponseException", "HTTP Response Error", "HTTP Response Code %s: %s", ".+",
				"statusCode", 0);
		init("sun.security.provider.certpath.SunCertPathBuilderException",
				"Untrusted SSL certificate, if you trust this server you can add an exception by placing a copy of it's certificate in ORQA/trustedCertificates");
	}

	public static String getStackTraceAsString(final Throwable t) {
		if(t==null) {
			return null;
		}

		final StringWriter stringWriter = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stringWriter);
		t.printStackTrace(printWriter);

		return stringWriter.toString();
	}

	public static List<String> getExceptionHeirarchy(final Throwable t) {
		if(t==null) {
			return null;
		}

		final List<String> result = new ArrayList<>();

		// Get a list of exception classes from most to lest specific.
		for (Class<?> c = t.getClass(); c != null && Throwable.class.isAssignableFrom(c); c = c.getSuperclass()) {
			final String className = c.getCanonicalName();
			if(className!=null && !className.isEmpty()) {
				result.add(className);
			}
		}

		return result;
	}


	private static List<IProblemFormatter> PROBLEM_FORMATTERS;

	/**
	 * Loaded once under the class lock and kept for the life of the class.
	 */
	private synchronized static List<IProblemFormatter> getProblemFormatters() {
		if (PROBLEM_FORMATTERS == null) {
			PROBLEM_FORMATTERS = ExtensionUtils.<IProblemFormatter>getExtensionObjects("org.nordador.orqa.core.execution.problem.format", IProblemFormatter.class);
		}

		return PROBLEM_FORMATTERS;
	}

	/**
	 * @see org.nordador.orqa.core.execution.IProblemFormatter#formatMessage(String, String, String, List, Map)
	 *
	 * Looks up an exception message in the {@link #DEFAULT_PROBLEM_FORMATS Registry}.
	 */
	@Override
	public String formatMessage(final String exceptionMessage, final String exceptionLocalisedMessage, final String exceptionDisplayName, final List<String> exceptionClassHeirarchy, final Map<String, String> exceptionProperties) {
		if(exceptionClassHeirarchy==null) {
			return null;
		}

		for(String className: exceptionClassHeirarchy) {
			final DefaultProblemFormat messageFormat = DEFAULT_PROBLEM_FORMATS.get(className);
			if(messageFormat!=null) {
				return messageFormat.getMessage(exceptionMessage, exceptionProperties);
			}
		}

		return null;
	}

	/**
	 * Formatters are tried in the order the extension lookup returns them, and the first non-null
	 * message wins.
	 */
	public static String getExceptionMessage(final String exceptionMessage, final String exceptionLocalisedMessage, final String exceptionDisplayName, final List<String> exceptionClassHeirarchy, final Map<String, String> exceptionProperties) {
		// Try any wired in problem formatters, using the extension framework.
		for(IProblemFormatter problemFormatter: getProblemFormatters()) {
			final String message = problemFormatter.formatMessage(exceptionMessage, exceptionLocalisedMessage, exceptionDisplayName, exceptionClassHeirarchy, exceptionProperties);

			if(message!=null) {
				return message;
			}
		}

		// OK, just take the simplest message we can get.
		String message = exceptionLocalisedMessage;
		// A blank localised message falls back to the display name as given, without cleaning, and
		// that name may itself be null.
		if(message==null||message.trim().isEmpty()) {
			message = exceptionDisplayName;
		} else {
			message = cleanMessage(message.trim());
		}

		return message;
	}

	/** Searches the exception tree for a particular type of exception
	 *
	 * @param <T> The type of exception to return
	 * @param causeType The type of exception being searched for
	 * @param exception The exception tree to search
	 * @return The first exception of the type requested, starting from the outermost exception and following the causes.
	 */
	public static <T> T getCauseByType(final Class<? extends T> causeType, final Throwable exception) {
		for(Throwable currentCause = exception; currentCause!=null; currentCause=currentCause.getCause()) {
			if(causeType.isAssignableFrom(currentCause.getClass())) {
				return causeType.cast(currentCause);
			} else if(currentCause.getCause()==currentCause) {
				break;
			}
		}

		return null;
	}

	/**
	 * Returns the deepest cause and stops at a self-referencing cause. The exception must not be
	 * null.
	 */
	private static Throwable getRootException(Throwable exception) {
		for (; exception.getCause() != null && exception.getCause() != exception; exception = exception
				.getCause()) {
		}

		return exception;
	}

	/**
	 * Looks for the 'root' exception and gets it's type.
	 *
	 * @param exception
	 * The exception to analyse
	 * @return The type of the 'root' exception.
	 */
	public static String getExceptionType(final Throwable exception) {
		final Throwable rootException = getRootException(exception);

		return rootException.getClass().getSimpleName();
	}

	/**
	 *
	 * <p>
	 * Analyzes an exception to try and extract a readable message. Follows
	 * the causes of the exception down to the most deeply nested one and
	 * returns a formatted message for it as a {@link String}.
	 * </p>
	 * <p>
	 * Calls wired in instances of {@link IProblemFormatter} (using the extension framework), to obtain
	 * a meaningfull message. If no custom handling is found uses the exception's
	 * localisedMessage.
	 * </p>
	 *
	 * @param exception
	 * The exception to get a message for
	 * @return A meaningful exception message
	 */
	public static String getExceptionMessage(Throwable exception) {
		// Only the deepest cause is formatted, so messages of the outer exceptions are not
		// included.
		while (exception.getCause() != null) {
			exception = exception.getCause();
		}

		//Try any wired in problem formatters, using the extension framework.
		String message = getExceptionMessage(exception.getMessage(), exception.getLocalizedMessage(), getExceptionType(exception), getExceptionHeirarchy(exception), ReflectionUtils.getPropertyMap(exception));

		if (exception instanceof CoreException coreEx) {
			/*
			 * Append the messages of child statuses and their exceptions.
			 */
			if (coreEx.getStatus().isMultiStatus()) {
				// Each child adds ": childMessage", plus ": exceptionMessage" when the child
				// carries an exception with a message. For example: "Build failed: step A broke: disk full".
				for (final IStatus s : coreEx.getStatus().getChildren()) {
					message += MESSAGE_SEP + s.getMessage();

					if (s.getException() != null && s.getException().getMessage() != null) {
						message += MESSAGE_SEP + s.getException().getMessage();
					}
				}
			}
		}

		return message;
	}

	/**
	 *
	 * Ensures that a message has the desired format:<br/>
	 * <ul>
	 * <li>Upper case first character.</li>
	 * <li>Remove trailing stop.</li>
	 * </ul>
	 *
	 * @param message
	 * Message text to clean
	 * @return The cleaned up message text
	 */
	private static String cleanMessage(final String message) {
		String cleanedMessage = null;

		// Expects a non-empty message; the callers trim and check before calling. Only the first
		// character is uppercased and one trailing period is removed, so "file missing." becomes
		// "File missing".
		cleanedMessage = message.substring(0, 1).toUpperCase() + message.substring(1);

		if (cleanedMessage.endsWith(".")) {
			cleanedMessage = cleanedMessage.substring(0, cleanedMessage.length() - 1);
		}

		return cleanedMessage;
	}

	public static class DefaultProblemFormat {
		private final String defaultMessage;
		private final String extendedMessage;
		private final Pattern extendedPattern;
		private final Object[] extendedArguments;

		public DefaultProblemFormat(final String defaultMessage) {
			this(defaultMessage, null, null);
		}

		public DefaultProblemFormat(final String defaultMessage, final String extendedMessage, final String extendedPattern, final Object... extendedArguments) {
			this.defaultMessage = defaultMessage;

			this.extendedMessage = extendedMessage;
			this.extendedPattern = extendedPattern!=null?Pattern.compile(extendedPattern):null;
			this.extendedArguments = extendedArguments;
		}

		public String getMessage(final String sourceMessage, final Map<String, String> exceptionProperties) {
			// Without an extended format or a source message, only the fixed default text is
			// returned.
			if(extendedMessage==null || sourceMessage==null) {
				return defaultMessage;
			}

			final Matcher extendedMatch = extendedPattern.matcher(sourceMessage);

			// matches() requires the entire message to fit the pattern; a partial match falls back
			// to the default.
			if(!extendedMatch.matches()) {
				return defaultMessage;
			}

			final ArrayList<String> evaluatedExtendedArguments = new ArrayList<>();

			for(Object extendedArgument: extendedArguments) {
				if(extendedArgument instanceof String) {
					evaluatedExtendedArguments.add(safeGetProperty((String)extendedArgument, exceptionProperties));
				} else if(extendedArgument instanceof Number) {
					evaluatedExtendedArguments.add(extendedMatch.group(((Number)extendedArgument).intValue()));
				}
			}

			// With no usable arguments, the last group is used. With no groups that is group 0,
			// the whole message, so IOException "disk full" gives "I/O failed: disk full".
			if(evaluatedExtendedArguments.size()==0) {
				evaluatedExtendedArguments.add(extendedMatch.group(extendedMatch.groupCount()));
			}

			return cleanMessage(String.format(extendedMessage, evaluatedExtendedArguments.toArray()));
		}

		/**
		 * A missing property becomes "" so that "null" never appears in the formatted text.
		 */
		private static String safeGetProperty(final String propertyName, final Map<String, String> properties) {
			final String result = properties.get(propertyName);
			return (result!=null) ?result:"";
		}
	}
}
