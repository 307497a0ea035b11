package org.nordador.orqa.installation;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the assembled orqac (target/orqa, or the system property orqa.home) in a test workspace whose Model project
 * holds the model files the test wrote; the one runner of the orqac job tests.
 */
public final class Orqac {
	public static final Path HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();

	public record Result(int exit, String output) {
		/** The lines the task printed (console INFO lines). */
		public List<String> printed() {
			List<String> lines = new ArrayList<>();
			for (String line : output.replaceAll("\u001B\\[[0-9;]*m", "").split("\\R")) {
				if (line.startsWith("INFO : ")) {
					lines.add(line.substring("INFO : ".length()));
				}
			}
			return lines;
		}
	}

	private Orqac() {}

	/** An operation URI; the values are URL-encoded, values starting with "=" are Groovy expressions. */
	public static String op(String opId, String... namesAndValues) {
		StringBuilder uri = new StringBuilder("op://").append(opId);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			uri.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return uri.toString();
	}

	/** A step with sub-steps. */
	public static String step(String uri, String... children) {
		return assigned(null, uri, children);
	}

	/** A step whose result goes into the variable assignTo, with sub-steps. */
	public static String assigned(String assignTo, String uri, String... children) {
		String head = "<step uri=\"" + uri.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\""
				+ (assignTo == null ? "" : " assignTo=\"" + assignTo + "\"");
		return children.length == 0 ? head + "/>\n" : head + ">\n" + String.join("", children) + "</step>\n";
	}

	public static String print(String expression) {
		return step(op("core.evaluate", "expression", "println(" + expression + ")"));
	}

	/** A task file; attributes such as " parameters=\"a b\"" ("" for none). */
	public static String task(String attributes, String... content) {
		return "<task specification=\"1.1\"" + attributes + ">\n" + String.join("", content) + "</task>\n";
	}

	/** The Model project of the workspace. */
	public static Path model(Path workspace) throws IOException {
		return Files.createDirectories(workspace.resolve("Model"));
	}

	/** Writes a file (path relative to the Model project). */
	public static Path write(Path workspace, String path, String content) throws IOException {
		Path file = model(workspace).resolve(path);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	/** orqac -data workspace arguments (a model file with name=value arguments, or a command). */
	public static Result run(Path workspace, String... arguments) throws Exception {
		return runWith(workspace, "", null, arguments);
	}

	/** As run, with JVM options (ORQA_VMARGS) and the text given on standard input (null for none). */
	public static Result runWith(Path workspace, String vmArgs, String input, String... arguments) throws Exception {
		return runFrom(HOME, workspace, vmArgs, input, arguments);
	}

	/** As runWith, with the orqac of the installation in home. */
	public static Result runFrom(Path home, Path workspace, String vmArgs, String input, String... arguments) throws Exception {
		List<String> command = new ArrayList<>(List.of(home.resolve("orqac").toString(), "-data", workspace.toString()));
		command.addAll(List.of(arguments));
		Path log = Files.createTempFile(workspace, "orqac", ".out");
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile());
		if (input != null) {
			builder.redirectInput(Files.writeString(Files.createTempFile(workspace, "orqac", ".in"), input).toFile());
		}
		builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
		// the Maven dependency provider reads the local repository of this build
		String localRepository = System.getProperty("localRepository", System.getProperty("maven.repo.local"));
		builder.environment().put("ORQA_VMARGS", vmArgs + (localRepository == null ? "" : " -Dmaven.repo.local=" + localRepository));
		Process process = builder.start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new AssertionError("orqac did not finish: " + Files.readString(log));
		}
		return new Result(process.exitValue(), Files.readString(log));
	}
}
