package org.nordador.orqa.cli;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.nordador.orqa.core.ApplicationMode;
import org.nordador.orqa.core.ArgParser;
import org.nordador.orqa.core.AsyncExecutorManager;
import org.nordador.orqa.core.CommandOptions;
import org.nordador.orqa.core.ConsoleLogger;
import org.nordador.orqa.core.HelpRegistry;
import org.nordador.orqa.core.JavaLoggerBridge;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.StartupRegistry;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.problem.Problem;
import org.nordador.orqa.core.problem.ProblemLevel;
import org.nordador.orqa.core.startup.StartupExtension;
import org.nordador.orqa.core.startup.StartupResult;
import org.nordador.orqa.core.startup.StartupResult.StartupResultBuilder;

/**
 * orqac, the command line application of the product org.nordador.orqa.cli.product. After the auto-startups it runs,
 * in this order: a startup keyword command (<code>orqac passwordmanager ...</code>), the "-name" startup commands,
 * <code>orqac help [topic]</code>, or a model file of the Model project (<code>orqac &lt;model file&gt; name=value
 * ...</code>). Any other "-name" or "-name=value" argument is passed to the run as a command option. The combined
 * {@link StartupResult} becomes the exit status (see {@link Outcome}).
 */
public class CliApplication implements IApplication {

	private static final Logger LOG = Logger.getLogger(CliApplication.class);

	private static final String HELP_COMMAND = "help";

	/**
	 * Exit status of each outcome; the first that applies to a result wins.
	 */
	enum Outcome {
		ERROR(1, StartupResult.REASON_ERROR),
		ILLEGAL_ARGUMENTS(2, StartupResult.REASON_ILLEGAL_ARGUMENTS),
		ABORTED(3, StartupResult.REASON_ABORTED),
		UNEXPECTED_TASK_ERROR(4, StartupResult.REASON_UNEXPECTED_TASK_ERROR),
		TASK_ERROR(5, StartupResult.REASON_TASK_ERROR),
		ASSERTION_FAILED(6, StartupResult.REASON_ASSERTION_FAILED),
		TRY_FAILED(7, StartupResult.REASON_TRY_FAILED),
		KNOWN_FAILURE(8, StartupResult.REASON_KNOWN_FAILURE),
		WARNINGS(0, StartupResult.REASON_WARNINGS),
		SUCCESS(0, StartupResult.REASON_SUCCESS);

		final int exitStatus;
		final String reason;

		Outcome(int exitStatus, String reason) {
			this.exitStatus = exitStatus;
			this.reason = reason;
		}

		static Outcome of(StartupResult result) {
			if (result.isErrored() || result.isNotExecuted()) return ERROR;
			if (result.isInvalidArgument()) return ILLEGAL_ARGUMENTS;
			if (result.isAborted()) return ABORTED;
			if (result.isUnexpectedTaskError()) return UNEXPECTED_TASK_ERROR;
			if (result.isTaskError()) return TASK_ERROR;
			if (result.isFailedAssertion()) return ASSERTION_FAILED;
			if (result.isTryFailed()) return TRY_FAILED;
			if (result.isKnownFailure()) return KNOWN_FAILURE;
			if (result.isWarning()) return WARNINGS;
			return SUCCESS;
		}
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);

		ApplicationMode.setApplicationMode(ApplicationMode.CLI_MODE);
		ConsoleLogger.init();
		JavaLoggerBridge.init();

		StartupResult result;
		try {
			// the Model project takes in the files added, changed or removed outside orqa since its last run
			ProjectManager.getDefaultInstance().refresh();
			result = run(args);
		} catch (RuntimeException e) {
			ConsoleLogger.error(e.toString());
			LOG.error(e.getLocalizedMessage(), e);
			result = StartupResult.ERRORED;
		}
		saveWorkspace();
		Outcome outcome = Outcome.of(result);
		if (outcome.exitStatus != 0) {
			ConsoleLogger.error(String.format("orqac: %s (exit status %d)", outcome.reason, outcome.exitStatus));
		}
		flushConsole();
		return outcome.exitStatus;
	}

	@Override
	public void stop() {
	}

	StartupResult run(String[] args) {
		StartupRegistry startupRegistry = StartupRegistry.getDefaultInstance();
		StartupResult result = startupRegistry.processAutoStartups(true);
		if (result.isFatal() || result.isForceShutdown()) {
			return result;
		}

		List<String> commandArgs = ArgParser.getCommandArgs(List.of(args));
		if (!commandArgs.isEmpty() && startupRegistry.isStartupKeyword(commandArgs.get(0))) {
			StartupExtension command = startupRegistry.getCommand(commandArgs.get(0));
			return result.combine(command != null ? command.startup(args) : StartupResult.ERRORED);
		}

		// "-name" arguments run the startup command of that name; the others are options of the run.
		boolean commandRun = false;
		List<String> options = new ArrayList<>();
		for (String arg : args) {
			if (arg.startsWith("-")) {
				StartupResult commandResult = startupRegistry.processCommandLineArg(arg, args);
				// processCommandLineArg answers an unknown name with this very instance.
				if (commandResult == StartupResult.INVALID_ARGUMENT) {
					options.add(arg.substring(1));
					continue;
				}
				commandRun = true;
				result = result.combine(commandResult);
				if (commandResult.isFatal() || commandResult.isForceShutdown()) {
					return result;
				}
			}
		}

		if (commandArgs.isEmpty()) {
			if (commandRun) {
				return result;
			}
			System.out.println(getUsage());
			return result.combine(StartupResult.INVALID_ARGUMENT);
		}

		if (commandArgs.get(0).equalsIgnoreCase(HELP_COMMAND)) {
			return result.combine(help(commandArgs));
		}

		return result.combine(runModelFile(commandArgs.get(0), ArgParser.getParamsMap(commandArgs.subList(1, commandArgs.size())),
				new CommandOptions(ArgParser.getParamsMap(options))));
	}

	/**
	 * <code>help</code> lists the usage, the help topics and the commands; <code>help &lt;topic&gt; ...</code> gives the
	 * help of a topic, or the usage of a command. The help extension gets the command arguments, "help" first.
	 */
	private StartupResult help(List<String> commandArgs) {
		if (commandArgs.size() < 2) {
			StringBuilder help = new StringBuilder(getUsage());
			help.append("\n\nHelp topics (orqac help <topic> ...):\n").append(HelpRegistry.getDefaultInstance().getAvailableHelpTopics());
			Map<String, StartupExtension> commands = StartupRegistry.getDefaultInstance().getCommands();
			if (commands != null && !commands.isEmpty()) {
				help.append("\n\nCommands (orqac help <command> for their usage):");
				commands.forEach((name, command) -> help.append(String.format("\n%s\t%s", name, command.getShortDescription())));
			}
			System.out.println(help);
			return StartupResult.SUCCESS;
		}

		String topic = commandArgs.get(1);
		String help = HelpRegistry.getDefaultInstance().getHelp(topic, commandArgs.toArray(new String[0]));
		if (help == null && StartupRegistry.getDefaultInstance().isStartupKeyword(topic)) {
			StartupExtension command = StartupRegistry.getDefaultInstance().getCommand(topic);
			help = command != null ? command.getUsage() : null;
		}
		if (help == null) {
			ConsoleLogger.error(String.format("There is no help topic '%s'. orqac help lists the topics.", topic));
			return StartupResult.INVALID_ARGUMENT;
		}
		System.out.println(help);
		return StartupResult.SUCCESS;
	}

	/**
	 * Runs a model file, given by its path in the Model project, with the run parameters.
	 */
	private StartupResult runModelFile(String modelFile, Map<String, String> parameters, CommandOptions options) {
		IFileStore projectStore = ProjectManager.getDefaultInstance().getProjectStore();
		IPath path = Path.fromOSString(modelFile).makeRelative();
		if (!projectStore.getFileStore(path).fetchInfo().exists()) {
			return reportInvalidArgument(String.format("Model file %s does not exist in %s", modelFile, projectStore));
		}

		IExecutorDescriptor descriptor = ExecutionRegistry.getDefaultInstance().getDescriptorForFile(path, projectStore);
		if (!(descriptor instanceof FileExecutorDescriptor fileDescriptor)) {
			return reportInvalidArgument(String.format("%s: %s", descriptor.getResourceName(), descriptor.getDescription()));
		}

		try (ExecutionShell shell = new ExecutionShell()) {
			return toStartupResult(shell.execute(fileDescriptor, parameters, options));
		} catch (RuntimeException e) {
			ConsoleLogger.error(String.format("%s: %s", modelFile, e));
			LOG.error(e.getLocalizedMessage(), e);
			return new StartupResultBuilder().unexpectedTaskError().build();
		}
	}

	private static StartupResult reportInvalidArgument(String message) {
		ConsoleLogger.error(message);
		LOG.error(message);
		return StartupResult.INVALID_ARGUMENT;
	}

	/**
	 * The outcome of a run, from the problems in its report tree: known failures, try failures and failed assertions
	 * by their flags, other errors as task errors, warnings as warnings. A failed run without an error problem is a
	 * task error too.
	 */
	static StartupResult toStartupResult(ExecutionContext context) {
		StartupResultBuilder builder = new StartupResultBuilder();
		boolean error = addProblems(context.getReport(), builder);
		if (context.hasFailed() && !error) {
			builder.taskError();
		}
		return builder.build();
	}

	private static boolean addProblems(ExecutionReport report, StartupResultBuilder builder) {
		boolean error = false;
		for (Problem problem : report.getProblems()) {
			if (problem.isKnownFailure()) {
				builder.knownFailure();
			} else if (problem.isTryFailure()) {
				builder.tryFailed();
			} else if (problem.isFailedAssertion()) {
				builder.failedAssertion();
			} else if (problem.getProblemLevel() == ProblemLevel.ERROR) {
				builder.taskError();
			} else if (problem.getProblemLevel() == ProblemLevel.WARNING) {
				builder.warning();
				continue;
			} else {
				continue;
			}
			error = true;
		}
		for (ExecutionReport child : report.getChildren()) {
			error |= addProblems(child, builder);
		}
		return error;
	}

	private static String getUsage() {
		return String.join("\n",
				"Usage:",
				"  orqac <model file> [name=value ...] [-option[=value] ...]   runs a model file (path in the Model project)",
				"  orqac <command> [argument ...]                            runs a command",
				"  orqac -<command> [argument ...]                           runs a startup command",
				"  orqac help [topic | command] [argument ...]               shows help",
				"  -data <workspace> chooses the workspace that holds the Model project.");
	}

	/**
	 * Saves the workspace with its Model project, so that the next start need not recover it.
	 */
	private static void saveWorkspace() {
		try {
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * ConsoleLogger writes System.out and System.err through the default async executor, which runs its tasks in
	 * order: the output is written once a task queued after it has run.
	 */
	private static void flushConsole() throws InterruptedException {
		System.out.flush();
		System.err.flush();
		CountDownLatch written = new CountDownLatch(1);
		AsyncExecutorManager.getDefault().asyncExec(written::countDown);
		written.await(10, TimeUnit.SECONDS);
	}
}
