package org.nordador.orqa.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the assembled installation's orqac script as a user would, on a workspace made for each test.
 */
class OrqacTest {

	private static final Path ORQA_HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();

	@TempDir
	Path workspace;

	private record Run(int exitStatus, String output) {
	}

	private Run orqac(String vmArgs, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(ORQA_HOME.resolve("orqac").toString(), "-data", workspace.toString()));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
		builder.environment().put("ORQA_VMARGS", vmArgs);
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(2, TimeUnit.MINUTES), output);
		return new Run(process.exitValue(), output);
	}

	private void modelFile(String name, String content) throws IOException {
		Files.createDirectories(workspace.resolve("Model"));
		Files.writeString(workspace.resolve("Model").resolve(name), content);
	}

	private static String task(String... expressions) {
		StringBuilder task = new StringBuilder("<task specification=\"1.1\" parameters=\"who\">\n");
		for (String expression : expressions) {
			task.append("  <step uri=\"op://core.evaluate?expression=").append(expression).append("\"/>\n");
		}
		return task.append("  <metadata><parameter name=\"who\" defaultValue=\"world\"/></metadata>\n</task>\n").toString();
	}

	@Test
	void helpListsTheTopics() throws Exception {
		Run run = orqac("", "help");
		assertEquals(0, run.exitStatus(), run.output());
		assertTrue(run.output().contains("orqac <model file> [name=value ...]"), run.output());
		assertTrue(run.output().contains("task <taskpath>"), run.output());
	}

	@Test
	void runsAModelFileWithItsParameters() throws Exception {
		modelFile("hello.task", task("println(%22hello%20%22%20%2B%20who)"));
		Run run = orqac("", "hello.task", "who=orqa");
		assertEquals(0, run.exitStatus(), run.output());
		assertTrue(run.output().contains("hello orqa"), run.output());
	}

	@Test
	void aFailingStepIsATaskError() throws Exception {
		modelFile("divide.task", task("1/0"));
		Run run = orqac("", "divide.task");
		assertEquals(5, run.exitStatus(), run.output());
		assertTrue(run.output().contains("Task Error"), run.output());
	}

	@Test
	void anUnknownModelFileIsAnIllegalArgument() throws Exception {
		Run run = orqac("", "missing.task");
		assertEquals(2, run.exitStatus(), run.output());
		assertTrue(run.output().contains("Model file missing.task does not exist"), run.output());
	}

	@Test
	void anUnknownFileTypeIsAnIllegalArgument() throws Exception {
		modelFile("notes.txt", "not a model file");
		Run run = orqac("", "notes.txt");
		assertEquals(2, run.exitStatus(), run.output());
		assertTrue(run.output().contains("Unsupported File Type - txt"), run.output());
	}

	@Test
	void theThreadDumperAutoStartupDumpsThreadsOnAnError() throws Exception {
		File dumps = ORQA_HOME.resolve("logs/threaddumps").toFile();
		int before = dumps.exists() ? dumps.list().length : 0;
		Run run = orqac("-DthreadDumpOnError=true", "missing.task");
		assertEquals(2, run.exitStatus(), run.output());
		assertTrue(dumps.list() != null && dumps.list().length > before, run.output());
	}
}
