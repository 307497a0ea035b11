/*
 * Splits a command line into arguments and joins arguments back into one, following Windows rules
 * when OSUtils reports Windows and POSIX shell rules otherwise. parseArgs pulls characters off a
 * queue and passes each one to one of three handlers, chosen by two quote flags that the handlers
 * switch. escapeArgument and argsToString quote for the same platform. The remaining helpers sort
 * split arguments into positional ones and key=value options.
 */
package org.nordador.orqa.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ArgParser {
	private static final boolean IS_WINDOWS = OSUtils.isWindows();

	private static final List<Character> POSIX_SPECIAL_CHARACTERS = Arrays.asList('\t', ' ', '"',
			'$', '&', '\'', '(', ')', '*', ';', '<', '>', '?', '[', '\\', ']', '`', '|');

	private static final List<Character> WINDOWS_SPECIAL_CHARACTERS = Arrays.asList('\t', ' ', '!',
			'"', '&', '\'', '(', ')', '*', ',', '<', '>', '?', '[', ']', '^', '|');

	/**
	 * On POSIX, a "b c" 'd' traces to [a, b c, d]: the space flushes a, the double quotes keep the
	 * inner space, and the single quotes are stripped.
	 */
	public static List<String> parseArgs(String command) {
		List<String> args = new ArrayList<>();
		StringBuilder argBuffer = new StringBuilder();
		AtomicBoolean inDoubleQuotes = new AtomicBoolean(false);
		AtomicBoolean inSingleQuotes = new AtomicBoolean(false);
		Queue<Character> charQueue = StringUtils.stringToList(command);
		while (!charQueue.isEmpty()) {
			char c = charQueue.poll();
			if (inDoubleQuotes.get()) {
				handleDoubleQuotedChar(c, charQueue, argBuffer, inDoubleQuotes);
			} else if (inSingleQuotes.get()) {
				handleSingleQuotedChar(c, charQueue, argBuffer, inSingleQuotes);
			} else {
				handleUnquotedChar(c, charQueue, argBuffer, args, inSingleQuotes, inDoubleQuotes);
			}
		}
		// The last argument has no whitespace after it to flush it. Quotes around nothing, as in
		// "", leave the buffer empty, so they add no argument.
		if (argBuffer.length() > 0) {
			args.add(argBuffer.toString());
		}
		return args;
	}

	private static void handleUnquotedChar(char c, Queue<Character> charQueue, StringBuilder argBuffer,
			List<String> args, AtomicBoolean inSingleQuotes, AtomicBoolean inDoubleQuotes) {
		// On POSIX a backslash makes the next character literal, so a\ b stays one argument. On
		// Windows the backslash is kept unless a double quote follows. A trailing backslash is
		// always kept.
		if (c == '\\') {
			if (charQueue.peek() != null) {
				char next = charQueue.poll();
				if (IS_WINDOWS && next != '"') {
					argBuffer.append('\\');
				}
				argBuffer.append(next);
			} else {
				argBuffer.append('\\');
			}
		} else if (c == '"') {
			inDoubleQuotes.set(true);
		} else if (c == '\'' && !IS_WINDOWS) {
			inSingleQuotes.set(true);
		} else if (!Character.isWhitespace(c)) {
			argBuffer.append(c);
		} else {
			if (argBuffer.length() > 0) {
				args.add(argBuffer.toString());
			}
			argBuffer.setLength(0);
		}
	}

	private static void handleDoubleQuotedChar(char c, Queue<Character> chars, StringBuilder argBuffer,
			AtomicBoolean inDoubleQuotes) {
		if (c == '"') {
			inDoubleQuotes.set(false);
		} else if (c == '\\') {
			if (chars.peek() != null) {
				char next = chars.poll();
				// Inside double quotes, \" gives a quote and on POSIX \\ gives one backslash. Any
				// other pair keeps both characters, so "\n" stays \n.
				if (next == '"' || (!IS_WINDOWS && next == '\\')) {
					argBuffer.append(next);
				} else {
					argBuffer.append('\\');
					argBuffer.append(next);
				}
			} else {
				argBuffer.append('\\');
			}
		} else {
			argBuffer.append(c);
		}
	}

	private static void handleSingleQuotedChar(char c, Queue<Character> chars, StringBuilder argBuffer,
			AtomicBoolean inSingleQuotes) {
		// Single quotes allow no escapes: every character up to the next ' is taken as written.
		if (c == '\'') {
			inSingleQuotes.set(false);
		} else {
			argBuffer.append(c);
		}
	}


	public static String escapeArgument(String argument) {
		boolean containsSpecialChars = false;
		for (char c : argument.toCharArray()) {
			// Any character above '~', which is beyond printable ASCII, forces quoting, as does
			// any character in the platform's list.
			if (c > '~' || (IS_WINDOWS ? WINDOWS_SPECIAL_CHARACTERS : POSIX_SPECIAL_CHARACTERS).contains(c)) {
				containsSpecialChars = true;
				break;
			}
		}
		if (argument.isEmpty() || containsSpecialChars) {
			StringBuilder result = new StringBuilder();
			if (IS_WINDOWS) {
				result.append("\"");
				// Windows doubles inner quotes: a"b becomes "a""b".
				result.append(argument.replace("\"", "\"\""));
				result.append("\"");
			} else {
				result.append("'");
				// POSIX closes the quote, adds a double-quoted ', and reopens it: it's becomes
				// 'it'"'"'s'.
				result.append(argument.replace("'", "'\"'\"'"));
				result.append("'");
			}

			return result.toString();
		} else {
			return argument;
		}
	}

	public static String argsToString(Collection<String> args) {
		return argsToString(args.toArray(new String[0]));
	}


	public static String argsToString(String...args) {
		StringBuilder result = new StringBuilder();
		for (String arg : args) {
			if (result.length() > 0) {
				result.append(" ");
			}
			result.append(escapeArgument(arg));
		}
		return result.toString();
	}

	public static String[] getCommandArgs(String[] args) {
		return getCommandArgs(Arrays.asList(args)).toArray(new String[0]);

	}

	public static List<String> getCommandArgs(Collection<String> args) {
		List<String> commandArgs = new ArrayList<>();

		for (String arg : args) {
			// Every argument that begins with '-' counts as an option and is left out, whether or
			// not it has a value.
			if (!arg.startsWith("-")) {
				commandArgs.add(arg);
			}
		}
		return commandArgs;
	}

	public static Map<String, String> getParamsMap(Collection<String> args) {
		return getParamsMap(args.toArray(new String[0]));
	}
	public static Map<String, String> getParamsMap(String...args) {
		Map<String, String> argMap = new HashMap<>();

		for (String arg : args) {
			if (arg.contains("=")) {
				// Splits at the first '=', so -a=b=c maps -a to b=c. A later duplicate key
				// replaces the earlier value.
				int seperatorIndex = arg.indexOf("=");
				String key = arg.substring(0, seperatorIndex);
				String value = arg.substring(seperatorIndex + 1);
				argMap.put(key, value);
			} else {
				// A flag with no '=' is kept as a key with a null value, so containsKey finds it.
				argMap.put(arg, null);
			}
		}
		return argMap;
	}

	public static List<String> removeParam(String param, Collection<String> args) {
		List<String> result = new ArrayList<>();
		for (String arg : args) {
			// Drops param and param=value but keeps longer names with the same start, such as
			// paramX.
			if (arg.equals(param) || arg.startsWith(param + "=")) {
				continue;
			}
			result.add(arg);
		}
		return result;
	}

	public static String[] removeParam(String param, String...args) {
		return removeParam(param, Arrays.asList(args)).toArray(new String[0]);
	}

}
