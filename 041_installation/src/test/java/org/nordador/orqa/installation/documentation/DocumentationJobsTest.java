package org.nordador.orqa.installation.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;
import static org.nordador.orqa.installation.Orqac.step;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * The test step and test scenario operations of 016_documentation through the assembled orqac (target/orqa, or the
 * system property orqa.home).
 */
class DocumentationJobsTest {
	@TempDir
	Path workspace;

	@Test
	void scenarioRunsItsTestStepsAndAManualStepAsksOnTheConsole() throws Exception {
		Orqac.write(workspace, "scenario.task", Orqac.task("",
				step(op("documentation.testscenario", "id", "TC1"),
						step(op("documentation.teststep", "description", "Log in", "expectedResult", "Logged in"), print("'step 1'")),
						step(op("documentation.teststep", "description", "Nothing to do")),
						step(op("documentation.teststep", "description", "Check the screen", "manualPrompt", "true")),
						print("'after manual step'"))));

		Orqac.Result passed = Orqac.runWith(workspace, "", "1\n", "scenario.task");
		Orqac.Result failed = Orqac.runWith(workspace, "", "2\n", "scenario.task");

		assertEquals(0, passed.exit(), passed.output());
		String output = passed.output().replaceAll("\u001B\\[[0-9;]*m", "").replace("\r", "");
		assertTrue(output.contains("INFO : step 1\n"), output);
		// only the step with manualPrompt and no sub-steps asks; the default of manualPrompt is false
		assertEquals(1, output.split("Pass \\(1\\) or Fail \\(2\\)\\?", -1).length - 1, output);
		assertTrue(output.contains("Please perform the manual action: 'Test Step'"), output);
		assertTrue(output.contains("Description:\nINFO : Check the screen"), output);
		assertTrue(output.contains("after manual step"), output);
		assertNotEquals(0, failed.exit(), failed.output());
		assertTrue(failed.output().contains("Manual action resulted in failure."), failed.output());
		assertFalse(failed.output().contains("after manual step"), failed.output());
	}
}
