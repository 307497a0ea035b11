package org.nordador.orqa.core;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Options given to a run from the command line ("-name value" pairs), kept with the execution
 * context.
 */
public class CommandOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final CommandOptions EMPTY = new CommandOptions(Collections.emptyMap());

	private final HashMap<String, String> options;

	public CommandOptions(Map<String, String> options) {
		this.options = new HashMap<>(options);
	}

	public static CommandOptions emptyOptions() {
		return EMPTY;
	}
}
