/*
 * Describes the outcome of a startup run as a set of independent flags, built through the nested
 * builder and merged with combine. The shared constants cover the usual outcomes, isSuccess and
 * isFatal read the problem flags, and two shutdown flags carry whether shutdown is prevented or
 * forced. Instances never change after construction, so the constants can be shared.
 */
package org.nordador.orqa.core.startup;

public class StartupResult {
	public static final StartupResult NOT_EXECUTED = new StartupResultBuilder().notExecuted().build();
	/**
	 * A builder with no calls sets every flag false, which is plain success.
	 */
	public static final StartupResult SUCCESS = new StartupResultBuilder().build();
	public static final StartupResult SUCCESS_WITH_WARNINGS = new StartupResultBuilder().warning().build();
	public static final StartupResult SUCCESS_PREVENT_SHUTDOWN = new StartupResultBuilder().preventShutdown().build();
	public static final StartupResult SUCCESS_WITH_WARNINGS_PREVENT_SHUTDOWN = new StartupResultBuilder().warning().preventShutdown().build();
	public static final StartupResult SUCCESS_AND_SHUTDOWN = new StartupResultBuilder().forceShutdown().build();
	public static final StartupResult SUCCESS_WITH_WARNINGS_AND_SHUTDOWN = new StartupResultBuilder().warning().forceShutdown().build();
	public static final StartupResult INVALID_ARGUMENT = new StartupResultBuilder().invalidArgument().build();
	public static final StartupResult ABORTED = new StartupResultBuilder().aborted().build();
	public static final StartupResult ERRORED = new StartupResultBuilder().errored().build();
	
	public static final String REASON_SUCCESS = "Success";
	public static final String REASON_ERROR = "Error";
	public static final String REASON_WARNINGS = "Warning";
	public static final String REASON_ABORTED = "Aborted";
	public static final String REASON_ILLEGAL_ARGUMENTS = "Illegal Argument";
	public static final String REASON_KNOWN_FAILURE = "Known Failure";
	public static final String REASON_ASSERTION_FAILED = "Assertion Failed";
	public static final String REASON_TRY_FAILED = "Try Failed";
	public static final String REASON_TASK_ERROR = "Task Error";
	public static final String REASON_UNEXPECTED_TASK_ERROR = "Unexpected Task Error";

	private final boolean notExecuted;
	private final boolean warning;
	private final boolean knownFailure;
	private final boolean failedAssertion;
	private final boolean errored;
	private final boolean taskError;
	private final boolean unexpectedTaskError;
	private final boolean invalidArgument;
	private final boolean aborted;
	private final boolean preventShutdown;
	private final boolean forceShutdown;
	private final boolean tryFailed;
	
	/**
	 * Parameters come in a different order from the field declarations, with tryFailed after
	 * failedAssertion; build must pass values in this same order.
	 */
	private StartupResult(boolean notExecuted, boolean warning, boolean knownFailure, boolean failedAssertion, boolean tryFailed, boolean errored, boolean taskError, boolean unexpectedTaskError, boolean invalidArgument, boolean aborted, boolean preventShutdown, boolean forceShutdown) {
		this.notExecuted = notExecuted;
		this.warning = warning;
		this.knownFailure = knownFailure;
		this.failedAssertion = failedAssertion;
		this.tryFailed = tryFailed;
		this.errored = errored;
		this.taskError = taskError;
		this.unexpectedTaskError = unexpectedTaskError;
		this.invalidArgument = invalidArgument;
		this.aborted = aborted;
		this.preventShutdown = preventShutdown;
		this.forceShutdown = forceShutdown;
	}
	
	/**
	 * Merges two results into a new one: a problem flag is set if either side has it, but
	 * notExecuted only if both do, so merging NOT_EXECUTED with SUCCESS gives a result for which
	 * isSuccess is true.
	 */
	public StartupResult combine(StartupResult other) {
		StartupResultBuilder result = new StartupResultBuilder();
		
		if (notExecuted && other.notExecuted) {
			result.notExecuted();
		}

		if (warning || other.warning) {
			result.warning();
		}
		
		if (knownFailure || other.knownFailure) {
			result.knownFailure();
		}
		
		if (failedAssertion || other.failedAssertion) {
			result.failedAssertion();
		}
		
		if (tryFailed || other.tryFailed) {
			result.tryFailed();
		}

		if (errored || other.errored) {
			result.errored();
		}
		
		if (taskError || other.taskError) {
			result.taskError();
		}
		
		if (unexpectedTaskError || other.unexpectedTaskError) {
			result.unexpectedTaskError();
		}
		
		if (invalidArgument || other.invalidArgument) {
			result.invalidArgument();
		}
		
		if (aborted || other.aborted) {
			result.aborted();
		}
		
		// Forcing shutdown wins over preventing it: SUCCESS_PREVENT_SHUTDOWN combined with
		// SUCCESS_AND_SHUTDOWN keeps only forceShutdown, so a merged result never carries both.
		if ((preventShutdown || other.preventShutdown) && !forceShutdown && !other.forceShutdown) {
			result.preventShutdown();
		}
		
		if (forceShutdown || other.forceShutdown) {
			result.forceShutdown();
		}
		
		return result.build();
	}
	
	public boolean isSuccess() {
		// Warnings, known failures, failed assertions, failed tries and task errors do not count
		// against success; only not executing, an error, an invalid argument or an abort does, so
		// SUCCESS_WITH_WARNINGS is a success.
		return !notExecuted && !errored && !invalidArgument && !aborted;
	}
	
	public boolean isFatal() {
		// Unlike isSuccess, this ignores notExecuted: NOT_EXECUTED is neither a success nor fatal.
		return errored || invalidArgument || aborted;
	}

	public boolean isNotExecuted() {
		return notExecuted;
	}
	
	public boolean isWarning() {
		return warning;
	}
	
	public boolean isKnownFailure() {
		return knownFailure;
	}

	public boolean isFailedAssertion() {
		return failedAssertion;
	}

	public boolean isTryFailed() {
		return tryFailed;
	}
	
	public boolean isErrored() {
		return errored;
	}
	
	public boolean isTaskError() {
		return taskError;
	}
	
	public boolean isUnexpectedTaskError() {
		return unexpectedTaskError;
	}
	
	public boolean isInvalidArgument() {
		return invalidArgument;
	}
	
	public boolean isAborted() {
		return aborted;
	}
	
	public boolean isPreventShutdown() {
		return preventShutdown;
	}
	
	public boolean isForceShutdown() {
		return forceShutdown;
	}

	/**
	 * Every flag starts false and each method can only set one to true, returning the builder for
	 * chaining; build may be called again and creates a new result from the current flags each
	 * time.
	 */
	public static class StartupResultBuilder {
		
		private boolean notExecuted;
		private boolean warning;
		private boolean knownFailure;
		private boolean failedAssertion;
		private boolean tryFailed;
		private boolean errored;
		private boolean taskError;
		private boolean unexpectedTaskError;
		private boolean invalidArgument;
		private boolean aborted;
		private boolean preventShutdown;
		private boolean forceShutdown;
		
		public StartupResult build() {
			return new StartupResult(notExecuted, warning, knownFailure, failedAssertion, tryFailed, errored, taskError, unexpectedTaskError, invalidArgument, aborted, preventShutdown, forceShutdown);
		}

		public StartupResultBuilder notExecuted() {
			this.notExecuted = true;
			return this;
		}

		public StartupResultBuilder warning() {
			this.warning = true;
			return this;
		}
		
		public StartupResultBuilder knownFailure() {
			this.knownFailure = true;
			return this;
		}

		public StartupResultBuilder failedAssertion() {
			this.failedAssertion = true;
			return this;
		}

		public StartupResultBuilder tryFailed() {
			this.tryFailed = true;
			return this;
		}

		public StartupResultBuilder errored() {
			this.errored = true;
			return this;
		}
		
		public StartupResultBuilder taskError() {
			this.taskError = true;
			return this;
		}
		
		public StartupResultBuilder unexpectedTaskError() {
			this.unexpectedTaskError = true;
			return this;
		}
		
		public StartupResultBuilder invalidArgument() {
			this.invalidArgument = true;
			return this;
		}
		
		public StartupResultBuilder aborted() {
			this.aborted = true;
			return this;
		}
		
		public StartupResultBuilder preventShutdown() {
			this.preventShutdown = true;
			return this;
		}
		/**
		 * Setting this together with preventShutdown is allowed here; only combine resolves the
		 * two.
		 */
		public StartupResultBuilder forceShutdown() {
			this.forceShutdown = true;
			return this;
		}
	}
}
