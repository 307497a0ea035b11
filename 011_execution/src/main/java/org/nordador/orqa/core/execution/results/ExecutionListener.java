package org.nordador.orqa.core.execution.results;

import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.ApplicationMode;
import org.nordador.orqa.core.ConsoleLogger;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExtensionUtils;
import org.nordador.orqa.core.execution.runtime.variables.ScopeVariableInjector;
import org.nordador.orqa.core.problem.Problem;

/**
 * The listener of a run. It passes every event on to the execution listeners contributed to
 * {@value #LISTENER_EXTENSION_POINT} that are active and support the mode of the event's context, writes the
 * problems of a command line run (and of a workbench run, when the console shows the execution log) to the console,
 * puts the run variables ($RUNTIME, $GLOBAL) into the run's scope when the run starts, and puts problems logged by
 * problem listeners into the report.
 */
public class ExecutionListener {

	private static final String LISTENER_EXTENSION_POINT = "org.nordador.orqa.core.execution.listeners"; //$NON-NLS-1$

	private static final Logger LOG = Logger.getLogger(ExecutionListener.class);

	private static List<IExecutionListener> executionListeners;

	private static volatile boolean showExecutionLog;

	/**
	 * Loaded once, on first use.
	 */
	private static synchronized List<IExecutionListener> getExecutionListeners() {
		if (executionListeners == null) {
			executionListeners = ExtensionUtils.getExtensionObjects(LISTENER_EXTENSION_POINT, IExecutionListener.class);
		}
		return executionListeners;
	}

	private interface Event {
		void fire(IExecutionListener listener);
	}

	/**
	 * A failing listener is logged and does not stop the run or the other listeners.
	 */
	private static void fire(ExecutionContext context, Event event) {
		for (IExecutionListener listener : getExecutionListeners()) {
			try {
				if (listener.isActive() && (listener.getSuportedModes() & context.getMode()) != 0) {
					event.fire(listener);
				}
			} catch (RuntimeException e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		}
	}

	public void executionStarted(ExecutionContext context) {
		if (context.isRootReport()) {
			ScopeVariableInjector.injectVariables(context);
		}
		fire(context, listener -> listener.executionStarted(context));
	}

	public void executionRestarted(ExecutionContext context) {
		fire(context, listener -> listener.executionRestarted(context));
	}

	public void executionFinished(ExecutionContext context) {
		fire(context, listener -> listener.executionFinished(context));
	}

	public void problemReported(ExecutionContext context, Problem problem) {
		if (!context.shouldSuppressProblemReports()) {
			logToConsole(context, problem);
		}
		fire(context, listener -> listener.problemReported(context, problem));
	}

	public void logProblem(ExecutionContext problemContext, ExecutionContext suppressorContext, Problem problem) {
		ExecutionReport report = problemContext.getReport();
		if (report != null) {
			report.reportProblem(problem);
		}
		logToConsole(problemContext, problem);
		fire(problemContext, listener -> listener.logProblem(problemContext, suppressorContext, problem));
	}

	public void statusUpdated(ExecutionContext context) {
		fire(context, listener -> listener.statusUpdated(context));
	}

	public void artifactAdded(ExecutionContext context, IFileStore artifact) {
		fire(context, listener -> listener.artifactAdded(context, artifact));
	}

	public void artifactRemoved(ExecutionContext context, IFileStore artifact) {
		fire(context, listener -> listener.artifactRemoved(context, artifact));
	}

	/**
	 * Whether the runs of the workbench write their problems to the console too (the console preference "Show
	 * Execution Log in Console View").
	 */
	public static void setShowExecutionLog(boolean show) {
		showExecutionLog = show;
	}

	/**
	 * Only user-facing (default mode) runs write their problems: those of the command line always, those of the
	 * workbench when the console shows the execution log; else the workbench shows them in its views only.
	 */
	private static void logToConsole(ExecutionContext context, Problem problem) {
		if ((ApplicationMode.isCliMode() || showExecutionLog) && context.isModeEnabled(ExecutionContext.DEFAULT_MODE)) {
			String message = problem.isKnownFailure() ? "Known failure: " + problem.getMessage() : problem.getMessage();
			ConsoleLogger.log(problem.getProblemLevel(), message, problem.getCallStack());
		}
	}
}
