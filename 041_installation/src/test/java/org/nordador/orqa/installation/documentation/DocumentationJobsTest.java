package org.nordador.orqa.installation.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The test step and test scenario operations of 016_documentation through the assembled orqac (target/orqa, or the
 * system property orqa.home).
 */
class DocumentationJobsTest {
	static final Path HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();

	record Result(int exit, String output) {}

	@TempDir
	Path workspace;

	@Test
	void scenarioRunsItsTestStepsAndAManualStepAsksOnTheConsole() throws Exception {
		write("scenario.task", "<task specification=\"1.1\">\n"
				+ step(op("documentation.testscenario", "id", "TC1"),
						step(op("documentation.teststep", "description", "Log in", "expectedResult", "Logged in"), print("'step 1'")),
						step(op("documentation.teststep", "description", "Nothing to do")),
						step(op("documentation.teststep", "description", "Check the screen", "manualPrompt", "true")),
						print("'after manual step'"))
				+ "</task>\n");

		Result passed = run("scenario.task", "1\n");
		Result failed = run("scenario.task", "2\n");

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

	// helpers, as in TaskJobsTest

	private static String op(String opId, String... namesAndValues) {
		StringBuilder uri = new StringBuilder("op://").append(opId);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			uri.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return uri.toString();
	}

	private static String step(String uri, String... children) {
		String head = "<step uri=\"" + uri.replace("&", "&amp;").replace("\"", "&quot;") + "\"";
		return children.length == 0 ? head + "/>\n" : head + ">\n" + String.join("", children) + "</step>\n";
	}

	private static String print(String expression) {
		return step(op("core.evaluate", "expression", "println(" + expression + ")"));
	}

	private void write(String path, String content) throws Exception {
		Path file = workspace.resolve("Model").resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	/** Runs orqac on the model file with the given text as its standard input. */
	private Result run(String modelFile, String input) throws Exception {
		List<String> command = List.of(HOME.resolve("orqac").toString(), "-data", workspace.toString(), modelFile);
		Path in = Files.writeString(Files.createTempFile(workspace, "orqac", ".in"), input);
		Path log = Files.createTempFile(workspace, "orqac", ".out");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectInput(in.toFile())
				.redirectOutput(log.toFile()).start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new AssertionError("orqac did not finish: " + Files.readString(log));
		}
		return new Result(process.exitValue(), Files.readString(log));
	}
}
