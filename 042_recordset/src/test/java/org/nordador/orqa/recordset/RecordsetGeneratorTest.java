package org.nordador.orqa.recordset;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.nordador.orqa.core.execution.test.ExecutionTest;

class RecordsetGeneratorTest extends ExecutionTest {

	@Test
	void eachIterationBuildsAgainAndABuildErrorIsReportedAfterTheRowsBeforeIt() {
		AtomicInteger builds = new AtomicInteger();
		RecordsetGenerator generator = new RecordsetGenerator(executionContext, false) {
			{
				startEagerIterator();
			}

			@Override
			protected void build(BlockingQueue<List<Object>> queue) throws Exception {
				queue.put(list("A", "B"));
				queue.put(list(builds.incrementAndGet(), 2));
				throw new IllegalStateException("source closed");
			}
		};
		// the report keeps one problem per message and place
		expectExceptionReport("Source closed");

		Assertions.assertEquals(list(list("A", "B"), list(1, 2)), read(generator));
		Assertions.assertEquals(list(list("A", "B"), list(2, 2)), read(generator));
	}

	private static List<Object> read(Recordset recordset) {
		List<Object> rows = list();
		for (List<Object> row : recordset) {
			rows.add(row);
		}
		return rows;
	}

	@Test
	void cachedRowsAreReplayed() {
		AtomicInteger builds = new AtomicInteger();
		RecordsetGenerator generator = new RecordsetGenerator(executionContext, true) {
			@Override
			protected void build(BlockingQueue<List<Object>> queue) throws Exception {
				queue.put(list("A"));
				queue.put(list(builds.incrementAndGet()));
			}
		};

		Assertions.assertEquals(asList(generator), asList(generator));
		Assertions.assertEquals(1, builds.get());
	}
}
