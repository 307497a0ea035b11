package org.nordador.orqa.installation.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of 012_operations and 032_task through the assembled orqac (target/orqa, or the system property
 * orqa.home): each test writes a small task into the Model project of a temporary workspace and runs it.
 */
class TaskJobsTest {
	static final Path HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();

	record Result(int exit, String output) {}

	@TempDir
	Path workspace;

	@Test
	void variablesAndGroovyExpressions() throws Exception {
		write("variables.task", task("",
				step(op("core.setVariable", "name", "x", "expression", "2 * 21")),
				step(op("core.setVariable", "name", "list", "expression", "[1, 2, 3].collect { it * x }")),
				assigned("y", op("core.evaluate", "expression", "x + 1")),
				step(op("core.setVariable", "name", "text", "expression", "\"value ${x}\"", "outputType", "STRING")),
				print("\"x=$x list=$list y=$y ${text.class.simpleName} $text\"")));

		Result result = run("variables.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("x=42 list=[42, 84, 126] y=43 String value 42"), result.output());
	}

	@Test
	void controlFlow() throws Exception {
		write("control.task", task("",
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
				step(op("core.return", "value", "'done'")),
				print("'after return'")));

		Result result = run("control.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("group", "elseif", "case 5", "set 1 a", "set 2 b", "map k1=v1", "map k2=v2", "repeat 1", "repeat 2",
				"while 3 forever 3"), printed(result));
	}

	@Test
	void errorHandling() throws Exception {
		write("errors.task", task("",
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

		Result result = run("errors.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("caught Operation not permitted at this time: boom", "replaced caught", "attempts 3"), printed(result));
		assertTrue(result.output().contains("WARN : errors.task:16: TimeoutException"), result.output());
		assertTrue(result.output().contains("WARN : errors.task:18: a warning"), result.output());
	}

	@Test
	void failingStepGivesExitStatusAndProblem() throws Exception {
		write("failing.task", task("",
				step(op("core.evaluate", "expression", "throw new IllegalArgumentException('failed on purpose')")),
				print("'after'")));

		Result result = run("failing.task");

		assertNotEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("ERROR: failing.task:1: Illegal argument: failed on purpose"), result.output());
		assertFalse(result.output().contains("after"), result.output());
	}

	@Test
	void parallelStepsLoopBarrierAndMutex() throws Exception {
		write("parallel.task", task("",
				step(op("core.parallel", "poolSize", "2"),
						step(op("core.evaluate", "expression", "$TASK.a = 1")),
						step(op("core.evaluate", "expression", "$TASK.b = 2"))),
				step(op("core.parallelLoop", "loopSource", "[1, 2, 3, 4]", "loopVar", "i", "poolSize", "2"),
						step(op("core.mutex", "scope", "GLOBAL", "id", "sum"),
								step(op("core.evaluate", "expression", "$TASK.sum = ($TASK.sum ?: 0) + i"))),
						step(op("core.barrier"))),
				print("\"a=${$TASK.a} b=${$TASK.b} sum=${$TASK.sum}\"")));

		Result result = run("parallel.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("a=1 b=2 sum=10"), printed(result));
	}

	@Test
	void sleep() throws Exception {
		write("sleep.task", task("",
				step(op("core.setVariable", "name", "start", "expression", "System.nanoTime()")),
				step(op("core.sleep", "time", "0.5")),
				print("(System.nanoTime() - start) >= 500_000_000")));

		Result result = run("sleep.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("true"), printed(result));
	}

	@Test
	void taskCallsAnotherModelFileWithArguments() throws Exception {
		write("lib/greet.task", task(" parameters=\"greeting name\"",
				step(op("core.return", "value", "=\"$greeting, $name\"")),
				"  <metadata><parameter name=\"greeting\" defaultValue=\"Hello\"/></metadata>\n"));
		write("calls.task", task("",
				assigned("g1", "file:/lib/greet.task?name=World"),
				assigned("g2", op("core.runFile", "filePath", "lib/greet.task", "arguments", "greeting=Hi name=Bob")),
				print("\"$g1 / $g2\"")));

		Result result = run("calls.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("Hello, World / Hi, Bob"), printed(result));
	}

	@Test
	void parametersWithDefaultsChoicesAndValidation() throws Exception {
		write("params.task", task(" description=\"Greets\" parameters=\"greeting count mode code\"",
				print("\"$greeting x${count as int} $mode $code\""),
				"  <metadata>\n"
						+ "    <parameter name=\"greeting\" defaultValue=\"Hello\"/>\n"
						+ "    <parameter name=\"count\" defaultValue=\"2\" type=\"NUMBER\"/>\n"
						+ "    <parameter name=\"mode\" defaultValue=\"fast\" choiceList=\"fast,slow\" type=\"CHOICE\"/>\n"
						+ "    <parameter name=\"code\" description=\"three capitals\" defaultValue=\"ABC\" validator=\"[A-Z]{3}\"/>\n"
						+ "  </metadata>\n"));

		Result defaults = run("params.task");
		Result given = run("params.task", "count=3", "mode=slow", "greeting=Hey");
		Result invalid = run("params.task", "code=abcd");

		assertEquals(List.of("Hello x2 fast ABC"), printed(defaults), defaults.output());
		assertEquals(List.of("Hey x3 slow ABC"), printed(given), given.output());
		assertNotEquals(0, invalid.exit(), invalid.output());
		assertTrue(invalid.output().contains("Invalid format for 'code'"), invalid.output());
	}

	@Test
	void mavenDependencyOnTheGroovyClassPath() throws Exception {
		// gson is in the local Maven repository: 032_task embeds it.
		write("deps.task", task("",
				print("new com.google.gson.Gson().toJson([a: 1])"),
				"  <dependencies>\n    <dependency type=\"maven\" includeTransitiveDependencies=\"true\" groupId=\"com.google.code.gson\""
						+ " artifactId=\"gson\" version=\"2.15.0\"/>\n  </dependencies>\n"));

		Result result = run("deps.task");

		assertEquals(0, result.exit(), result.output());
		assertEquals(List.of("{\"a\":1}"), printed(result));
	}

	@Test
	void prerequisiteFallbackActions() throws Exception {
		for (String action : List.of("WARNING", "SKIP", "ERROR")) {
			write(action + ".task", task("", print("'ran'"),
					"  <prerequisites><prerequisite name=\"Nothing\" version=\"1\" fallbackAction=\"" + action + "\"/></prerequisites>\n"));
		}

		Result warning = run("WARNING.task");
		Result skip = run("SKIP.task");
		Result error = run("ERROR.task");

		assertEquals(0, warning.exit(), warning.output());
		assertTrue(warning.output().contains("WARN : WARNING.task: Unsupported prerequisite 'Nothing'"), warning.output());
		assertEquals(List.of("ran"), printed(warning));
		assertEquals(0, skip.exit(), skip.output());
		assertEquals(List.of(), printed(skip));
		assertNotEquals(0, error.exit(), error.output());
		assertTrue(error.output().contains("ERROR: ERROR.task: Unsupported prerequisite 'Nothing'"), error.output());
		assertEquals(List.of(), printed(error));
	}

	@Test
	void helpTopicOfATask() throws Exception {
		write("lib/help.task", task(" description=\"Says hello\" parameters=\"who\"", print("who"),
				"  <metadata><parameter name=\"who\" description=\"whom to greet\" defaultValue=\"you\"/></metadata>\n"));

		Result result = runCommand("help", "task", "lib/help.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("Says hello"), result.output());
		assertTrue(result.output().contains("who                 : \twhom to greet (default=you)"), result.output());
		assertTrue(result.output().contains("orqac lib/help.task  who=<value>"), result.output());
	}

	// helpers

	/** An operation URI; values starting with "=" are Groovy expressions. */
	private static String op(String opId, String... namesAndValues) {
		StringBuilder uri = new StringBuilder("op://").append(opId);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			uri.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return uri.toString();
	}

	private static String step(String uri, String... children) {
		return assigned(null, uri, children);
	}

	/** A step whose result goes into the variable assignTo. */
	private static String assigned(String assignTo, String uri, String... children) {
		String head = "<step uri=\"" + uri.replace("&", "&amp;").replace("\"", "&quot;") + "\""
				+ (assignTo == null ? "" : " assignTo=\"" + assignTo + "\"");
		return children.length == 0 ? head + "/>\n" : head + ">\n" + String.join("", children) + "</step>\n";
	}

	private static String print(String expression) {
		return step(op("core.evaluate", "expression", "println(" + expression + ")"));
	}

	private static String task(String attributes, String... content) {
		return "<task specification=\"1.1\"" + attributes + ">\n" + String.join("", content) + "</task>\n";
	}

	private void write(String path, String content) throws Exception {
		Path file = workspace.resolve("Model").resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	/** The lines the task printed (console INFO lines). */
	private static List<String> printed(Result result) {
		List<String> lines = new ArrayList<>();
		for (String line : result.output().replaceAll("\u001B\\[[0-9;]*m", "").split("\\R")) {
			if (line.startsWith("INFO : ")) {
				lines.add(line.substring("INFO : ".length()));
			}
		}
		return lines;
	}

	private Result run(String modelFile, String... arguments) throws Exception {
		List<String> args = new ArrayList<>(List.of(modelFile));
		args.addAll(List.of(arguments));
		return runCommand(args.toArray(new String[0]));
	}

	private Result runCommand(String... arguments) throws Exception {
		List<String> command = new ArrayList<>(List.of(HOME.resolve("orqac").toString(), "-data", workspace.toString()));
		command.addAll(List.of(arguments));
		Path log = Files.createTempFile(workspace, "orqac", ".out");
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile());
		// the Maven dependency provider reads the local repository of this build
		String localRepository = System.getProperty("localRepository", System.getProperty("maven.repo.local"));
		if (localRepository != null) {
			builder.environment().merge("ORQA_VMARGS", "-Dmaven.repo.local=" + localRepository, (a, b) -> a + " " + b);
		}
		Process process = builder.start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new AssertionError("orqac did not finish: " + Files.readString(log));
		}
		return new Result(process.exitValue(), Files.readString(log));
	}
}
