package org.nordador.orqa.core.execution.prerequisites;

/**
 * A prerequisite of a task that is not met.
 */
public class PrerequisiteException extends Exception {

	private static final long serialVersionUID = 2750912471608447233L;

	public PrerequisiteException(String message) {
		super(message);
	}

	/**
	 * A prerequisite name that no plug-in provides.
	 */
	public static class UnsupportedPrerequisiteException extends PrerequisiteException {

		private static final long serialVersionUID = -5287301390148232675L;

		public UnsupportedPrerequisiteException(String name) {
			super(String.format("Unsupported prerequisite '%s'", name));
		}
	}
}
