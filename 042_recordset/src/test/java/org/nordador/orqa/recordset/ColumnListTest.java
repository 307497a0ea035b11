package org.nordador.orqa.recordset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ColumnListTest {

	@Test
	void renamesPositionsAndTolerancesReadAndWriteBack() {
		ColumnList list = new ColumnList(" Price ~ 0.5 ~ 2%, 'a,b' -> Total, #3 -> Third ",
				ColumnList.RENAMES | ColumnList.INDEXES | ColumnList.TOLERANCES);

		List<ColumnList.Entry> entries = list.entries();
		assertEquals(0.5, entries.get(0).getAbsoluteTolerance());
		assertEquals(2.0, entries.get(0).getPercentTolerance());
		assertEquals("a,b", entries.get(1).getName());
		assertEquals("Total", entries.get(1).getOutputName());
		assertNull(entries.get(2).getName());
		assertEquals(2, entries.get(2).getIndex());
		assertEquals("Price ~ 0.5 ~ 2%, 'a,b' -> Total, #3 -> Third", list.toString());
	}

	@Test
	void textOfAFeatureNotAskedForIsPartOfTheName() {
		ColumnList list = new ColumnList("#1, a -> b", ColumnList.INDEXES);

		assertEquals(0, list.entries().get(0).getIndex());
		assertEquals("a -> b", list.entries().get(1).getName());
		assertEquals(-1, list.entries().get(1).getIndex());
	}

	@Test
	void storedProcedureParameters() {
		ColumnList list = new ColumnList("a, out b INTEGER, out VARCHAR, 'c d' DATE", ColumnList.PARAMETERS,
				Set.of("INTEGER", "VARCHAR", "DATE"));

		List<ColumnList.Entry> entries = list.entries();
		assertFalse(entries.get(0).isOutput());
		assertNull(entries.get(0).getType());
		assertTrue(entries.get(1).isOutput());
		assertEquals("b", entries.get(1).getName());
		assertEquals("INTEGER", entries.get(1).getType());
		assertEquals("", entries.get(2).getName());
		assertEquals("VARCHAR", entries.get(2).getType());
		assertEquals("c d", entries.get(3).getName());
		assertEquals("a, out b INTEGER, out VARCHAR, 'c d' DATE", list.toString());
	}

	@Test
	void indexedEntriesFindColumnsByNormalisedNameAndExpandTheWildcard() {
		List<Object> header = List.of("Key", " Trade  DATE", "Price");
		ColumnList list = new ColumnList("trade date, missing, * ~ 1", ColumnList.TOLERANCES);

		List<ColumnList.Entry> plain = list.indexedEntries(header);
		List<ColumnList.Entry> expanded = list.indexedEntries(header, true);

		assertEquals(1, plain.size());
		assertEquals(1, plain.get(0).getIndex());
		assertEquals(-1, list.entries().get(0).getIndex());
		assertEquals(4, expanded.size());
		assertEquals("Price", expanded.get(3).getName());
		assertEquals(2, expanded.get(3).getIndex());
	}

	@Test
	void invalidExpressions() {
		assertThrows(IllegalArgumentException.class, () -> new ColumnList("Price ~ x", ColumnList.TOLERANCES));
		assertThrows(IllegalArgumentException.class, () -> new ColumnList("a, b -> c", ColumnList.RENAMES | ColumnList.NEW_NAME_REQUIRED));
		assertThrows(IllegalArgumentException.class, () -> new ColumnList("#0", ColumnList.INDEXES));
	}
}
