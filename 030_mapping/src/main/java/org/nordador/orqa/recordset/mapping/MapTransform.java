/*
 * Builds a recordset transformer that looks up each row's key-column value in a lookup map and
 * writes the result into value columns, appending any the header lacks. A map value is either a
 * plain value, written to every value column, or a map from column name to value, read per column.
 * createTransform runs on the header: it checks that the key column occurs exactly once, expands
 * "*", grows the header in place and finds each column's index. The RowTransform it returns then
 * aligns, pads and fills each row.
 */
package org.nordador.orqa.recordset.mapping;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.recordset.ColumnList;
import org.nordador.orqa.recordset.DuplicateColumnException;
import org.nordador.orqa.recordset.MissingColumnException;
import org.nordador.orqa.recordset.Recordset;
import org.nordador.orqa.recordset.RecordsetTransformer;
import org.nordador.orqa.recordset.RecordsetUtils;
import org.nordador.orqa.recordset.RowValidator;

public class MapTransform implements IExecutor {
  @Override
  public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception {
    Recordset dataSource = RecordsetUtils.datasourceFromContext(context, arguments);
    Object defaultValue = arguments.get("defaultValue");
    String keyColumn = (String) arguments.get("keyColumns");
    ColumnList valueColumns = new ColumnList((String) arguments.get("valueColumns"), ColumnList.RENAMES);
    Map<?, ?> lookupMap = (Map<?, ?>) arguments.get("lookupMap");
    
    return new RecordsetTransformer(context, dataSource, true) {
      @Override
      public Transform createTransform(List<Object> header) {
        RowValidator validator = new RowValidator(context);
        int keyIndex = header.indexOf(keyColumn);
        if (keyIndex == -1)
          throw new MissingColumnException(keyColumn);
        
        // Searching only after keyIndex finds a second copy of the key column: for header [Key,
        // Key], keyIndex is 0 and the sublist [Key] gives 0, so the header is rejected.
        int dupKeyIndex = header.subList(keyIndex + 1, header.size()).indexOf(keyColumn);
        if (dupKeyIndex != -1)
          throw new DuplicateColumnException(keyColumn);
        
        // Entries are expanded before the header grows, and oldHeaderSize is taken first, so each
        // row can later be told where the new columns start.
        List<ColumnList.Entry> entries = expandEntries(valueColumns.entries(), lookupMap);
        int oldHeaderSize = header.size();
        addMissingEntriesToHeader(entries, header);
        int extraColumnCount = header.size() - oldHeaderSize;
        int minRowWidth = header.size();
        List<ColumnList.Entry> indexedEntries = indexedEntries(entries, header);
        
        return new RowTransform() {
          @Override
          public List<Object> transform(List<Object> row) {
            // Cells beyond the original header are pushed right past the new columns. With header
            // [Key] grown to [Key, X, Y, Z], oldHeaderSize is 1 and extraColumnCount is 3, so row
            // [A, 1] becomes [A, null, null, null, 1] before X, Y and Z are filled.
            List<Object> newRow = new ArrayList<>(row);
            if (newRow.size() > oldHeaderSize)
              for (int i = 0; i < extraColumnCount; i++)
                newRow.add(oldHeaderSize, null);
            // Short rows are padded with nulls to the full header width so every indexed column
            // can be set.
            while (newRow.size() < minRowWidth)
              newRow.add(null);
            
            Object lookupKey = validator.getRowValue(newRow, keyColumn, keyIndex);
            Object lookupValue = lookupMap.get(lookupKey);
            // containsKey separates a key mapped to null, which writes null, from an absent key,
            // which keeps the cell or uses defaultValue.
            boolean hasReplacementValue = lookupMap.containsKey(lookupKey);
            for (ColumnList.Entry column : indexedEntries) {
              Object resultValue = lookupValue;
              // For a row map the flag is recomputed per column, using the entry's source name
              // rather than its output name, so a gap in one row map affects only that cell.
              if (lookupValue instanceof Map<?, ?> rowMap) {
                resultValue = rowMap.get(column.getName());
                hasReplacementValue = rowMap.containsKey(column.getName());
              }
              if (hasReplacementValue)
                newRow.set(column.getIndex(), resultValue);
              else if (defaultValue != null)
                newRow.set(column.getIndex(), defaultValue);
            }
            return newRow;
          }
        };
      }
    };
  }
  
  // Copy the entries with their indices in header; entries not found in header are left out.
  private static List<ColumnList.Entry> indexedEntries(List<ColumnList.Entry> entries, List<Object> header) {
    List<String> normalisedHeader = new ArrayList<>();
    for (Object entry : header)
      normalisedHeader.add(entry != null ? ColumnList.normalizeName(entry.toString()) : null);
    ArrayList<ColumnList.Entry> result = new ArrayList<>();
    for (ColumnList.Entry entry : entries) {
      String normaliedOutputName = ColumnList.normalizeName(entry.getOutputName());
      int index = normalisedHeader.indexOf(normaliedOutputName);
      if (index == -1)
        continue;
      
      // The index is set on the clone, not on the entry taken from entries.
      ColumnList.Entry newEntry = entry.clone();
      newEntry.setIndex(index);
      result.add(newEntry);
    }
    return result;
  }
  
  // Append any columns from entries that are not already present in header.
  private static void addMissingEntriesToHeader(List<ColumnList.Entry> entries, List<Object> header) {
    // Null header cells are skipped. Names are compared normalised but appended in the entry's own
    // spelling, and the set keeps two entries with the same normalised name from adding two
    // columns.
    HashSet<String> normalisedColumns = new HashSet<>();
    for (Object column : header)
      if (column != null)
        normalisedColumns.add(ColumnList.normalizeName(column.toString()));
    
    for (ColumnList.Entry entry : entries) {
      String entryName = entry.getOutputName();
      String normalisedEntryName = ColumnList.normalizeName(entry.getOutputName());
      if (!normalisedColumns.contains(normalisedEntryName)) {
        header.add(entryName);
        normalisedColumns.add(normalisedEntryName);
      }
    }
  }
  
  /**
   * Replaces a "*" entry with one entry for each lookup row-map column that no earlier entry has
   * taken, and keeps each named entry once per normalised output name. A named entry removes its
   * source column from the pool, and a "*" clears the pool, so a second "*" adds nothing. Example:
   * with row maps holding X, Y and Z, valueColumns "Y,*" gives Y, then X and Z. A "*" with a new
   * name is rejected.
   */
  private static List<ColumnList.Entry> expandEntries(List<ColumnList.Entry> entries, Map<?, ?> lookupMap)
      throws IllegalArgumentException {
    Map<String, String> unusedMapColumns = getColumnsFromMap(lookupMap);
    List<ColumnList.Entry> expandedEntries = new ArrayList<>();
    Set<String> usedColumnNames = new HashSet<>();
    for (ColumnList.Entry entry : entries) {
      if ("*".equals(entry.getName())) {
        if (entry.getNewName() != null)
          throw new IllegalArgumentException(
              String.format("Can't rename multiple columns to the same name: '%s'", entry.toString()));
        for (String column : unusedMapColumns.keySet()) {
          if (!usedColumnNames.contains(column)) {
            usedColumnNames.add(column);
            String unnormalisedName = unusedMapColumns.get(column);
            expandedEntries.add(new ColumnList.Entry(unnormalisedName, entry.getNewName(), ColumnList.RENAMES));
          }
        }
        unusedMapColumns.clear();
      } else {
        String outputName = ColumnList.normalizeName(entry.getOutputName());
        if (!usedColumnNames.contains(outputName)) {
          usedColumnNames.add(outputName);
          expandedEntries.add(entry);
          unusedMapColumns.remove(ColumnList.normalizeName(entry.getName()));
        }
      }
    }
    return expandedEntries;
  }
  
  /**
   * Collects the key names of every map-valued lookup entry, keyed by normalised name with the
   * first spelling kept. Plain values and null keys add nothing, and the linked map keeps
   * first-seen order for "*" expansion.
   */
  private static Map<String, String> getColumnsFromMap(Map<?, ?> map) {
    Map<String, String> mapColumns = new LinkedHashMap<>();
    for (Object value : map.values()) {
      if (value instanceof Map<?, ?> rowMap) {
        for (Object key : rowMap.keySet()) {
          if (key != null) {
            String normalisedName = ColumnList.normalizeName(key.toString());
            if (!mapColumns.containsKey(normalisedName))
              mapColumns.put(normalisedName, key.toString());
          }
        }
      }
    }
    return mapColumns;
  }
}
