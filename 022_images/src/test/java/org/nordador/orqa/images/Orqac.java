package org.nordador.orqa.images;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;

/**
 * Runs the assembled orqac (041_installation/target/orqa, or the system property orqa.home) on
 * model files written into the Model project of a test workspace. Tests are skipped while the
 * installation holds no images plug-in (this part is built before the installation).
 */
final class Orqac {
	static final Path HOME = Path.of(System.getProperty("orqa.home", "../041_installation/target/orqa")).toAbsolutePath();

	record Result(int exit, String output) {}

	private Orqac() {}

	static void assumeInstalled() {
		Assumptions.assumeTrue(Files.exists(HOME.resolve("plugins/org.nordador.orqa.images.jar")), "no orqa installation with the images plug-in at " + HOME);
	}

	/** A task step calling an operation, with sub-steps. */
	static String step(String opId, String assignTo, String[] namesAndValues, String... children) {
		StringBuilder uri = new StringBuilder("op://").append(opId);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			uri.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		String start = "<step uri=\"" + xml(uri.toString()) + "\"" + (assignTo == null ? "" : " assignTo=\"" + assignTo + "\"");
		return children.length == 0 ? start + "/>\n" : start + ">\n" + String.join("", children) + "</step>\n";
	}

	static String[] args(String... namesAndValues) {
		return namesAndValues;
	}

	static String print(String expression) {
		return step("core.evaluate", null, args("expression", "println(" + expression + ")"));
	}

	static String task(String... steps) {
		return "<task specification=\"1.1\">\n" + String.join("", steps) + "</task>\n";
	}

	static Path model(Path workspace) throws IOException {
		return Files.createDirectories(workspace.resolve("Model"));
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

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
