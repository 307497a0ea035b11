/*
 * Builds a map once, when the class loads, from the lower-cased "name" attribute of each
 * contribution to the help extension point to its configuration element. It then answers lookups
 * by instantiating the contributed HelpExtension class on each request. getHelp resolves one
 * command case-insensitively, and getAvailableHelpTopics lists every entry with its options and
 * description.
 */
package org.nordador.orqa.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.startup.HelpExtension;

/**
 * Registry of the help extensions contributed to the help extension point, keyed by their lower-cased command name.
 */
public class HelpRegistry
{
	private Map<String, IConfigurationElement> helpRegistry = new HashMap<>();

	private static final HelpRegistry DEFAULT_INSTANCE = new HelpRegistry();

	private static final Logger LOG = Logger.getLogger(StartupRegistry.class);

	private HelpRegistry()
	{
		final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();

		final IConfigurationElement[] configElements = extensionRegistry.getConfigurationElementsFor("org.nordador.orqa.core.help");

		for (final IConfigurationElement configElement : configElements)
		{
			// If two contributions share a name ignoring case, the later one in the array replaces
			// the earlier.
			String commandName = configElement.getAttribute("name").toLowerCase();
			helpRegistry.put(commandName, configElement);
		}
	}

	public static HelpRegistry getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public String getHelp(final String helpCommand, final String[] args)
	{
		if (helpCommand == null)
		{
			return null;
		}

		IConfigurationElement configElement = this.helpRegistry.get(helpCommand.toLowerCase());
		if (configElement == null)
		{
			return null;
		}
		else
		{
			try
			{
				// A new extension instance is created on every call and none is cached.
				final HelpExtension helpExtension = (HelpExtension) configElement.createExecutableExtension("class");
				return helpExtension.getHelp(args);
			}
			catch (final CoreException ex)
			{
				LOG.error(ex.getClass().getSimpleName(), ex);
				return null;
			}
		}
	}

	public String getAvailableHelpTopics()
	{
		StringBuilder sb = new StringBuilder();
		try
		{

			// Topics come out in HashMap iteration order, so their order is not fixed. One
			// CoreException aborts the whole listing and returns the error text instead of partial
			// output.
			for (Map.Entry<String, IConfigurationElement> e : helpRegistry.entrySet())
			{
				final HelpExtension helpExtension = (HelpExtension) e.getValue().createExecutableExtension("class");
				sb.append(String.format("%s %s:\n", e.getKey(), helpExtension.getOptions()));
				sb.append("\t").append(helpExtension.getDescription()).append("\n");
			}
			return sb.toString();
		}
		catch (CoreException ex)
		{
			LOG.error(ex.getClass().getSimpleName(), ex);
			return "Error reading available help topics";
		}
	}

}
