/*
 * Extends a file location with the step name, a test flag and the step's arguments; the position
 * is copied from the given location, whose other state is not kept, and the argument map is stored
 * as passed.
 */
package org.nordador.orqa.core.problem;

import java.util.Map;

public class StackFrame extends FileLocation {

	private static final long serialVersionUID = 3074156947973537919L;
	
	private final String step;
	private final boolean test;
	private final Map<String, String> arguments;
	
	public StackFrame(String step, boolean test, Map<String, String> arguments, FileLocation location) {
		super(location.getFilePath(), location.getLineNumber(), location.getColumnNumber());
		
		this.step = step;
		this.test = test;
		this.arguments = arguments;
	}

	public String getStep() {
		return step;
	}

	public boolean isTest() {
		return test;
	}
	
	public Map<String, String> getArguments() {
		return arguments;
	}
}
