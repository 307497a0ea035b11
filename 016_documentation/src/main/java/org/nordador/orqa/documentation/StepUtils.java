/*
 * StepUtils recognises task steps by their URI and builds the text for the documentation
 * spreadsheet from them. An "op" URI's authority marks a test step or test scenario, and a file
 * URI ending in the task-definition extension marks a task definition. A step's arguments come
 * from the URI query. The description and expected-result builders both collect nested task
 * definitions through getTaskDefinitions and load each one's model to read its description.
 * Definitions marked as result checks feed the expected result, and all the others feed the
 * description.
 */
package org.nordador.orqa.documentation;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.OperationExecutorDescriptor;
import org.nordador.orqa.task.TaskModel;
import org.nordador.orqa.task.TaskStep;

public class StepUtils {

	public static final String TEST_STEP_ID = "documentation.teststep";
	public static final String TEST_SCENARIO_ID = "documentation.testscenario";
	public static final String TASK_DEFINITION_EXTENSION = "taskdef";

	private static String getOpId(TaskStep taskStep) {

		URI uri = taskStep.getUri();

		if (!"op".equals(uri.getScheme())) {
			return null;
		}

		return uri.getAuthority();

	}

	/**
	 * Returns the text after the last dot of a file URI's path, e.g. "/tasks/login.TaskDef" gives
	 * "TaskDef", which isTaskDefinition then matches without regard to case.
	 */
	private static String getFileType(TaskStep taskStep) {

		URI uri = taskStep.getUri();

		if (!"file".equals(uri.getScheme())) {
			return null;
		}

		String path = uri.getPath();

		if (path != null && path.contains(".")) {
			return path.substring(path.lastIndexOf(".") + 1);
		}

		return null;

	}

	public static boolean isTestStep(TaskStep taskStep) {

		return TEST_STEP_ID.equals(getOpId(taskStep));
	}

	public static boolean isTestScenario(TaskStep taskStep) {

		return TEST_SCENARIO_ID.equals(getOpId(taskStep));
	}

	public static boolean isTaskDefinition(TaskStep taskStep) {

		return (TASK_DEFINITION_EXTENSION.equalsIgnoreCase(getFileType(taskStep)));

	}

	public static Map<String, String> getArguments(TaskStep taskStep) {

		return URIUtils.mapFromQueryString(taskStep.getUri().getRawQuery());

	}

	public static String getName(TaskStep taskStep) {

		if (taskStep.getName() != null) {
			return taskStep.getName();
		}

		return taskStep.getDescriptor().getName();
	}

	/**
	 * Argument entries with null values are dropped, and the rest are stored as their toString
	 * text. An opId wins over filePath, and if both are null no URI is set.
	 */
	public static TaskStep createTaskStep(String name, Map<String, Object> arguments, String opId, IPath filePath, boolean test, boolean resultCheck) {

		TaskStep taskStep = new TaskStep();

		// Name
		taskStep.setName(name);

		// Arguments
		Map<String, String> stringArgs = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : arguments.entrySet()) {

			if (entry.getValue() != null) {
				stringArgs.put(entry.getKey(), entry.getValue().toString());
			}
		}

		if (opId != null) {

			// Operation descriptor and arguments
			taskStep.setUri(OperationExecutorDescriptor.getURI(opId, stringArgs));

		} else if (filePath != null) {

			// File path
			taskStep.setUri(FileExecutorDescriptor.getURI(filePath, stringArgs));
		}

		// Flags
		taskStep.setTest(test);
		taskStep.setResultCheck(resultCheck);

		return taskStep;
	}

	/**
	 * Returns null when the description is blank and also when anything in loading fails, so
	 * callers treat an unreadable definition the same as one with no description.
	 */
	private static String descriptionFromTaskDefinition(URI taskDefinitionUri) {

		try {

			String path = taskDefinitionUri.getPath();

			IFile taskDefinitionFile = ProjectManager.getDefaultInstance().getProject().getFile(path);

			// Load model
			TaskModel taskModel = new TaskModel();
			taskModel.load(taskDefinitionFile);

			// Description
			String description = taskModel.getDescription();

			// Check for empty
			if (description == null || description.trim().isEmpty()) {
				return null;
			}

			// Replace variables, if they exist
			if (taskDefinitionUri.getQuery() != null) {

				// Only the arguments given in the query are substituted
				Map<String, String> variables = URIUtils.mapFromQueryString(taskDefinitionUri.getRawQuery());

				description = StringUtils.replaceVariables(description, variables);
			}

			return description;

		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Searches depth-first. A task definition is collected and also searched further. The search
	 * never goes below a nested test step or scenario, so definitions under those belong to their
	 * own rows and not to this step.
	 */
	private static List<TaskStep> getTaskDefinitions(TaskStep taskStep) {

		List<TaskStep> taskDefinitions = new ArrayList<TaskStep>();

		for (TaskStep child : taskStep.getChildren()) {

			if (StepUtils.isTaskDefinition(child)) {
				taskDefinitions.add(child);
			}

			if (!StepUtils.isTestStep(child) && !StepUtils.isTestScenario(child)) {
				taskDefinitions.addAll(getTaskDefinitions(child));
			}
		}

		return taskDefinitions;
	}

	/**
	 * @see StepUtils#getTestStepDescription(TaskStep).
	 */
	public static String getTestStepExpectedResult(TaskStep testStep) {

		StringBuilder expectedResult = new StringBuilder();

		// From task argument
		String argExpectedResult = StepUtils.getArguments(testStep).get("expectedResult");

		if (argExpectedResult != null) {
			expectedResult.append(argExpectedResult);
		}

		// From task definitions
		for (TaskStep taskDefinition : getTaskDefinitions(testStep)) {

			// Only result-check definitions go here; getTestStepDescription takes exactly the
			// others, so each definition appears in just one of the two columns.
			if (!taskDefinition.isResultCheck()) {
				continue;
			}

			String taskDefDescription = descriptionFromTaskDefinition(taskDefinition.getUri());

			if (taskDefDescription != null && !taskDefDescription.trim().isEmpty()) {

				// The blank-line separator is added only after existing text, e.g. argument "Title
				// shown" plus definition "Logged in" gives "Title shown\r\n\r\nLogged in". Without
				// an argument there is no leading separator.
				if (expectedResult.length() > 0) {
					expectedResult.append("\r\n\r\n");
				}

				expectedResult.append(taskDefDescription);
			}
		}

		return expectedResult.toString();
	}

	/**
	 * Get test step description.
	 * The description starts with the "description" argument of the test step, if set.
	 * Then the descriptions of all nested task definitions ({@link StepUtils#TASK_DEFINITION_EXTENSION})
	 * that are not result checks are appended, separated by blank lines.
	 * @param testStep
	 * @return the combined description
	 */
	public static String getTestStepDescription(TaskStep testStep) {

		StringBuilder description = new StringBuilder();

		// From task argument
		String argDescription = StepUtils.getArguments(testStep).get("description");

		if (argDescription != null) {
			description.append(argDescription);
		}

		// From task definitions

		for (TaskStep taskDefinition : getTaskDefinitions(testStep)) {

			// Result-check definitions are skipped here because getTestStepExpectedResult reports
			// them.
			if (taskDefinition.isResultCheck()) {
				continue;
			}

			String taskDefDescription = descriptionFromTaskDefinition(taskDefinition.getUri());

			if (taskDefDescription != null && !taskDefDescription.trim().isEmpty()) {

				if (description.length() > 0) {
					description.append("\r\n\r\n");
				}

				description.append(taskDefDescription);
			}
		}

		return description.toString();
	}

}
