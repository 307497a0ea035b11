package org.nordador.orqa.installation.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.data.Jobs.op;
import static org.nordador.orqa.installation.data.Jobs.print;
import static org.nordador.orqa.installation.data.Jobs.step;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 003_assertion through orqac: assert true, false, comparison and expected exception.
 */
class AssertionJobsTest {
	@TempDir
	Path workspace;

	@Test
	void passingAssertions() throws Exception {
		Jobs.write(workspace, "pass.task", Jobs.task(
				step(null, op("core.setVariable", "name", "x", "expression", "5")),
				step(null, op("assert.true", "expression", "x == 5")),
				step(null, op("assert.false", "expression", "x > 10")),
				step(null, op("assert.compare", "expression", "x", "operation", "GREATER", "value", "3")),
				step(null, op("assert.compare", "expression", "x", "operation", "Equal To", "value", "'5'")),
				step(null, op("assert.throws", "exceptions", "ArithmeticException"),
						step(null, op("core.evaluate", "expression", "1 / 0"))),
				step(null, op("assert.throws", "messages", "*by zero*"),
						step(null, op("core.evaluate", "expression", "1 / 0"))),
				print("'all passed'")));

		Jobs.Result result = Jobs.run(workspace, "pass.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("all passed"), result.output());
	}

	@Test
	void failedAssertionsEndTheRunWithTheirMessage() throws Exception {
		Jobs.write(workspace, "true.task", Jobs.task(
				step(null, op("core.setVariable", "name", "x", "expression", "5")),
				step(null, op("assert.true", "expression", "x == 6"))));
		Jobs.write(workspace, "compare.task", Jobs.task(
				step(null, op("assert.compare", "expression", "5", "operation", "LESS", "value", "3"))));
		Jobs.write(workspace, "throws.task", Jobs.task(
				step(null, op("assert.throws", "exceptions", "ArithmeticException"),
						step(null, op("core.evaluate", "expression", "1 + 1")))));

		Jobs.Result failedTrue = Jobs.run(workspace, "true.task");
		Jobs.Result failedCompare = Jobs.run(workspace, "compare.task");
		Jobs.Result notThrown = Jobs.run(workspace, "throws.task");

		assertEquals(6, failedTrue.exit(), failedTrue.output());
		assertTrue(failedTrue.output().contains("Expected ^x == 6^ to be true but found false. Variables used: x=5"), failedTrue.output());
		assertEquals(6, failedCompare.exit(), failedCompare.output());
		assertTrue(failedCompare.output().contains("Expected ^5^ to be less than 3 but found 5"), failedCompare.output());
		assertEquals(6, notThrown.exit(), notThrown.output());
		assertTrue(notThrown.output().contains("Expected exception(s): \"ArithmeticException\" not thrown"), notThrown.output());
	}
}
