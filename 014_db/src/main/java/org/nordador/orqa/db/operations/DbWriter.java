package org.nordador.orqa.db.operations;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.summaries.SummaryFactory;
import org.nordador.orqa.db.DbExecutor;
import org.nordador.orqa.db.DbSession;
import org.nordador.orqa.db.DbUtils;
import org.nordador.orqa.recordset.Recordset;
import org.nordador.orqa.recordset.RecordsetUtils;

/**
 * Writes the rows of a recordset into a table, using the first row as the header that selects the
 * target columns, and returns the input recordset.
 */
public class DbWriter extends DbExecutor {

	@SuppressWarnings({ "unchecked"})
	@Override
	public Object dbExecute(ExecutionContext context, Map<String, Object> arguments, DbSession session) throws Exception {
		Recordset dataSource = RecordsetUtils.datasourceFromContext(context, arguments);
		String targetTable = (String) arguments.get("targetTable");
		
		Connection con = session.getConnection();
		DbUtils.safeEnableBulkCopy(con, session);
		try{
			SummaryFactory.createSummary(dataSource);
			Iterator<List<Object>> it = dataSource.iterator();
			// An empty recordset writes nothing and sends no query to the target table.
			if (it.hasNext()){
				List<Object> header = it.next();
				// Built before the statement so that the INSERT names only the mapped columns, in
				// header order.
				ColumnMap columnMap = new ColumnMap(con, targetTable, header);
				try (PreparedStatement ps = prepareStatement(con, targetTable, columnMap)){
					try (BatchManager batchManager = new BatchManager(ps, header, columnMap, context)){
						while (it.hasNext()){
							List<Object> row = it.next();
							batchManager.addBatch(row);
						}
						batchManager.flushBatch();
					}
				}
			}			
			return dataSource;
		} finally {
			if (session.isSingleUse()){
				DbUtils.safeClose(con);
			}
		}
	}
	
	/**
	 * The caller adds rows and this thread sends them in batches. A batch is sent when
	 * MAX_BATCH_SIZE rows are waiting or after MAX_BATCH_DELAY milliseconds. Every method here
	 * locks this object, so addBatch can only run while run is inside wait.
	 */
	private static class BatchManager extends Thread implements AutoCloseable {
		private final static int MAX_BATCH_SIZE = 1000;				//¨Maximum number of items that are allowed to accumulate in a batch before the batch is sent to the database to be executed
		private final static int MAX_BATCH_DELAY = 100;				//¨Maximum time that a batch is allowed to stay idle before being sent to the database to be executed
		private final PreparedStatement statement;
		private final ExecutionContext context;
		private final List<Object> header;
		private List<List<Object>> buffer = Collections.synchronizedList(new ArrayList<>(MAX_BATCH_SIZE));
		private boolean endThread;		//¨Value set to true when the batch manager must end its accumulation and transmission thread and to false otherwise
		private Exception executeException;
		private ColumnMap columnMap;
		
		public BatchManager(PreparedStatement statement, List<Object> header, ColumnMap columnMap, ExecutionContext context) {
			this.statement = statement;
			this.columnMap	= columnMap;
			this.header		= header;
			this.context	= context;
			start();
		}
		
		/**
		 * Adds ROW to a new batch of rows to be uploaded to the database. 
		 * If MAX_BATCH_SIZE is reached after adding ROW, the sending thread is 
		 * woken up; otherwise the row is retained in a memory buffer until it is 
		 * sent.
		 * 
		 * @param row
		 * @throws Exception
		 */
		public synchronized void addBatch(List<Object> row) throws Exception {
			// A failure on the sending thread is rethrown to the caller at the next row added.
			if (executeException != null) throw executeException;
			synchronized (buffer) {
				buffer.add(row);				
				if (buffer.size() == MAX_BATCH_SIZE){
					// Wakes the sending thread early, but it only runs once addBatch returns and
					// frees this object's lock.
					notify();
				}
			}			
		}
		
		/**
		 * Sends the current buffer of staggered rows to be uploaded to the database. 
		 * 
		 * @throws Exception
		 */		
		private void sendBatch() throws Exception{
			synchronized (buffer){
				if (buffer.isEmpty()) return;
				try {
					for (List<Object> row: buffer){
						for (int i = 0; i < columnMap.size(); i++){
							// A row shorter than the mapping is padded with nulls, and any values
							// past the mapped columns are ignored.
							Object o = (i < row.size()) ? row.get(i) : null;
							o = coerceType(o, columnMap.getColumnClassName(i));
							// JDBC parameter indexes start at 1.
							statement.setObject(i + 1, o);
						}
						statement.addBatch();
					}
					statement.executeBatch();
				} catch (BatchUpdateException rx){
					//¨Report each row of the batch that failed to be written
					int[] updateCounts = rx.getUpdateCounts();
					// Rows marked EXECUTE_FAILED are reported, and the exception is not
					// rethrown, so later batches are still sent. A driver that stops at the first
					// failure returns fewer counts than rows, so the rows with no count are
					// reported as well.
					for (int i = 0; i < buffer.size(); i++){
						if (i >= updateCounts.length || updateCounts[i] == Statement.EXECUTE_FAILED){
							List<Object> row = buffer.get(i);
							RecordsetUtils.handleRowWriteError(row, header, rx, context);
						}
					}
				} finally {
					// The buffer is cleared even after a failure, so rows that failed are never
					// sent again.
					buffer.clear();
				}
			}
		}

		@Override
		public synchronized void run() {
			try{
				// Runs until flushBatch sets endThread or a send fails. The pass after endThread
				// is set sends the rows still waiting.
				do {
					// Returns when notified or after MAX_BATCH_DELAY milliseconds, so a partly
					// filled buffer is still sent.
					wait(MAX_BATCH_DELAY);
					sendBatch();
				} while (!endThread && executeException == null);
			} catch (Exception e){
				// Kept so that addBatch and flushBatch can rethrow it on the caller's thread.
				executeException = e;
			}
		}
		
		public synchronized void flushBatch() throws Exception{
			endThread = true;
			notify();
			// join waits on this same object and frees its lock, which lets run take it back for
			// the final send.
			join();
			if (executeException != null) throw executeException;
		}
		
		@Override
		public void close() throws InterruptedException{
			// Stops the thread if flushBatch was never reached, for example when addBatch threw.
			// The interrupt ends wait with an exception that run stores. After a normal flush the
			// thread has already ended.
			interrupt();
			join();
		}

	}
	
	/**
	 * Maps the columns in a database record to the columns in an input table. This mapping is complicated by the 
	 * possibility that the columns in the table may have different case and/or order from the columns in the input
	 * recordset. A column mapping based on column labels is attempted first. If that fails and both tables have the
	 * same number of columns, the columns are assumed to be in the same order.  
	 */
	private static class ColumnMap {
		private final String[] labels;
		private final String[] classNames;
		
		public ColumnMap(Connection con, String targetTable, List<Object> row) throws SQLException{
			try(Statement stmt = con.createStatement()){
				// The query is run only for its metadata, so at most one row is fetched.
				stmt.setMaxRows(1);
				try(
					ResultSet rs = stmt.executeQuery("SELECT * FROM " + targetTable);
				){
					ResultSetMetaData rsmd = rs.getMetaData();
					int columnCount	= rsmd.getColumnCount();
					int rowColumnCount = row.size();
					
					Map<String, Integer> sqlColumnLabels = new HashMap<>();
					for (int i = 1; i <= columnCount; i++){
						String colLabel = rsmd.getColumnLabel(i);
						// Upper-cased so that header names match whatever their case. Two columns
						// that differ only by case keep the later index.
						sqlColumnLabels.put(colLabel.toUpperCase(), i);	
					}
					
					List<Integer> columnMap = new ArrayList<>(rowColumnCount);
					for (int i = 0; i < rowColumnCount; i++){
						String colLabel = String.valueOf(row.get(i));
						String searchKey = colLabel.toUpperCase();
						Integer searchResult = sqlColumnLabels.get(searchKey);
						// Header names with no matching column are skipped here, and any skip
						// leads to the positional fallback or the exception below.
						if (searchResult != null){
							columnMap.add(searchResult);
						}
					}
					
					//¨If the label-based column mapping failed and the number of columns in the tables match up, 
					// perform a simple index-based column mapping
					if ((columnMap.size() < rowColumnCount) && (rowColumnCount == columnCount)){
						columnMap.clear();
						for (int i = 0; i < rowColumnCount; i++){
							columnMap.add(i + 1);
						}
					}
					
					// isEmpty covers a header row with no columns. For example, header [ID, NAME]
					// against columns id, name maps to [1, 2], while header [A, B] against any
					// two-column table maps to [1, 2] by position.
					if (columnMap.size() < rowColumnCount || columnMap.isEmpty()){
						throw new IllegalArgumentException("No column mapping between the input table and target SQL table could be made because not all the column headers from the target table are present in the SQL table and the number of columns differs between the two tables");						
					}
					
					int mapSize = columnMap.size();
					this.labels		= new String[mapSize];
					this.classNames	= new String[mapSize];
					
					for (int i = 0; i < mapSize; i++){
						int column = columnMap.get(i);															//Get SQL column corresponding to TBL column 'i'
						this.labels[i]	 	= rsmd.getColumnLabel(column);
						this.classNames[i]	= rsmd.getColumnClassName(column);
					}
				}
			}
			
		}
		
		public int size(){
			return labels.length;
		}
		
		public String getColumnLabel(int index){
			return labels[index];
		}

		public String getColumnClassName(int index){
			return classNames[index];
		}
		
	}

	@SuppressWarnings("deprecation")
	private static Object coerceType(Object value, String typeName){
		if (value instanceof Date){
			// Dates are sent as Timestamp values, keeping the milliseconds.
			return new Timestamp(((Date) value).getTime());
		} else if (value instanceof String && ((String) value).isEmpty() ){
			// An empty string becomes NULL unless the column's class is String, so empty cells can
			// go into numeric or date columns.
			return "java.lang.String".equals(typeName) ? value : null;
		} else 
			return value;
	}
	
	/**
	 * Prepare an SQL statement to insert a row of data into the table TARGETTABLE. 
	 * 
	 * @param con the JDBC Connection
	 * @param targetTable the name of the data table to insert the row into
	 * @param columnMap a map of the table columns in the input table
	 * @return PreparedStatement 
	 * @throws Exception
	 */
	private static PreparedStatement prepareStatement(Connection con, String targetTable, ColumnMap columnMap) throws Exception {
		String psSQL		= "INSERT INTO " + targetTable + " (";
		String quotes		= con.getMetaData().getIdentifierQuoteString();
		String psSQLAppend	= "(";
		
		for (int i = 0; i < columnMap.size(); i++){
			String columnName = columnMap.getColumnLabel(i);
			// For example, with quote string " a label a"b becomes "a""b".
			String escapedColumnName = quotes + columnName.replaceAll(quotes, quotes + quotes) + quotes; //¨Escape the quotes that may occur within
			psSQL		+= escapedColumnName;
			psSQLAppend	+= "?";
			
			if (i < columnMap.size() - 1){
				psSQL += ", ";
				psSQLAppend += ", ";
			}
		}
		psSQLAppend += ")";
		// For example, labels ID and NAME with quote string " give INSERT INTO t ("ID", "NAME")
		// VALUES (?, ?).
		psSQL += ") VALUES " + psSQLAppend;
		
		return con.prepareStatement(psSQL);
	}
}
