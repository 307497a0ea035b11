package org.nordador.orqa.db;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.db.resultset.DisposableResultSet;
import org.nordador.orqa.db.resultset.QueryResultSetProvider;
import org.nordador.orqa.db.resultset.ResultSetProvider;
import org.nordador.orqa.recordset.RecordsetGenerator;

/**
 * Streams one query result into the recordset queue: first a header row of column labels, then at
 * most maxNumRows data rows. A null maxNumRows means no row limit.
 */
public class DBRecordsetGenerator extends RecordsetGenerator {
	private DbSession session;
	private Integer maxNumRows;
	private ResultSetProvider resultSetProvider;
	private AtomicReference<DisposableResultSet> initialResultSet;
	
	public DBRecordsetGenerator(DbSession session, Integer maxNumRows, final String script, ExecutionContext context, final ResultSet initialResultSet) {
		this(session, maxNumRows, new QueryResultSetProvider(script), context, initialResultSet == null ? null : new DisposableResultSet(initialResultSet, session));
	}
	
	public DBRecordsetGenerator(DbSession session, Integer maxNumRows, final ResultSetProvider resultSetProvider, ExecutionContext context, DisposableResultSet initialResultSet) {
		super(context, false);
		this.session = session;
		this.maxNumRows = maxNumRows;
		this.resultSetProvider = resultSetProvider;
		// Held atomically so that only the first call to getNextResultSet receives the supplied
		// result set. Later calls query again through the provider.
		this.initialResultSet = new AtomicReference<>(initialResultSet);

		// Kept after all field assignments, so anything it triggers sees the fields set.
		startEagerIterator();
	}

	@Override
	protected void build(BlockingQueue<List<Object>> queue) throws Exception {
		// try-with-resources disposes the result set even when filling the queue fails or is
		// interrupted.
		try(DisposableResultSet disposableResultSet = getNextResultSet()) {
			putResultSetToQueue(disposableResultSet.getResultSet(), queue);
		}
	}

	private DisposableResultSet getNextResultSet() throws Exception {
		DisposableResultSet initialResultSet = this.initialResultSet.getAndSet(null);
		if(initialResultSet != null) {
			return initialResultSet;
		}
		else {
			// No initial result set (or it was already consumed): query through the session's connection
			Connection c = session.getConnection();
			return resultSetProvider.getResultSet(session, c, maxNumRows);
		}
	}

	private void putResultSetToQueue(ResultSet rs, BlockingQueue<List<Object>> queue) throws SQLException, InterruptedException {
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		
		// Put header with column names.
		// Also record the column types.
		int[] columnTypes = new int[columnCount];
		List<Object> headerRow = new ArrayList<Object>();
		for(int i=1; i<=columnCount; i++) {
			headerRow.add(rsmd.getColumnLabel(i));
			columnTypes[i-1] = rsmd.getColumnType(i);
		}
		queue.put(headerRow);

		// Put the actual data into the queue
		boolean attemptToFreeBlobs = true;
		// rowCount counts data rows only, not the header. A maxNumRows of 0 yields just the header
		// row.
		for(int rowCount=0; maxNumRows == null  || rowCount < maxNumRows; rowCount++) {
			if (!rs.next()) {
				break;
			}
			
			List<Object> dataRow = new ArrayList<Object>();
			for(int i=1; i<=columnCount; i++) {
				Object object = rs.getObject(i);
				if(object != null) {
					// Compared by class name, so no Oracle driver class is needed at compile time.
					if(object.getClass().getName().equals("oracle.sql.TIMESTAMP")) {
						// Oracle TIMESTAMP values are read through getDate()
						object = rs.getDate(i);
					}
					else if(object instanceof Clob) {
						Clob clob = (Clob)object;
						// JDBC positions start at 1. The whole content is read into one String,
						// and the length is cast to int.
						object = clob.getSubString(1, (int)clob.length());
						
						// The clob has been read completely, so try to free it. If the driver refuses,
						// stop trying to free any further clobs/blobs.
						if(attemptToFreeBlobs) {
							try {
								clob.free();
							} catch(Throwable e) {
								// A single failure turns off freeing for the rest of this result
								// set. The flag is shared by clobs and blobs.
								attemptToFreeBlobs = false;
							}
						}
					}
					else if(object instanceof Blob) {
						Blob blob = (Blob)object;
						object = blob.getBytes(1, (int)blob.length());
						
						// The blob has been read completely, so try to free it. If the driver refuses,
						// stop trying to free any further clobs/blobs.
						if(attemptToFreeBlobs) {
							try {
								blob.free();
							} catch(Throwable e) {
								attemptToFreeBlobs = false;
							}
						}
					}
				}
				dataRow.add(object);
			}
			queue.put(dataRow);
		}
	}
}
