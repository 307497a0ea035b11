package org.nordador.orqa.installation.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.nordador.orqa.installation.Orqac.assigned;
import static org.nordador.orqa.installation.Orqac.op;
import static org.nordador.orqa.installation.Orqac.print;
import static org.nordador.orqa.installation.Orqac.step;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.nordador.orqa.installation.Orqac;

/**
 * 008_collections through orqac: the list and map operations.
 */
class CollectionsJobsTest {
	@TempDir
	Path workspace;

	@Test
	void listsAndMaps() throws Exception {
		Orqac.write(workspace, "collections.task", Orqac.task("",
				assigned("l", op("list.new")),
				step(op("list.add", "list", "l", "entry", "'a'")),
				step(op("list.add", "list", "l", "entry", "2")),
				step(op("list.add", "list", "l", "entry", "'c'")),
				assigned("second", op("list.get", "list", "l", "index", "2")),
				step(op("list.remove", "list", "l", "index", "1")),
				step(op("list.remove", "list", "l", "entry", "'c'")),
				print("\"list=$l second=$second\""),
				step(op("list.clear", "list", "l")),
				assigned("m", op("map.new")),
				step(op("map.put", "map", "m", "key", "'k1'", "value", "10")),
				step(op("map.put", "map", "m", "key", "'k2'", "value", "20")),
				assigned("v", op("map.get", "map", "m", "key", "'k2'")),
				step(op("map.remove", "map", "m", "key", "'k1'")),
				print("\"cleared=$l map=$m v=$v\"")));

		Orqac.Result result = Orqac.run(workspace, "collections.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("list=[2] second=2"), result.output());
		assertTrue(result.output().contains("cleared=[] map=[k2:20] v=20"), result.output());
	}
}
