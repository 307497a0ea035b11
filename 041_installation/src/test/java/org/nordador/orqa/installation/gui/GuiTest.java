package org.nordador.orqa.installation.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;
import org.nordador.orqa.installation.gui.driver.GuiDriver;

/**
 * Starts the assembled orqa workbench (the orqa script) under Xvfb on a workspace made for the test, with a test
 * bundle whose {@link GuiDriver} does the jobs inside the running workbench, and checks what each job left.
 */
class GuiTest {

	private static final Path ORQA_HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();

	@TempDir
	static Path dir;

	private static final Map<String, String> RESULTS = new HashMap<>();
	private static String log = "";
	private static Process xvfb;
	private static Process licenceServer;

	@BeforeAll
	static void runTheWorkbench() throws Exception {
		Path workspace = Files.createDirectories(dir.resolve("workspace/Model"));
		Files.writeString(workspace.resolve("hello.task"), "<task specification=\"1.1\" parameters=\"who\">\n"
				+ "  <step uri=\"op://core.evaluate?expression=println('hello-'+who)\"/>\n"
				+ "  <metadata><parameter name=\"who\" defaultValue=\"world\"/></metadata>\n</task>\n");
		Files.writeString(workspace.resolve("callee.task"), "<task specification=\"1.1\"/>\n");
		Files.writeString(workspace.resolve("caller.task"), "<task specification=\"1.1\">\n  <step uri=\"file:/callee.task\"/>\n</task>\n");
		// the task the editor jobs edit; its dependency (JUnit's, without transitives) is in the local Maven repository
		Path junit = Path.of(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path localRepository = junit.getParent().getParent().getParent().getParent().getParent().getParent();
		Files.writeString(workspace.resolve("edit.task"), "<task specification=\"1.1\" parameters=\"who\">\n"
				+ "  <step uri=\"op://core.evaluate?expression=println('one')\"/>\n  <step uri=\"op://core.evaluate?expression=println('two')\"/>\n"
				+ "  <dependencies><dependency type=\"maven\" includeTransitiveDependencies=\"false\" groupId=\"org.junit.jupiter\""
				+ " artifactId=\"junit-jupiter-api\" version=\"" + junit.getParent().getFileName() + "\"/></dependencies>\n</task>\n");

		Files.writeString(workspace.resolve("daily.recon"), "<reconciliation>\n"
				+ "<dataSource type=\"LocalDirectory\" role=\"base\"><setting name=\"name\">Old</setting>"
				+ "<setting name=\"localDirectory\">old</setting></dataSource>\n<comparison><setting name=\"title\">Trades</setting>"
				+ "<base type=\"FileTableHandle\"><setting name=\"filePath\">trades.csv</setting></base></comparison>\n</reconciliation>\n");

		// the debugger, the Test Steps view, the Results and Preview views and the Sessions view with a database task;
		// the database is the PostgreSQL of DbJobsTest, whose JDBC driver goes into the installation's drivers folder
		Files.writeString(workspace.resolve("debug.task"), "<task specification=\"1.1\">\n"
				+ "  <step uri=\"op://core.evaluate?expression=println('debug-one')\"/>\n  <step uri=\"op://core.evaluate?expression=println('debug-two')\"/>\n"
				+ "  <step uri=\"op://core.evaluate?expression=println('debug-three')\"/>\n</task>\n");
		Files.writeString(workspace.resolve("documented.task"), "<task specification=\"1.1\">\n"
				+ "  <step uri=\"op://documentation.teststep?description=Log%20in&amp;expectedResult=Logged%20in\"/>\n"
				+ "  <step uri=\"op://documentation.testscenario?id=TC1\">\n"
				+ "    <step uri=\"op://documentation.teststep?description=Check%20the%20total\"/>\n  </step>\n</task>\n");
		Files.writeString(workspace.resolve("trade.xml"), "<trade id=\"T1\"><qty>5</qty></trade>\n");
		Files.writeString(workspace.resolve("readxml.task"), "<task specification=\"1.1\">\n"
				+ "  <step uri=\"op://xml.read?filePath=trade.xml\" assignTo=\"doc\"/>\n"
				+ "  <step uri=\"op://core.evaluate?expression=println('read-done')\"/>\n</task>\n");
		String db = "connectString=" + System.getProperty("orqa.db.url", "jdbc:postgresql://127.0.0.1:5432/orqatest") + "&amp;username="
				+ System.getProperty("orqa.db.user", "orqa") + "&amp;password=" + System.getProperty("orqa.db.password", "orqa");
		Files.writeString(workspace.resolve("db.task"), "<task specification=\"1.1\">\n"
				+ "  <step uri=\"op://db.startSession?" + db + "&amp;session=gui\"/>\n"
				+ "  <step uri=\"op://db.read?query=SELECT%20'db-gui'%20AS%20greeting\" assignTo=\"rows\"/>\n"
				+ "  <step uri=\"op://core.evaluate?expression=println('rows='%2Brows.iterator().collect%20%7B%20it%5B0%5D%20%7D)\"/>\n</task>\n");
		Path jdbcDriver = Path.of(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(jdbcDriver, Files.createDirectories(ORQA_HOME.resolve("drivers")).resolve("postgresql.jar"),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// a run that returns a node and writes a file in a test step (its Summary, Output, Artifacts and Save As), and a run that reports a problem
		Files.writeString(workspace.resolve("produce.task"), "<task specification=\"1.1\">\n  <step uri=\"op://xml.newDocument\" assignTo=\"doc\"/>\n"
				+ "  <step uri=\"op://xml.newElement?node=doc&amp;path=/report/line&amp;value=made\"/>\n"
				+ "  <step uri=\"op://xml.write?node=doc&amp;filePath=produced.xml\" test=\"true\"/>\n</task>\n");
		Files.writeString(workspace.resolve("problem.task"), "<task specification=\"1.1\">\n"
				+ "  <step uri=\"op://core.evaluate?expression=throw%20new%20RuntimeException('Logged%20problem')\"/>\n</task>\n");

		// the Java program the UI Explorer jobs show (tabs fill the window: the first holds a button, "Items" a list), started
		// and closed by tasks with java.start
		Path demo = Files.writeString(dir.resolve("Demo.java"), "public class Demo { public static void main(String[] args) {"
				+ " javax.swing.SwingUtilities.invokeLater(() -> { javax.swing.JFrame frame = new javax.swing.JFrame(\"Demo\");"
				+ " javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane(); tabs.addTab(\"Main\", new javax.swing.JButton(\"OK\"));"
				+ " tabs.addTab(\"Items\", new javax.swing.JList<>(new String[] { \"alpha\", \"beta\" })); frame.add(tabs);"
				+ " frame.setBounds(0, 790, 200, 100); frame.setVisible(true); }); } }");
		String start = Orqac.assigned("app", Orqac.op("java.start", "command", Path.of(System.getProperty("java.home"), "bin", "java") + " " + demo,
				"session", "demo", "timeout", "60"));
		Files.writeString(workspace.resolve("demo.task"), Orqac.task("", start, Orqac.step(Orqac.op("core.evaluate", "expression", "def end = "
				+ "System.currentTimeMillis() + 30000; while (!app.windowNames.contains('Demo') && System.currentTimeMillis() < end) sleep(100); println('demo-shown')"))));
		Files.writeString(workspace.resolve("demo-close.task"), Orqac.task("", start, Orqac.step(Orqac.op("core.evaluate", "expression",
				"app.close(); println('demo-closed')"))));

		// the installation's configuration, with the driver bundle started as well
		Path configuration = Files.createDirectories(dir.resolve("configuration"));
		String config = Files.readString(ORQA_HOME.resolve("configuration/config.ini"));
		config = config.replaceFirst("(?m)^osgi.bundles=(.*)$", "osgi.bundles=$1,reference:" + driverBundle().toUri().toString().replace("\\", "/") + "@start");
		Files.writeString(configuration.resolve("config.ini"), config);

		String display = ":" + (90 + (int) (ProcessHandle.current().pid() % 100));
		xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1280x900x24").redirectErrorStream(true)
				.redirectOutput(dir.resolve("xvfb.log").toFile()).start();
		Thread.sleep(1000);

		// the licence server stand-in (stubs/LicenceServerStub.java, which always refuses) that orqa.server points at
		licenceServer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				Path.of("..", "stubs", "LicenceServerStub.java").toAbsolutePath().normalize().toString(), "0").redirectErrorStream(true).start();
		String listening = new BufferedReader(new InputStreamReader(licenceServer.getInputStream())).readLine();
		String server = "http://127.0.0.1:" + listening.substring(listening.lastIndexOf(' ') + 1);

		Path results = dir.resolve("results.txt");
		List<String> command = new ArrayList<>(List.of(ORQA_HOME.resolve("orqa").toString(), "-data", workspace.getParent().toString(),
				"-configuration", configuration.toString()));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(dir.resolve("orqa.log").toFile());
		builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
		builder.environment().put("DISPLAY", display);
		builder.environment().put("ORQA_VMARGS", "-Dorqa.gui.results=" + results + " -Dmaven.repo.local=" + localRepository
				+ " -Dorqa.server=" + server);
		Process orqa = builder.start();
		boolean ended = orqa.waitFor(5, TimeUnit.MINUTES);
		if (!ended) {
			orqa.destroyForcibly();
		}
		if (Files.exists(results)) {
			for (String line : Files.readAllLines(results)) {
				String[] result = line.split("=", 2);
				RESULTS.put(result[0], result[1]);
			}
		}
		Path platformLog = workspace.getParent().resolve(".metadata/.log");
		log = Files.readString(dir.resolve("orqa.log")) + (Files.exists(platformLog) ? Files.readString(platformLog) : "");
		assertTrue(ended, "the workbench did not close: " + RESULTS + log);
	}

	@AfterAll
	static void stopXvfb() {
		if (xvfb != null) {
			xvfb.destroy();
		}
		if (licenceServer != null) {
			licenceServer.destroy();
		}
	}

	/**
	 * The test bundle: the driver classes, a manifest and a plugin.xml that runs the driver at the workbench's start.
	 */
	private static Path driverBundle() throws IOException {
		Path classes = Path.of(GuiDriver.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", "org.nordador.orqa.installation.gui.driver;singleton:=true");
		main.putValue("Bundle-Version", "1.0.0");
		main.putValue("Require-Bundle", "org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.ui,org.eclipse.ui.ide,"
				+ "org.eclipse.ui.console,org.eclipse.jface.text,org.nordador.orqa.core,org.nordador.orqa.core.execution,"
				+ "org.nordador.orqa.core.ui,org.nordador.orqa.navigator,org.nordador.orqa.task,org.nordador.orqa.password.manager");
		Path jar = dir.resolve("driver.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry("plugin.xml"));
			out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>"
					+ "<extension point=\"org.eclipse.ui.startup\"><startup class=\"" + GuiDriver.class.getName() + "\"/></extension>"
					+ "</plugin>").getBytes(StandardCharsets.UTF_8));
			Path driver = classes.resolve(GuiDriver.class.getPackageName().replace('.', '/'));
			try (Stream<Path> files = Files.list(driver)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
					Files.copy(file, out);
				}
			}
		}
		return jar;
	}

	private static void assertJob(String job) {
		assertEquals("ok", RESULTS.get(job), job + ": " + RESULTS.get(job) + "\n" + log);
	}

	@Test
	void theWorkbenchStartsInTheDesignPerspectiveWithTheModelProject() {
		assertJob("start");
	}

	@Test
	void theNavigatorListsTheModelFilesAndOpensThemOnDoubleClick() {
		assertJob("navigator");
	}

	@Test
	void runAsksForTheParametersAndShowsTheOutputAndTheProgress() {
		assertJob("run");
	}

	@Test
	void copyCommandLineCopiesTheOrqacCommand() {
		assertJob("copycli");
	}

	@Test
	void theNewTextFileWizardCreatesAndOpensTheFile() {
		assertJob("textfile");
		assertFalse(log.contains("Unable to create part"), log);
	}

	@Test
	void welcomeShowsTheIntro() {
		assertJob("welcome");
	}

	@Test
	void aNewTaskGetsAnOperationFromTheToolboxAndIsSaved() {
		assertJob("task");
	}

	@Test
	void stepsAreInsertedMovedMarkedAndSavedAndAltClickOpensACalledTask() {
		assertJob("steps");
	}

	@Test
	void parametersPrerequisitesAndDependenciesAreEditedOnTheirPagesAndReopened() {
		assertJob("pages");
	}

	@Test
	void findReplaceReplacesInTheStepArguments() {
		assertJob("findreplace");
	}

	@Test
	void renamingATaskUpdatesTheTasksThatCallIt() {
		assertJob("rename");
	}

	@Test
	void theLicencePageOfInstallationDetailsShowsTheRefusalOfTheLicenceServer() {
		assertJob("licence");
	}

	@Test
	void thePasswordsPreferencePageSavesTheStoreSettings() {
		assertJob("passwords");
	}

	@Test
	void aPasswordRowEditedWhileTheKeyFileIsWrongIsNotWrittenOverTheStore() {
		assertJob("passwords-unread");
	}

	@Test
	void aReconciliationOptionChangedInItsEditorIsSaved() {
		assertJob("reconciliation");
	}

	@Test
	void theUiExplorerExportsTheUiTreeOfAJavaSessionToXml() {
		assertJob("uiexplorer-export");
	}

	@Test
	void followUiClicksSelectsTheClickedElementAndThePreviewShowsItsWindow() {
		assertJob("uiexplorer-follow");
	}

	@Test
	void theOutputAndArtifactsTabsShowWhatARunReturnedAndWrote() {
		assertJob("outputs");
	}

	@Test
	void saveAsSavesAFinishedRunsReportToTheChosenFile() {
		assertJob("saveas");
	}

	@Test
	void theConsoleShowsTheExecutionLogWhenItsPreferenceIsSet() {
		assertJob("executionlog");
	}

	@Test
	void theTaskPreferencePageShowsAndSavesShowLineNumbers() {
		assertJob("taskpreferences");
	}

	@Test
	void theBreakpointAndTheCurrentStepAreMarkedBesideTheStepsWhileDebugging() {
		assertJob("debugmarkers");
	}

	@Test
	void theTestStepsViewShowsTheTextOfTheTestStepsAndTheTestCasesWhenChosen() {
		assertJob("teststeps");
	}

	@Test
	void aStepOfARunSelectedInTheResultsViewShowsItsValueInThePreviewView() {
		assertJob("results");
	}

	@Test
	void aDatabaseTaskRunsWithTheSessionsViewOpenAndItsSessionIsListed() {
		assertJob("sessions");
	}

	@Test
	void anXmlDocumentOfSeveralWindowsIsReadInTheEncodingItDeclares() {
		assertJob("uiexplorer-xml");
	}
}
