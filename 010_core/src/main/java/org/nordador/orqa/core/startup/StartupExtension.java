package org.nordador.orqa.core.startup;

/**
 * Startup hook, run either headless via autoStartup or with command-line arguments via startup.
 * DIVIDER is a shared separator line for printed text.
 */
public interface StartupExtension {
	static final String DIVIDER = "----------------------------------------------------------------------";
	
	/**
	 * Execute workbench configuration on headless startup.
	 * 
	 * @return the result of the startup
	 */
	StartupResult autoStartup();

	/**
	 * Execute workbench configuration on startup.
	 * 
	 * @param args the arguments
	 * @return the result of the startup
	 */
	StartupResult startup(String[] args);
	
	/**
	 * @return A detailed description string about the startup extension and its arguments
	 */
	String getUsage();
	
	/**
	 * @return A short string describing what the startup extension arguments do.
	 */
	String getShortDescription();
}
