package org.nordador.orqa.core.execution;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionResult;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.ProblemLevel;

/**
 * A stand-alone internal context for work done outside a run (editors, background fetches). Problems reported to it
 * reach no listener or view: the first error is kept for {@link #getError()}, and problems at or above the given log
 * level are written to the log.
 */
public class SilentExecutionContext extends ExecutionContext {

	private static final long serialVersionUID = 6913420175823761521L;

	private static final Logger LOG = Logger.getLogger(SilentExecutionContext.class);

	private static final String NAME = "Silent Execution";

	private final Logger.Level logLevel;

	private volatile Throwable error;

	public SilentExecutionContext(ExecutionShell shell) {
		this(shell, null);
	}

	/**
	 * @param logLevel the least severe level logged, or null to log nothing
	 */
	public SilentExecutionContext(ExecutionShell shell, Logger.Level logLevel) {
		super(shell, null, null, NAME, null, new ExecutionReport(NAME, null), true, true, true,
				new ExecutionResult(NAME, null), new ProblemHandler(), true, INTERNAL_MODE, new VariableScope(shell),
				null, null);
		this.logLevel = logLevel;
	}

	/**
	 * Gets the first error reported, or null.
	 */
	public Throwable getError() {
		return error;
	}

	@Override
	protected void reportSingleProblem(ProblemLevel level, String message, Throwable exception, FileLocation location,
			boolean failedAssertion, boolean tryFailure) {
		if (level == ProblemLevel.ERROR) {
			setFailed(true);
			synchronized (this) {
				if (error == null) {
					error = exception != null ? exception : new Exception(message);
				}
			}
		}
		// Severity order is ERROR, WARNING, INFO, DEBUG.
		if (logLevel != null && level.compareTo(logLevel.toProblemLevel()) <= 0) {
			LOG.log(Logger.Level.fromProblemLevel(level), message, exception);
		}
	}
}
