package org.nordador.orqa.installation.reconciliation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reconciliation file type of 029_reconciliation through the assembled orqac (target/orqa, or the system
 * property orqa.home): each test writes two small CSV tables and a .recon definition into the Model project of a
 * temporary workspace and runs the definition.
 */
class ReconciliationJobsTest {
	static final Path HOME = Path.of(System.getProperty("orqa.home", "target/orqa")).toAbsolutePath();

	@TempDir
	Path workspace;

	@Test
	void reconciliationOfTwoCsvTables() throws Exception {
		write("old/trades.csv", "Id,Name,Amount\n1,alpha,10.00\n2,beta,20\n3,gamma,30\n");
		write("new/trades.csv", "Id,Name,Amount\n1,alpha,10\n2,beta,21\n4,delta,40\n");
		write("daily.recon", definition("", "<setting name=\"filePath\">trades.csv</setting>"));

		assertEquals(0, run("daily.recon"), output);

		Path out = workspace.resolve("Model/out");
		assertTrue(Files.size(out.resolve("summary.xls")) > 0);
		assertEquals(List.of("Result,Id,Name (Base),Name (Target),Amount (Base),Amount (Target)",
				"Mismatch,2,beta,beta,20,21", "Base Only,3,gamma,,30,", "Target Only,4,,delta,,40"),
				Files.readAllLines(out.resolve("Trades_breaks.csv")));
	}

	@Test
	void requiredMatchFailsTheRun() throws Exception {
		write("old/trades.csv", "Id,Amount\n1,10\n");
		write("new/trades.csv", "Id,Amount\n1,11\n");
		write("exact.recon", definition(" requireExactMatch=\"true\"", "<setting name=\"filePath\">trades.csv</setting>"));

		assertEquals(5, run("exact.recon"));
		assertTrue(output.contains("Trades: Not all rows match"), output);
	}

	@Test
	void missingRequiredSettingIsReported() throws Exception {
		write("missing.recon", definition("", ""));

		assertEquals(5, run("missing.recon"));
		assertTrue(output.contains("The property: 'File Path' is not defined for the base table in 'Trades'"), output);
	}

	private static String definition(String comparisonAttributes, String tableSettings) {
		return "<reconciliation>\n"
				+ "<setting name=\"outputDirectory\">out</setting><setting name=\"summaryFileName\">summary</setting>\n"
				+ "<dataSource type=\"LocalDirectory\" role=\"base\"><setting name=\"name\">Old</setting>"
				+ "<setting name=\"localDirectory\">old</setting></dataSource>\n"
				+ "<dataSource type=\"LocalDirectory\" role=\"target\"><setting name=\"name\">New</setting>"
				+ "<setting name=\"localDirectory\">new</setting></dataSource>\n"
				+ "<comparison" + comparisonAttributes + "><setting name=\"title\">Trades</setting>"
				+ "<setting name=\"keyColumns\">Id</setting>\n"
				+ "<base type=\"FileTableHandle\">" + tableSettings + "</base>"
				+ "<target type=\"FileTableHandle\">" + tableSettings + "</target>\n"
				+ "</comparison>\n</reconciliation>\n";
	}

	private void write(String name, String content) throws Exception {
		Path file = workspace.resolve("Model").resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	private String output;

	private int run(String modelFile) throws Exception {
		Path log = Files.createTempFile(workspace, "orqac", ".out");
		Process process = new ProcessBuilder(HOME.resolve("orqac").toString(), "-data", workspace.toString(), modelFile)
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new AssertionError("orqac did not finish: " + Files.readString(log));
		}
		output = Files.readString(log);
		return process.exitValue();
	}
}
