package org.nordador.orqa.installation.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.step;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 004-006 through orqac: java.start runs a Swing program in a JVM of its own with the automation
 * agent, java.attach loads the agent into one started outside orqa; the task sets a text field,
 * selects a list entry and a tab, clicks a button, reads the label the program updates and closes
 * the program; with a combo box's popup open it reads the document and clicks the popup's entry.
 * Needs an X display (DISPLAY).
 */
class JavaAutomationJobsTest {
	private static final String DEMO = """
			import javax.swing.*;
			public class Demo {
			    public static void main(String[] args) {
			        SwingUtilities.invokeLater(() -> {
			            JFrame frame = new JFrame("Demo");
			            JTextField name = new JTextField(10);
			            name.setName("name");
			            JList<String> colours = new JList<>(new String[] { "red", "green", "blue" });
			            colours.setName("colours");
			            JTabbedPane tabs = new JTabbedPane();
			            tabs.setName("tabs");
			            tabs.addTab("One", new JLabel("first"));
			            tabs.addTab("Two", new JLabel("second"));
			            JLabel status = new JLabel("ready");
			            status.setName("status");
			            JComboBox<String> size = new JComboBox<>(new String[] { "small", "large" });
			            size.setName("size");
			            JButton greet = new JButton("Greet");
			            greet.setName("greet");
			            greet.addActionListener(e -> status.setText(name.getText() + " " + colours.getSelectedValue() + " "
			                    + tabs.getTitleAt(tabs.getSelectedIndex())));
			            JPanel panel = new JPanel();
			            panel.add(name);
			            panel.add(colours);
			            panel.add(tabs);
			            panel.add(greet);
			            panel.add(status);
			            panel.add(size);
			            frame.add(panel);
			            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			            frame.setSize(500, 200);
			            frame.setVisible(true);
			            System.out.println("shown");
			        });
			    }
			}
			""";
	private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
	private static final String STATUS = "org.nordador.orqa.xpath.XPath.queryNode(app.sessionDocument, \"//JLabel[@name='status']\").firstChild.nodeValue";

	@TempDir
	Path workspace;

	@Test
	void startActOnAndCloseSwingProgram() throws Exception {
		Path demo = Files.writeString(workspace.resolve("Demo.java"), DEMO);
		Orqac.write(workspace, "java.task", Orqac.task("",
				assigned("app", op("java.start", "command", JAVA + " " + demo, "session", "demo", "timeout", "60")),
				step(op("java.setText", "target", "//JTextField[@name='name']", "value", "orqa")),
				step(op("java.select", "target", "//JList[@name='colours']/Entry[.='green']")),
				step(op("java.select", "target", "//JTabbedPane[@name='tabs']/Tab[.='Two']")),
				step(op("java.click", "target", "//JButton[@name='greet']")),
				step(op("core.evaluate", "expression", "println('windows: ' + app.windowNames + ', status: ' + " + STATUS + ")")),
				step(op("core.evaluate", "expression", "app.close(); println('alive after close: ' + app.alive)"))));

		Orqac.Result result = Orqac.run(workspace, "java.task");
		String output = result.output();

		assertEquals(0, result.exit(), output);
		assertTrue(output.contains("windows: [Demo], status: orqa green Two"), output);
		assertTrue(output.contains("alive after close: false"), output);
	}

	@Test
	void startSwingProgramFromAnInstallationWhosePathHasASpace() throws Exception {
		Path demo = Files.writeString(workspace.resolve("Demo.java"), DEMO);
		Orqac.write(workspace, "space.task", Orqac.task("",
				assigned("app", op("java.start", "command", JAVA + " " + demo, "session", "demo", "timeout", "60")),
				step(op("core.evaluate", "expression", "println('alive: ' + app.alive); app.close()"))));
		// the installation's files linked beside it, so the agent jar's path holds a space
		Path home = Orqac.HOME.resolveSibling("orqa home");
		delete(home);
		try (Stream<Path> files = Files.walk(Orqac.HOME)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path link = home.resolve(Orqac.HOME.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(link);
				} else {
					Files.createLink(link, file);
				}
			}
		}
		try {
			Orqac.Result result = Orqac.runFrom(home, workspace, "", null, "space.task");

			assertEquals(0, result.exit(), result.output());
			assertTrue(result.output().contains("alive: true"), result.output());
		} finally {
			delete(home);
		}
	}

	private static void delete(Path directory) throws Exception {
		if (Files.exists(directory)) {
			try (Stream<Path> files = Files.walk(directory)) {
				for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(file);
				}
			}
		}
	}

	@Test
	void readAndClickTheOpenPopupOfAComboBox() throws Exception {
		Path demo = Files.writeString(workspace.resolve("Demo.java"), DEMO);
		String query = "org.nordador.orqa.xpath.XPath.queryNode(app.sessionDocument, ";
		Orqac.write(workspace, "combo.task", Orqac.task("",
				assigned("app", op("java.start", "command", JAVA + " " + demo, "session", "demo", "timeout", "60")),
				step(op("java.click", "target", "//JComboBox[@name='size']")),
				step(op("core.evaluate", "expression", "println('popup: ' + " + query + "\"//JList[@name='ComboBox.list']/Entry[2]\").firstChild.nodeValue)")),
				step(op("java.click", "target", "//JList[@name='ComboBox.list']/Entry[.='large']")),
				step(op("core.evaluate", "expression", "println('size: ' + " + query + "\"//JComboBox[@name='size']\").lastChild.nodeValue); app.close()"))));

		Orqac.Result result = Orqac.run(workspace, "combo.task");
		String output = result.output();

		assertEquals(0, result.exit(), output);
		assertTrue(output.contains("popup: large") && output.contains("size: large"), output);
	}

	@Test
	void attachToRunningSwingProgram() throws Exception {
		Path demo = Files.writeString(workspace.resolve("Demo.java"), DEMO);
		Process program = new ProcessBuilder(JAVA, demo.toString()).redirectErrorStream(true).start();
		try {
			BufferedReader programOutput = new BufferedReader(new InputStreamReader(program.getInputStream()));
			assertEquals("shown", programOutput.readLine());
			Orqac.write(workspace, "attach.task", Orqac.task("",
					assigned("app", op("java.attach", "attach", Long.toString(program.pid()), "session", "attached")),
					step(op("java.setText", "target", "//JTextField[@name='name']", "value", "attached")),
					step(op("java.click", "target", "//JButton[@name='greet']")),
					step(op("core.evaluate", "expression", "println('status: ' + " + STATUS + "); app.close()"))));

			Orqac.Result result = Orqac.run(workspace, "attach.task");
			String output = result.output();

			assertEquals(0, result.exit(), output);
			assertTrue(output.contains("status: attached null One"), output);
			assertTrue(program.waitFor(10, TimeUnit.SECONDS), "the program still runs after the session closed");
		} finally {
			program.destroyForcibly();
		}
	}
}
