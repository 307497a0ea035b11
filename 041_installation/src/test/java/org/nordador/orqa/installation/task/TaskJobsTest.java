package org.nordador.orqa.installation.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;
import static org.nordador.orqa.installation.Orqac.step;
import static org.nordador.orqa.installation.Orqac.task;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * The jobs of 012_operations and 032_task through the assembled orqac (target/orqa, or the system property
 * orqa.home): each test writes a small task into the Model project of a temporary workspace and runs it.
 */
class TaskJobsTest {
	@TempDir
	Path workspace;

	@Test
	void variablesAndGroovyExpressions() throws Exception {
		Orqac.write(workspace, "variables.task", task("",
				step(op("core.setVariable", "name", "x", "expression", "2 * 21")),
				step(op("core.setVariable", "name", "list", "expression", "[1, 2, 3].collect { it * x }")),
				assigned("y", op("core.evaluate", "expression", "x + 1")),
				step(op("core.setVariable", "name", "text", "expression", "\"value ${x}\"", "outputType", "STRING")),
				print("\"x=$x list=$list y=$y ${text.class.simpleName} $text\"")));

		Orqac.Result result = Orqac.run(workspace, "variables.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("x=42 list=[42, 84, 126] y=43 String value 42"), result.output());
	}

	@Test
	void controlFlowAndSleep() throws Exception {
		Orqac.write(workspace, "control.task", task("",
				step(op("core.group"), print("'group'")),
				step(op("core.setVariable", "name", "n", "expression", "5")),
				step(op("core.if", "condition", "=n > 10"), print("'if'")),
				step(op("core.elseif", "condition", "=n > 3"), print("'elseif'")),
				step(op("core.else"), print("'else'")),
				step(op("core.switch", "value", "=n"),
						step(op("core.case", "value", "4"), print("'case 4'")),
						step(op("core.case", "value", "5"), print("'case 5'")),
						step(op("core.case"), print("'default'"))),
				step(op("core.loop", "loopSource", "['a', 'b']", "loopVar", "item", "loopIndex", "i"), print("\"set $i $item\"")),
				step(op("core.loopMap", "dictionary", "k1: 'v1', k2: 'v2'", "keyName", "k", "valueName", "v"), print("\"map $k=$v\"")),
				step(op("core.repeat", "count", "2", "loopIndex", "r"), print("\"repeat $r\"")),
				step(op("core.setVariable", "name", "w", "expression", "0")),
				step(op("core.while", "condition", "w < 3"), step(op("core.setVariable", "name", "w", "expression", "w + 1"))),
				step(op("core.forever", "loopIndex", "f"), step(op("core.if", "condition", "=f >= 3"), step(op("core.break")))),
				print("\"while $w forever $f\""),
				step(op("core.setVariable", "name", "start", "expression", "System.nanoTime()")),
				step(op("core.sleep", "time", "0.5")),
				print("'slept ' + ((System.nanoTime() - start) >= 500_000_000)"),
				step(op("core.return", "value", "'done'")),
				print("'after return'")));

		Orqac.Result result = Orqac.run(workspace, "control.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("group", "elseif", "case 5", "set 1 a", "set 2 b", "map k1=v1", "map k2=v2", "repeat 1", "repeat 2",
				"while 3 forever 3", "slept true"), result.printed());
	}

	@Test
	void errorHandling() throws Exception {
		Orqac.write(workspace, "errors.task", task("",
				step(op("core.try"), step(op("core.evaluate", "expression", "throw new IllegalStateException('boom')"))),
				step(op("core.catch", "errorName", "e"), print("'caught ' + e")),
				step(op("core.ignoreProblems"), step(op("core.evaluate", "expression", "throw new RuntimeException('ignored')"))),
				step(op("core.try"), step(op("core.replaceError", "newMessage", "replaced message"),
						step(op("core.evaluate", "expression", "throw new RuntimeException('original')")))),
				step(op("core.catch", "messages", "replaced*"), print("'replaced caught'")),
				step(op("core.setVariable", "name", "attempts", "expression", "0")),
				step(op("core.retry", "maxAttempts", "3"),
						step(op("core.setVariable", "name", "attempts", "expression", "attempts + 1")),
						step(op("core.evaluate", "expression", "if (attempts < 3) throw new RuntimeException('again')"))),
				step(op("core.timeout", "timeout", "0.2", "warnOnly", "true"),
						step(op("core.evaluate", "expression", "def t = System.currentTimeMillis(); while (System.currentTimeMillis() - t < 1000) {}"))),
				step(op("core.reportWarning", "message", "a warning")),
				print("\"attempts $attempts\"")));

		Orqac.Result result = Orqac.run(workspace, "errors.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("caught Operation not permitted at this time: boom", "replaced caught", "attempts 3"), result.printed());
		assertTrue(result.output().contains("WARN : errors.task:16: TimeoutException"), result.output());
		assertTrue(result.output().contains("WARN : errors.task:18: a warning"), result.output());
	}

	@Test
	void parallelStepsLoopBarrierAndMutex() throws Exception {
		Orqac.write(workspace, "parallel.task", task("",
				step(op("core.parallel", "poolSize", "2"),
						step(op("core.evaluate", "expression", "$TASK.a = 1")),
						step(op("core.evaluate", "expression", "$TASK.b = 2"))),
				step(op("core.parallelLoop", "loopSource", "[1, 2, 3, 4]", "loopVar", "i", "poolSize", "2"),
						step(op("core.mutex", "scope", "GLOBAL", "id", "sum"),
								step(op("core.evaluate", "expression", "$TASK.sum = ($TASK.sum ?: 0) + i"))),
						step(op("core.barrier"))),
				print("\"a=${$TASK.a} b=${$TASK.b} sum=${$TASK.sum}\"")));

		Orqac.Result result = Orqac.run(workspace, "parallel.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("a=1 b=2 sum=10"), result.printed());
	}

	@Test
	void parallelLoopOverMoreItemsThanOnePhaserHolds() throws Exception {
		// the items come slower than they run: item 65535 comes once item 65534 has run
		Orqac.write(workspace, "long.task", task("",
				step(op("core.parallelLoop", "loopSource", "({ -> (1..65536).stream().peek { if (it == 65535) while (!$TASK.ran) sleep(100) }.iterator() } as Iterable)",
						"loopVar", "i", "poolSize", "2"), step(op("core.evaluate", "expression", "if (i == 65534) $TASK.ran = true"))),
				print("'looped'")));

		Orqac.Result result = Orqac.run(workspace, "long.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("looped"), result.printed());
	}

	@Test
	void dateToStringTextBecomesADateUnderAGermanLocale() throws Exception {
		Orqac.write(workspace, "date.task", task("",
				step(op("core.setVariable", "name", "d", "expression", "'Thu Dec 17 19:45:44 UTC 2026'", "outputType", "DATE")),
				print("d.time")));

		Orqac.Result result = Orqac.runWith(workspace, "-Duser.language=de -Duser.country=DE", null, "date.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("1797536744000"), result.printed());
	}

	@Test
	void taskCallsAnotherModelFileWithArguments() throws Exception {
		Orqac.write(workspace, "lib/greet.task", task(" parameters=\"greeting name\"",
				step(op("core.return", "value", "=\"$greeting, $name\"")),
				"  <metadata><parameter name=\"greeting\" defaultValue=\"Hello\"/></metadata>\n"));
		Orqac.write(workspace, "calls.task", task("",
				assigned("g1", "file:/lib/greet.task?name=World"),
				assigned("g2", op("core.runFile", "filePath", "lib/greet.task", "arguments", "greeting=Hi name=Bob")),
				print("\"$g1 / $g2\"")));

		Orqac.Result result = Orqac.run(workspace, "calls.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("Hello, World / Hi, Bob"), result.printed());
	}

	@Test
	void parametersWithDefaultsChoicesAndValidation() throws Exception {
		Orqac.write(workspace, "params.task", task(" description=\"Greets\" parameters=\"greeting count mode code\"",
				print("\"$greeting x${count as int} $mode $code\""),
				"  <metadata>\n"
						+ "    <parameter name=\"greeting\" defaultValue=\"Hello\"/>\n"
						+ "    <parameter name=\"count\" defaultValue=\"2\" type=\"NUMBER\"/>\n"
						+ "    <parameter name=\"mode\" defaultValue=\"fast\" choiceList=\"fast,slow\" type=\"CHOICE\"/>\n"
						+ "    <parameter name=\"code\" description=\"three capitals\" defaultValue=\"ABC\" validator=\"[A-Z]{3}\"/>\n"
						+ "  </metadata>\n"));

		Orqac.Result defaults = Orqac.run(workspace, "params.task");
		Orqac.Result given = Orqac.run(workspace, "params.task", "count=3", "mode=slow", "greeting=Hey");
		Orqac.Result invalid = Orqac.run(workspace, "params.task", "code=abcd");

		assertEquals(List.of("Hello x2 fast ABC"), defaults.printed(), defaults.output());
		assertEquals(List.of("Hey x3 slow ABC"), given.printed(), given.output());
		assertNotEquals(0, invalid.exit(), invalid.output());
		assertTrue(invalid.output().contains("Invalid format for 'code'"), invalid.output());
	}

	@Test
	void mavenDependencyOnTheGroovyClassPath() throws Exception {
		// gson is in the local Maven repository: 032_task embeds it.
		Orqac.write(workspace, "deps.task", task("",
				print("new com.google.gson.Gson().toJson([a: 1])"),
				"  <dependencies>\n    <dependency type=\"maven\" includeTransitiveDependencies=\"true\" groupId=\"com.google.code.gson\""
						+ " artifactId=\"gson\" version=\"2.15.0\"/>\n  </dependencies>\n"));

		Orqac.Result result = Orqac.run(workspace, "deps.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("{\"a\":1}"), result.printed());
	}

	@Test
	void dependenciesOfTypesWithNoProviderAreEachReported() throws Exception {
		Orqac.write(workspace, "deps.task", task("", print("'ran'"),
				"  <dependencies>\n    <dependency type=\"ivy\" name=\"a\"/>\n    <dependency type=\"gradle\" name=\"b\"/>\n  </dependencies>\n"));

		Orqac.Result result = Orqac.run(workspace, "deps.task");

		assertEquals(5, result.exit(), result.output());
		assertTrue(result.output().contains("ERROR: deps.task: Dependency provider for dependency type 'ivy"), result.output());
		assertTrue(result.output().contains("ERROR: deps.task: Dependency provider for dependency type 'gradle"), result.output());
		assertEquals(List.of(), result.printed(), result.output());
	}

	@Test
	void prerequisiteFallbackActions() throws Exception {
		for (String action : List.of("WARNING", "SKIP", "ERROR")) {
			Orqac.write(workspace, action + ".task", task("", print("'ran'"),
					"  <prerequisites><prerequisite name=\"Nothing\" version=\"1\" fallbackAction=\"" + action + "\"/></prerequisites>\n"));
		}

		Orqac.Result warning = Orqac.run(workspace, "WARNING.task");
		Orqac.Result skip = Orqac.run(workspace, "SKIP.task");
		Orqac.Result error = Orqac.run(workspace, "ERROR.task");

		assertEquals(0, warning.exit(), warning.output());
		assertTrue(warning.output().contains("WARN : WARNING.task: Unsupported prerequisite 'Nothing'"), warning.output());
		assertEquals(List.of("ran"), warning.printed());
		assertEquals(0, skip.exit(), skip.output());
		assertEquals(List.of(), skip.printed());
		assertNotEquals(0, error.exit(), error.output());
		assertTrue(error.output().contains("ERROR: ERROR.task: Unsupported prerequisite 'Nothing'"), error.output());
		assertEquals(List.of(), error.printed());
	}

	@Test
	void javaPrerequisite() throws Exception {
		int java = Runtime.version().feature();
		for (int version : List.of(java, java + 1)) {
			Orqac.write(workspace, "java" + version + ".task", task("", print("'ran'"),
					"  <prerequisites><prerequisite name=\"Java\" version=\"" + version + "\" fallbackAction=\"ERROR\"/></prerequisites>\n"));
		}

		Orqac.Result met = Orqac.run(workspace, "java" + java + ".task");
		Orqac.Result unmet = Orqac.run(workspace, "java" + (java + 1) + ".task");

		assertEquals(0, met.exit(), met.output());
		assertEquals(List.of("ran"), met.printed(), met.output());
		assertEquals(5, unmet.exit(), unmet.output());
		assertTrue(unmet.output().contains("Java " + (java + 1) + " or later is required"), unmet.output());
		assertEquals(List.of(), unmet.printed(), unmet.output());
	}

	@Test
	void helpTopicOfATask() throws Exception {
		Orqac.write(workspace, "lib/help.task", task(" description=\"Says hello\" parameters=\"who\"", print("who"),
				"  <metadata><parameter name=\"who\" description=\"whom to greet\" defaultValue=\"you\"/></metadata>\n"));

		Orqac.Result result = Orqac.run(workspace, "help", "task", "lib/help.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("Says hello"), result.output());
		assertTrue(result.output().contains("who                 : \twhom to greet (default=you)"), result.output());
		assertTrue(result.output().contains("orqac lib/help.task  who=<value>"), result.output());
	}

	@Test
	void redactPasswordsInAFolderOfTasks() throws Exception {
		Orqac.write(workspace, "tasks/db.task", task("", step(op("db.startSession", "username", "orqa", "password", "secret1"))));
		Orqac.write(workspace, "other/keep.task", task("", step(op("db.startSession", "password", "secret2"))));

		Orqac.Result result = Orqac.run(workspace, "-redactPasswords", "tasks");

		assertEquals(0, result.exit(), result.output());
		String redacted = Files.readString(Orqac.model(workspace).resolve("tasks/db.task"));
		assertTrue(redacted.contains("password=REDACTED") && !redacted.contains("secret1"), redacted);
		assertTrue(redacted.contains("username=orqa"), redacted);
		assertTrue(Files.readString(Orqac.model(workspace).resolve("other/keep.task")).contains("secret2"));
	}
}
