package org.nordador.orqa.core.startup;

/**
 * Contributes a help section. getOptions and getDescription give short strings for listing it.
 */
public interface HelpExtension {
	/**
	 * @param headerInstructions the instructions on the header
	 */
	String getHelp(String[] headerInstructions);
	/**
	 * @return A short string describing the options supplied to this particular HelpExtension.
	 */
	String getOptions();
	/**
	 * @return A short string describing what the HelpExtension gives an overview of.
	 */
	String getDescription();
}
