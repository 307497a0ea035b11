/*
 * Builds TaskStep trees that record the structure of a test run while the inherited shell executes
 * it. execute wraps each executor so that task-definition files, test scenarios and test steps are
 * logged before the real executor runs. addChildStep then hangs each new step under the nearest
 * recorded ancestor, which it finds by walking ExecutionContext parents and looking up their ids
 * in the scenarios and taskSteps maps. Scenarios always sit at the top of singleTaskModel, and
 * steps with no recorded ancestor are kept as orphans. getScenarios later splits this state into
 * one model per scenario plus one for the orphans.
 */
package org.nordador.orqa.documentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.IPath;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.IExecutable;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.task.TaskModel;
import org.nordador.orqa.task.TaskStep;

public class TestScenarioExecutionShell extends ExecutionShell {
	private final String name;
	/**
	 * Holds every scenario and every orphaned step at its top level, in the order they were
	 * logged.
	 */
	private final TaskModel singleTaskModel = new TaskModel();
	private final List<TaskStep> orphanedSteps = new ArrayList<>();

	/**
	 * Both maps are keyed by the id of the ExecutionContext a step was logged in; taskSteps also
	 * holds every scenario, while scenarios is searched only when placing test steps.
	 */
	private final LinkedHashMap<UUID, TaskStep> scenarios = new LinkedHashMap<>();
	private final LinkedHashMap<UUID, TaskStep> taskSteps = new LinkedHashMap<>();

	/**
	 * Counts file-based executors that were let through; it is never reset, so only the first one
	 * in this shell's lifetime reaches its real executor.
	 */
	private int taskExecutionCount = 0;

	public TestScenarioExecutionShell(String name) {
		// A null name becomes empty, so the orphan model is then named " - Test Steps".
		this.name = name != null ? name : "";
	}

	@Override
	public ExecutionContext execute(IExecutor executor, IExecutorDescriptor descriptor, ExecutionContext context,
			ProblemHandler problemHandler, String name, List<IExecutorParameter> parameters, Map<String, String> arguments,
			List<IExecutable> subSteps, String assignTo, UUID stepId, boolean newReport, boolean test, boolean resultCheck,
			boolean noLog, boolean ignoreProblems, boolean knownFailure) {
		// The wrapper captures descriptor and executor, so logging happens only when the inherited
		// shell actually invokes it, using the context it receives.
		IExecutor wrapperExecutor = new IExecutor() {
			@Override
			public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
				if (descriptor instanceof FileExecutorDescriptor) {
					FileExecutorDescriptor fileExecutorDescriptor = (FileExecutorDescriptor) descriptor;
					IPath filePath = fileExecutorDescriptor.getFilePath();
					if ("taskdef".equalsIgnoreCase(filePath.getFileExtension())) {
						logTaskDefinition(context, arguments, filePath);
					}
					// Only the first file-based task is actually executed
					if (taskExecutionCount > 0) {
						return null;
					}
					taskExecutionCount++;
				}

				// Non-file descriptors never touch the counter, so scenarios and test steps are
				// logged and run on every call.
				String opId = descriptor.getExecutorId();
				if ("documentation.teststep".equals(opId)) {
					logTestStep(context, arguments);
				} else if ("documentation.testscenario".equals(opId)) {
					logTestScenario(context, arguments);
				}

				return executor.execute(context, arguments);
			}
		};

		return super.execute(wrapperExecutor, descriptor, context, problemHandler, name, parameters, arguments, subSteps,
				assignTo, stepId, newReport, test, resultCheck, noLog, ignoreProblems, knownFailure);
	}

	/**
	 * A test step attaches only to the nearest enclosing scenario and skips intermediate task
	 * steps; any other step attaches to the nearest recorded step of any kind. For example, a test
	 * step logged inside a task definition inside scenario S lands directly under S.
	 */
	private void addChildStep(TaskStep childStep, ExecutionContext context) {
		boolean isTestStep = StepUtils.isTestStep(childStep);
		ExecutionContext parentContext = context.getParent();
		TaskStep parentStep = null;
		while (parentStep == null && parentContext != null) {
			parentStep = isTestStep ? scenarios.get(parentContext.getId()) : taskSteps.get(parentContext.getId());
			parentContext = parentContext.getParent();
		}

		if (parentStep != null) {
			parentStep.addChild(childStep);
		} else {
			// An orphan goes both to orphanedSteps, which feeds the separate "Test Steps" model,
			// and to the top level of singleTaskModel.
			orphanedSteps.add(childStep);
			singleTaskModel.addChild(childStep);
		}
		// Registering the child under its own context id lets steps in deeper contexts find it as
		// their parent.
		taskSteps.put(context.getId(), childStep);
	}

	public void logTaskDefinition(ExecutionContext context, Map<String, Object> arguments, IPath filePath) {
		TaskStep taskDefinitionStep = StepUtils.createTaskStep(context.getName(), arguments, null, filePath, context.isTest(),
				context.isResultCheck());
		addChildStep(taskDefinitionStep, context);
	}

	public void logTestStep(ExecutionContext context, Map<String, Object> arguments) {
		TaskStep testStep = StepUtils.createTaskStep(context.getName(), arguments, "documentation.teststep", null,
				context.isTest(), context.isResultCheck());
		addChildStep(testStep, context);
	}

	public void logTestScenario(ExecutionContext context, Map<String, Object> arguments) {
		TaskStep scenario = StepUtils.createTaskStep(context.getName(), arguments, "documentation.testscenario", null,
				context.isTest(), context.isResultCheck());
		// Scenarios are never nested: each one goes to the top level, even when it runs inside
		// another scenario.
		singleTaskModel.addChild(scenario);
		scenarios.put(context.getId(), scenario);
		taskSteps.put(context.getId(), scenario);
	}

	public TaskModel getSingleTaskModel() {
		return singleTaskModel;
	}

	/**
	 * Models come back in insertion order, with the orphan model first and then one per scenario.
	 * Colliding names get a numeric suffix starting at 2: three scenarios named "Login" give
	 * "Login", "Login-2" and "Login-3".
	 */
	public Map<String, TaskModel> getScenarios(boolean useFileSafeNames) {
		Map<String, TaskModel> result = new LinkedHashMap<>();
		Set<String> outputModelNames = new HashSet<>();
		
		if (!orphanedSteps.isEmpty()) {
			TaskModel orphanedStepModel = new TaskModel();
			for (TaskStep child : orphanedSteps) {
				orphanedStepModel.addChild(child);
			}
			String scenarioName = name + " - Test Steps";
			if (useFileSafeNames) {
				scenarioName = safeFileName(scenarioName);
			}
			outputModelNames.add(scenarioName);
			result.put(scenarioName, orphanedStepModel);
		}
		for (TaskStep scenario : scenarios.values()) {
			TaskModel scenarioModel = new TaskModel();
			scenarioModel.addChild(scenario);
			// A scenario without its own name falls back to its descriptor's name.
			String scenarioName = scenario.getName() != null ? scenario.getName() : scenario.getDescriptor().getName();
			if (useFileSafeNames) {
				scenarioName = safeFileName(scenarioName);
			}
			String outputName = scenarioName;
			int nameAttempt = 1;
			while (outputModelNames.contains(outputName)) {
				nameAttempt++;
				outputName = scenarioName + "-" + nameAttempt;
			}
			outputModelNames.add(outputName);
			result.put(outputName, scenarioModel);
		}

		return result;
	}

	private static String safeFileName(String fileName) {
		// Replaces each of \ / : * ? " < > | with an underscore, so "Setup: A/B" becomes "Setup_
		// A_B".
		return fileName.replaceAll("[\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "_");
	}
}
