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
 * 008_collections through orqac: the list and map operations.
 */
class CollectionsJobsTest {
	@TempDir
	Path workspace;

	@Test
	void listsAndMaps() throws Exception {
		Jobs.write(workspace, "collections.task", Jobs.task(
				step("l", op("list.new")),
				step(null, op("list.add", "list", "l", "entry", "'a'")),
				step(null, op("list.add", "list", "l", "entry", "2")),
				step(null, op("list.add", "list", "l", "entry", "'c'")),
				step("second", op("list.get", "list", "l", "index", "2")),
				step(null, op("list.remove", "list", "l", "index", "1")),
				step(null, op("list.remove", "list", "l", "entry", "'c'")),
				print("\"list=$l second=$second\""),
				step(null, op("list.clear", "list", "l")),
				step("m", op("map.new")),
				step(null, op("map.put", "map", "m", "key", "'k1'", "value", "10")),
				step(null, op("map.put", "map", "m", "key", "'k2'", "value", "20")),
				step("v", op("map.get", "map", "m", "key", "'k2'")),
				step(null, op("map.remove", "map", "m", "key", "'k1'")),
				print("\"cleared=$l map=$m v=$v\"")));

		Jobs.Result result = Jobs.run(workspace, "collections.task");

		assertEquals(0, result.exit(), result.output());
		assertTrue(result.output().contains("list=[2] second=2"), result.output());
		assertTrue(result.output().contains("cleared=[] map=[k2:20] v=20"), result.output());
	}
}
