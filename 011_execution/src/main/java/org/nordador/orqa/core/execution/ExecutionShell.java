package org.nordador.orqa.core.execution;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Formattable;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.Choice;
import org.nordador.orqa.core.CommandOptions;
import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.core.PasswordString;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.RegexUtils;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.enums.EvaluateAs;
import org.nordador.orqa.core.execution.preferences.GlobalVariablePreferences;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.registry.UnsupportedExecutorDescriptor;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.execution.results.ExecutionListener;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.execution.results.ProblemListener;
import org.nordador.orqa.core.execution.runtime.variables.GlobalVariableType;
import org.nordador.orqa.core.execution.summaries.ILazySummary;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.Problem;

/**
 * Owns one executor cache, a run state (ACTIVE, PAUSED, STOPPED) and per-execution thread-local
 * values for the last return value and concurrency. close() only unregisters the shell from
 * ExecutionThreadLocalManager.
 */
public class ExecutionShell implements IExecutableFactory, AutoCloseable
{
	public enum State
	{
		ACTIVE, PAUSED, STOPPED
	}

	/**
	 * Matches one map entry plus an optional trailing comma and whitespace. evaluateMap reads
	 * group 1 as the key and group 4 as the value.
	 */
	private static final RegexUtils.Regex MAP_ENTRY_PATTERN = RegexUtils.compile("ENTRY,?\\s*".replace("ENTRY", RegexUtils.MAP_ENTRY_EXPRESSION));
	private static final RegexUtils.Regex BRACKETLESS_MAP_PATTERN = RegexUtils.compile(RegexUtils.BRACKETLESS_MAP_EXPRESSION);
	/**
	 * Accepts "[:]" for an empty map, or a bracketless map wrapped in square brackets.
	 */
	private static final RegexUtils.Regex BRACKETED_MAP_PATTERN = RegexUtils.compile("\\s*\\[\\s*(:|(MAP))\\s*\\]\\s*".replace("MAP", RegexUtils.BRACKETLESS_MAP_EXPRESSION));
	/**
	 * Accepts "[]", "[a, b]" and a trailing comma as in "[a, b,]".
	 */
	private static final RegexUtils.Regex ARRAY_PATTERN = RegexUtils.compile("\\s*\\[\\s*((ENTRY\\s*,\\s*)*ENTRY\\s*,?)?\\s*\\]\\s*".replace("ENTRY", RegexUtils.VALUE_EXPRESSION));
	/**
	 * Quoted literal without escapes, so the quote character itself can't appear inside.
	 */
	private static final RegexUtils.Regex STRING_PATTERN = RegexUtils.compile("\\s*STRING\\s*".replace("STRING", "\"[^\"]*\"|'[^']*'"));
	/**
	 * Whitespace may sit between the sign and the digits, as in "- 3.5". At least one digit is
	 * needed, so "12.", ".5" and "12" match but a lone "." doesn't.
	 */
	private static final RegexUtils.Regex NUMBER_PATTERN = RegexUtils.compile("\\s*NUMBER\\s*".replace("NUMBER", "(\\+|-)?\\s*(\\d+\\.?\\d*|\\d*\\.?\\d+)"));
	/**
	 * Case-insensitive and also accepts 1 and 0.
	 */
	private static final RegexUtils.Regex BOOLEAN_PATTERN = RegexUtils.compile("\\s*(true|false|1|0)\\s*", Pattern.CASE_INSENSITIVE);
	/**
	 * Needs an identifier followed by at least one ".name", ".'quoted'" or "[...]" access, e.g.
	 * "a.b", "a['x']" or "a[0].c". A bare "a" doesn't match.
	 */
	private static final RegexUtils.Regex ASSIGNTO_EXPRESSION_PATTERN = RegexUtils.compile("\\s*(VARIABLE)(\\.((VARIABLE)|('.*?'|\".*?\"))|(\\s*\\[.+?\\]))+\\s*".replace("VARIABLE", "[a-zA-Z_$][a-zA-Z0-9_$]*"));
	/**
	 * Non-greedy, so "${a}${b}" yields two references, not one.
	 */
	private static final RegexUtils.Regex REFERENCE_PATTERN = RegexUtils.compile("\\$\\{(.*?)\\}");
	private static final RegexUtils.Regex VARIABLE_NAME_PATTERN = RegexUtils.compile("[a-zA-Z_$][a-zA-Z0-9_$]*");

	/**
	 * Read once when the class loads; changing the property later has no effect.
	 */
	private static final boolean GC_ON_EXECUTION_COMPLETION = "true".equalsIgnoreCase(System.getProperty("gcOnExecutionCompletion"));
	private static final String SCRIPT_PARAM_ERROR_MESSAGE = "The provided value for parameter '%s' contains groovy code, scripts are not allowed in runtime parameter values for security reasons.";
	public static final String INVALID_PARAMETER_FORMAT_MESSAGE = "Invalid format for '%s'";
	public static final String MAX_VALUE_ERROR = "'%s' must be less than or equal to %s";
	public static final String MIN_VALUE_ERROR = "'%s' must be greater than or equal to %s";
	public static final String MAX_LENGTH_ERROR = "'%s' must be no longer than %d characters";
	private static final String STATE_CHANGE_EVENT_PROPERTY = "state";
	private static final String OUTPUT_NAME_LABEL = "Output Name";

	private final ExecutionRegistry execRegistry;
	private final Map<Object, IExecutor> executorCache;
	private final ExecutionThreadLocalManager.ExecutionThreadLocal<Object> lastReturnValue;
	private final ExecutionThreadLocalManager.ExecutionThreadLocal<IConcurrency> concurrency;
	private final AtomicReference<State> state;
	private final PropertyChangeSupport stateChangeSupport;
	private final Thread initialThread;
	/**
	 * Inherited by threads started after a value is set. The project store is only looked up on a
	 * thread's first get() when nothing was inherited or set.
	 */
	private static InheritableThreadLocal<IFileStore> rootStore = new InheritableThreadLocal<IFileStore>()
	{
		@Override
		protected IFileStore initialValue()
		{
			return ProjectManager.getDefaultInstance().getProjectStore();
		}
	};

	/**
	 * Creates a new shell
	 */
	public ExecutionShell()
	{
		ExecutionThreadLocalManager.shellCreated(this);

		this.execRegistry = ExecutionRegistry.getDefaultInstance();
		this.executorCache = new HashMap<>();
		this.lastReturnValue = new ExecutionThreadLocalManager.ExecutionThreadLocal<Object>();
		this.concurrency = new ExecutionThreadLocalManager.ExecutionThreadLocal<IConcurrency>();
		this.state = new AtomicReference<>(State.ACTIVE);
		this.stateChangeSupport = new PropertyChangeSupport(this);
		// stopExecution interrupts only this thread, the one that built the shell. Other threads
		// have to poll isStopped().
		this.initialThread = Thread.currentThread();
	}

	/**
	 * Executes an executor with the provided arguments and returns an execution context that can be used to query the
	 * result of the execution
	 */
	public ExecutionContext execute(FileExecutorDescriptor descriptor, Map<String, String> arguments)
	{
		return execute(descriptor, arguments, null);
	}

	public ExecutionContext execute(FileExecutorDescriptor descriptor, Map<String, String> arguments, CommandOptions options)
	{
		final ExecutionContext context = new ExecutionContext(this, new ExecutionListener());

		if (options != null)
		{
			context.setOptions(options);
		}

		final IExecutor executor = safeCreateExecutor(descriptor);
		final FileLocation location = new FileLocation(descriptor.getFilePath());
		final ProblemHandler problemHandler = createProblemHandler(descriptor, location);
		final List<IExecutorParameter> parameters = descriptor.getParameters();

		// Defaults are written into the caller's map.
		initialiseParameterDefaults(arguments, parameters);

		// Top-level run: the descriptor name is used, there are no sub-steps, and a new report is
		// created.
		return execute(executor, descriptor, context, problemHandler, null, parameters, arguments, null, null, null, true, true, false, false, false, false);
	}

	/**
	 * Creates an executable from the provided URI. If the name is null, the descriptor's name will be used
	 */
	@Override
	public IExecutable createExecutable(final String name, URI uri, FileLocation location, final String assignTo, final UUID stepId, final boolean newReport, final boolean test, final boolean resultCheck,
			final boolean noLog, final boolean ignoreProblems, final boolean knownFailure)
	{
		final IExecutorDescriptor descriptor = execRegistry.getDescriptorForURI(uri, getRootStore());
		final IExecutor executor = safeCreateExecutor(descriptor);
		final IExecutableFactory executableFactory = executor instanceof IExecutableFactory ? (IExecutableFactory) executor : this; // user executors can create their own subexecutables
		final ProblemHandler problemHandler = createProblemHandler(descriptor, location);
		final List<IExecutorParameter> parameters = descriptor.getParameters();
		// Defaults are resolved once here and the same map is reused each time this executable
		// runs.
		Map<String, String> arguments = URIUtils.mapFromQueryString(uri.getRawQuery());
		initialiseParameterDefaults(arguments, parameters);

		return new IExecutable()
		{
			private final List<IExecutable> subSteps = new ArrayList<>();

			@Override
			public IExecutable addSubStep(String name, URI uri, FileLocation location, String assignTo, UUID stepId, boolean newReport, boolean test, boolean resultCheck, boolean noLog,
					boolean ignoreProblems, boolean knownFailure)
			{
				IExecutable subStep = executableFactory.createExecutable(name, uri, location, assignTo, stepId, newReport, test, resultCheck, noLog, ignoreProblems, knownFailure);
				subSteps.add(subStep);
				return subStep;
			}

			@Override
			public ExecutionContext execute(ExecutionContext context)
			{
				// Runs in the shell of the supplied context, which need not be the shell that
				// created the executable.
				ExecutionShell shell = context.getShell();
				return shell.execute(executor, descriptor, context, problemHandler, name, parameters, arguments, subSteps, assignTo, stepId, newReport, test, resultCheck, noLog, ignoreProblems,
						knownFailure);
			}
		};
	}

	@Override
	public void close()
	{
		ExecutionThreadLocalManager.shellDisposed(this);
	}

	/**
	 * Returns if execution is stopped
	 */
	public boolean isStopped()
	{
		if (state.get() == State.STOPPED)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns if execution is paused
	 */
	public boolean isPaused()
	{
		if (state.get() == State.PAUSED)
		{
			return true;
		}

		return false;
	}

	/**
	 * Stop any running executions in this shell. Can be called from any thread.
	 */
	public void stopExecution()
	{
		// getAndSet stops from any state, including PAUSED. The event carries the state that was
		// actually replaced.
		State oldState = state.getAndSet(State.STOPPED);
		stateChangeSupport.firePropertyChange(STATE_CHANGE_EVENT_PROPERTY, oldState, State.STOPPED);
		initialThread.interrupt();
	}

	/**
	 * Pause any running executions in this shell. Can be called from any thread.
	 */
	public void pauseExecution(Runnable runnable)
	{
		// Only an ACTIVE shell can pause. When paused or stopped, the runnable is not run at all.
		// The state stays PAUSED while the runnable runs on the calling thread.
		if (state.compareAndSet(State.ACTIVE, State.PAUSED))
		{
			stateChangeSupport.firePropertyChange(STATE_CHANGE_EVENT_PROPERTY, State.ACTIVE, State.PAUSED);

			try
			{
				runnable.run();
			}
			finally
			{
				// Conditional, so a stop issued while paused is not overwritten back to ACTIVE.
				if (state.compareAndSet(State.PAUSED, State.ACTIVE))
				{
					stateChangeSupport.firePropertyChange(STATE_CHANGE_EVENT_PROPERTY, State.PAUSED, State.ACTIVE);
				}
			}
		}
	}

	/**
	 * Adds a PropertyChangeListener to listen for state change events (stop, pause). The listener will only be notified
	 * for new state change events, it won't be notified of the current state.
	 */
	public void addStateChangeListener(PropertyChangeListener listener)
	{
		stateChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener previously added using addStateChangeListener
	 */
	public void removeStateChangeListener(PropertyChangeListener listener)
	{
		stateChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Returns if there is a return value set for the currently executing execution
	 */
	public boolean isLastReturnValueSet()
	{
		return lastReturnValue.isSet();
	}

	/**
	 * Returns the last return value that was set for the currently executing executor
	 */
	public Object getLastReturnValue()
	{
		return lastReturnValue.get();
	}

	/**
	 * Sets the return value of the currently executing executor
	 */
	public void setLastReturnValue(Object returnValue)
	{
		lastReturnValue.set(returnValue);
	}

	/**
	 * Returns the concurrency context for the current execution from this shell
	 */
	public IConcurrency getConcurrency()
	{
		return concurrency.get();
	}

	/**
	 * Sets the preferred concurrency context for the current execution from inside this shell
	 */
	public void setConcurrency(IConcurrency concurrency)
	{
		this.concurrency.set(concurrency);
	}

	/**
	 * Returns the root store that this ExecutionShell uses to resolve relative execution URIs and paths. Consists of a
	 * thread local value that will be defaulted to the project store if no value has been set for the current thread
	 */
	public static IFileStore getRootStore()
	{
		return rootStore.get();
	}

	/**
	 * Sets the root store for the current thread. The value is inherited by threads created from the current thread.
	 */
	public static void setRootStore(IFileStore rootStore)
	{
		ExecutionShell.rootStore.set(rootStore);
	}

	/**
	 * Executes a step. Not to be called directly, this is used by executables to execute steps and sub-steps.
	 */
	public ExecutionContext execute(final IExecutor executor, final IExecutorDescriptor descriptor, final ExecutionContext context, ProblemHandler problemHandler, String name,
			List<IExecutorParameter> parameters, Map<String, String> arguments, List<IExecutable> subSteps, String assignTo, UUID stepId, boolean newReport, boolean test, boolean resultCheck,
			boolean noLog, boolean ignoreProblems, boolean knownFailure)
	{
		final String resolvedName = resolveName(name, context, descriptor);
		final ExecutionContext newContext = context.createChildContext(resolvedName, subSteps, newReport, problemHandler);
		// Skipped steps still get a child context, start and finish events and a report; only the
		// executor call is left out.
		newContext.setSkipped(context.shouldSkip());

		final Map<String, Object> evaluatedArguments = evaluateArguments(arguments, parameters, context);

		newContext.setOriginalArguments(arguments);
		newContext.setEvaluatedArguments(evaluatedArguments, parameters);
		newContext.setDisplayArguments(createDisplayArguments(evaluatedArguments, parameters));
		newContext.setDescriptor(descriptor);
		newContext.setStepId(stepId);
		newContext.setTest(test);
		newContext.setResultCheck(resultCheck);
		newContext.setNoLog(noLog);
		newContext.setHasResult(descriptor.hasResult());

		// The output name is evaluated in the parent scope. A failure comes back as an
		// ArgumentException value and is thrown later by validateArguments.
		final Object evaluatedAssignTo = evaluate("assignTo", OUTPUT_NAME_LABEL, assignTo, String.class, null, new Class[]
		{ String.class }, false, context);
		ProblemListener knownProblemListener = null;

		newContext.executionStarted();

		DelayedRunQueue runQueue = new DelayedRunQueue();

		try
		{
			// The finally block still runs, so the run queue is flushed and executionFinished
			// fires.
			if (context.shouldSkip())
			{
				return newContext;
			}

			checkExecutionTypeAgainstPreviousStep(context, descriptor);

			validateArguments(evaluatedAssignTo, arguments, evaluatedArguments, parameters, context.getScope());

			// Created after validation, so argument errors are not handled by this listener. When
			// both flags are set, ignoreProblems wins and nothing is reported as a known failure.
			if (knownFailure || ignoreProblems)
			{
				boolean reportProblemsAsKnownFailures = knownFailure && !ignoreProblems;
				knownProblemListener = new KnownProblemListener(newContext, reportProblemsAsKnownFailures);
			}

			Object returnValue = null;

			try
			{
				returnValue = executor.execute(newContext, evaluatedArguments);
			}
			catch (Throwable e)
			{
				if (descriptor.hasResult())
				{
					// Clears the value so a failing step with a result doesn't leave an earlier
					// step's value behind.
					setLastReturnValue(null);
				}

				// The error is reported but not rethrown, so the previous-step type below is
				// recorded even for a failed step.
				newContext.reportError(e);
			}

			context.setLastExecutorType(descriptor);

			// Taken before the failure flag is reset, so ignored or known failures never assign an
			// output.
			boolean assignValue = assignTo != null && !newContext.hasFailed();

			if (ignoreProblems || knownFailure)
			{
				// Clearing the flag keeps the failure from reaching the parent and lets break and
				// return handling go on.
				newContext.setFailed(false);
			}

			if (!newContext.hasFailed())
			{
				// Breaking always propagates to the parent context.
				// Returning only propagates when the step isn't a file and the return was called from the current thread.
				if (newContext.isBreaking())
				{
					context.setBreaking(true);
				}

				if (newContext.isReturning() && !(newContext.getDescriptor() instanceof FileExecutorDescriptor)
						&& newContext.getThreadReturnCalledFrom() == Thread.currentThread())
				{
					context.setReturning(true);
				}

				if (descriptor.hasResult())
				{
					// Recorded even when there is no output name.
					newContext.setReturnValue(returnValue, (String) evaluatedAssignTo);
				}

				if (assignValue)
				{
					boolean returnValueIsInhertiable = executor instanceof IInheritableVariableExecutor && ((IInheritableVariableExecutor) executor).isResultInheritable();
					assignResult(context, (String) evaluatedAssignTo, returnValue, returnValueIsInhertiable);
				}

				// Reported as an error on this step through the outer catch, which in turn marks
				// the parent failed.
				if (isStopped())
				{
					throw new InterruptedException();
				}
			}
		}
		catch (Throwable e)
		{
			if (descriptor.hasResult())
			{
				setLastReturnValue(null);
			}

			// Argument problems are reported without logging the exception.
			boolean logExceptions = !(e instanceof ArgumentException);
			newContext.reportError(e, logExceptions);
		}
		finally
		{
			if (knownProblemListener != null)
			{
				knownProblemListener.close();
			}

			// Lazy summaries are filled once, when the whole report tree under the root has
			// finished.
			if (newContext.isRootReport())
			{
				populateReturnValues(newContext.getReport());
			}

			// Flushed on every path before executionFinished, including the skipped and failed
			// ones.
			runQueue.flush();
			newContext.executionFinished();

			// ignored / known failures have already been reset above, so they aren't propagated to the parent

			if (newContext.hasFailed())
			{
				context.setFailed(true);
			}

			if (newContext.isRootReport() && GC_ON_EXECUTION_COMPLETION)
			{
				System.gc();
			}
		}

		return newContext;
	}

	/**
	 * Resolves the name, if provided. A name containing '$' is evaluated as a Groovy string; if that fails, the name is
	 * used as is.
	 */
	private static String resolveName(String name, ExecutionContext context, IExecutorDescriptor descriptor)
	{
		if (name == null)
		{
			name = descriptor.getName();
		}
		else if (name.contains("$"))
		{
			try
			{
				// Wraps the name as a Groovy string literal, escaping backslashes first and then
				// quotes. For example, Step ${i} becomes "Step ${i}" and evaluates to Step 3 when
				// i is 3.
				String quotedName = "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
				name = context.getScope().evaluate(quotedName, false).toString();
			}
			catch (Exception e)
			{
				// fall back to the unresolved name
			}
		}

		// lastly, if we are inside a loop executable, add the index to the name
		Integer loopIndex = context.getLoopIndex();
		// With loop index 2, "Login" becomes "2. Login".
		return loopIndex == null ? name : String.format("%d. %s", loopIndex, name);
	}

	/**
	 * Creates an executor, or returns the cached instance. This method should always be called for creation. All
	 * exceptions will be wrapped into an Executor that will throw whenever executed.
	 */
	private IExecutor safeCreateExecutor(IExecutorDescriptor descriptor)
	{
		Object executorCacheKey = descriptor.getExecutorCacheKey();

		// Serialises creation so concurrent callers get at most one executor per cache key in this
		// shell.
		synchronized (executorCache)
		{
			IExecutor executor = executorCache.get(executorCacheKey);

			if (executor == null)
			{
				try
				{
					// only one backing instance per cache key and shell
					executor = descriptor.createExecutor();
				}
				catch (final Exception e)
				{
					// A failed creation is cached too. It is never retried, and every run rethrows
					// the same exception instance.
					executor = new IExecutor()
					{
						@Override
						public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
						{
							throw e;
						}
					};
				}

				executorCache.put(executorCacheKey, executor);
			}

			return executor;
		}
	}

	/**
	 * Creates a problem handler for the given location
	 */
	private static ProblemHandler createProblemHandler(IExecutorDescriptor descriptor, FileLocation location)
	{
		ProblemHandler problemHandler = descriptor.createProblemHandler();

		if (problemHandler == null) // fall back to default problem handler
		{
			problemHandler = new ProblemHandler();
		}

		problemHandler.setLocation(location);
		return problemHandler;
	}

	/**
	 * Adds all the parameters which have a default value into the arguments. There's no reason to add null values.
	 */
	public static void initialiseParameterDefaults(final Map<String, String> arguments, List<IExecutorParameter> parameters)
	{
		// Only absent keys are filled; a key that is present, even with a null value, is never
		// overwritten.
		for (IExecutorParameter parameter : parameters)
		{
			String parameterName = parameter.getName();

			if (!arguments.containsKey(parameterName))
			{
				String parameterDefault = parameter.getDefault();

				if (parameterDefault != null)
				{
					arguments.put(parameterName, parameterDefault);
				}
			}
		}
	}

	/**
	 * Rewrites a bracketless map such as "a: 1, b: 2" into the Groovy literal "[a:1, b:2]",
	 * consuming one entry per pass. This relies on BRACKETLESS_MAP_PATTERN having matched first,
	 * since empty input would throw on the first pass.
	 */
	private static Object evaluateMap(String mapExpression, ExecutionContext context, String scriptName)
	{
		StringBuilder groovyBuilder = new StringBuilder("[");
		String pattern = mapExpression;
		int entryCount = 0;

		do
		{
			RegexUtils.Matcher match = MAP_ENTRY_PATTERN.matcher(pattern);

			if (!match.find())
			{
				// shouldn't happen because otherwise the map pattern wouldn't have passed
				throw new IllegalArgumentException();
			}

			if (entryCount > 0)
			{
				groovyBuilder.append(", ");
			}

			groovyBuilder.append(match.group(1));
			groovyBuilder.append(":");
			groovyBuilder.append(match.group(4));
			pattern = pattern.substring(match.end());
			entryCount++;
		}
		while (!pattern.isEmpty());

		groovyBuilder.append("]");
		return context.getScope().evaluate(groovyBuilder.toString(), scriptName, false);
	}

	/**
	 * Evalutes a single argument to the requested type. Handles special primitive cases immediately (numbers, strings,
	 * booleans). If alternate types are given, the result is coerced to one of them.
	 */
	public static Object evaluate(String name, String label, String value, Class<?> mainType, EvaluateAs evaluateAs, Class<?>[] types, boolean groovyExpression, ExecutionContext context)
	{
		// The label is preferred as the script name used in messages.
		final String scriptName = (label == null || label.isEmpty()) ? name : label;
		final boolean allowExpressions = context.allowsArgumentExpressions();
		Object result = null;

		if (value == null)
		{
			return result;
		}

		try
		{
			// A leading "=" always means Groovy, and is checked before the literal shortcuts, so
			// "=5" is an expression even for a number parameter.
			if (value.startsWith("="))
			{
				checkForExpressions(value, scriptName, allowExpressions, false, false);
				result = context.getScope().evaluate(value.substring(1), scriptName, false);
			}
			else if (isNumberType(mainType) && NUMBER_PATTERN.matcher(value).matches())
			{
				// coerce number literals directly to the main type
				result = TypeCoercion.coerce(value.replaceAll("[ \\+]", ""), mainType);
			}
			else if (isBooleanType(mainType) && BOOLEAN_PATTERN.matcher(value).matches())
			{
				result = context.getScope().evaluate(value, scriptName, false);
			}
			else if (isStringType(mainType, evaluateAs))
			{
				checkForExpressions(value, scriptName, allowExpressions, true, false);
				result = context.getScope().evaulateString(value, groovyExpression);
			}
			else if (Map.class.isAssignableFrom(mainType) && BRACKETLESS_MAP_PATTERN.matcher(value).matches())
			{
				checkForExpressions(value, scriptName, allowExpressions, true, false);
				result = evaluateMap(value, context, scriptName);
			}
			else
			{
				// evaluate everything else as a Groovy expression
				checkForExpressions(value, scriptName, allowExpressions, true, true);
				result = context.getScope().evaluate(value, scriptName, false);
			}

			// An empty types array leaves the result uncoerced.
			if (types.length > 0)
			{
				result = TypeCoercion.coerce(result, types);
			}
		}
		catch (Throwable e)
		{
			// Errors are returned as values, not thrown, so every argument still gets evaluated.
			// validateArguments then throws the first one in parameter order.
			result = new ArgumentException(e);
		}

		return result;
	}

	/**
	 * When expressions are not allowed, a leading "=" is always rejected, and ${...} references
	 * are rejected when checkForReferences is set. With checkForPrimitives, plain literals
	 * (strings, numbers, booleans, bracketed maps, arrays) pass even with "=". Blank values always
	 * pass.
	 */
	private static void checkForExpressions(String value, String scriptName, boolean allowExpressions, boolean checkForReferences, boolean checkForPrimitives)
	{
		if (allowExpressions || value.trim().isEmpty())
		{
			return;
		}

		if (checkForPrimitives)
		{
			String primitiveExpression = value;

			if (primitiveExpression.startsWith("="))
			{
				primitiveExpression = primitiveExpression.substring(1);
			}

			if (primitiveExpression.trim().isEmpty() || STRING_PATTERN.matcher(primitiveExpression).matches() || NUMBER_PATTERN.matcher(primitiveExpression).matches()
					|| BOOLEAN_PATTERN.matcher(primitiveExpression).matches() || BRACKETED_MAP_PATTERN.matcher(primitiveExpression).matches()
					|| ARRAY_PATTERN.matcher(primitiveExpression).matches())
			{
				return;
			}
		}

		if (value.startsWith("=") || (checkForReferences && REFERENCE_PATTERN.matcher(value).find()))
		{
			throw new IllegalArgumentException(String.format(SCRIPT_PARAM_ERROR_MESSAGE, scriptName));
		}
	}

	public static boolean containsReferences(String value)
	{
		return REFERENCE_PATTERN.matcher(value).find();
	}

	/**
	 * Evaluates all attributes, and returns a map of evaluated arguments. Unless the context is skipped, contains all
	 * keys for all parameters, even though some values may be null.
	 */
	public static Map<String, Object> evaluateArguments(Map<String, String> arguments, Collection<IExecutorParameter> parameters, ExecutionContext context)
	{
		// Insertion-ordered. Every parameter gets a key, with null for arguments that are missing.
		Map<String, Object> evaluatedArguments = new LinkedHashMap<String, Object>();

		if (context.shouldSkip()) // skipped context, don't attempt to evaluate arguments
		{
			return evaluatedArguments;
		}

		for (IExecutorParameter parameter : parameters)
		{
			final String name = parameter.getName();
			Object result = evaluate(name, parameter.getLabel(), arguments.get(name), parameter.getMainType(), parameter.getEvaluateAs(), parameter.getTypes(), parameter.isGroovyExpression(), context);
			evaluatedArguments.put(name, result);
		}

		return evaluatedArguments;
	}

	public static boolean isStringType(final Class<?> type, final EvaluateAs evaluateAs)
	{
		if (evaluateAs != null)
		{
			if (evaluateAs == EvaluateAs.STRING)
			{
				return true;
			}

			return false;
		}

		// A non-null evaluateAs decides alone. Otherwise a null type, String, characters, File,
		// IFileStore, enums and Choice types count as strings.
		if (type != null && type != String.class && type != Character.class && type != char.class && type != File.class && type != IFileStore.class && !type.isEnum()
				&& !Choice.class.isAssignableFrom(type))
		{
			return false;
		}

		return true;
	}

	private static boolean isNumberType(Class<?> type)
	{
		if (type == int.class || type == long.class || type == float.class || type == double.class || (type != null && Number.class.isAssignableFrom(type)))
		{
			return true;
		}

		return false;
	}

	private static boolean isBooleanType(Class<?> type)
	{
		if (type == boolean.class || type == Boolean.class)
		{
			return true;
		}

		return false;
	}

	/**
	 * Creates a map of truncated, password-masked argument strings for display, keyed by parameter label.
	 */
	private static Map<String, String> createDisplayArguments(Map<String, Object> arguments, List<IExecutorParameter> parameters)
	{
		Map<String, String> displayArguments = new LinkedHashMap<>();

		for (IExecutorParameter parameter : parameters)
		{
			String name = parameter.getName();

			if (arguments.containsKey(name))
			{
				Object value = arguments.get(name);

				if (value instanceof Map<?, ?>)
				{
					// Maps are cut to 30 entries when a short summary is allowed.
					Integer maxEntries = parameter.allowShortSummary() ? MapUtils.DEFAULT_NUM_DISPLAY_MAP_ENTRIES : null;
					value = MapUtils.mapToReparsableString((Map<?, ?>) value, maxEntries, true);
				}

				// Truncates to 260 characters before masking. A null value shows as "null", and an
				// ArgumentException shows as "#ERROR" through its formatTo.
				String stringValue = String.format("%.260s", value);

				if (PasswordUtils.isPasswordParameter(name) || value instanceof PasswordString)
				{
					stringValue = PasswordUtils.replaceWithStars(stringValue);
				}
				else if (PasswordUtils.isUrlParameter(name))
				{
					stringValue = PasswordUtils.maskUrlPasswords(stringValue);
				}

				displayArguments.put(parameter.getLabel(), stringValue);
			}
		}

		return displayArguments;
	}

	/**
	 * Validates the arguments and throws an exception if at least one of the arguments is invalid
	 */
	public static void validateArguments(Object evaluatedAssignTo, Map<String, String> unevaluatedArguments, Map<String, Object> evaluatedArguments, Collection<IExecutorParameter> parameters,
			VariableScope scope) throws Exception
	{
		validateOutputName(evaluatedAssignTo, scope);

		for (IExecutorParameter parameter : parameters)
		{
			Object value = evaluatedArguments.get(parameter.getName());

			// Evaluation errors take priority over the other checks for the same parameter.
			if (value instanceof ArgumentException)
			{
				throw (ArgumentException) value;
			}
			else if (value == null)
			{
				if (parameter.isOptional())
				{
					// A null optional value skips the range, regex and length checks.
					continue;
				}

				throw new Exception(String.format("'%s' parameter wasn't specified", parameter.getLabel()));
			}

			if (parameter.getMaxValue() != null || parameter.getMinValue() != null)
			{
				// A value that gives no BigDecimal skips both bounds.
				BigDecimal numberValue = NumberUtils.toBigDecimal(value);

				if (numberValue != null && parameter.getMinValue() != null && parameter.getMinValue().compareTo(numberValue) > 0)
				{
					throw new Exception(String.format(MIN_VALUE_ERROR, parameter.getLabel(), parameter.getMinValue()));
				}

				if (numberValue != null && parameter.getMaxValue() != null && parameter.getMaxValue().compareTo(numberValue) < 0)
				{
					throw new Exception(String.format(MAX_VALUE_ERROR, parameter.getLabel(), parameter.getMaxValue()));
				}
			}

			String valueString;

			// The regex must match the whole string. An empty string skips this check.
			if (parameter.getValidationRegex() != null && !(valueString = value.toString()).isEmpty() && !RegexUtils.compile(parameter.getValidationRegex()).matches(valueString))
			{
				throw new Exception(String.format(INVALID_PARAMETER_FORMAT_MESSAGE, parameter.getLabel()));
			}

			// Only string-like parameters are length-checked, using toString().
			if (parameter.getMaxLength() != null && isStringType(parameter.getMainType(), parameter.getEvaluateAs()) && value.toString().length() > parameter.getMaxLength())
			{
				throw new Exception(String.format(MAX_LENGTH_ERROR, parameter.getLabel(), parameter.getMaxLength()));
			}
		}
	}

	/**
	 * Validates the output name and throws a descriptive exception in case of failure
	 */
	public static void validateOutputName(Object evaluatedAssignTo, VariableScope scope) throws Exception
	{
		if (evaluatedAssignTo instanceof ArgumentException)
		{
			throw (ArgumentException) evaluatedAssignTo;
		}

		if (treatOutputNameAsExpression(evaluatedAssignTo))
		{
			String expression = (String) evaluatedAssignTo;

			// Global variable targets skip both the pattern check and the trial evaluation.
			if (getGlobalVariableAssignment(expression) != null)
			{
				return;
			}

			if (!ASSIGNTO_EXPRESSION_PATTERN.matcher(expression).matches())
			{
				throw new Exception(String.format("Couldn't parse Output Name: '%s'", expression));
			}

			try
			{
				// Evaluating the target in advance reports unresolvable names before the step
				// runs.
				scope.evaluate(expression, OUTPUT_NAME_LABEL, false);
			}
			catch (Exception e)
			{
				throw new Exception(String.format("Couldn't resolve Output Name '%s': %s", expression, ExceptionMessages.getExceptionMessage(e)));
			}
		}
	}

	/**
	 * Assigns a value to the attribute. Throws exceptions which will be immediately reported as problems.
	 */
	public static void assignResult(ExecutionContext context, String assignTo, Object returnValue, boolean returnValueIsInhertiable) throws Exception
	{
		if (treatOutputNameAsExpression(assignTo))
		{
			try
			{
				String globalVariable = getGlobalVariableAssignment(assignTo);

				if (globalVariable != null)
				{
					// A null result removes the global variable rather than storing it.
					if (returnValue == null)
					{
						GlobalVariablePreferences.removeGlobalVariable(globalVariable);
					}
					else
					{
						GlobalVariablePreferences.setGlobalVariable(globalVariable, returnValue.toString(), GlobalVariableType.fromObject(returnValue));
					}
				}
				else
				{
					// Builds "a.b = $lastReturnValue". The returnValue argument is not used on
					// this path.
					String setterExpression = new StringBuilder(assignTo.trim()).append(" = ").append(VariableScope.LAST_RETURN_VARIABLE_NAME).toString();
					context.getScope().evaluate(setterExpression, OUTPUT_NAME_LABEL, true);
				}
			}
			catch (Exception e)
			{
				throw new Exception(String.format("Couldn't assign result to '%s': %s", assignTo, ExceptionMessages.getExceptionMessage(e)));
			}
		}
		else
		{
			// A plain name is set directly in the scope, with no pattern check.
			context.getScope().setVariable(assignTo, returnValue);

			if (returnValueIsInhertiable)
			{
				context.setInheritableVariable(assignTo, returnValue);
			}
		}
	}

	/**
	 * "$GLOBAL.name" gives "name" and "$GLOBAL['my var']" gives "my var". A bare "$GLOBAL" or any
	 * other string gives null, meaning not global. Any other text after "$GLOBAL", such as
	 * "$GLOBALS" or "$GLOBAL.a.b", throws.
	 */
	private static String getGlobalVariableAssignment(Object evaluatedAssignTo)
	{
		if (!(evaluatedAssignTo instanceof String))
		{
			return null;
		}

		String assignTo = ((String) evaluatedAssignTo).trim();

		if (!assignTo.startsWith("$GLOBAL"))
		{
			return null;
		}

		String accessor = assignTo.substring("$GLOBAL".length()).trim();
		String entry = null;

		if (accessor.trim().isEmpty())
		{
			return null;
		}
		else if (accessor.startsWith("."))
		{
			entry = accessor.substring(1).trim();
		}
		else if (accessor.startsWith("[") && accessor.endsWith("]"))
		{
			// The brackets must enclose the whole accessor.
			entry = accessor.substring(1, accessor.length() - 1).trim();
		}

		if (entry != null && !entry.isEmpty())
		{
			if (VARIABLE_NAME_PATTERN.matches(entry))
			{
				return entry;
			}
			else if (StringUtils.isValidGroovyString(entry))
			{
				// Strips the quotes and converts escape sequences.
				return StringUtils.convertFromJavaString(entry.substring(1, entry.length() - 1));
			}
		}

		throw new IllegalArgumentException(String.format("Invalid global variable: %s", evaluatedAssignTo));
	}

	/**
	 * Returns whether the output name is an expression (contains a property or index access) rather than a plain
	 * variable name
	 */
	private static boolean treatOutputNameAsExpression(Object evaluatedAssignTo)
	{
		if (!(evaluatedAssignTo instanceof String))
		{
			return false;
		}

		String assignTo = (String) evaluatedAssignTo;

		// Any dot or bracket makes it an expression, e.g. "a.b" or "list[0]".
		if (!assignTo.contains(".") && !assignTo.contains("[") && !assignTo.contains("]"))
		{
			return false;
		}

		return true;
	}

	/**
	 * Validates the preceding step execution against this step
	 */
	private void checkExecutionTypeAgainstPreviousStep(ExecutionContext context, IExecutorDescriptor descriptor) throws Exception
	{
		List<String> mustFollowIds = descriptor.getMustFollowIds();

		if (mustFollowIds == null || mustFollowIds.size() == 0)
		{
			return;
		}

		// With no previous step recorded, a step that has follow constraints always fails.
		if (context.getLastExecutorType() != null) // there's a known previous step
		{
			String lastExecutorId = context.getLastExecutorType().getExecutorId();

			for (String id : mustFollowIds)
			{
				if (id.equals(lastExecutorId))
				{
					return;
				}
			}
		}

		StringBuilder stringBuilder = new StringBuilder();

		// Builds "'A'", "'A' or 'B'", or "'A', 'B' or 'C'".
		for (int i = 0; i < mustFollowIds.size(); i++)
		{
			if (i > 0 && i == mustFollowIds.size() - 1)
			{
				stringBuilder.append(" or ");
			}
			else if (i > 0)
			{
				stringBuilder.append(", ");
			}

			String id = mustFollowIds.get(i);
			IExecutorDescriptor opDescriptor = execRegistry.getDescriptorForOperation(id);
			// Unknown IDs are shown as the raw ID.
			String opName = opDescriptor instanceof UnsupportedExecutorDescriptor ? id : opDescriptor.getName();

			stringBuilder.append("'").append(opName).append("'");
		}

		throw new Exception(String.format("'%s' must follow %s.", descriptor.getName(), stringBuilder.toString()));
	}

	/**
	 * Populates all lazy return value summaries in a report and its children
	 */
	private static void populateReturnValues(ExecutionReport report)
	{
		ISummary returnValue = report.getReturnValue();

		if (returnValue instanceof ILazySummary)
		{
			((ILazySummary) returnValue).populate();
		}

		List<ExecutionReport> childReports = report.getChildren();

		// Children are visited last-first.
		Collections.reverse(childReports);

		for (ExecutionReport childReport : childReports)
		{
			populateReturnValues(childReport);
		}
	}

	/**
	 * A problem listener that handles problems based on Known Failure flags
	 */
	private static class KnownProblemListener extends ProblemListener
	{
		private boolean reportProblemsAsKnownFailures;

		public KnownProblemListener(ExecutionContext context, boolean reportProblemsAsKnownFailures)
		{
			super(context);
			this.reportProblemsAsKnownFailures = reportProblemsAsKnownFailures;
		}

		@Override
		public void newProblem(Problem problem, ExecutionContext context)
		{
			// Without the known-failure flag, problems are dropped by this listener.
			if (reportProblemsAsKnownFailures)
			{
				logProblemAsKnownFailure(problem, context);
			}
		}
	}

	/**
	 * An exception thrown in case of failure to process execution arguments
	 */
	private static class ArgumentException extends Exception implements Formattable
	{
		private static final long serialVersionUID = -7030595456103294376L;

		public ArgumentException(Throwable cause)
		{
			super(cause);
		}

		@Override
		public void formatTo(Formatter formatter, int flags, int width, int precision)
		{
			// Any %s formatting of this exception prints "#ERROR" instead of the message.
			formatter.format("#ERROR");
		}
	}
}
