package org.nordador.orqa.installation.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.step;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 004-006 through orqac: java.start runs a Swing program in a JVM of its own with the automation
 * agent; the task reads its windows and UI tree and closes it. Needs an X display (DISPLAY).
 */
class JavaAutomationJobsTest {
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

	@Test
	void startReadAndCloseSwingProgram() throws Exception {
		Path demo = Files.writeString(workspace.resolve("Demo.java"), DEMO);
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		String query = "org.nordador.orqa.xpath.XPath.queryNode(app.sessionDocument, \"/JFrame[@title='Demo']//JLabel[@name='status'][.='ready']\") != null";
		Orqac.write(workspace, "java.task", Orqac.task("",
				assigned("app", op("java.start", "command", java + " " + demo, "session", "demo", "timeout", "60")),
				step(op("core.evaluate", "expression", "def end = System.currentTimeMillis() + 10000; "
						+ "while (!app.windowNames.contains('Demo') && System.currentTimeMillis() < end) sleep(100); println('windows: ' + app.windowNames)")),
				step(op("assert.true", "expression", query)),
				step(op("core.evaluate", "expression", "app.close(); println('alive after close: ' + app.alive)"))));

		Orqac.Result result = Orqac.run(workspace, "java.task");
		String output = result.output();

		assertEquals(0, result.exit(), output);
		assertTrue(output.contains("windows: [Demo]"), output);
		assertTrue(output.contains("alive after close: false"), output);
	}
}
