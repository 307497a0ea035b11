package org.nordador.orqa.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;
import static org.nordador.orqa.installation.Orqac.step;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the assembled installation's orqac script as a user would, on a workspace made for each test.
 */
class OrqacTest {

	@TempDir
	Path workspace;

	@Test
	void helpListsTheTopics() throws Exception {
		Orqac.Result run = Orqac.run(workspace, "help");
		assertEquals(0, run.exit(), run.output());
		assertTrue(run.output().contains("orqac <model file> [name=value ...]"), run.output());
		assertTrue(run.output().contains("task <taskpath>"), run.output());
	}

	@Test
	void aFailingStepIsATaskError() throws Exception {
		Orqac.write(workspace, "failing.task", Orqac.task("",
				step(op("core.evaluate", "expression", "throw new IllegalArgumentException('failed on purpose')")),
				print("'after'")));
		Orqac.Result run = Orqac.run(workspace, "failing.task");
		assertEquals(5, run.exit(), run.output());
		assertTrue(run.output().contains("Task Error"), run.output());
		assertTrue(run.output().contains("ERROR: failing.task:1: Illegal argument: failed on purpose"), run.output());
		assertFalse(run.output().contains("after"), run.output());
	}

	@Test
	void anUnknownFileTypeIsAnIllegalArgument() throws Exception {
		Orqac.write(workspace, "notes.txt", "not a model file");
		Orqac.Result run = Orqac.run(workspace, "notes.txt");
		assertEquals(2, run.exit(), run.output());
		assertTrue(run.output().contains("Unsupported File Type - txt"), run.output());
	}

	@Test
	void theThreadDumperAutoStartupDumpsThreadsOnAnUnknownModelFile() throws Exception {
		File dumps = Orqac.HOME.resolve("logs/threaddumps").toFile();
		int before = dumps.exists() ? dumps.list().length : 0;
		Orqac.Result run = Orqac.runWith(workspace, "-DthreadDumpOnError=true", null, "missing.task");
		assertEquals(2, run.exit(), run.output());
		assertTrue(run.output().contains("Model file missing.task does not exist"), run.output());
		assertTrue(dumps.list() != null && dumps.list().length > before, run.output());
	}

	@Test
	void aLinePrefixWithAnUnclosedParameterStillPrints() throws Exception {
		Orqac.write(workspace, "hello.task", Orqac.task("", print("'hello'")));
		Orqac.Result run = Orqac.runWith(workspace, "-Dconsole.log.line.prefix=%TIMESTAMP{HH:mm", null, "hello.task");
		assertEquals(0, run.exit(), run.output());
		assertTrue(run.output().contains("hello"), run.output());
	}

	@Test
	void aFileAddedToAUsedWorkspaceIsSeen() throws Exception {
		Orqac.write(workspace, "first.task", Orqac.task("", print("'first'")));
		assertEquals(0, Orqac.run(workspace, "first.task").exit());
		Orqac.write(workspace, "sub/added.task", Orqac.task("", step(op("db.startSession", "password", "secret"))));

		Orqac.Result run = Orqac.run(workspace, "-redactPasswords", "sub/added.task");

		assertEquals(0, run.exit(), run.output());
		assertTrue(Files.readString(Orqac.model(workspace).resolve("sub/added.task")).contains("password=REDACTED"), run.output());
	}
}
