/*
 * Turns the context's recordset into a map from each row's key-column value to a map of header
 * name to that row's cell. The first row is the header and must contain the key column. Cells past
 * the shorter of header and row are dropped. A header name repeated within that width raises
 * DuplicateColumnException.
 */
package org.nordador.orqa.recordset.mapping;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.recordset.DuplicateColumnException;
import org.nordador.orqa.recordset.MissingColumnException;
import org.nordador.orqa.recordset.RecordsetUtils;
import org.nordador.orqa.recordset.RowValidator;

public class MapBuilder implements IExecutor {
  
  @Override
  public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
    Iterator<List<Object>> dataSource = RecordsetUtils.datasourceFromContext(context, arguments).iterator();
    String keyColumn = (String) arguments.get("keyColumns");
    RowValidator validator = new RowValidator(context);
    Map<Object, Object> map = new HashMap<>();
    // An empty source skips the header check and returns an empty map.
    if (dataSource.hasNext()) {
      List<Object> headerRow = dataSource.next();
      Integer keyIndex = headerRow.indexOf(keyColumn);
      if (keyIndex == -1)
        throw new MissingColumnException(keyColumn);

      while (dataSource.hasNext()) {
        List<Object> valueRow = dataSource.next();
        Map<Object, Object> rowData = new HashMap<>();
        for (int i = 0; i < headerRow.size() && i < valueRow.size(); i++) {
          Object header = headerRow.get(i);
          if (rowData.containsKey(header))
            throw new DuplicateColumnException(header.toString());
          rowData.put(header, valueRow.get(i));
        }
        // A later row with the same key replaces the earlier row's map.
        map.put(validator.getRowValue(valueRow, keyColumn, keyIndex), rowData);
      }
    }
    
    return map;
  }
}
