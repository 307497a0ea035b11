package org.nordador.orqa.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.nordador.orqa.task.TaskStep;

/**
 * The step kinds and texts that the Test Steps view, the scenario files and the spreadsheets are built from.
 */
class StepUtilsTest {

	@Test
	void recordedTestStepKeepsItsNonNullArgumentsAsDescriptionAndExpectedResult() {
		Map<String, Object> arguments = new LinkedHashMap<>();
		arguments.put("description", "Log in as admin");
		arguments.put("expectedResult", "The start page shows");
		arguments.put("screenshot", null);

		TaskStep step = StepUtils.createTaskStep("Login", arguments, StepUtils.TEST_STEP_ID, null, true, false);

		assertTrue(StepUtils.isTestStep(step));
		assertFalse(StepUtils.isTestScenario(step));
		assertTrue(step.isTest());
		assertEquals(Map.of("description", "Log in as admin", "expectedResult", "The start page shows"),
				StepUtils.getArguments(step));
		assertEquals("Log in as admin", StepUtils.getTestStepDescription(step));
		assertEquals("The start page shows", StepUtils.getTestStepExpectedResult(step));
	}

	@Test
	void taskDefinitionIsAFileStepWhoseExtensionIsTaskdefInAnyCase() {
		TaskStep definition = StepUtils.createTaskStep("Open", new LinkedHashMap<>(), null, new Path("lib/open.TASKDEF"), false, false);
		TaskStep task = StepUtils.createTaskStep("Other", new LinkedHashMap<>(), null, new Path("lib/open.task"), false, false);

		assertTrue(StepUtils.isTaskDefinition(definition));
		assertFalse(StepUtils.isTestStep(definition));
		assertFalse(StepUtils.isTaskDefinition(task));
	}
}
