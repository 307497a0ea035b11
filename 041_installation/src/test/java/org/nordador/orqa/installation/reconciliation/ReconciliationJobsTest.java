package org.nordador.orqa.installation.reconciliation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * The reconciliation file type of 029_reconciliation through the assembled orqac (target/orqa, or the system
 * property orqa.home): each test writes two small CSV tables and a .recon definition into the Model project of a
 * temporary workspace and runs the definition.
 */
class ReconciliationJobsTest {
	@TempDir
	Path workspace;

	@Test
	void reconciliationOfTwoCsvTables() throws Exception {
		Orqac.Result result = reconcile("daily.recon", "", "Id,Name,Amount\n1,alpha,10.00\n2,beta,20\n3,gamma,30\n",
				"Id,Name,Amount\n1,alpha,10\n2,beta,21\n4,delta,40\n");

		assertEquals(0, result.exit(), result.output());

		Path out = workspace.resolve("Model/out");
		assertTrue(Files.size(out.resolve("summary.xls")) > 0);
		assertEquals(List.of("Result,Id,Name (Base),Name (Target),Amount (Base),Amount (Target)",
				"Mismatch,2,beta,beta,20,21", "Base Only,3,gamma,,30,", "Target Only,4,,delta,,40"),
				Files.readAllLines(out.resolve("Trades_breaks.csv")));
	}

	@Test
	void requiredMatchFailsTheRun() throws Exception {
		Orqac.Result result = reconcile("exact.recon", " requireExactMatch=\"true\"", "Id,Amount\n1,10\n", "Id,Amount\n1,11\n");

		assertEquals(5, result.exit(), result.output());
		assertTrue(result.output().contains("Trades: Not all rows match"), result.output());
	}

	@Test
	void requiredMatchPassesIdenticalTables() throws Exception {
		String trades = "Id,Amount\n1,10\n2,20\n";
		Orqac.Result result = reconcile("same.recon", " requireExactMatch=\"true\"", trades, trades);

		assertEquals(0, result.exit(), result.output());
	}

	@Test
	void missingRequiredSettingIsReported() throws Exception {
		Orqac.write(workspace, "missing.recon", definition("", ""));

		Orqac.Result result = Orqac.run(workspace, "missing.recon");

		assertEquals(5, result.exit(), result.output());
		assertTrue(result.output().contains("The property: 'File Path' is not defined for the base table in 'Trades'"), result.output());
	}

	/** Runs a definition comparing old/trades.csv with new/trades.csv. */
	private Orqac.Result reconcile(String name, String comparisonAttributes, String oldTrades, String newTrades) throws Exception {
		Orqac.write(workspace, "old/trades.csv", oldTrades);
		Orqac.write(workspace, "new/trades.csv", newTrades);
		Orqac.write(workspace, name, definition(comparisonAttributes, "<setting name=\"filePath\">trades.csv</setting>"));
		return Orqac.run(workspace, name);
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
}
