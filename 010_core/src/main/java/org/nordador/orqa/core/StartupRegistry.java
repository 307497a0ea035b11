/*
 * Builds one shared registry of startup extensions contributed to the
 * org.nordador.orqa.core.startup extension point, and runs them automatically or by command-line
 * name. The constructor runs once, when the class loads. It indexes each element that has a
 * non-empty name under its lowercased name, and separately notes the names flagged startupKeyword.
 * The command lookup, keyword check and command listing methods all use that index.
 * processAutoStartups instead reads the extension registry again on each call, so it also sees
 * unnamed elements. Each extension class is instantiated anew on every run or lookup.
 */
package org.nordador.orqa.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.startup.StartupExtension;
import org.nordador.orqa.core.startup.StartupResult;

public class StartupRegistry {
	private static final Logger LOG = Logger.getLogger(StartupRegistry.class);
	private static final StartupRegistry DEFAULT_INSTANCE = new StartupRegistry();
	private static final String CORE_STARTUP_ID = "org.nordador.orqa.core.startup";
	private static final String CLASS_ELEMENT = "class";
	/**
	 * Keys are lowercased names; a later element with the same name replaces an earlier one.
	 */
	private final HashMap<String, IConfigurationElement> commandMap = new HashMap<>();
	/**
	 * Lowercased names whose element has startupKeyword equal to true, ignoring case; only these
	 * appear in getCommands.
	 */
	private final HashSet<String> startupKeywords = new HashSet<>();

	public static StartupRegistry getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private StartupRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = registry.getConfigurationElementsFor(CORE_STARTUP_ID);

		for (IConfigurationElement configElement : configElements) {
			String commandName = configElement.getAttribute("name");

			if (commandName != null && !commandName.isEmpty()) {
				commandName = commandName.toLowerCase();
				commandMap.put(commandName, configElement);

				String startupKeyword = configElement.getAttribute("startupKeyword");
				if (startupKeyword != null && startupKeyword.equalsIgnoreCase("true")) {
					startupKeywords.add(commandName);
				}
			}
		}
	}

	/**
	 * Runs, in registry order, every element whose autoStart is true ignoring case, folding each
	 * result into the total with combine, starting from NOT_EXECUTED. With haltOnShutdownResult
	 * set, the first fatal or force-shutdown result ends the loop and returns the total so far, so
	 * later auto-start elements do not run.
	 */
	public StartupResult processAutoStartups(boolean haltOnShutdownResult) {
		StartupResult combinedResult = StartupResult.NOT_EXECUTED;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = registry.getConfigurationElementsFor(CORE_STARTUP_ID);

		for (IConfigurationElement configElement : configElements) {
			String autoStart = configElement.getAttribute("autoStart");

			if (autoStart != null && autoStart.equalsIgnoreCase("true")) {
				// Stays NOT_EXECUTED when the class is neither Runnable nor StartupExtension, and
				// becomes ERRORED when creating or running it throws.
				StartupResult result = StartupResult.NOT_EXECUTED;

				try {
					Object executable = configElement.createExecutableExtension(CLASS_ELEMENT);

					if (executable instanceof Runnable run) {
						run.run();
						result = StartupResult.SUCCESS;
					} else if (executable instanceof StartupExtension ext) {
						result = ext.autoStartup();
					}
				} catch (Exception e) {
					LOG.error(e.getClass().getSimpleName(), e);
					result = StartupResult.ERRORED;
				}

				combinedResult = combinedResult.combine(result);
				if (haltOnShutdownResult && (result.isFatal() || result.isForceShutdown())) {
					return combinedResult;
				}
			}
		}

		return combinedResult;
	}

	/**
	 * Hands each argument that starts with a dash to processCommandLineArg along with the whole
	 * array, and discards the results, so unknown or failed commands pass silently.
	 */
	public void processCommandLineArgs(String[] args) {
		for (String arg : args) {
			if (arg.startsWith("-")) {
				processCommandLineArg(arg, args);
			}
		}
	}

	/**
	 * Strips one leading dash and lowercases, so -Help looks up help, while --help looks up -help.
	 * A class that is neither Runnable nor StartupExtension gives NOT_EXECUTED. Only CoreException
	 * becomes ERRORED; other exceptions reach the caller.
	 */
	public StartupResult processCommandLineArg(String arg, String[] args) {
		StartupResult result = StartupResult.NOT_EXECUTED;
		String commandName = arg.toLowerCase();
		if (commandName.startsWith("-")) {
			commandName = commandName.substring(1);
		}

		IConfigurationElement configElement = commandMap.get(commandName);
		if (configElement == null) {
			return StartupResult.INVALID_ARGUMENT;
		}

		try {
			Object executable = configElement.createExecutableExtension(CLASS_ELEMENT);
			if (executable instanceof Runnable run) {
				run.run();
				result = StartupResult.SUCCESS;
			} else if (executable instanceof StartupExtension ext) {
				result = ext.startup(args);
			}

			return result;
		} catch (CoreException e) {
			LOG.error(e.getClass().getSimpleName(), e);
			return StartupResult.ERRORED;
		}
	}

	public boolean isStartupKeyword(String command) {
		if (command == null) {
			return false;
		}

		return startupKeywords.contains(command.toLowerCase());
	}

	/**
	 * Creates a fresh instance for each startup-keyword command; if creating any one fails, null
	 * is returned instead of a partial map.
	 */
	public Map<String, StartupExtension> getCommands() {
		Map<String, StartupExtension> commands = new HashMap<String, StartupExtension>();
		try {
			for (Map.Entry<String, IConfigurationElement> entry : commandMap.entrySet()) {
				String startupKeyword = entry.getValue().getAttribute("startupKeyword");
				boolean isCommand = startupKeyword != null && startupKeyword.equalsIgnoreCase("true");
				if (isCommand) {
					StartupExtension extension = (StartupExtension) entry.getValue().createExecutableExtension(CLASS_ELEMENT);
					commands.put(entry.getKey(), extension);
				}
			}
		} catch (CoreException e) {
			LOG.error("Failed retrieving list of commands", e);
			return null;
		}

		return commands;
	}

	/**
	 * type is looked up ignoring case; an unknown type gives null.
	 */
	public StartupExtension getCommand(String type) {
		IConfigurationElement configElement = type == null ? null : commandMap.get(type.toLowerCase());
		if (configElement == null) {
			return null;
		}

		try {
			// A new instance on every call; a class that is not a StartupExtension gives null,
			// like an unknown type.
			Object startupExt = configElement.createExecutableExtension(CLASS_ELEMENT);
			if (!(startupExt instanceof StartupExtension)) {
				return null;
			}

			return (StartupExtension) startupExt;
		} catch (CoreException e) {
			LOG.error("Error getting command " + type, e);
			return null;
		}

	}
}
