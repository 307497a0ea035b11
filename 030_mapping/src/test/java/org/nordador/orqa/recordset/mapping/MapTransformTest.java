/*
 * Tests MapTransform on recordsets keyed by a "Key" column, against lookup maps of plain values or
 * per-row maps, checking both the grown header and each row. Cases cover absent keys, gaps in row
 * maps, rows shorter or longer than the header, a repeated or unknown key column, and empty or
 * header-only sources. Error cases register the expected report text with expectExceptionReport
 * and assert a null result.
 */
package org.nordador.orqa.recordset.mapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.test.ExecutionTest;
import org.nordador.orqa.recordset.Recordset;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class MapTransformTest extends ExecutionTest {
  @Test
  public void testKeyValueMap() throws Exception {
    // Plain values are not maps, so each one is written to the single value column, which is
    // appended to the header.
    Map<?, ?> lookupMap = map("A", 1, "B", 2, "C", 3);
    List<?> input = list(
        list("Key"),
        list("A"),
        list("B"),
        list("C"));
    
    List<?> expected = list(
        list("Key", "Value"),
        list("A", 1),
        list("B", 2),
        list("C", 3));
    
    Assertions.assertEquals(expected, executeTransform(input, "Key", "Value", lookupMap));
  }
  
  @Test
  public void testRowMap() throws Exception {
    Map<?, ?> lookupMap = map(
        "A", map("X", 10, "Y", 100, "Z", 1000),
        "B", map("X", 20, "Y", 200, "Z", 2000),
        "C", map("X", 30, "Y", 300, "Z", 3000));
    List<?> input = list(
        list("Key"),
        list("A"),
        list("B"),
        list("C"));
    
    List<?> expected = list(
        list("Key", "X", "Y", "Z"),
        list("A", 10, 100, 1000),
        list("B", 20, 200, 2000),
        list("C", 30, 300, 3000));
    
    Assertions.assertEquals(expected, executeTransform(input, "Key", "X,Y,Z", lookupMap));
  }
  
  @Test
  public void testMissingKey() throws Exception {
    Map<?, ?> lookupMap = map(
        "A", map("X", 10, "Y", 100, "Z", 1000),
        "C", map("X", 30, "Y", 300, "Z", 3000));
    List<?> input = list(
        list("Key"),
        list("A"),
        list("B"),
        list("C"));
    
    // B is absent from the map and no defaultValue is passed, so its new cells keep the padding
    // nulls.
    List<?> expected = list(
        list("Key", "X", "Y", "Z"),
        list("A", 10, 100, 1000),
        list("B", null, null, null),
        list("C", 30, 300, 3000));
    
    Assertions.assertEquals(expected, executeTransform(input, "Key", "X,Y,Z", lookupMap));
  }
  
  @Test
  public void testMissingValues() throws Exception {
    Map<?, ?> lookupMap = map(
        "A", map("Y", 100, "Z", 1000),
        "B", map("X", 20, "Z", 2000),
        "C", map("X", 30, "Y", 300));
    List<?> input = list(
        list("Key"),
        list("A"),
        list("B"),
        list("C"));
    
    // Each row map lacks one column, and only that cell stays null.
    List<?> expected = list(
        list("Key", "X", "Y", "Z"),
        list("A", null, 100, 1000),
        list("B", 20, null, 2000),
        list("C", 30, 300, null));
    
    Assertions.assertEquals(expected, executeTransform(input, "Key", "X,Y,Z", lookupMap));
  }
  
  @Test
  public void testMissingColumns() throws Exception {
    Map<?, ?> lookupMap = map(
        "A", map("X", 10, "Y", 100, "Z", 1000),
        "B", map("X", 20, "Y", 200, "Z", 2000),
        "C", map("X", 30, "Y", 300, "Z", 3000));
    List<?> input = list(
        list("Key", "Value"),
        list("A"),
        list("B", 2),
        list("C"));
    
    // Value already exists, so X, Y and Z are appended after it, and rows A and C are padded to
    // width 5 with Value null.
    List<?> expected = list(
        list("Key", "Value", "X", "Y", "Z"),
        list("A", null, 10, 100, 1000),
        list("B", 2, 20, 200, 2000),
        list("C", null, 30, 300, 3000));
    
    Assertions.assertEquals(expected, executeTransform(input, "Key", "X,Y,Z", lookupMap));
  }
  
  @Test
  public void testExtraColumns() throws Exception {
    Map<?, ?> lookupMap = map(
        "A", map("X", 10, "Y", 100, "Z", 1000),
        "B", map("X", 20, "Y", 200, "Z", 2000),
        "C", map("X", 30, "Y", 300, "Z", 3000));
    List<?> input = list(
        list("Key"),
        list("A", 1),
        list("B"),
        list("C", 3, null));
    
    // Extra cells move past the new columns: oldHeaderSize is 1, so row [A, 1] gets three nulls
    // inserted at index 1, which are then filled. Row B has no extra cell and is only padded.
    List<?> expected = list(
        list("Key", "X", "Y", "Z"),
        list("A", 10, 100, 1000, 1),
        list("B", 20, 200, 2000),
        list("C", 30, 300, 3000, 3, null));
    
    Assertions.assertEquals(expected, executeTransform(input, "Key", "X,Y,Z", lookupMap));
  }
  
  @Test
  public void testRepeatedColumns() throws Exception {
    Map<?, ?> lookupMap = map(
        "A", map("X", 10, "Y", 100, "Z", 1000),
        "B", map("X", 20, "Y", 200, "Z", 2000),
        "C", map("X", 30, "Y", 300, "Z", 3000));
    List<?> input = list(
        list("Key", "Key"),
        list("A", 'a'),
        list("B", 'b'),
        list("C", 'c'));
    
    // The second Key at index 1 makes createTransform throw DuplicateColumnException, reported
    // with this text.
    expectExceptionReport("Column 'Key' is not unique");
    Assertions.assertEquals(null, executeTransform(input, "Key", "X,Y,Z", lookupMap));
  }
  
  @Test
  public void testEmptySource() throws Exception {
    Map<?, ?> lookupMap = map();
    List<?> input = list();
    // With no header row nothing is added, even though X, Y and Z are requested.
    List<?> expected = list();
    Assertions.assertEquals(expected, executeTransform(input, "Key", "X,Y,Z", lookupMap));
  }
  
  @Test
  public void testValuelessSource() throws Exception {
    Map<?, ?> lookupMap = map();
    List<?> input = list(list("Key"));
    // Named value columns are appended even when the lookup map is empty, since expandEntries
    // keeps them without consulting the map.
    List<?> expected = list(list("Key", "X", "Y", "Z"));
    Assertions.assertEquals(expected, executeTransform(input, "Key", "X,Y,Z", lookupMap));
  }
  
  @Test
  public void testColumnNotFound() throws Exception {
    Map<?, ?> lookupMap = map("A", 1);
    List<?> input = list(
        list("Key"),
        list("A"));
    
    // Key2 is not in the header, so createTransform throws MissingColumnException.
    expectExceptionReport("Column 'Key2' was not found");
    Assertions.assertEquals(null, executeTransform(input, "Key2", "Value", lookupMap));
  }
  
  private List<?> executeTransform(List<?> input, String keyColumns, String valueColumns, Map<?, ?> lookupMap)
      throws Exception {
    setLastReturnValue(Recordset.fromList(input));
    Map<String, Object> arguments = new HashMap<>();
    // No defaultValue is set, so unmatched cells are left as they are.
    arguments.put("keyColumns", keyColumns);
    arguments.put("valueColumns", valueColumns);
    arguments.put("lookupMap", lookupMap);
    IExecutor executor = new MapTransform();
    return asList(executor.execute(executionContext, arguments));
  }
}
