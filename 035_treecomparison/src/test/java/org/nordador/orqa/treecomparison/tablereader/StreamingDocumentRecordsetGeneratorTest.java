package org.nordador.orqa.treecomparison.tablereader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.nordador.orqa.treecomparison.tablereader.StreamingDocumentEvent.ElementValueEvent;
import org.nordador.orqa.treecomparison.tablereader.StreamingDocumentEvent.EndElementEvent;
import org.nordador.orqa.treecomparison.tablereader.StreamingDocumentEvent.StartElementEvent;

/**
 * Reads a streamed document of orders into a table.
 */
class StreamingDocumentRecordsetGeneratorTest {

	/** &lt;orders&gt;&lt;order id=..&gt;&lt;item&gt;..&lt;/item&gt;&lt;qty&gt;..&lt;/qty&gt;&lt;/order&gt;...&lt;/orders&gt; */
	private static final IStreamingDocumentIteratorGenerator ORDERS = () -> {
		List<StreamingDocumentEvent> events = new ArrayList<>();
		events.add(new StartElementEvent("orders", new LinkedHashMap<>()));
		String[][] orders = {{"1", "apple", "2"}, {"2", "pear", "3"}, {"3", "plum", "5"}};
		for (String[] order : orders) {
			LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
			attributes.put("id", order[0]);
			events.add(new StartElementEvent("order", attributes));
			events.add(new StartElementEvent("item", new LinkedHashMap<>()));
			events.add(new ElementValueEvent(order[1]));
			events.add(new EndElementEvent());
			events.add(new StartElementEvent("qty", new LinkedHashMap<>()));
			events.add(new ElementValueEvent(Integer.valueOf(order[2])));
			events.add(new EndElementEvent());
			events.add(new EndElementEvent());
		}
		events.add(new EndElementEvent());
		Iterator<StreamingDocumentEvent> iterator = events.iterator();
		return new IStreamingDocumentIterator() {
			public boolean hasNext() {
				return iterator.hasNext();
			}

			public StreamingDocumentEvent next() {
				return iterator.next();
			}

			public void close() {
			}
		};
	};

	private static List<List<Object>> read(StreamingDocumentRecordsetGenerator generator) {
		List<List<Object>> rows = new ArrayList<>();
		generator.forEach(rows::add);
		return rows;
	}

	@Test
	void rowsAndColumnsAreDetected() throws Exception {
		StreamingDocumentRecordsetGenerator generator = new StreamingDocumentRecordsetGenerator(ORDERS, null, null);
		generator.configComplete();

		assertEquals(List.of(List.of("item", "qty"), List.of("apple", 2), List.of("pear", 3), List.of("plum", 5)), read(generator));
	}

	@Test
	void givenRowPathAndColumns() throws Exception {
		StreamingDocumentRecordsetGenerator generator = new StreamingDocumentRecordsetGenerator(ORDERS, "/orders/order", null);
		generator.addColumnMapping("Id", "/orders/order/@id");
		generator.addColumnMapping("Quantity", "/orders/order/qty");
		generator.configComplete();

		assertEquals(List.of(List.of("Id", "Quantity"), List.of("1", 2), List.of("2", 3), List.of("3", 5)), read(generator));
	}

	@Test
	void rowPathWithAttributePredicate() throws Exception {
		StreamingDocumentRecordsetGenerator generator = new StreamingDocumentRecordsetGenerator(ORDERS, "/orders/order[@id='3']", null);
		generator.configComplete();

		assertEquals(List.of(List.of("item", "qty"), List.of("plum", 5)), read(generator));
	}

	@Test
	void rowPathWithTextPredicate() throws Exception {
		StreamingDocumentRecordsetGenerator generator = new StreamingDocumentRecordsetGenerator(ORDERS, "/orders/order/item[text()='pear']", null);
		generator.addColumnMapping("Item", "/orders/order/item");
		generator.configComplete();

		assertEquals(List.of(List.of("Item"), List.of("pear")), read(generator));
	}

	@Test
	void descendantAttributeColumn() throws Exception {
		StreamingDocumentRecordsetGenerator generator = new StreamingDocumentRecordsetGenerator(ORDERS, "/orders/order", null);
		generator.addColumnMapping("Id", "//@id");
		generator.configComplete();

		assertEquals(List.of(List.of("Id"), List.of("1"), List.of("2"), List.of("3")), read(generator));
	}
}
