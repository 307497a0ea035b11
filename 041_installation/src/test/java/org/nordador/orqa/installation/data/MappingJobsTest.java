package org.nordador.orqa.installation.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 030_mapping through orqac: a map built from one table fills the value columns of another.
 */
class MappingJobsTest {
	@TempDir
	Path workspace;

	@Test
	void mapBuilderAndMapTransform() throws Exception {
		Orqac.write(workspace, "mapping.task", Orqac.task("",
				assigned("prices", op("mapping.build", "dataSource", "[['Id', 'Price', 'Currency'], ['A', 10, 'EUR'], ['B', 20, 'USD']]",
						"keyColumns", "Id")),
				print("'MAP ' + prices.keySet().sort() + ' ' + prices.B.Price"),
				assigned("orders", op("mapping.transform", "dataSource", "[['Order', 'Id'], [1, 'B'], [2, 'C']]", "keyColumns", "Id",
						"valueColumns", "Price,Currency", "lookupMap", "prices", "defaultValue", "'-'")),
				print("'ORDERS ' + orders.collect { it }")));

		Orqac.Result result = Orqac.run(workspace, "mapping.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("MAP [A, B] 20"), result.output());
		assertTrue(result.output().contains("ORDERS [[Order, Id, Price, Currency], [1, B, 20, USD], [2, C, -, -]]"), result.output());
	}
}
