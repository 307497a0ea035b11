package org.nordador.orqa.core.execution;

import java.io.InterruptedIOException;
import java.io.Serializable;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.codehaus.groovy.control.ErrorCollector;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.messages.ExceptionMessage;
import org.codehaus.groovy.control.messages.Message;
import org.codehaus.groovy.control.messages.SimpleMessage;
import org.codehaus.groovy.control.messages.SyntaxErrorMessage;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.CommandOptions;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.PasswordString;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.execution.results.ExecutionListener;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionResult;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.execution.results.ProblemListener;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.core.execution.summaries.SummaryFactory;
import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.Problem;
import org.nordador.orqa.core.problem.ProblemLevel;
import org.nordador.orqa.core.problem.StackFrame;

/**
 * Generic holder for contextual information relating to the execution
 *
 */
public class ExecutionContext implements Serializable {
	/**
	 * The UUID fields survive serialization, but every transient field below does not. After
	 * deserialization, links to the parent and proxy origin are held only as these ids.
	 */
	private static final long serialVersionUID = 4205750771758824281L;

	/**
	 * Normal mode, root execution with its results intended to be presented to the user
	 */
	public static final int DEFAULT_MODE = 1;
	/**
	 * Background execution should be isolated from any UI or evaluation context that will show nor report
	 */
	public static final int BACKGROUND_MODE = 2;
	/**
	 * Used for internal, non-relevant executions where the results are for stub reporting use
	 */
	public static final int INTERNAL_MODE = 4;

	private static final Logger LOG = Logger.getLogger(ExecutionContext.class);

	/**
	 * Transient state: the shell, the object links, the listeners, the sub steps and the
	 * descriptors are never serialized.
	 */
	private transient ExecutionShell shell;
	private transient ExecutionContext parent;
	private transient ExecutionContext proxyOrigin;
	private transient ExecutionListener listener;
	private final transient LinkedList<ProblemListener> problemListenerStack;
	private transient List<IExecutable> subSteps;
	private transient IExecutorDescriptor descriptor;
	private transient IExecutorDescriptor lastExecutorType;

	private UUID id;
	private UUID parentId;
	private UUID proxyOriginId;
	private UUID stepId;
	private String name;

	private final ExecutionReport report;
	private boolean newReport;
	private boolean rootReport;
	private boolean localExecution;

	private boolean hasResult;
	private final ExecutionResult result;
	private ProblemHandler problemHandler;
	private boolean suppressProblemsByDefault;
	private boolean suppressProblems;
	private boolean problemSupressorRoot;
	private boolean timedOut;

	private int mode;
	private int childMode;

	private VariableScope scope;
	private VariableScope inheritableVariables;

	private boolean skipped;
	private final AtomicBoolean failed;
	private final AtomicBoolean breaking;
	private final AtomicBoolean returning;
	private transient Thread threadReturnCalledFrom;

	private int executionCount;
	private boolean executionStarted;

	private Integer loopIndex;

	private Map<String, String> displayArguments;
	private Map<String, String> originalArguments;
	private Map<String, Object> evaluatedArguments;
	private String evaluatedAssignTo;

	private String statusLine;

	private CommandOptions options;

	private long startTimeMillis;
	private long endTimeMillis;

	private boolean test;

	private boolean resultCheck;

	private boolean noLog;

	/**
	 * Creates a new {@link ExecutionContext}
	 *
	 * @param shell the execution {@link ExecutionShell} that will provide the underlying executor for the generated context
	 * @param listener the {@link ExecutionListener} for notification of run events
	 */
	public ExecutionContext(ExecutionShell shell, ExecutionListener listener) {
		// A top-level context with no parent, report, result or problem handler, in DEFAULT_MODE,
		// with a fresh scope over the shell.
		this(shell, listener, null, null, null, null, false, false, true, null, null,
				false, DEFAULT_MODE, new VariableScope(shell), null, null);
	}

	/**
	 * Creates a new {@link ExecutionContext}
	 *
	 * @param shell the execution {@link ExecutionShell} that will provide the underlying executor for the generated context
	 * @param listener the {@link ExecutionListener} for notification of run events
	 * @param result the ExecutionResult for tracking the results of the run
	 * @param problemHandler any {@link ProblemHandler} to process raised problems
	 * @param scope a VariableScope for environment variables
	 */
	@Deprecated
	public ExecutionContext(ExecutionShell shell, ExecutionListener listener, ExecutionResult result,
			ProblemHandler problemHandler, VariableScope scope) {
		// result must be non-null, because its name becomes the context name. The mode is forced
		// to INTERNAL_MODE.
		this(shell, listener, null, result.getName(), null, null, false, false, true, result,
				problemHandler, false, INTERNAL_MODE, scope, null, null);
	}


	/**
	 * Creates a new {@link ExecutionContext}
	 *
	 * @param shell the execution {@link ExecutionShell} that will provide the underlying executor for the generated context
	 * @param listener the top level {@link ExecutionListener} for notification of run events
	 * @param parent the parent {@link ExecutionContext} that this is nested in
	 * @param name a name used for identification
	 * @param subSteps any sub steps to be executed in this step/context
	 * @param report the root ExecutionReport where information will be aggregated to
	 * @param newReport whether the report provided is a new report or shared from the parent
	 * @param rootReport whether the report is the root (top-level) report
	 * @param localExecution whether the executor is local to the same process or in a different process/JVM
	 * @param result the ExecutionResult for tracking the results of the run
	 * @param problemHandler any {@link ProblemHandler} to process raised problems
	 * @param suppressProblems whether problems will be logged or not
	 * @param mode the mode of action, e.g. {@link #DEFAULT_MODE}
	 * @param scope a VariableScope for environment variables
	 * @param inheritableVariables a VariableScope with variables which should also be shared in child contexts
	 * @param proxyOrigin the originating ExecutionContext if this new context is a proxy
	 */
	public ExecutionContext(ExecutionShell shell, ExecutionListener listener, ExecutionContext parent, String name,
			List<IExecutable> subSteps, ExecutionReport report, boolean newReport,
			boolean rootReport, boolean localExecution, ExecutionResult result, ProblemHandler problemHandler,
			boolean suppressProblems, int mode, VariableScope scope, VariableScope inheritableVariables,
			ExecutionContext proxyOrigin) {

		id = UUID.randomUUID();

		this.shell = shell;
		this.listener = listener;
		setParent(parent);
		setProxyOrigin(proxyOrigin);

		this.name = name;
		this.subSteps = subSteps;

		this.report = report;
		this.newReport = newReport;
		this.rootReport = rootReport;
		this.localExecution = localExecution;

		this.result = result;
		// Only the first context given a result claims it. A proxy shares its origin's result, so
		// the result keeps the origin's id.
		if (result!= null && result.getContextId() == null) {
			result.setContextId(id);
		}
		this.problemHandler = problemHandler;
		// The constructor value is kept separately so that suppressProblemReports(false) cannot
		// clear suppression that was set at creation.
		this.suppressProblemsByDefault = suppressProblems;
		this.suppressProblems = suppressProblems;

		this.mode = mode;
		// Children start in the same mode as this context until enableMode changes childMode.
		this.childMode = mode;

		this.scope = scope;
		// There is always an inheritable scope, so the methods below can use it without a null
		// check.
		this.inheritableVariables = inheritableVariables != null ? inheritableVariables : new VariableScope(shell);

		failed = new AtomicBoolean();
		breaking = new AtomicBoolean();
		returning = new AtomicBoolean();

		this.options = CommandOptions.emptyOptions();
		
		// The loop index is inherited when this context shares the parent's report or is a root
		// report. A child with its own non-root report starts with no loop index.
		if (parent != null && (!newReport || rootReport)) {
			loopIndex = parent.loopIndex;
		}
		problemListenerStack = new LinkedList<>();
	}

	/**
	 * Creates a context object that's a child of this one
	 *
	 * @param name a name used for identification
	 * @param subSteps any sub steps to be executed in this step/context
	 * @param newReport whether the new context should have a separate {@link ExecutionReport}
	 * @param problemHandler any {@link ProblemHandler} to process raised problems
	 * @return the newly created {@link ExecutionContext}
	 */
	public ExecutionContext createChildContext(String name, List<IExecutable> subSteps, boolean newReport, ProblemHandler problemHandler) {
		// A child gets a new report when one is requested or when this context has none. If this
		// context has no report, the child becomes the root report.
		ExecutionReport report = this.report;
		boolean rootReport = report == null;
		// The assignment in the condition is deliberate: it folds rootReport into newReport before
		// both are passed on.
		if (newReport = newReport || rootReport) {
			report = new ExecutionReport(name, report);
		}
		// Each child always gets its own result, nested under this context's result, even when it
		// shares the report.
		ExecutionResult result = new ExecutionResult(name, this.result);

		ExecutionContext childContext = new ExecutionContext(shell, listener, this, name, subSteps,
				report, newReport, rootReport, true, result,
				problemHandler, suppressProblems, childMode, scope, inheritableVariables, null);
		// Options are shared by reference, not copied.
		childContext.setOptions(this.options);
		return childContext;
	}

	/**
	 * Create a proxy context that is derived from the current context but allows for other
	 *  {@link VariableScope}s to be provided
	 *
	 * @param scope the VariableScope to be associated with the new proxy context
	 * @param inheritableVariableScope the inheritable variable scope for the new proxy context
	 * @return the newly created proxy context
	 */
	public ExecutionContext createProxyContext(VariableScope scope, VariableScope inheritableVariableScope) {
		// A proxy keeps this context's parent, report, result and problem handler, but it gets a
		// new id and its own variable scopes. It records this context as its proxy origin, so
		// getTrueParent can see through it.
		return new ExecutionContext(shell, listener, parent, name, subSteps, report,
				newReport, rootReport, true, result, problemHandler, suppressProblems,
				childMode, scope, inheritableVariableScope, this);
	}

	/**
	 * Gets the identifier unique to this context instance
	 *
	 * @return the identifier unique to this context intance
	 */
	public UUID getId() {
		return id;
	}

	/**
	 * Gets the identifier of the step associated with this context instance
	 *
	 * @return the identifier of the step associated with this context instance
	 */
	public UUID getStepId() {
		return stepId;
	}

	/**
	 * Set the identifier of the step associated with this context instance
	 *
	 * @param stepId the identifier of the step associated with this context instance
	 */
	public void setStepId(UUID stepId) {
		this.stepId = stepId;
	}

	/**
	 * Gets the {@link ExecutionShell} associated with this context instance
	 *
	 * @return the {@link ExecutionShell} associated with this context instance
	 */
	public ExecutionShell getShell() {
		return shell;
	}

	/**
	 * Sets the {@link ExecutionShell} associated with this context instance
	 *
	 * @param shell the {@link ExecutionShell} associated with this context instance
	 */
	public void setShell(ExecutionShell shell) {
		this.shell = shell;
	}

	/**
	 * Gets the listener to be notified of execution events
	 *
	 * @return the listener to be notified of execution events
	 */
	public ExecutionListener getListener() {
		return listener;
	}

	/**
	 * Sets the listener to be notified of execution events
	 *
	 * @param listener the listener to be notified of execution events
	 */
	public void setListener(ExecutionListener listener) {
		this.listener = listener;
	}

	/**
	 * Add a problem listener to separately process selected problems for processing.
	 * @param problemListener the problem listener to add
	 */
	public void addProblemListener(ProblemListener problemListener) {
		synchronized (problemListenerStack) {
			problemListenerStack.add(problemListener);
		}
	}

	/**
	 * Remove a problem listener.<br>
	 * The {@link ProblemListener} instance most be identical so this should only be used with a reference
	 *  that was previously added with {@link #addProblemListener(ProblemListener)}
	 * @param problemListener the matching problem listener to remove
	 */
	public void removeProblemListener(ProblemListener problemListener) {
		synchronized (problemListenerStack) {
			problemListenerStack.remove(problemListener);
		}
	}

	/**
	 * Gets the parent {@link ExecutionContext} for this context instance
	 *
	 * @return the parent {@link ExecutionContext} for this context instance
	 */
	public ExecutionContext getParent() {
		return parent;
	}

	/**
	 * Sets the parent {@link ExecutionContext} for this context instance
	 *
	 * @param parent the parent {@link ExecutionContext} for this context instance
	 */
	public void setParent(ExecutionContext parent) {
		this.parent = parent;
		// parentId is derived here, so parent and parentId only stay consistent when the parent is
		// set through this method.
		this.parentId = parent != null ? parent.getId() : null;
	}

	/**
	 * Gets the true parent accounting for context proxies.
	 * Usually will be the result of {@link #getParent()} with an additional call to {@link #getProxyOrigin()}
	 *  but if the current ExecutionContext is is itself a proxy this will only find the true parent
	 * @return the true parent ExecutionContext or null if no parent context
	 */
	public ExecutionContext getTrueParent() {
		// First unwinds any proxy chain on this context, so a proxy resolves to the same parent as
		// its origin.
		ExecutionContext context = this;
		while (context.getProxyOrigin() != null) {
			context = context.getProxyOrigin();
		}
		ExecutionContext contextParent = context.getParent();
		if (contextParent == null) {
			return null;
		}
		// The parent may itself be a proxy, so it is unwound to its origin as well.
		while (contextParent.getProxyOrigin() != null) {
			contextParent = contextParent.getProxyOrigin();
		}
		return contextParent;
	}

	/**
	 * Gets the first parent execution context which is also considered as the report root
	 * @return the root ExecutionContext associated with the current {@link ExecutionReport}
	 */
	public ExecutionContext getRootContext() {
		// Walks true parents until a context that owns a root report is found. Returns null when
		// no ancestor is a root report.
		ExecutionContext context = this;
		while (context != null && !context.isRootReport()) {
			context = context.getTrueParent();
		}
		if (context != null && context.isRootReport()) {
			return context;
		}
		return null;
	}

	/**
	 * Gets the parent or inherited problem listener which is active or in the active problem listener stack
	 *
	 * @param listener the listener to find the parent of
	 * @return the parent or inherited problem listener, or null if none exists
	 */
	public ProblemListener getParentProblemListener(ProblemListener listener) {
		synchronized (problemListenerStack) {
			// Listeners are kept in the order they were added, and the last one is active. A
			// listener that is not on this stack has no parent here, so null is returned.
			int listenerIndex = problemListenerStack.indexOf(listener);
			if (listenerIndex < 0) {
				return null;
			} else if (listenerIndex > 0) {
				return problemListenerStack.get(listenerIndex - 1);
			}
		}
		// Reached only when the listener is the bottom of this stack. Its parent is then whatever
		// is active in the true parent context.
		ExecutionContext parentContext = getTrueParent();
		return parentContext != null ? parentContext.getActiveProblemListener() : null;
	}

	/**
	 * Gets the active problem listener or inherited problem listener which is active or in the active problem listener stack
	 *
	 * @return the active problem listener or inherited problem listener, or null if none exists
	 */
	public ProblemListener getActiveProblemListener() {
		synchronized (problemListenerStack) {
			// The most recently added listener wins over any listener in an ancestor.
			if (!problemListenerStack.isEmpty()) {
				return problemListenerStack.getLast();
			}
		}
		// A suppressor root, or a timed-out context, stops the search, so ancestor listeners never
		// see problems raised below it.
		if (isProblemSupressorRoot()) {
			return null;
		}
		ExecutionContext parentContext = getTrueParent();
		return parentContext != null ? parentContext.getActiveProblemListener() : null;
	}

	/**
	 * Gets the identifier of the parent context of this context instance
	 *
	 * @return the identifier of the parent context of this context instance
	 */
	public UUID getParentId() {
		return parentId;
	}

	/**
	 * Gets the origin {@link ExecutionContext} for this context instance if it is a proxy context
	 *
	 * @return the origin {@link ExecutionContext} for this context instance if it is a proxy context, otherwise it will be null
	 */
	public ExecutionContext getProxyOrigin() {
		return proxyOrigin;
	}

	/**
	 * Sets the origin {@link ExecutionContext} for this context instance if it is a proxy context
	 *
	 * @param proxyOrigin the origin {@link ExecutionContext} for this context instance if it is a proxy context
	 */
	public void setProxyOrigin(ExecutionContext proxyOrigin) {
		this.proxyOrigin = proxyOrigin;
		proxyOriginId = proxyOrigin != null ? proxyOrigin.getId() : null;
	}

	/**
	 * Gets the identifier unique to the proxy origin associated context of this context instance if it is a proxy context
	 *
	 * @return the identifier unique to the proxy origin associated context of this context instance if it is a proxy context
	 */
	public UUID getProxyOriginId() {
		return proxyOriginId;
	}

	/**
	 * Gets the step and context name for this instance
	 *
	 * @return the step and context name for this instance
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets any sub steps associated with this context intance
	 *
	 * @return any sub steps associated with this context intance
	 */
	public List<IExecutable> getSubSteps() {
		return subSteps;
	}

	/**
	 * Gets if the executor for this context is local to the same process, or in a different process or JVM
	 *
	 * @return if the executor for this context is local to the same process, or in a different process or JVM
	 */
	public boolean isLocalExecution() {
		return localExecution;
	}

	/**
	 * Sets if the executor for this context is local to the same process, or in a different process or JVM
	 *
	 * @param localExecution if the executor for this context is local to the same process, or in a different process or JVM
	 */
	public void setLocalExecution(boolean localExecution) {
		this.localExecution = localExecution;
	}

	/**
	 * Gets if the result for this context instance has been set
	 *
	 * @return if the result for this context instance has been set
	 */
	public boolean hasResult() {
		return hasResult;
	}

	/**
	 * Sets if the result for this context instance has been set
	 *
	 * @param hasResult if the result for this context instance has been set
	 */
	public void setHasResult(boolean hasResult) {
		this.hasResult = hasResult;
	}

	/**
	 * Sets the execution mode bitfield for this context instance.<br>
	 * Should be one or a combination of {@link #DEFAULT_MODE}, {@link #BACKGROUND_MODE}, and {@link #INTERNAL_MODE}
	 *
	 * @param mode the integer bitfield representing the selected execution mode for this context instance
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Gets the execution mode bitfield for this context instance
	 *
	 * @return the execution mode bitfield for this context instance
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Execute any sub steps provided to the execution instance
	 */
	public void executeSubSteps() {
		if (subSteps != null) {
			for (IExecutable subStep : subSteps) {
				subStep.execute(this);
			}
		}
	}

	/**
	 * Gets the {@link ExecutionReport} associated with this instance
	 *
	 * @return the {@link ExecutionReport} associated with this instance
	 */
	public ExecutionReport getReport() {
		return report;
	}

	/**
	 * Gets if the associated {@link ExecutionReport} is new and has not come from the parent or an ancestor context
	 *
	 * @return if the associated {@link ExecutionReport} is new and has not come from the parent or an ancestor context
	 */
	public boolean isNewReport() {
		return newReport;
	}

	/**
	 * Gets if the associated {@link ExecutionReport} is a root report which contains sub reports instead of steps
	 *
	 * @return if the associated {@link ExecutionReport} is a root report which contains sub reports instead of steps
	 */
	public boolean isRootReport() {
		return rootReport;
	}

	/**
	 * Sets if the associated {@link ExecutionReport} is a root report which contains sub reports instead of steps
	 *
	 * @param rootReport if the associated {@link ExecutionReport} is a root report which contains sub reports instead of steps
	 */
	public void setRootReport(boolean rootReport) {
		this.rootReport = rootReport;
	}

	/**
	 * Gets the execution result the context is associated with
	 *
	 * @return the execution result the context is associated with
	 */
	@Deprecated
	public ExecutionResult getResult() {
		return result;
	}

	/**
	 * Get the problem handler associated with this context instance
	 *
	 * @return the problem handler associated with this context instance
	 */
	public ProblemHandler getProblemHandler() {
		return problemHandler;
	}

	/**
	 * Gets if the current context is the root of a problem handler stack being processed by a higher level context
	 *
	 * @return if the current context is the root of a problem handler stack being processed by a higher level context
	 */
	public boolean isProblemSupressorRoot() {
		// A timed-out context also acts as a suppressor root.
		return problemSupressorRoot || timedOut;
	}

	/**
	 * Sets if the current context is the root of a problem handler stack being processed by a higher level context
	 *
	 * @param problemSupressorRoot if the current context is the root of a problem handler stack being processed by a higher level context
	 */
	public void setProblemSupressorRoot(boolean problemSupressorRoot) {
		this.problemSupressorRoot = problemSupressorRoot;
	}

	/**
	 * Gets if the current context or a higher level context has requested that all problem reporting should be suppressed to the UI
	 *
	 * @return if the current context or a higher level context has requested that all problem reporting should be suppressed to the UI
	 */
	public boolean shouldSuppressProblemReports() {
		return suppressProblems || timedOut;
	}

	/**
	 * Sets if problems reported should be suppressed to the UI
	 *
	 * @param suppress if problems reported should be suppressed to the UI
	 */
	public void suppressProblemReports(boolean suppress) {
		// suppressProblems never drops below the value given at construction. problemSupressorRoot
		// follows the argument alone.
		result.suppressChildProblems(suppress);
		suppressProblems = suppress || suppressProblemsByDefault;
		problemSupressorRoot = suppress;
	}

	/**
	 * Gets if the current context has timed out and should not report problems to the UI
	 *
	 * @return if the current context has timed out and should not report problems to the UI
	 */
	public boolean isTimedOut() {
		return timedOut;
	}

	/**
	 * Mark the current context as having timed out.
	 */
	public void setTimedOut() {
		timedOut = true;
	}

	/**
	 * Report an error to the active problem handler
	 *
	 * @param message the error message to report
	 * @param exception if there is an exception for the error
	 * @param logException should we log this exception if that option is set
	 */
	public void reportError(String message, Throwable exception, boolean logException) {
		problemHandler.reportProblem(ProblemLevel.ERROR, message, exception, this, logException);
	}

	/**
	 * Report an error to the active problem handler
	 *
	 * @param exception the exception for the error
	 */
	public void reportError(Throwable exception) {
		problemHandler.reportProblem(ProblemLevel.ERROR, exception, this, true);
	}
	
	/**
	 * Report an error to the active problem handler
	 *
	 * @param exception the exception for the error
	 * @param logException should we log this exception if that option is set
	 */
	public void reportError(Throwable exception, boolean logException) {
		problemHandler.reportProblem(ProblemLevel.ERROR, exception, this, logException);
	}

	/**
	 * Report an error to the active problem handler
	 *
	 * @param message the error message to report
	 */
	public void reportError(String message) {
		problemHandler.reportProblem(ProblemLevel.ERROR, message, this);
	}

	/**
	 * Report a warning to the active problem handler
	 *
	 * @param message the warning message to report
	 * @param exception if there is an exception for the warning
	 * @param logException should we log this exception if that option is set
	 */
	public void reportWarning(String message, Throwable exception, boolean logException) {
		problemHandler.reportProblem(ProblemLevel.WARNING, message, exception, this, logException);
	}


	/**
	 * Report a warning to the active problem handler
	 *
	 * @param exception the exception for the warning
	 */
	public void reportWarning(Throwable exception) {
		problemHandler.reportProblem(ProblemLevel.WARNING, exception, this, true);
	}
	/**
	 * Report a warning to the active problem handler
	 *
	 * @param exception the exception for the warning
	 * @param logException should we log this exception if that option is set
	 */
	public void reportWarning(Throwable exception, boolean logException) {
		problemHandler.reportProblem(ProblemLevel.WARNING, exception, this, logException);
	}

	/**
	 * Report a warning to the active problem handler
	 *
	 * @param message the warning message to report
	 */
	public void reportWarning(String message) {
		problemHandler.reportProblem(ProblemLevel.WARNING, message, this);
	}

	/**
	 * Report an assertion failure to the active problem handler
	 *
	 * @param exception the exception for the assertion failure
	 */
	public void reportAssertionFailed(Throwable exception) {
		problemHandler.reportAssertionFailed(exception, this, true);
	}

	/**
	 * Report an assertion failure to the active problem handler
	 *
	 * @param exception the exception for the assertion failure
	 * @param logException should we log this exception if that option is set
	 */
	public void reportAssertionFailed(Throwable exception, boolean logException) {
		problemHandler.reportAssertionFailed(exception, this, logException);
	}

	/**
	 * Report a non-standard problem to the active problem handler
	 *
	 * @param level the level for the problem to report
	 * @param message the problem message to report
	 * @param exception the exception causing the problem
	 * @param location the file location of the problem
	 * @param failedAssertion is this problem actually an assertion failure
	 * @param tryFailure is this problem actually a try-catch failure
	 * @param logException should we log this exception if that option is set
	 */
	public void reportProblem(ProblemLevel level, String message, Throwable exception, FileLocation location, boolean failedAssertion, boolean tryFailure, boolean logException) {
		if (exception == null) {
			reportSingleProblem(level, message, null, location, failedAssertion, tryFailure);
		} else {
			// Only the innermost cause is reported, and the wrappers are dropped. If message is
			// non-blank it replaces the cause's own message.
			while (exception.getCause() != null) {
				exception = exception.getCause();
			}

			// A Groovy multiple-compilation failure is reported as one problem per collected
			// error. Any other exception is reported as a single problem.
			for (Throwable ex : splitMultipleErrors(exception)) {
				// Interruptions are reported as a warning with a fixed message, but they still
				// mark the context as failed. This is because only ERROR marks failure in
				// reportSingleProblem.
				if (ex instanceof InterruptedException || ex instanceof InterruptedIOException || ex instanceof ClosedByInterruptException) {
					setFailed(true);
					reportSingleProblem(ProblemLevel.WARNING, "Operation aborted", null, location, failedAssertion, tryFailure);
				} else {
					String exMessage = message != null && !message.trim().isEmpty() ? message : ExceptionMessages.getExceptionMessage(ex);
					if (ex instanceof StackOverflowError) {
						// report from a fresh thread so that there is stack space available
						Thread stackOverflowReporter = new Thread() {
							@Override
							public void run() {
								reportSingleProblem(level, exMessage, ex, location, failedAssertion, tryFailure);
							}
						};
						stackOverflowReporter.start();
						try {
							stackOverflowReporter.join();
						} catch (InterruptedException e) {
							LOG.error(e.getLocalizedMessage(), e);
							// Restores the interrupt flag that was cleared when the
							// InterruptedException was thrown.
							Thread.currentThread().interrupt();
						}
					} else {
						reportSingleProblem(level, exMessage, ex, location, failedAssertion, tryFailure);
						if (logException) {
							// NullPointerException and ConcurrentModificationException are logged
							// at error level. All other exceptions are logged only at debug.
							if (ex instanceof NullPointerException || ex instanceof ConcurrentModificationException) {
								LOG.error(ex.getClass().getSimpleName(), ex);
							} else {
								LOG.debug(ex.getClass().getSimpleName(), ex);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Report a non-standard problem to the active problem handler
	 *
	 * @param level the level for the problem to report
	 * @param message the problem message to report
	 * @param exception the exception causing the problem
	 * @param location the file location of the problem
	 * @param failedAssertion is this problem actually an assertion failure
	 * @param tryFailure is this problem actually a try-catch failure
	 */
	protected void reportSingleProblem(ProblemLevel level, String message, Throwable exception, FileLocation location, boolean failedAssertion, boolean tryFailure) {
		// Only ERROR marks the context failed, and a failed context makes shouldSkip true for
		// later steps.
		if (level == ProblemLevel.ERROR) {
			setFailed(true);
		}
		// report must be non-null here, because its name is recorded on the problem.
		Problem problem = new Problem(level, message, createCallStack(location),
				ExceptionMessages.getExceptionHeirarchy(exception),
				ExceptionMessages.getStackTraceAsString(exception), report.getName(), false,
				failedAssertion, tryFailure);
		// The result always records the problem. The report, the listener and the problem
		// listeners are skipped when the report already holds a problem with the same level,
		// message and location.
		result.reportProblem(problem);
		if (!report.isProblemReported(level, message, location)) {
			// Suppression keeps the problem out of the report only. The execution listener and the
			// problem listeners are still notified.
			if (!suppressProblems) {
				report.reportProblem(problem);
			}
			if (listener != null) {
				listener.problemReported(this, problem);
			}
			notifyProblemListener(problem);
		}
	}


	/**
	 * Notify any problem listener of the new problem report.<br>
	 * If no listeners are anticipated, it may be better to submit the problem directly to {@link org.nordador.orqa.core.execution.results.ExecutionListener}
	 *
	 * @param problem the problem to report to any listeners
	 */
	public void notifyProblemListener(Problem problem) {
		ProblemListener problemListener = getActiveProblemListener();
		if (problemListener != null) {
			problemListener.newProblem(problem, this);
		}
	}

	/**
	 * Log the problem to the execution results
	 *
	 * @param problem the problem to log to results
	 * @param supressorContext the context that should be supresed
	 */
	public void logProblem(Problem problem, ExecutionContext supressorContext) {
		result.logProblem(this, supressorContext, problem);
		if (listener != null) {
			listener.logProblem(this, supressorContext, problem);
		}
	}

	/**
	 * Add an artifact associated with the associated {@link ExecutionReport}
	 *
	 * @param artifact the artifact to add
	 */
	public void addArtifact(IFileStore artifact) {
		report.addArtifact(artifact);
		if (listener != null) {
			listener.artifactAdded(this, artifact);
		}
	}

	/**
	 * Remove an artifact associated with the associated {@link ExecutionReport}
	 *
	 * @param artifact the artifact to remove
	 */
	public void removeArtifact(IFileStore artifact) {
		ExecutionContext context = this;
		// Follows raw parents, not true parents, up to the first context with a root report, or up
		// to the topmost context. The artifact is removed from that report, while addArtifact adds
		// to this context's own report.
		while (!context.isRootReport() && context.parent != null) {
			context = context.parent;
		}
		context.report.removeArtifact(artifact);
		if (listener != null) {
			listener.artifactRemoved(this, artifact);
		}
	}

	/**
	 * Gets if the execution context is in the provided execution mode or combination of modes
	 *
	 * @param mode the execution mode or combination of modes to determine mode membership
	 * @return if the execution context is in the provided execution mode or combination of modes
	 */
	public boolean isModeEnabled(int mode) {
		// True when any bit overlaps. For example, with mode 6, isModeEnabled(4) is true, and so
		// is isModeEnabled(5).
		if ((this.mode & mode) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Enables the execution context to operate in the provided execution mode or combination of modes on child contexts.<br>
	 * This setting will not apply to itself but only for any created child contexts.
	 *
	 * @param mode the execution mode or combination of modes to be applied to child contexts
	 */
	public void enableMode(int mode) {
		// Enabling DEFAULT_MODE resets childMode to exactly 1. Any other mode is added and clears
		// the default bit. For example, 1 with enableMode(2) gives 2, and then enableMode(4) gives
		// 6.
		childMode |= mode;
		if (mode == DEFAULT_MODE) {
			childMode = mode;
		} else {
			childMode &= ~DEFAULT_MODE;
		}
	}

	/**
	 * Gets the local {@link VariableScope} for the associated execution context
	 *
	 * @return the local {@link VariableScope} for the associated execution context
	 */
	public VariableScope getScope() {
		return scope;
	}

	/**
	 * Create a new variable scope seeded with the current inheritable variables
	 * @return the variable scope for the context
	 */
	public VariableScope newScope() {
		// The new local scope is seeded with the current inheritable variables.
		scope = new VariableScope(shell);
		VariableScope parentScopeInheritableVariables = inheritableVariables;
		scope.setVariables(parentScopeInheritableVariables.getVariables());

		// A fresh inheritable scope is built from the previous one, so later inheritable writes go
		// to the new object and not to the one passed in by the parent.
		inheritableVariables = new VariableScope(shell);
		inheritableVariables.setVariables(parentScopeInheritableVariables);
		return scope;
	}

	/**
	 * Gets the {@link VariableScope} for any shared or inheritable variables for the current context
	 *
	 * @return the {@link VariableScope} for any shared or inheritable variables for the current context
	 */
	public VariableScope getInheritableVariableScope() {
		return inheritableVariables;
	}

	/**
	 * Gets a map of any shared or inheritable variables for the current context and all ancestor contexts
	 *
	 * @return a map of any shared or inheritable variables for the current context and all ancestor contexts
	 */
	public Map<String, Object> getInheritableVariables() {
		return inheritableVariables.getVariables();
	}

	/**
	 * Sets a shared or inheritable variable in the current context and all descendent contexts
	 *
	 * @param name the name of the shared or inheritable variable to set
	 * @param value the value of the shared or inheritable variable to set
	 */
	public void setInheritableVariable(String name, Object value) {
		// The variable is written to both scopes, so it is visible locally at once and is also
		// passed on through newScope and child contexts.
		scope.setVariable(name, value);
		inheritableVariables.setVariable(name, value);
	}

	/**
	 * Sets a local machine specific shared or inheritable variable in the current context and all descendent contexts
	 *
	 * @param name the name of the shared or inheritable variable to set
	 * @param value the value of the shared or inheritable variable to set
	 */
	public void setLocalMachineSpecificInheritableVariable(String name, Object value) {
		scope.setVariable(name, value);
		inheritableVariables.setLocalMachineSpecificVariable(name, value);
	}

	/**
	 * Gets the {@link IExecutorDescriptor} for the executor to be or already used with this context instance
	 *
	 * @return the {@link IExecutorDescriptor} for the executor to be or already used with this context instance
	 */
	public IExecutorDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Sets the {@link IExecutorDescriptor} for the executor to be or already used with this context instance
	 *
	 * @param descriptor the {@link IExecutorDescriptor} for the executor to be or already used with this context instance
	 */
	public void setDescriptor(IExecutorDescriptor descriptor) {
		this.descriptor = descriptor;
		// Only a context that owns its report stamps the executor id on it. In that case
		// descriptor must be non-null.
		if (newReport) {
			report.setExecutorId(descriptor.getExecutorId());
		}
	}

	/**
	 * Gets the execution step arguments after variables are evaluated and dependent steps are executed
	 *
	 * @return the execution step arguments after variables are evaluated and dependent steps are executed
	 */
	public Map<String, Object> getEvaluatedArguments() {
		return evaluatedArguments;
	}

	/**
	 * Sets the execution step arguments after variables are evaluated and dependent steps are executed
	 *
	 * @param evaluatedArguments the execution step arguments after variables are evaluated and dependent steps are executed
	 * @param parameters the executor parameters whose arguments should be kept
	 */
	public void setEvaluatedArguments(Map<String, Object> evaluatedArguments, List<IExecutorParameter> parameters) {
		if (evaluatedArguments == null) {
			this.evaluatedArguments = null;
			return;
		}
		// Only names listed in parameters are kept, in parameter order. Arguments with no matching
		// parameter are dropped, and parameters must be non-null when the map is non-null.
		this.evaluatedArguments = new LinkedHashMap<String, Object>();
		for (IExecutorParameter parameter : parameters) {
			String name = parameter.getName();
			if (!evaluatedArguments.containsKey(name)) {
				continue;
			}

			Object value = evaluatedArguments.get(name);
			if (value != null) {
				if (value instanceof Map) {
					// Map values become a reparsable string. The string is cut to 30 entries when
					// the parameter allows a short summary, and is unlimited otherwise.
					Integer maxEntries = parameter.allowShortSummary() ? MapUtils.DEFAULT_NUM_DISPLAY_MAP_ENTRIES : null;
					value = MapUtils.mapToReparsableString((Map<String, String>)value, maxEntries, true);
				} else if (!value.getClass().isPrimitive()) {
					value = value.toString();
				}
			}
			this.evaluatedArguments.put(name, value);
		}
	}

	/**
	 * Gets the execution step arguments as originally set in the script
	 *
	 * @return the execution step arguments as originally set in the script
	 */
	public Map<String, String> getOriginalArguments() {
		return originalArguments;
	}

	/**
	 * Sets the execution step arguments as originally set in the script
	 *
	 * @param arguments the execution step arguments as originally set in the script
	 */
	public void setOriginalArguments(Map<String, String> arguments) {
		this.originalArguments = arguments;
	}

	/**
	 * Gets the execution step arguments for display as will be set in the results views
	 *
	 * @return the execution step arguments for display as will be set in the results views
	 */
	public Map<String, String> getDisplayArguments() {
		return displayArguments;
	}

	/**
	 * Sets the execution step arguments for display as will be set in the results views
	 *
	 * @param arguments the execution step arguments for display as will be set in the results views
	 */
	public void setDisplayArguments(Map<String, String> arguments) {
		this.displayArguments = arguments;
		result.setArguments(arguments);
		if (newReport) {
			report.setArguments(arguments);
		}
	}

	/**
	 * Gets the evaluated variable name which the return output will be stored in upon execution
	 *
	 * @return the evaluated variable name which the return output will be stored in upon execution
	 */
	public String getEvaluatedAssignTo() {
		return evaluatedAssignTo;
	}

	/**
	 * Sets the evaluated variable name which the return output will be stored in upon execution
	 *
	 * @param evaluatedAssignTo the evaluated variable name which the return output will be stored in upon execution
	 */
	public void setEvaluatedAssignTo(String evaluatedAssignTo) {
		this.evaluatedAssignTo = evaluatedAssignTo;
		result.setReturnName(evaluatedAssignTo);
	}

	/**
	 * Set the execution return value and any results view summary
	 *
	 * @param returnValue the execution return value
	 * @param evaluatedAssignTo the evaluated variable name which the return output will be stored in upon execution
	 */
	public void setReturnValue(Object returnValue, String evaluatedAssignTo) {
		// The shell's last return value is updated even when the value is not assigned to a
		// variable.
		shell.setLastReturnValue(returnValue);
		if (evaluatedAssignTo != null) {
			setEvaluatedAssignTo(evaluatedAssignTo);
			// The result keeps at most the first 260 characters of the value's string form. A null
			// value gives the text "null".
			result.setReturnValue(String.format("%.260s", returnValue));
		}
		// Only a context that owns its report attaches a summary. A value with no summary leaves
		// the report's return value unchanged.
		if (newReport) {
			ISummary returnValueSummary = SummaryFactory.createSummary(returnValue);
			if (returnValueSummary != null) {
				report.setReturnValue(returnValueSummary);
			}
		}
	}

	/**
	 * Gets the last return value, without including the raw value of any password strings
	 *
	 * @return the last return value, without including the raw value of any password strings
	 */
	public Object getLoggableLastReturnValue() {
		Object result = shell.getLastReturnValue();
		if (result instanceof PasswordString) {
			// The raw value of a PasswordString is replaced by its masked form, so it never
			// reaches the caller.
			result = ((PasswordString)result).toMaskedString();
		}
		return result;
	}

	/**
	 * Gets the last return value from a prior step execution or link
	 *
	 * @return the last return value from a prior step execution or link
	 */
	public Object getLastReturnValue() {
		return shell.getLastReturnValue();
	}

	/**
	 * Gets the last return value from a prior step execution or link after coercing it as the provided type
	 *
	 * @param type the desired {@link Class} to which the last return value will be coerced to
	 * @return the last return value from a prior step execution or link after coercing it as the provided type
	 */
	public <T> T getLastReturnValueAs(Class<T> type) {
		Object lastReturnValue = shell.getLastReturnValue();
		// A null last value is treated the same as no output at all.
		if (lastReturnValue == null) {
			throw new RuntimeException("Output from previous step is not available");
		}
		try {
			return TypeCoercion.coerce(lastReturnValue, type);
		} catch (Exception e) {
			// Any coercion failure is rethrown with a fixed message, and the original exception is
			// not attached.
			throw new RuntimeException("Output from previous step is of the wrong type");
		}
	}

	/**
	 * Sets the last return value from a prior step execution or link
	 *
	 * @param returnValue the last return value from a prior step execution or link
	 */
	public void setLastReturnValue(Object returnValue) {
		shell.setLastReturnValue(returnValue);
	}

	/**
	 * Gets the last used executor descriptor instance in this context
	 *
	 * @return the last used executor descriptor instance in this context
	 */
	public IExecutorDescriptor getLastExecutorType() {
		return lastExecutorType;
	}

	/**
	 * Sets the last used executor descriptor instance in this context
	 *
	 * @param lastExecutorType the last used executor descriptor instance in this context
	 */
	public void setLastExecutorType(IExecutorDescriptor lastExecutorType) {
		this.lastExecutorType = lastExecutorType;
	}

	/**
	 * Gets the concurrency instance for managing blocking of concurrent steps by lock
	 *
	 * @return concurrency instance for managing blocking of concurrent steps by lock
	 */
	public IConcurrency getConcurrency() {
		return shell.getConcurrency();
	}

	/**
	 * Sets the concurrency instance for managing blocking of concurrent steps by lock
	 * @param concurrency instance to use for managing blocking of concurrent steps by lock
	 */
	public void setConcurrency(IConcurrency concurrency) {
		shell.setConcurrency(concurrency);
	}

	/**
	 * Gets if the associated execution step should be skipped
	 *
	 * @return if the associated execution step should be skipped
	 */
	public boolean shouldSkip() {
		// A step is skipped when it was marked skipped, or when this context has failed, is
		// breaking or returning, or when the shell is stopped.
		return skipped || hasFailed() || isBreaking() || isReturning() || isStopped();
	}

	/**
	 * Sets if the associated execution step should be skipped
	 *
	 * @param skipped if the associated execution step should be skipped
	 */
	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
		result.setSkipped(skipped);
		if (newReport) {
			report.setSkipped(skipped);
		}
	}

	/**
	 * Gets if the associated execution step has failed
	 *
	 * @return if the associated execution step has failed
	 */
	public boolean hasFailed() {
		return failed.get();
	}

	/**
	 * Sets if the associated execution step has failed
	 *
	 * @param failed if the associated execution step has failed
	 */
	public void setFailed(boolean failed) {
		this.failed.set(failed);
	}

	/**
	 * Gets if the associated execution step has been terminated abruptly with a break or abort command
	 *
	 * @return if the associated execution step has been terminated abruptly with a break or abort command
	 */
	public boolean isBreaking() {
		return breaking.get();
	}

	/**
	 * Sets if the associated execution step has been terminated abruptly with a break or abort command
	 *
	 * @param breaking if the associated execution step has been terminated abruptly with a break or abort command
	 */
	public void setBreaking(boolean breaking) {
		this.breaking.set(breaking);
	}

	/**
	 * Gets if the associated execution step is part of a return back up the call stack
	 *
	 * @return if the associated execution step is part of a return back up the call stack
	 */
	public boolean isReturning() {
		return returning.get();
	}

	/**
	 * Sets if the associated execution step is part of a return back up the call stack
	 *
	 * @param returning if the associated execution step is part of a return back up the call stack
	 */
	public void setReturning(boolean returning) {
		this.returning.set(returning);
		// The calling thread is recorded even when returning is being cleared.
		threadReturnCalledFrom = Thread.currentThread();
	}

	/**
	 * Gets the Thread instance where a return was initiated
	 * @return the Thread instance where a return was initiated
	 */
	public Thread getThreadReturnCalledFrom() {
		return threadReturnCalledFrom;
	}

	/**
	 * Gets the cumulative stop request against the runs the context is associated with
	 *
	 * @return if the parent run has been requested to stop
	 */
	public boolean isStopped() {
		return shell.isStopped();
	}

	/**
	 * Notify the execution context that a nested execution (parallel OR runner) has started.
	 * Upon the first task start event, the context will call {@link ExecutionListener#executionStarted(ExecutionContext)}
	 */
	public synchronized void executionStarted() {
		// executionCount counts overlapping nested runs. Only the move from 0 to 1 notifies the
		// listener. The first time this happens is a start, and every later time is a restart that
		// also resets the result's end time.
		if (executionCount++ == 0) {
			if (!executionStarted) {
				executionStarted = true;
				if (listener != null) {
					listener.executionStarted(this);
				}
			} else {
				result.resetEndTime();
				if (listener != null) {
					listener.executionRestarted(this);
				}
			}
		}
	}

	/**
	 * Notify the execution context that a nested execution (parallel OR runner) has finished.
	 * Upon all nested runs completing, the context will call {@link ExecutionListener#executionFinished(ExecutionContext)}
	 */
	public synchronized void executionFinished() {
		// The end time is set and the listener notified only when the last overlapping run
		// finishes. Each start must be matched by exactly one finish.
		if (--executionCount == 0) {
			result.setEndTime();
			if (newReport) {
				report.setEndTime();
			}
			if (listener != null) {
				listener.executionFinished(this);
			}
		}
	}

	/**
	 * Notify the execution context that a nested execution (parallel OR runner) has started.
	 * Upon the first task start event, the context will call {@link ExecutionListener#executionStarted(ExecutionContext)}
	 * <p>
	 * The matching finish is submitted to the {@link DelayedRunQueue}.
	 * Upon all nested runs completing, the context will call {@link ExecutionListener#executionFinished(ExecutionContext)}
	 */
	public void executionStartedWithDelayedFinish() {
		// The count is raised now and lowered only when the delayed queue runs the finish, so the
		// context stays "running" until then.
		executionStarted();
		DelayedRunQueue.submit(new Runnable() {
			@Override
			public void run() {
				executionFinished();
			}
		});
	}

	/**
	 * Sets the index of the current iteration of a running loop control structure such as OR RUNNER, WHILE, DO, etc.
	 *
	 * @param loopIndex the index of the current iteration of a running loop control structure such as OR RUNNER, WHILE, DO, etc.
	 */
	public void setLoopIndex(int loopIndex) {
		this.loopIndex = loopIndex;
	}

	/**
	 * Gets the index of the current iteration of a running loop control structure such as OR RUNNER, WHILE, DO, etc.
	 *
	 * @return the index of the current iteration of a running loop control structure such as OR RUNNER, WHILE, DO, etc.
	 */
	public Integer getLoopIndex() {
		return loopIndex;
	}

	/**
	 * Get if the execution context belongs to the execution of a test since TEST definitions can run inline
	 * @return if the execution context belongs to the execution of a test since TEST definitions can run inline
	 */
	public boolean isTest() {
		return test;
	}

	/**
	 * Set if the execution context belongs to the execution of a test since TEST definitions can run inline
	 * @param test if the execution context belongs to the execution of a test since TEST definitions can run inline
	 */
	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * Get whether the execution context should only be checking a step result
	 * @return whether the execution context should only be checking a step result
	 */
	public boolean isResultCheck() {
		return resultCheck;
	}

	/**
	 * Set whether the execution context should only be checking a step result
	 * @param resultCheck if the execution context should only be checking a step result
	 */
	public void setResultCheck(boolean resultCheck) {
		this.resultCheck = resultCheck;
	}

	/**
	 * Get whether the execution context should suppress or omit any logging for what should otherwise be evaluated as a step
	 * @return whether the execution context should suppress or omit any logging for what should otherwise be evaluated as a step
	 */
	public boolean isNoLog() {
		return noLog;
	}

	/**
	 * Set whether the execution context should suppress or omit any logging for what should otherwise be evaluated as a step
	 * @param noLog whether the execution context should suppress or omit any logging for what should otherwise be evaluated as a step
	 */
	public void setNoLog(boolean noLog) {
		this.noLog = noLog;
	}

	/**
	 * Get the status line text for the execution context
	 * @return the status line text for the execution context
	 */
	public String getStatusLine() {
		return statusLine;
	}

	/**
	 * Updates the status line associated with the execution context and notifies the listener
	 * @param statusLine the status line string to be set for the execution
	 */
	public void updateStatusLine(String statusLine) {
		this.statusLine = statusLine;
		if (listener != null) {
			listener.statusUpdated(this);
		}
	}

	/**
	 * Gets if argument expressions are allowed, which is the case only for contexts with a parent
	 * @return if argument expressions are allowed in this context
	 */
	protected boolean allowsArgumentExpressions() {
		// Only contexts with a parent allow argument expressions. A top-level context never does.
		return parent != null;
	}

	/**
	 * Returns a list of file locations identifying the location of steps in a flow back the call stack
	 * @param location the file location where the problem occurred
	 * @return a list of individual file locations ordered from the last to the first step in a flow
	 */
	private List<FileLocation> createCallStack(FileLocation location) {
		List<FileLocation> stack = new ArrayList<FileLocation>();
		// The problem location comes first, unless this context is internal or the location is the
		// same object as the handler's own location. An ancestor frame then already covers it.
		if (!isModeEnabled(INTERNAL_MODE) && (problemHandler == null || problemHandler.getLocation() != location)) {
			stack.add(location);
		}
		ExecutionContext context = this;
		// Frames go from innermost to outermost. The walk stops at the first context without a
		// problem handler, and internal contexts add no frame.
		while (context != null && context.problemHandler != null) {
			if (!context.isModeEnabled(INTERNAL_MODE)) {
				stack.add(new StackFrame(context.name, context.test, context.displayArguments, context.problemHandler.getLocation()));
			}
			context = context.parent;
		}
		// A trailing frame with line number 0 is dropped, but only when it is not the sole entry.
		if (stack.size() > 1 && stack.get(stack.size() - 1).getLineNumber() == 0) {
			stack.remove(stack.size() - 1);
		}
		return stack;
	}

	/**
	 * Iterates through lists of detected errors, and splits these into individual problem reports
	 *
	 * @param exception - the exception to examine for multiple errors
	 * @return the list of individual errors
	 */
	private static List<Throwable> splitMultipleErrors(Throwable exception) {
		// Only exception, syntax and simple messages are turned into throwables, and other message
		// types are skipped. If every message is skipped, the returned list is empty and the
		// caller reports nothing.
		if (exception instanceof MultipleCompilationErrorsException) {
			List<Throwable> exceptions = new ArrayList<Throwable>();
			ErrorCollector errors = ((MultipleCompilationErrorsException)exception).getErrorCollector();
			for (int i = 0; i < errors.getErrorCount(); i++) {
				Message message = errors.getError(i);
				if (message instanceof ExceptionMessage) {
					exceptions.add(((ExceptionMessage)message).getCause());
				} else if (message instanceof SyntaxErrorMessage) {
					exceptions.add(((SyntaxErrorMessage)message).getCause());
				} else if (message instanceof SimpleMessage) {
					exceptions.add(new Exception(((SimpleMessage)message).getMessage()));
				}
			}
			return exceptions;
		} else {
			// Any other exception is reported as a single entry.
			return Collections.singletonList(exception);
		}
	}

	/**
	 * Gets the start time of the context execution
	 * @return the start time of the context execution
	 */
	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	/**
	 * Sets the start time of the context execution
	 * @param startTimeMillis the start time of the context execution
	 */
	public void setStartTimeMillis(long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}

	/**
	 * Gets the end time of the context execution
	 * @return the end time of the context execution
	 */
	public long getEndTimeMillis() {
		return endTimeMillis;
	}

	/**
	 * Sets the end time of the context execution
	 * @param endTimeMillis the end time of the context execution
	 */
	public void setEndTimeMillis(long endTimeMillis) {
		this.endTimeMillis = endTimeMillis;
	}

	/**
	 * Gets the already parsed and parameter substituted command options for the executor
	 * @return the already parsed and parameter substituted command options for the executor
	 */
	public CommandOptions getOptions() {
		return options;
	}

	/**
	 * Sets the already parsed and parameter substituted command options for the executor
	 * @param options the already parsed and parameter substituted command options for the executor
	 */
	public void setOptions(CommandOptions options) {
		this.options = options;
	}

	/**
	 * Copies almost all state from other, including its id, so this instance takes over other's
	 * identity. The final report and result are merged through their own update methods rather
	 * than replaced.
	 */
	public void updateFromContext(ExecutionContext other) {
		report.updateFromReport(other.report);
		result.updateFromResult(other.result);
		this.shell = other.shell;
		// parent and proxyOrigin are assigned directly, together with their ids below, so the ids
		// stay matched to the links without going through the setters.
		this.parent = other.parent;
		this.proxyOrigin = other.proxyOrigin;
		this.listener = other.listener;
		this.subSteps = other.subSteps;
		this.descriptor = other.descriptor;
		this.lastExecutorType = other.lastExecutorType;

		this.problemHandler = other.problemHandler;

		this.id = other.id;
		this.parentId = other.parentId;
		this.proxyOriginId = other.proxyOriginId;
		this.stepId = other.stepId;
		this.name = other.name;

		this.newReport = other.newReport;
		this.rootReport = other.rootReport;
		this.localExecution = other.localExecution;

		this.hasResult = other.hasResult;
		this.suppressProblemsByDefault = other.suppressProblemsByDefault;
		this.suppressProblems = other.suppressProblems;
		this.problemSupressorRoot = other.problemSupressorRoot;
		this.timedOut = other.timedOut;

		this.mode = other.mode;
		this.childMode = other.childMode;

		// Scopes are shared with other, not copied, so later variable writes affect both contexts.
		this.scope = other.scope;
		this.inheritableVariables = other.inheritableVariables;

		this.skipped = other.skipped;
		// The atomic flags are final, so their values are copied into this context's own
		// instances.
		this.failed.set(other.failed.get());
		this.breaking.set(other.breaking.get());
		this.returning.set(other.returning.get());
		this.threadReturnCalledFrom = other.threadReturnCalledFrom;

		// The execution count is copied, so a later executionFinished on this instance must match
		// the starts that were counted on other.
		this.executionCount = other.executionCount;
		this.executionStarted = other.executionStarted;

		this.loopIndex = other.loopIndex;

		this.evaluatedArguments = other.evaluatedArguments;
		this.originalArguments = other.originalArguments;
		this.displayArguments = other.displayArguments;
		this.evaluatedAssignTo = other.evaluatedAssignTo;

		this.statusLine = other.statusLine;

		this.options = other.options;

		// The test, result-check and no-log flags and the problem listener stack are not copied
		// and keep this instance's values.
		this.startTimeMillis = other.startTimeMillis;
		this.endTimeMillis = other.endTimeMillis;
	}

}
