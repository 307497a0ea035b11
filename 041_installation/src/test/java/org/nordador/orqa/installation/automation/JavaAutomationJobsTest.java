package org.nordador.orqa.installation.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * 004-006 through orqac: java.start runs a Swing program in a JVM of its own with the automation
 * agent; the task reads its windows and UI tree and closes it. Needs an X display (DISPLAY).
 */
class JavaAutomationJobsTest {
	private static final Path HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();
	private static final String DEMO = """
			import javax.swing.*;
			public class Demo {
			    public static void main(String[] args) {
			        SwingUtilities.invokeLater(() -> {
			            JFrame frame = new JFrame("Demo");
			            JLabel status = new JLabel("ready");
			            status.setName("status");
			            frame.add(status);
			            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			            frame.setSize(200, 100);
			            frame.setVisible(true);
			        });
			    }
			}
			""";

	@TempDir
	Path workspace;

	private static String op(String opId, String... namesAndValues) {
		StringBuilder uri = new StringBuilder("op://").append(opId);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			uri.append(i == 0 ? "?" : "&amp;").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return uri.toString();
	}

	@Test
	void startReadAndCloseSwingProgram() throws Exception {
		Path demo = Files.writeString(workspace.resolve("Demo.java"), DEMO);
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		String query = "org.nordador.orqa.xpath.XPath.queryNode(app.sessionDocument, \"/JFrame[@title='Demo']//JLabel[@name='status'][.='ready']\") != null";
		String task = "<task specification=\"1.1\">\n"
				+ "<step uri=\"" + op("java.start", "command", java + " " + demo, "session", "demo", "timeout", "60") + "\" assignTo=\"app\"/>\n"
				+ "<step uri=\"" + op("core.evaluate", "expression", "def end = System.currentTimeMillis() + 10000; "
						+ "while (!app.windowNames.contains('Demo') && System.currentTimeMillis() < end) sleep(100); println('windows: ' + app.windowNames)") + "\"/>\n"
				+ "<step uri=\"" + op("assert.true", "expression", query) + "\"/>\n"
				+ "<step uri=\"" + op("core.evaluate", "expression", "app.close(); println('alive after close: ' + app.alive)") + "\"/>\n"
				+ "</task>\n";
		Files.createDirectories(workspace.resolve("Model"));
		Files.writeString(workspace.resolve("Model/java.task"), task);

		Path log = workspace.resolve("orqac.out");
		Process process = new ProcessBuilder(List.of(HOME.resolve("orqac").toString(), "-data", workspace.toString(), "java.task"))
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		assertTrue(process.waitFor(5, TimeUnit.MINUTES), "orqac did not finish");
		String output = Files.readString(log);

		assertEquals(0, process.exitValue(), output);
		assertTrue(output.contains("windows: [Demo]"), output);
		assertTrue(output.contains("alive after close: false"), output);
	}
}
