package org.nordador.orqa.installation.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;
import static org.nordador.orqa.installation.Orqac.step;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 003_assertion through orqac: assert true, false, comparison and expected exception.
 */
class AssertionJobsTest {
	@TempDir
	Path workspace;

	@Test
	void passingAssertions() throws Exception {
		Orqac.write(workspace, "pass.task", Orqac.task("",
				step(op("core.setVariable", "name", "x", "expression", "5")),
				step(op("assert.true", "expression", "x == 5")),
				step(op("assert.false", "expression", "x > 10")),
				step(op("assert.compare", "expression", "x", "operation", "GREATER", "value", "3")),
				step(op("assert.compare", "expression", "x", "operation", "Equal To", "value", "'5'")),
				step(op("assert.throws", "exceptions", "ArithmeticException"),
						step(op("core.evaluate", "expression", "1 / 0"))),
				step(op("assert.throws", "messages", "*by zero*"),
						step(op("core.evaluate", "expression", "1 / 0"))),
				print("'all passed'")));

		Orqac.Result result = Orqac.run(workspace, "pass.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("all passed"), result.output());
	}

	@Test
	void failedAssertionsEndTheRunWithTheirMessage() throws Exception {
		Orqac.write(workspace, "true.task", Orqac.task("",
				step(op("core.setVariable", "name", "x", "expression", "5")),
				step(op("assert.true", "expression", "x == 6"))));
		Orqac.write(workspace, "compare.task", Orqac.task("",
				step(op("assert.compare", "expression", "5", "operation", "LESS", "value", "3"))));
		Orqac.write(workspace, "throws.task", Orqac.task("",
				step(op("assert.throws", "exceptions", "ArithmeticException"),
						step(op("core.evaluate", "expression", "1 + 1")))));

		Orqac.Result failedTrue = Orqac.run(workspace, "true.task");
		Orqac.Result failedCompare = Orqac.run(workspace, "compare.task");
		Orqac.Result notThrown = Orqac.run(workspace, "throws.task");

		assertEquals(6, failedTrue.exit(), failedTrue.output());
		assertTrue(failedTrue.output().contains("Expected ^x == 6^ to be true but found false. Variables used: x=5"), failedTrue.output());
		assertEquals(6, failedCompare.exit(), failedCompare.output());
		assertTrue(failedCompare.output().contains("Expected ^5^ to be less than 3 but found 5"), failedCompare.output());
		assertEquals(6, notThrown.exit(), notThrown.output());
		assertTrue(notThrown.output().contains("Expected exception(s): \"ArithmeticException\" not thrown"), notThrown.output());
	}
}
