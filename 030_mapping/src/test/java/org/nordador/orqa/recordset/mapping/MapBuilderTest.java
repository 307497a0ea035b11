/*
 * Tests MapBuilder by storing a recordset built from nested lists as the context's last return
 * value and running the builder with "Key" as the key column. Rows shorter or longer than the
 * header, a repeated header name, an empty source and a header-only source each get a case.
 */
package org.nordador.orqa.recordset.mapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.test.ExecutionTest;
import org.nordador.orqa.recordset.DuplicateColumnException;
import org.nordador.orqa.recordset.Recordset;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class MapBuilderTest extends ExecutionTest {
  @Test
  public void testSimpleMap() throws Exception {
    List<?> input = list(
        list("Key", "X", "Y", "Z"),
        list("A", 10, 100, 1000),
        list("B", 20, 200, 2000),
        list("C", 30, 300, 3000));
    
    Map<?, ?> expected = map(
        "A", map("Key", "A", "X", 10, "Y", 100, "Z", 1000),
        "B", map("Key", "B", "X", 20, "Y", 200, "Z", 2000),
        "C", map("Key", "C", "X", 30, "Y", 300, "Z", 3000));
    
    Assertions.assertEquals(expected, executeBuilder(input, "Key"));
  }
  
  @Test
  public void testMissingColumns() throws Exception {
    List<?> input = list(
        list("Key", "X", "Y", "Z"),
        list("A", 10, 100),
        list("B", 20, 200, 2000),
        list("C", 30));
    
    // Short rows give maps without the missing columns rather than null entries, so C maps only
    // Key and X.
    Map<?, ?> expected = map(
        "A", map("Key", "A", "X", 10, "Y", 100),
        "B", map("Key", "B", "X", 20, "Y", 200, "Z", 2000),
        "C", map("Key", "C", "X", 30));
    
    Assertions.assertEquals(expected, executeBuilder(input, "Key"));
  }
  
  @Test
  public void testExtraColumns() throws Exception {
    List<?> input = list(
        list("Key", "X", "Y", "Z"),
        list("A", 10, 100, 1000, null),
        list("B", 20, 200, 2000),
        list("C", 30, 300, 3000, 30000, 300000));
    
    // Cells past the header, including row A's trailing null, are dropped.
    Map<?, ?> expected = map(
        "A", map("Key", "A", "X", 10, "Y", 100, "Z", 1000),
        "B", map("Key", "B", "X", 20, "Y", 200, "Z", 2000),
        "C", map("Key", "C", "X", 30, "Y", 300, "Z", 3000));
    
    Assertions.assertEquals(expected, executeBuilder(input, "Key"));
  }
  
  @Test
  public void testRepeatedColumns() throws Exception {
    // Header X appears at 1 and 3, so at i = 3 the row map already holds X and the builder throws
    // before any result is compared.
    Assertions.assertThrows(DuplicateColumnException.class, () -> {
      List<?> input = list(
          list("Key", "X", "Y", "X"),
          list("A", 10, 100, 1000));
      
      Assertions.assertEquals(null, executeBuilder(input, "Key"));
    });
  }
  
  @Test
  public void testEmptySource() throws Exception {
    // With no header row the builder never checks the key column and returns an empty map.
    List<?> input = list();
    Map<?, ?> expected = map();
    Assertions.assertEquals(expected, executeBuilder(input, "Key"));
  }
  
  @Test
  public void testValuelessSource() throws Exception {
    List<?> input = list(list("Key", "X", "Y", "Z"));
    // A header alone passes the key check but adds no entries.
    Map<?, ?> expected = map();
    Assertions.assertEquals(expected, executeBuilder(input, "Key"));
  }
  
  private Map<?, ?> executeBuilder(List<?> input, String keyColumns) throws Exception {
    setLastReturnValue(Recordset.fromList(input));
    // Only keyColumns is passed, so the recordset set just above is the builder's source.
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("keyColumns", keyColumns);
    IExecutor executor = new MapBuilder();
    return (Map<?, ?>) executor.execute(executionContext, arguments);
  }
}
