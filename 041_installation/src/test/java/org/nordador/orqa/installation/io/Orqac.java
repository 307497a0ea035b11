package org.nordador.orqa.installation.io;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the assembled orqac (target/orqa, or the system property orqa.home) on model files written
 * into the Model project of a test workspace.
 */
final class Orqac {
	static final Path HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();

	record Result(int exit, String output) {}

	private Orqac() {}

	/** A task step calling an operation; values starting with "=" are Groovy expressions. */
	static String step(String opId, String assignTo, String... namesAndValues) {
		StringBuilder uri = new StringBuilder("op://").append(opId);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			uri.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return "  <step uri=\"" + xml(uri.toString()) + "\"" + (assignTo == null ? "" : " assignTo=\"" + assignTo + "\"") + "/>\n";
	}

	static String task(String parameters, String... steps) {
		return "<task specification=\"1.1\"" + (parameters == null ? "" : " parameters=\"" + parameters + "\"") + ">\n"
				+ String.join("", steps) + "</task>\n";
	}

	static Path model(Path workspace) throws IOException {
		return Files.createDirectories(workspace.resolve("Model"));
	}

	static Result run(Path workspace, String modelFile, String... arguments) throws Exception {
		List<String> command = new ArrayList<>(List.of(HOME.resolve("orqac").toString(), "-data", workspace.toString(), modelFile));
		command.addAll(List.of(arguments));
		Path log = Files.createTempFile(workspace, "orqac", ".out");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new AssertionError("orqac did not finish: " + Files.readString(log));
		}
		String output = Files.readString(log);
		Path platformLog = workspace.resolve(".metadata/.log");
		if (process.exitValue() != 0 && Files.exists(platformLog)) {
			output += Files.readString(platformLog);
		}
		return new Result(process.exitValue(), output);
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
