/*
 * Runs the "query" argument with at most one row fetched and turns the result set's column
 * metadata into an ordered map from column name to a map of that column's properties, which
 * iterates over those property maps. Primary-key flags come from database metadata through
 * getPrimaryKeys, which only looks keys up when every column reports the same catalog, schema and
 * table. When the session is single use, the connection is closed in the finally block, whether
 * the lookup succeeded or threw.
 */
package org.nordador.orqa.db.operations;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.db.DbExecutor;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbUtils;

public class GetSchema extends DbExecutor{

	/**
	 * LinkedHashMap keeps insertion order, so iterating yields the property maps in result-set
	 * column order; a repeated column name replaces the earlier entry's value but keeps its first
	 * position.
	 */
	class IterableMap<K, V> extends LinkedHashMap<K, V> implements Iterable<V>{
		private static final long serialVersionUID = 1L;
		
		public IterableMap() {
			super();
		}
		
		@Override
		public Iterator<V> iterator(){
			return this.values().iterator();
		}
	}

	@Override
	public Object dbExecute(ExecutionContext context, Map<String, Object> arguments, DbSession session)
			throws Exception {
		String script = (String) arguments.get("query");
		Connection con = session.getConnection();
		try (Statement st = con.createStatement()){
			DatabaseMetaData dbMetaData = con.getMetaData();
			ResultSetMetaData rsMetaData;
			// Only the metadata is read, so one row is enough.
			st.setMaxRows(1);
			
			try(ResultSet rs = DbUtils.executeScript(script, st, true)){
				//¨Build one entry of column properties for each column of the result set
				rsMetaData = rs.getMetaData();
				IterableMap<String, Map<String, Object>> result = new IterableMap<>();
				List<String> primaryKeys = getPrimaryKeys(dbMetaData, rsMetaData);
				for (int i = 1; i <= rsMetaData.getColumnCount(); i++){
					Map<String, Object> rowMap = new LinkedHashMap<>();
					String name = rsMetaData.getColumnName(i);
					String type = rsMetaData.getColumnTypeName(i);
					// The check is case sensitive; for a type name such as "int identity",
					// Identity is true and Type becomes "INT", the first word uppercased.
					boolean isIdentity = type.contains("identity");
					type = type.split(" ")[0].toUpperCase();
					rowMap.put("Name",				name);
					rowMap.put("Type",				type);
					rowMap.put("Precision",			rsMetaData.getPrecision(i));
					rowMap.put("Scale",				rsMetaData.getScale(i));
					// Columns reported as columnNullableUnknown count as not nullable.
					rowMap.put("Nullable",			rsMetaData.isNullable(i) == ResultSetMetaData.columnNullable);
					// Names are compared with exact case, so a key reported in a different case
					// from the column name is not flagged.
					rowMap.put("PrimaryKey",		primaryKeys.contains(name));
					rowMap.put("CaseSensitive",		rsMetaData.isCaseSensitive(i));
					rowMap.put("AutoIncrement",		rsMetaData.isAutoIncrement(i));
					rowMap.put("Identity",			isIdentity);
					result.put(name, rowMap);
				}
				return result;
			}
		} finally {
			if (session.isSingleUse()){
				DbUtils.safeClose(con);
			}			
		}
	}

	private static List<String> getPrimaryKeys(DatabaseMetaData dbMetaData, ResultSetMetaData tableMetaData) throws SQLException{
		List<String> primaryKeys = new ArrayList<>();
		int columnCount = tableMetaData.getColumnCount();
		// With no columns there is no first column to read the table from, so the list stays
		// empty.
		if (columnCount == 0) return primaryKeys;
		String catalogName = tableMetaData.getCatalogName(1);
		String schemaName = tableMetaData.getSchemaName(1);
		String tableName = tableMetaData.getTableName(1);
		// If any of the three names is null or empty, no key lookup is done and every column gets
		// PrimaryKey false.
		if ((catalogName == null || catalogName.isEmpty())
				|| (schemaName == null || schemaName.isEmpty())
				|| (tableName == null || tableName.isEmpty()))
					return primaryKeys;
		//Verify that all columns correspond to the same table (to ensure there are no results grouped together from different tables)
		for (int i = 2; i <= columnCount; i++){
			if ((!tableMetaData.getCatalogName(i).equals(catalogName)) || (!tableMetaData.getSchemaName(i).equals(schemaName))
					|| (!tableMetaData.getTableName(i).equals(tableName))){
						return primaryKeys;
			}
		}
		try(ResultSet keysRs = dbMetaData.getPrimaryKeys(catalogName, schemaName, tableName)){
			//Return primary keys of this table
			while (keysRs.next()){
				primaryKeys.add(keysRs.getString("COLUMN_NAME"));
			}
		}
		return primaryKeys;
	}
	
}
