package org.nordador.orqa.installation.data;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Writes task files into the Model project of a test workspace and runs them with the assembled orqac
 * (target/orqa, or the system property orqa.home).
 */
final class Jobs {
	static final Path HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();

	record Result(int exit, String output) {}

	private Jobs() {}

	/** An op:// URI; the values are URL-encoded. */
	static String op(String opId, String... namesAndValues) {
		StringBuilder uri = new StringBuilder("op://").append(opId);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			uri.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return uri.toString();
	}

	/** A step whose result goes into the variable assignTo (null for none), with sub-steps. */
	static String step(String assignTo, String uri, String... children) {
		String head = "<step uri=\"" + uri.replace("&", "&amp;").replace("\"", "&quot;") + "\""
				+ (assignTo == null ? "" : " assignTo=\"" + assignTo + "\"");
		return children.length == 0 ? head + "/>\n" : head + ">\n" + String.join("", children) + "</step>\n";
	}

	static String print(String expression) {
		return step(null, op("core.evaluate", "expression", "println(" + expression + ")"));
	}

	static String task(String... steps) {
		return "<task specification=\"1.1\">\n" + String.join("", steps) + "</task>\n";
	}

	static Path write(Path workspace, String name, String content) throws Exception {
		Path file = workspace.resolve("Model").resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	static Result run(Path workspace, String modelFile) throws Exception {
		List<String> command = new ArrayList<>(List.of(HOME.resolve("orqac").toString(), "-data", workspace.toString(), modelFile));
		Path log = Files.createTempFile(workspace, "orqac", ".out");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new AssertionError("orqac did not finish: " + Files.readString(log));
		}
		return new Result(process.exitValue(), Files.readString(log));
	}
}
