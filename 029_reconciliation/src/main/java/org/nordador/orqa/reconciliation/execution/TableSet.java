/*
 * Prepares a base and a target recordset for reconciliation. The constructor evaluates the Groovy
 * settings, then fetches both tables on parallel threads. When requested, it also counts rows on
 * separate background threads. prepareTables then maps columns between the two headers and derives
 * the key, non-key, ignored, sort and report index arrays and the tolerances. It detects numeric
 * columns, optionally wraps each table for numeric coercion and local sorting, and settles one
 * sort direction. Each stage runs the base and target work side by side through
 * runTasksInParallel, passing tables and errors through AtomicReferences. With haltOnError the
 * first real failure is thrown; otherwise failures go to the general, base and target error sets,
 * and interrupt-related throwables are dropped.
 */
package org.nordador.orqa.reconciliation.execution;

import groovy.lang.Binding;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.SilentExecutionContext;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.table.TableHandle;
import org.nordador.orqa.recordset.ColumnList;
import org.nordador.orqa.recordset.Recordset;

/**
 * Only the constructor and the methods it calls assign these fields. The exceptions are the public
 * error sets and the contents of the row-count references, which background threads may fill after
 * construction.
 */
public class TableSet {
	/**
	 * Used only by runTaskInBackground, which is only started for row counts, to log failures that
	 * are not interrupts.
	 */
	private static final Logger LOG = Logger.getLogger(TableSet.class);

	//Settings evaluated by the constructor
	private final String keyColumns;
	private final String columnsToIgnore;
	private final String columnMap;
	private final String tolerances;
	private final String reportColumns;
	/**
	 * A blank value means the key column indices are reused as sort indices.
	 */
	private final String baseSortColumns;
	private final String targetSortColumns;
	/**
	 * Fills any per-column tolerance still at 0 after the tolerance expression is parsed; blank
	 * input is evaluated as "0".
	 */
	private final double defaultAbsoluteTolerance;
	private final double defaultPercentTolerance;

	//Table data - set by the constructor
	private Recordset base;
	/**
	 * Each ends up as the outermost wrapper built by prepareTables (analysers, coercer, sorter),
	 * not the raw fetched table. Both stay null when preparation returns early or throws before
	 * its last steps.
	 */
	private Recordset target;

	//Table headers - set by the constructor
	private List<Object> baseHeader;
	private List<Object> targetHeader;
	/**
	 * Null when the fetch for that side produced no table. Index-building steps check for a null
	 * header and then produce no columns for that side.
	 */
	private List<Object> originalBaseHeader;
	private List<Object> originalTargetHeader;

	//Row counts for the tables - set by the constructor
	private AtomicReference<Long> baseRowCount;
	/**
	 * Null when row counts were not requested. Otherwise a background thread fills the reference,
	 * possibly after the constructor has returned.
	 */
	private AtomicReference<Long> targetRowCount;

	//Based on the base, target, and key columns specified - set by the constructor
	private int[] baseKeyIndices;
	private int[] targetKeyIndices;
	/**
	 * Non-key indices exclude both the key columns and the ignored columns of the same side.
	 */
	private int[] baseNonKeyIndices;
	private int[] targetNonKeyIndices;
	/**
	 * These alias the key arrays themselves when no sort columns are configured for that table.
	 */
	private int[] baseSortIndices;
	private int[] targetSortIndices;
	private int[] baseReportIndices;
	private int[] targetReportIndices;
	/**
	 * A numeric column is kept only if its mapped counterpart, when it has one, is numeric too.
	 */
	private int[] baseNumericColumnIndices;
	private int[] targetNumericColumnIndices;
	/**
	 * Indexed by header position, with length equal to the header size, or empty when the header
	 * is null.
	 */
	private boolean[] baseIgnoredColumns;
	private boolean[] targetIgnoredColumns;
	/**
	 * Parallel to baseNonKeyIndices: entry i holds the tolerance for base column
	 * baseNonKeyIndices[i].
	 */
	private double[] absoluteTolerances;
	private double[] percentTolerances;

	//Column maps for the tables - set by the constructor
	private int[] baseToTargetMap;
	private int[] targetToBaseMap;
	
	//Sort direction of the key columns - set by the constructor
	private int sortDirection;

	
	//Released once the row counts have been fetched on background threads - created already released if row counts are not fetched
	private final CountDownLatch rowCountCompletionLatch;

	/**
	 * Insertion-ordered. The same throwable object added twice is kept once, because Throwable
	 * keeps identity equality.
	 */
	public LinkedHashSet<Throwable> generalErrors = new LinkedHashSet<>();
	public LinkedHashSet<Throwable> baseErrors = new LinkedHashSet<>();
	public LinkedHashSet<Throwable> targetErrors = new LinkedHashSet<>();

	/**
	 * With haltOnError false, failures in the fetch and preparation steps are recorded in the
	 * error sets rather than thrown, so fields that depend on a failed step may stay null. The two
	 * AtomicLongs receive the row counts seen by local sorting.
	 */
	public TableSet(TableHandle baseTableDefinition, DataSource baseDataSource, TableHandle targetTableDefinition, DataSource targetDataSource, String keyColumns, String columnsToIgnore, String columnMap, 
		String tolerances, String reportColumns, String defaultAbsoluteTolerance, String defaultPercentTolerance, Binding binding, boolean haltOnError, boolean fetchRowCount,
		AtomicLong baseTableSortedRowCount, AtomicLong targetTableSortedRowCount) throws Throwable {

		//Assign the settings that are configured directly
		this.keyColumns = EditorSettings.evaluateGroovyExpression(keyColumns, "Key Columns", String.class, binding, haltOnError ? null : "");
		this.columnsToIgnore = EditorSettings.evaluateGroovyExpression(columnsToIgnore, "Columns to Ignore", String.class, binding, haltOnError ? null : "");
		this.columnMap = EditorSettings.evaluateGroovyExpression(columnMap, "Columns Map", String.class, binding, haltOnError ? null : "");
		this.tolerances = EditorSettings.evaluateGroovyExpression(tolerances, "Tolerances", String.class, binding, haltOnError ? null : "");
		this.reportColumns = EditorSettings.evaluateGroovyExpression(reportColumns, "Report Columns", String.class, binding, haltOnError ? null : "");
		this.baseSortColumns = EditorSettings.evaluateSetting(baseTableDefinition, "sortColumns", String.class, binding, "Base Sort Columns", haltOnError);
		this.targetSortColumns = EditorSettings.evaluateSetting(targetTableDefinition, "sortColumns", String.class, binding, "Target Sort Columns", haltOnError);
		
		// Null or blank tolerance text is replaced by "0" before evaluation, so the default is
		// always a number.
		if (defaultAbsoluteTolerance == null || defaultAbsoluteTolerance.trim().isEmpty()) {
			defaultAbsoluteTolerance = "0";
		}
		this.defaultAbsoluteTolerance = EditorSettings.evaluateGroovyExpression(defaultAbsoluteTolerance, "Default Absolute Tolerance", double.class, binding, haltOnError ? null : 0.0d);

		if (defaultPercentTolerance == null || defaultPercentTolerance.trim().isEmpty()) {
			defaultPercentTolerance = "0";
		}
		this.defaultPercentTolerance = EditorSettings.evaluateGroovyExpression(defaultPercentTolerance, "Default Percent Tolerance", double.class, binding, haltOnError ? null : 0.0d);
		
		//Each table gets its own silent execution context so that both can be fetched in parallel
		SilentExecutionContext baseContext = new SilentExecutionContext(new ExecutionShell());
		SilentExecutionContext targetContext = new SilentExecutionContext(new ExecutionShell());
		// Fetch failures are caught inside each task and stored here instead of escaping the
		// worker thread, so they can be inspected after the joins.
		AtomicReference<Throwable> baseFetchTableErrorReference = new AtomicReference<>();
		AtomicReference<Throwable> targetFetchTableErrorReference = new AtomicReference<>();
		AtomicReference<TableHandleRecordset> baseTableReference = new AtomicReference<TableHandleRecordset>();
		AtomicReference<TableHandleRecordset> targetTableReference = new AtomicReference<TableHandleRecordset>();
	
		
		// Both references stay null when counting is off, and the row-count getters then return
		// null.
		baseRowCount = fetchRowCount ? new AtomicReference<>() : null;	
		targetRowCount = fetchRowCount ? new AtomicReference<>() : null;

		// One count per table. Each createFetchTableTask call counts down once: from its
		// background thread when counting finishes, or at once when counting is skipped for that
		// side. A zero count makes awaitRowCounts return immediately.
		rowCountCompletionLatch = fetchRowCount ? new CountDownLatch(2) : new CountDownLatch(0);

		try {
			try {
				// Creating the task already starts the row-count thread, so counting overlaps the
				// table fetch that runTasksInParallel starts next.
				Runnable baseFetchTableTask = createFetchTableTask(baseTableDefinition, baseDataSource, baseContext, binding, baseTableReference, baseRowCount, rowCountCompletionLatch, baseFetchTableErrorReference);
				Runnable targetFetchTableTask = createFetchTableTask(targetTableDefinition, targetDataSource, targetContext, binding, targetTableReference, targetRowCount, rowCountCompletionLatch, targetFetchTableErrorReference);

				runTasksInParallel(baseFetchTableTask, targetFetchTableTask, baseFetchTableErrorReference, targetFetchTableErrorReference, baseContext, targetContext, haltOnError);
			} catch (Throwable e) {
				if (haltOnError) {
					throw e;
				} else {
					// The same failure may also still sit in a fetch error reference and be filed
					// again under base or target at the end of the constructor.
					addGeneralErrors(e);
				}
			}

			// A failed or skipped fetch leaves the reference null, so that side's headers remain
			// null.
			if (baseTableReference.get() != null) {
				originalBaseHeader = baseTableReference.get().getOriginalHeader();
				baseHeader = baseTableReference.get().getCurrentHeader();
			}

			if (targetTableReference.get() != null) {
				originalTargetHeader = targetTableReference.get().getOriginalHeader();
				targetHeader = targetTableReference.get().getCurrentHeader();
			}

			//Evaluate the per-table processing settings
			boolean baseLocalSortRequired = EditorSettings.evaluateSetting(baseTableDefinition, "localSortRequired", boolean.class, binding, "Sort Base Locally", haltOnError);
			boolean targetLocalSortRequired = EditorSettings.evaluateSetting(targetTableDefinition, "localSortRequired", boolean.class, binding, "Sort Target Locally", haltOnError);
			boolean baseCoerceNumericColumns = EditorSettings.evaluateSetting(baseTableDefinition, "coerceNumericColumns", boolean.class, binding, "Detect Base Numeric Columns", haltOnError);
			boolean targetCoerceNumericColumns = EditorSettings.evaluateSetting(targetTableDefinition, "coerceNumericColumns", boolean.class, binding, "Detect Target Numeric Columns", haltOnError);

			try {
				// Receives the fetched tables as they are; prepareTables wraps them further and
				// assigns base and target itself.
				prepareTables(baseTableReference.get(), targetTableReference.get(), baseLocalSortRequired, targetLocalSortRequired, baseCoerceNumericColumns, targetCoerceNumericColumns, haltOnError, baseTableSortedRowCount, targetTableSortedRowCount);
			} catch (Throwable e) {
				if (haltOnError) {
					throw e;
				} else {
					addGeneralErrors(e);
				}
			}
		} catch (Throwable t) {
			// Rethrows the first throwable that is not interrupt-related. It checks the caught one
			// first, then each table's context error and task error. A real failure on one thread
			// therefore wins over the interrupt it triggered on the other, e.g. a caught
			// InterruptedException gives way to a base fetch error stored in
			// baseFetchTableErrorReference.
			for (Throwable error: new Throwable[] {t, baseContext.getError(), baseFetchTableErrorReference.get(), targetContext.getError(), targetFetchTableErrorReference.get()}) {
				if (error == null) {
					continue;
				}

				if (!isInterruptedException(error)) {
					throw error;
				}
			}

			//If all the throwables are interrupted exceptions, throw the original exception that interrupted the thread to initiate shutdown
			throw t;
		}
			
		// Reached only when nothing escaped. Each fetch's failures are filed under the table they
		// belong to, and interrupts are dropped by the add methods.
		addBaseErrors(baseContext.getError());
		addBaseErrors(baseFetchTableErrorReference.get());

		addTargetErrors(targetContext.getError());
		addTargetErrors(targetFetchTableErrorReference.get());
	}

	public String getKeyColumns() {
		return keyColumns;
	}

	public Recordset getBase() {
		return base;
	}

	public Recordset getTarget() {
		return target;
	}

	public List<Object> getBaseHeader() {
		return baseHeader;
	}

	public List<Object> getTargetHeader() {
		return targetHeader;
	}

	public List<Object> getOriginalBaseHeader() {
		return originalBaseHeader;
	}

	public List<Object> getOriginalTargetHeader() {
		return originalTargetHeader;
	}

	/**
	 * Also null while the background count is still running, or if counting failed, because the
	 * reference is then never set.
	 */
	public Long getBaseRowCount() {
		return baseRowCount != null ? baseRowCount.get() : null;
	}

	public Long getTargetRowCount() {
		return targetRowCount != null ? targetRowCount.get() : null;
	}

	/**
	 * Waits at most checkRate milliseconds. The latch's boolean result is discarded, so completion
	 * must be read back through the row-count getters.
	 */
	public void awaitRowCounts(long checkRate) throws InterruptedException {
		rowCountCompletionLatch.await(checkRate, TimeUnit.MILLISECONDS);
	}

	public int[] getBaseKeyIndices() {
		return baseKeyIndices;
	}

	public int[] getTargetKeyIndices() {
		return targetKeyIndices;
	}

	public int[] getBaseNonKeyIndices() {
		return baseNonKeyIndices;
	}

	public int[] getTargetNonKeyIndices() {
		return targetNonKeyIndices;
	}

	public int[] getBaseReportIndices() {
		return baseReportIndices;
	}

	public int[] getTargetReportIndices() {
		return targetReportIndices;
	}
	public int[] getBaseNumericColumnIndices() {
		return baseNumericColumnIndices;
	}

	public int[] getTargetNumericColumnIndices() {
		return targetNumericColumnIndices;
	}

	public boolean[] getBaseIgnoredColumns() {
		return baseIgnoredColumns;
	}

	public boolean[] getTargetIgnoredColumns() {
		return targetIgnoredColumns;
	}

	/**
	 * Is 1 when neither table indicated a direction; otherwise it is the non-zero direction
	 * reported by the analysers. It stays 0 only if preparation never ran to its end.
	 */
	public int getSortDirection() {
		return sortDirection;
	}

	public double[] getAbsoluteTolerances() {
		return absoluteTolerances;
	}

	public double[] getPercentTolerances() {
		return percentTolerances;
	}

	public int[] getBaseToTargetMap() {
		return baseToTargetMap;
	}

	/**
	 * Returns a copy, so changing the list does not change the set; the public field itself
	 * remains reachable directly.
	 */
	public List<Throwable> getGeneralErrors() {
		return new ArrayList<>(generalErrors);
	}

	public List<Throwable> getBaseErrors() {
		return new ArrayList<>(baseErrors);
	}

	public List<Throwable> getTargetErrors() {
		return new ArrayList<>(targetErrors);
	}

	//Called after the tables are retrieved, generates column indices, determines numericity of columns, sorts locally if required and analyses the sort direction
	private void prepareTables(Recordset baseTable, Recordset targetTable, boolean baseLocalSortRequired, boolean targetLocalSortRequired, boolean baseCoerceNumericColumns, boolean targetCoerceNumericColumns, boolean haltOnError,
			AtomicLong baseTableSortedRowCount, AtomicLong targetTableSortedRowCount) throws Throwable {

		// When both fetches failed nothing is prepared. base, target and every index array then
		// stay null and sortDirection stays 0.
		if (baseTable == null && targetTable == null) {
			return;
		}

		//Each table gets its own silent execution context so that both can be processed in parallel
		SilentExecutionContext baseContext = new SilentExecutionContext(new ExecutionShell());
		SilentExecutionContext targetContext = new SilentExecutionContext(new ExecutionShell());
		AtomicReference<Throwable> baseErrorReference = new AtomicReference<>();
		AtomicReference<Throwable> targetErrorReference = new AtomicReference<>();
		// Each stage below replaces the table in these references with a wrapper around the
		// previous value, so the final value is the whole chain for that side.
		AtomicReference<Recordset> baseTableReference = new AtomicReference<>(baseTable);
		AtomicReference<Recordset> targetTableReference = new AtomicReference<>(targetTable);
		AtomicReference<SortDirectionAnalyser> baseSortDirectionAnalyser = new AtomicReference<>();
		AtomicReference<SortDirectionAnalyser> targetSortDirectionAnalyser = new AtomicReference<>();

		// Must run before numericity detection, which reads baseToTargetMap and targetToBaseMap.
		createColumnIndices(haltOnError);
		detectColumnNumericity(baseTableReference, targetTableReference, baseErrorReference, targetErrorReference, baseContext, targetContext, haltOnError);

		// Wraps whatever the numericity task left in the reference, using the numeric indices just
		// reduced to pairs that match across tables.
		if (baseTable != null && baseCoerceNumericColumns) {
			baseTableReference.set(new NumericColumnCoercer(baseContext, baseTableReference.get(), baseNumericColumnIndices));
		}

		if (targetTable != null && targetCoerceNumericColumns) {
			targetTableReference.set(new NumericColumnCoercer(targetContext, targetTableReference.get(), targetNumericColumnIndices));
		}
	
		// A null task makes runTasksInParallel create no thread for that side. The sort indices
		// passed here equal the key indices when no sort columns were configured.
		Runnable baseLocalSortTask = baseTable != null && baseLocalSortRequired ? createSortTableTask(baseSortIndices, baseNumericColumnIndices, baseContext, baseTableReference, baseTableSortedRowCount, baseErrorReference) : null;	
		Runnable targetLocalSortTask = targetTable != null && targetLocalSortRequired ? createSortTableTask(targetSortIndices, targetNumericColumnIndices, targetContext, targetTableReference, targetTableSortedRowCount, targetErrorReference) : null;

		runTasksInParallel(baseLocalSortTask, targetLocalSortTask, baseErrorReference, targetErrorReference, baseContext, targetContext, haltOnError);
		
		// Runs after local sorting, so the analyser reads the sorted wrapper. It is given key
		// indices, not sort indices.
		Runnable baseAnalyseSortDirectionTask = baseTable != null ? createDirectionAnalsysisTask(baseKeyIndices, baseNumericColumnIndices, baseTableReference, baseSortDirectionAnalyser, baseErrorReference) : null;
		Runnable targetAnalyseSortDirectionTask = targetTable != null ? createDirectionAnalsysisTask(targetKeyIndices, targetNumericColumnIndices, targetTableReference, targetSortDirectionAnalyser, targetErrorReference) : null;

		runTasksInParallel(baseAnalyseSortDirectionTask, targetAnalyseSortDirectionTask, baseErrorReference, targetErrorReference, baseContext, targetContext, haltOnError);

		// A missing analyser, from a null table or a failed analysis, counts as no direction, 0.
		int baseSortDirection = baseSortDirectionAnalyser.get() != null ? baseSortDirectionAnalyser.get().getSortDirection() : 0;
		int targetSortDirection = targetSortDirectionAnalyser.get() != null ? targetSortDirectionAnalyser.get().getSortDirection() : 0;

		//If either table returned no direction, use the other table's direction. Defaults to 0 which is padded to 1 if both tables return no direction.
		baseSortDirection = baseSortDirection != 0 ? baseSortDirection : targetSortDirection;
		targetSortDirection = targetSortDirection != 0 ? targetSortDirection : baseSortDirection;

		// Example: a non-zero direction d from base and 0 from target both become d, so there is
		// no error. Two different non-zero values raise this mismatch.
		if (baseSortDirection != targetSortDirection) {
			Exception e = new Exception("Base and target appear to be sorted in different directions");

			if (haltOnError) {
				throw e;
			} else {
				generalErrors.add(e);
			}
		}

		// The value is 0 here only when both sides were 0, and that case becomes 1.
		sortDirection = baseSortDirection != 0 ? baseSortDirection : 1;
		// With haltOnError a direction mismatch throws before these assignments, leaving base and
		// target null.
		base = baseTableReference.get();
		target = targetTableReference.get();

		addBaseErrors(baseContext.getError());
		addBaseErrors(baseErrorReference.get());
		
		addTargetErrors(targetContext.getError());
		addTargetErrors(targetErrorReference.get());
	}

	//Generates index references to columns based on key, non-key, sort, exclude, report, and tolerance expressions
	private void createColumnIndices(boolean haltOnError) throws Exception {
		// Mapping comes first because every later lookup translates positions between the two
		// headers through these maps.
		ColumnMapper columnMapper = new ColumnMapper(baseHeader, targetHeader, columnMap);

		columnMapper.mapHeaders(haltOnError);
		
		baseToTargetMap = columnMapper.getBaseToTargetMap();
		targetToBaseMap = columnMapper.getTargetToBaseMap();

		// Mapping problems are filed under the side they concern rather than as general errors.
		addBaseErrors(columnMapper.getBaseErrors().toArray(new Exception[] {}));
		addTargetErrors(columnMapper.getTargetErrors().toArray(new Exception[] {}));
		
		//Explicitly specified key columns cannot be ignored; if no key columns are specified, all columns except the ignored ones are used as keys
		boolean parseIgnoreColumns = keyColumns == null || keyColumns.trim().isEmpty();
		// A '*' entry name matches every column in the name loops of getMatchingColumns. With no
		// keys configured, every base column and every mapped target column therefore starts as a
		// key before ignored columns are removed.
		String baseKeyColumns = parseIgnoreColumns ? "*" : keyColumns;

		List<Integer> baseKeyColumnIndices;
		List<Integer> targetKeyColumnIndices;

		{	
			// Keys are not sorted (sortResult false), so key indices keep the order in which the
			// entries matched.
			Map.Entry<List<Integer>, List<Integer>> keyIndexEntry = getMatchingColumns(baseKeyColumns, false, haltOnError, "Key Columns");

			baseKeyColumnIndices = keyIndexEntry.getKey();
			targetKeyColumnIndices = keyIndexEntry.getValue();
		}

		List<Integer> baseIgnoredColumnIndices;
		List<Integer> targetIgnoredColumnIndices;

		{
			Map.Entry<List<Integer>, List<Integer>> ignoreIndexEntry = getMatchingColumns(columnsToIgnore, true, haltOnError, "Columns to Ignore");

			baseIgnoredColumnIndices = ignoreIndexEntry.getKey();
			targetIgnoredColumnIndices = ignoreIndexEntry.getValue();
		}

		//Filter out ignored columns and set the boolean arrays of ignored columns

		if (parseIgnoreColumns) {
			baseKeyColumnIndices.removeAll(baseIgnoredColumnIndices);
			targetKeyColumnIndices.removeAll(targetIgnoredColumnIndices);
		} else {
			// Example: keys "ID" and ignore "ID,NOTE" leave only NOTE ignored. No keys and ignore
			// "NOTE" make every column except NOTE a key.
			baseIgnoredColumnIndices.removeAll(baseKeyColumnIndices);
			targetIgnoredColumnIndices.removeAll(targetKeyColumnIndices);
		}

		baseKeyIndices = integerListToIntArray(baseKeyColumnIndices);
		targetKeyIndices = integerListToIntArray(targetKeyColumnIndices);

		baseIgnoredColumns = getIgnoredColumnsArray(baseHeader, baseIgnoredColumnIndices);
		targetIgnoredColumns = getIgnoredColumnsArray(targetHeader, targetIgnoredColumnIndices);

		//If sort columns are not specified, reuse the key column indices
		if (baseSortColumns == null || baseSortColumns.trim().isEmpty()) {
			baseSortIndices = baseKeyIndices;
		} else {
			// Resolved against that table's own header only, without the column map, and returned
			// in ascending column order.
			baseSortIndices = getMatchingColumns(baseSortColumns, baseHeader, haltOnError, "Base Sort Columns");
		}

		if (targetSortColumns == null || targetSortColumns.trim().isEmpty()) {
			targetSortIndices = targetKeyIndices;
		} else {
			targetSortIndices = getMatchingColumns(targetSortColumns, targetHeader, haltOnError, "Target Sort Columns");
		}

		// '*' with sorting yields every column of each side in ascending order, and keys and
		// ignored columns are then subtracted. The empty display name only shows up in a parse
		// error message.
		Map.Entry<List<Integer>, List<Integer>> nonKeyIndexEntry = getMatchingColumns("*", true, haltOnError, "");

		{
			List<Integer> baseNonKeyColumnIndices = nonKeyIndexEntry.getKey();

			baseNonKeyColumnIndices.removeAll(baseKeyColumnIndices);
			baseNonKeyColumnIndices.removeAll(baseIgnoredColumnIndices);

			baseNonKeyIndices = integerListToIntArray(baseNonKeyColumnIndices);
		}

		{
			List<Integer> targetNonKeyColumnIndices = nonKeyIndexEntry.getValue();

			targetNonKeyColumnIndices.removeAll(targetKeyColumnIndices);
			targetNonKeyColumnIndices.removeAll(targetIgnoredColumnIndices);

			targetNonKeyIndices = integerListToIntArray(targetNonKeyColumnIndices);
		}

		// Must follow the non-key step, because the tolerance arrays are sized and indexed by
		// baseNonKeyIndices.
		createToleranceIndices(haltOnError);

		{
			// Only ignored columns are removed from the report lists; key columns may still be
			// report columns.
			Map.Entry<List<Integer>, List<Integer>> reportIndexEntry = getMatchingColumns(reportColumns, true, haltOnError, "Report Columns");

			{
				List<Integer> baseReportColumnIndices = reportIndexEntry.getKey();
				baseReportColumnIndices.removeAll(baseIgnoredColumnIndices);
				baseReportIndices = integerListToIntArray(baseReportColumnIndices);
			}

			{
				List<Integer> targetReportColumnIndices = reportIndexEntry.getValue();
				targetReportColumnIndices.removeAll(targetIgnoredColumnIndices);
				targetReportIndices = integerListToIntArray(targetReportColumnIndices);
			}
		}

		// Runs last because it reads both the key and the non-key arrays of both sides.
		verifyColumnMaps(haltOnError);
	}

	//Determines the columns of either table that are numeric and which can be compared numerically
	private void detectColumnNumericity(AtomicReference<Recordset> baseTableReference, AtomicReference<Recordset> targetTableReference, AtomicReference<Throwable> baseErrorReference, AtomicReference<Throwable> targetErrorReference, 
		SilentExecutionContext baseContext, SilentExecutionContext targetContext, boolean haltOnError) throws Throwable {

		AtomicReference<ColumnNumericityAnalyser> baseNumericTableReference = new AtomicReference<>();
		AtomicReference<ColumnNumericityAnalyser> targetNumericTableReference = new AtomicReference<>();

		// Besides analysing, each task swaps the table reference for the analyser, which wraps the
		// table, so later stages build on it.
		Runnable baseNumericityAnalysisTask = baseTableReference.get() != null ? createNumericityAnalysisTask(baseTableReference, baseNumericTableReference, baseErrorReference) : null;
		Runnable targetNumericityAnalysisTask = targetTableReference.get() != null ? createNumericityAnalysisTask(targetTableReference, targetNumericTableReference, targetErrorReference) : null;

		runTasksInParallel(baseNumericityAnalysisTask, targetNumericityAnalysisTask, baseErrorReference, targetErrorReference, baseContext, targetContext, haltOnError);


		List<Integer> baseNumericColumnIndexList = new ArrayList<>();
	
		if (baseNumericTableReference.get() != null) {
			for (int numericColumn: baseNumericTableReference.get().getNumericColumns()) {
				baseNumericColumnIndexList.add(numericColumn);
			}
		}

		List<Integer> targetNumericColumnIndexList = new ArrayList<>();

		if (targetNumericTableReference.get() != null) {
			for (int numericColumn: targetNumericTableReference.get().getNumericColumns()) {
				targetNumericColumnIndexList.add(numericColumn);
			}
		}
	
		//Remove base columns marked as numeric if there is a target column mapped to that base column and that target column is not numeric
		for (int baseNumericColumn: new ArrayList<>(baseNumericColumnIndexList)) {
			// Example: base column 2 is numeric but maps to target column 5, which is not, so base
			// 2 is dropped. A numeric column that maps to -1 stays numeric.
			int targetColumn = baseToTargetMap[baseNumericColumn];

			if (targetColumn != -1 && !targetNumericColumnIndexList.contains(targetColumn)) {
				// The Integer cast selects remove(Object) rather than remove(int index).
				baseNumericColumnIndexList.remove((Integer) baseNumericColumn);
			}
		}
	
		//Remove target columns marked as numeric if there is a base column mapped to that target column and that base column is not numeric
		for (int targetNumericColumn: new ArrayList<>(targetNumericColumnIndexList)) {
			// This pass checks the already pruned base list, so a target column mapped to a base
			// column dropped above is dropped too.
			int baseColumn = targetToBaseMap[targetNumericColumn];

			if (baseColumn != -1 && !baseNumericColumnIndexList.contains(baseColumn)) {
				targetNumericColumnIndexList.remove((Integer) targetNumericColumn);
			}
		}

		// The array keeps the order in which the analyser reported the columns.
		baseNumericColumnIndices = new int[baseNumericColumnIndexList.size()];
		for (int i = 0; i < baseNumericColumnIndices.length; i++) {
			baseNumericColumnIndices[i] = baseNumericColumnIndexList.get(i);
		}

		targetNumericColumnIndices = new int[targetNumericColumnIndexList.size()];
		for (int i = 0; i < targetNumericColumnIndices.length; i++) {
			targetNumericColumnIndices[i] = targetNumericColumnIndexList.get(i);
		}
	}

	//Parses a column expression into a set of corresponding indices for a given header
	private int[] getMatchingColumns(String columnExpression, List<Object> header, boolean haltOnError, String columnSetDisplayName) throws Exception {
		// The LinkedHashSet removes duplicates from overlapping entries; the order is later
		// replaced by sorting.
		LinkedHashSet<Integer> matchingColumns = new LinkedHashSet<Integer>();

		// A missing header returns no columns without parsing, so a bad expression is not reported
		// for a missing table.
		if (header == null) {
			return new int[] {};
		}

		try {
			ColumnList columnList = new ColumnList(columnExpression, ColumnList.INDEXES);

			for (ColumnList.Entry entry: columnList.entries()) {
				Integer entryIndex = entry.getIndex();
				String entryName = entry.getName();

				// An in-range index wins. An index outside the header falls back to name matching
				// if the entry has a name. Example: header [Id, Name, null] gives [1] for "name"
				// and [0,1,2] for "*".
				if (entryIndex >= 0 && entryIndex < header.size()) {
					matchingColumns.add(entryIndex);
				} else if (entryName != null) {
					for (int i = 0; i < header.size(); i++) {
						Object column = header.get(i);

						if ((column != null && entryName.equalsIgnoreCase(column.toString())) || entryName.equals("*")) {
							matchingColumns.add(i);
						}
					}
				}		
			}
		} catch (Exception e) {
			// When not halting, the columns gathered before the failure are still returned.
			Exception error = new ColumnExpressionParseException(columnSetDisplayName, e);

			if (haltOnError) {
				throw error;
			} else {
				addGeneralErrors(error);
			}		
		}

		List<Integer> sortedColumns = new ArrayList<Integer>(matchingColumns);

		Collections.sort(sortedColumns);

		int[] result = new int[sortedColumns.size()];

		for (int i = 0; i < result.length; i++) {
			result[i] = sortedColumns.get(i);
		}

		return result;
	}

	//Parses a column expression into a set of corresponding base columns indices and target column indices, using the column mapper
	private Map.Entry<List<Integer>, List<Integer>> getMatchingColumns(String columnExpression, boolean sortResult, boolean haltOnError, String columnSetDisplayName) throws Exception {
		// Both sides are collected together. A base match adds its mapped target column, and a
		// target match adds its mapped base column, so one name selects a pair even when the
		// headers spell it differently.
		LinkedHashSet<Integer> baseIndices = new LinkedHashSet<Integer>();
		LinkedHashSet<Integer> targetIndices = new LinkedHashSet<Integer>();

		try {
			// A null base header counts as size 0, so every index entry goes to the name branch.
			int baseHeaderSize = baseHeader != null ? baseHeader.size() : 0;

			ColumnList columnList = new ColumnList(columnExpression, ColumnList.INDEXES);

			for (ColumnList.Entry entry: columnList.entries()) {
				Integer entryIndex = entry.getIndex();
				String entryName = entry.getName();

				//Add corresponding base and target columns (if set)
				if (entryIndex >= 0 && entryIndex < baseHeaderSize) {
					baseIndices.add(entryIndex);

					int targetIndex = baseToTargetMap[entryIndex];

					if (targetIndex != -1) {
						targetIndices.add(targetIndex);
					}
				} else if (entryName != null) {
					if (baseHeader != null) {
						for (int baseIndex = 0; baseIndex < baseHeader.size(); baseIndex++) {
							Object baseColumn = baseHeader.get(baseIndex);
							String baseColumnName = baseColumn != null ? baseColumn.toString() : null;

							// equalsIgnoreCase(null) is false, so a null header cell is matched
							// only by '*'.
							if (entryName.equalsIgnoreCase(baseColumnName) || entryName.equals("*")) {
								baseIndices.add(baseIndex);
								
								int targetIndex = baseToTargetMap[baseIndex];

								if (targetIndex != -1) {
									targetIndices.add(targetIndex);
								}
							}
						}
					}

					if (targetHeader != null) {
						for (int targetIndex = 0; targetIndex < targetHeader.size(); targetIndex++) {
							Object targetColumn = targetHeader.get(targetIndex);
							String targetColumnName = targetColumn != null ? targetColumn.toString() : null;

							if (entryName.equalsIgnoreCase(targetColumnName) || entryName.equals("*")) {
								targetIndices.add(targetIndex);

								int baseIndex = targetToBaseMap[targetIndex];

								if (baseIndex != -1) {
									baseIndices.add(baseIndex);
								}
							}
						}
					}
				}		
			}
		} catch (Exception e) {
			Exception error = new ColumnExpressionParseException(columnSetDisplayName, e);

			if (haltOnError) {
				throw error;
			} else {
				addGeneralErrors(error);
			}		
		}

		List<Integer> baseResult = new ArrayList<Integer>(baseIndices);
		List<Integer> targetResult = new ArrayList<Integer>(targetIndices);

		// Unsorted results keep the order in which the matches were made.
		if (sortResult) {
			Collections.sort(baseResult);
			Collections.sort(targetResult);
		}

		return new AbstractMap.SimpleEntry<>(baseResult, targetResult);
	}

	//Creates an array of absolute and percent tolerances for each base non-key column
	private void createToleranceIndices(boolean haltOnError) {
		// The arrays start at 0 for every non-key column. Zero-length arrays result when there are
		// no non-key columns.
		absoluteTolerances = new double[baseNonKeyIndices.length];
		percentTolerances = new double[baseNonKeyIndices.length];

		//When the header is null, it is assumed there are no columns and no non-key columns set prior to this method call, resulting in the zero-length arrays instantiated above
		if (baseHeader != null) {

			try {
				// Entries are resolved against the base header, so tolerances are keyed by base
				// column index and looked up through baseNonKeyIndices.
				List<ColumnList.Entry> columnList = new ColumnList(tolerances, ColumnList.INDEXES | ColumnList.TOLERANCES).indexedEntries(baseHeader, true);

				Map<Integer, Double> indexedAbsoluteEntries = new HashMap<>();
				Map<Integer, Double> indexedPercentEntries = new HashMap<>();

				// A later entry for the same column overwrites an earlier one in these maps.
				for (ColumnList.Entry entry: columnList) {
					if (entry.getAbsoluteTolerance() != null) {
						indexedAbsoluteEntries.put(entry.getIndex(), entry.getAbsoluteTolerance());
					}

					if (entry.getPercentTolerance() != null) {
						indexedPercentEntries.put(entry.getIndex(), entry.getPercentTolerance());
					}
				}

				for (int i = 0; i < baseNonKeyIndices.length; i++) {
					{
						Double absoluteToleranceValue = indexedAbsoluteEntries.get(baseNonKeyIndices[i]);

						if (absoluteToleranceValue != null) {
							absoluteTolerances[i] = absoluteToleranceValue;
						}
					}

					{
						Double percentToleranceValue = indexedPercentEntries.get(baseNonKeyIndices[i]);

						if (percentToleranceValue != null) {
							percentTolerances[i] = percentToleranceValue;
						}
					}
				}
			} catch (Exception e) {
				// When not halting, the loop below still fills every column with the defaults.
				if (haltOnError) {
					throw e;
				} else {
					addGeneralErrors(e);
				}
			}
		}

		// An explicit tolerance of 0 cannot be told apart from a missing one, so it also takes the
		// default. Example: a default absolute tolerance of 0.01 and an entry of 0 for column A
		// leave A at 0.01.
		for (int i = 0; i < baseNonKeyIndices.length; i++) {
			if (absoluteTolerances[i] == 0) {
				absoluteTolerances[i] = defaultAbsoluteTolerance;
			}

			if (percentTolerances[i] == 0) {
				percentTolerances[i] = defaultPercentTolerance;
			}
		}
	}

	/**
	 * Indices at or past the header size are skipped rather than set.
	 */
	private static boolean[] getIgnoredColumnsArray(List<Object> header, List<Integer> ignoredColumnIndices) {
		if (header == null) {
			return new boolean[0];
		}

		boolean[] ignoredColumns = new boolean[header.size()];

		for (Integer ignoredColumnIndex: ignoredColumnIndices) {
			if (ignoredColumnIndex < header.size()) {
				ignoredColumns[ignoredColumnIndex] = true;
			}
		}

		return ignoredColumns;
	}

	//Simply re-writes an integer list as a primitive integer array of the same size and values
	private static int[] integerListToIntArray(List<Integer> list) {
		int[] result = new int[list.size()];

		for (int i = 0; i < list.size(); i++) {
			Integer entry = list.get(i);

			// A null entry becomes -1, the same marker the column maps use for "no column".
			result[i] = entry != null ? entry.intValue() : -1;
		}

		return result;
	}

	//Returns an array of boolean values matching the keyIndices array, where any key indices found in numericColumnIndices is true, and false otherwise
	public static boolean[] getKeyNumericity(int[] keyIndices, int[] numericColumnIndices) {
		boolean[] keyNumericity = new boolean[keyIndices.length];

		// A null numericColumnIndices leaves this list empty, so every key is reported as
		// non-numeric.
		List<Integer> numericColumns = new ArrayList<>();

		if (numericColumnIndices != null) {
			for (int numericColumnIndex: numericColumnIndices) {
				numericColumns.add(numericColumnIndex);
			}
		}

		for (int i = 0; i < keyIndices.length; i++) {
			keyNumericity[i] = numericColumns.contains(keyIndices[i]);
		}

		return keyNumericity;
	}

	//Called internally to ensure column mapping is valid and throws exceptions based on the haltOnError flag if it isn't
	private void verifyColumnMaps(boolean haltOnError) throws Exception {
		// Every key and non-key column on either side must have a counterpart. Ignored columns
		// belong to neither set, so they may stay unmapped without error. Messages show one-based
		// positions, e.g. index 0 is shown as 1.
		for (int i = 0; i < baseKeyIndices.length; i++) {
			int baseKeyIndex = baseKeyIndices[i];
			int targetKeyIndex = baseToTargetMap[baseKeyIndex];

			if (targetKeyIndex == -1) {
				Exception e = new Exception(String.format("No column mapping for base key column '%s', index: %d", baseHeader.get(baseKeyIndex), baseKeyIndex + 1));

				if (haltOnError) {
					throw e;
				} else {
					addBaseErrors(e);
				}
			}
		}

		for (int i = 0; i < baseNonKeyIndices.length; i++) {
			int baseColumnIndex = baseNonKeyIndices[i];
			int targetColumnIndex = baseToTargetMap[baseColumnIndex];

			if (targetColumnIndex == -1) {
				Exception e = new Exception(String.format("No column mapping for base column '%s', index: %d", baseHeader.get(baseColumnIndex), baseColumnIndex + 1));

				if (haltOnError) {
					throw e;
				} else {
					addBaseErrors(e);
				}
			}
		}

		for (int i = 0; i < targetKeyIndices.length; i++) {
			int targetKeyIndex = targetKeyIndices[i];
			int baseKeyIndex = targetToBaseMap[targetKeyIndex];

			if (baseKeyIndex == -1) {
				Exception e = new Exception(String.format("No column mapping for target key column '%s', index: %d", targetHeader.get(targetKeyIndex), targetKeyIndex + 1));

				if (haltOnError) {
					throw e;
				} else {
					addTargetErrors(e);
				}
			}
		}

		for (int i = 0; i < targetNonKeyIndices.length; i++) {
			int targetColumnIndex = targetNonKeyIndices[i];
			int baseColumnIndex = targetToBaseMap[targetColumnIndex];

			if (baseColumnIndex == -1) {
				Exception e = new Exception(String.format("No column mapping for target column '%s', index: %d", targetHeader.get(targetColumnIndex), targetColumnIndex + 1));

				if (haltOnError) {
					throw e;
				} else {
					addTargetErrors(e);
				}
			}
		}
	}

	/**
	 * Walks the cause chain, stopping at a throwable that names itself as its cause. Example: a
	 * RuntimeException wrapping an InterruptedException counts as an interrupt.
	 */
	private static boolean isInterruptedException(Throwable t) {
		while (t != null) {
			if (t instanceof InterruptedException) {
				return true;
			}

			t = t.getCause() != t? t.getCause() : null;
		}

		return false;
	}

	/**
	 * Skips null and interrupt-related throwables, so context errors can be passed in without
	 * checking them first.
	 */
	private void addGeneralErrors(Throwable... throwables) {
		for (Throwable t: throwables) {
			if (t != null && !isInterruptedException(t)) {
				generalErrors.add(t);
			}
		}
	}

	private void addBaseErrors(Throwable... throwables) {
		for (Throwable t: throwables) {
			if (t != null && !isInterruptedException(t)) {
				baseErrors.add(t);
			}
		}
	}

	private void addTargetErrors(Throwable... throwables) {
		for (Throwable t: throwables) {
			if (t != null && !isInterruptedException(t)) {
				targetErrors.add(t);
			}
		}
	}

	/**
	 * When counting applies, the count thread starts here, before the returned task runs. Without
	 * a definition, a data source or a count reference, no thread starts, but the latch is still
	 * counted down once.
	 */
	private static Runnable createFetchTableTask(TableHandle tableDefinition, DataSource dataSource, ExecutionContext context, Binding binding, AtomicReference<TableHandleRecordset> tableReference, AtomicReference<Long> rowCountReference,
		CountDownLatch rowCountCompletionLatch, AtomicReference<Throwable> errorReference) {
		
		if (tableDefinition != null && dataSource != null && rowCountReference != null) {
			runTaskInBackground(new Runnable(){
				@Override
				public void run() {
					try {
						rowCountReference.set(tableDefinition.getRowCount(dataSource, context, binding));
					} catch (Exception e) {
						// Wrapped so the background thread logs it. The count reference stays
						// null, so the getter reports no count.
						throw new RuntimeException(e);
					} finally {
						rowCountCompletionLatch.countDown();
					}
				}
			});
		} else {
			rowCountCompletionLatch.countDown();
		}

		return new Runnable() {
			@Override
			public void run() {
				try {
					// A missing definition or data source leaves the reference null without
					// recording an error.
					if (tableDefinition != null && dataSource != null) {
						tableReference.set(tableDefinition.getTable(dataSource, context, binding));
					}
				} catch (Throwable t) {
					errorReference.set(t);
				}
			}
		};
	}

	private static Runnable createSortTableTask(int[] keyColumnIndices, int[] numericColumnIndices, ExecutionContext context, AtomicReference<Recordset> tableReference, AtomicLong sortRowCountReference, AtomicReference<Throwable> errorReference) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					RecordsetSorter sorter = new RecordsetSorter(keyColumnIndices, numericColumnIndices);

					// Receives the current wrapper, i.e. the table after any coercion, and writes
					// the sorted row count into the given AtomicLong.
					Recordset sortedTable = sorter.processRecordset(context, tableReference.get(), sortRowCountReference);

					tableReference.set(sortedTable);
				} catch (Throwable t) {
					errorReference.set(t);
				}
			}
		};
	}

	private static Runnable createNumericityAnalysisTask(AtomicReference<Recordset> tableReference, AtomicReference<ColumnNumericityAnalyser> numericTableReference, AtomicReference<Throwable> errorReference) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					numericTableReference.set(new ColumnNumericityAnalyser(tableReference.get()));
					// Swapping the reference makes the analyser the table that coercion, sorting
					// and direction analysis read next.
					tableReference.set(numericTableReference.get());
				} catch (Throwable t) {
					errorReference.set(t);
				}
			}
		};
	}

	private static Runnable createDirectionAnalsysisTask(int[] keyColumnIndices, int[] numericColumnIndices, AtomicReference<Recordset> tableReference, AtomicReference<SortDirectionAnalyser> sortDirectionAnalyserReference, AtomicReference<Throwable> errorReference) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					sortDirectionAnalyserReference.set(new SortDirectionAnalyser(tableReference.get(), keyColumnIndices, numericColumnIndices));
					// The analyser becomes the final table for that side unless a later step
					// fails.
					tableReference.set(sortDirectionAnalyserReference.get());
				} catch (Throwable t) {
					errorReference.set(t);
				}
			}
		};
	}

	//Runs the task on a new thread, which is interrupted once the calling thread terminates
	private static void runTaskInBackground(Runnable task) {
		Thread callingThread = Thread.currentThread();

		AtomicReference<Thread> taskThreadReference = new AtomicReference<>();

		// Two parties: both new threads count down and then wait, so neither goes on until both
		// are running. Each thread can therefore interrupt the other only once both have started.
		CountDownLatch countDownLatch = new CountDownLatch(2);
			
		Thread monitorThread = new Thread() {
			@Override
			public void run() {
				countDownLatch.countDown();

				try {
					countDownLatch.await();
					// Waits for the calling thread to end. If the task finishes first, it
					// interrupts this thread, and the empty catch absorbs that interrupt.
					callingThread.join();
				} catch (Exception e) {
				}

				// Reached either way: it interrupts the task when the calling thread ends, or
				// interrupts the task thread while it is already finishing.
				taskThreadReference.get().interrupt();
			}
		};

		taskThreadReference.set(new Thread() {
			@Override
			public void run() {
				countDownLatch.countDown();

				try {
					countDownLatch.await();
					task.run();
				} catch (Throwable t) {
					Throwable cause = t;

					// Failures caused by an interrupt end quietly; all other failures are logged.
					while (cause != null) {
						if (cause instanceof InterruptedException) {
							return;
						}

						cause = cause.getCause() != cause ? cause.getCause() : null;
					}

					LOG.error(t.getLocalizedMessage(), t);
				} finally {
					// Wakes the monitor so it does not keep waiting on the calling thread once the
					// task is done.
					monitorThread.interrupt();
				}
			}
		});

		taskThreadReference.get().start();

		monitorThread.start();
	}

	/**
	 * Either task may be null, and then no thread is made for it. Task threads do not throw; their
	 * failures are read from the error references and contexts after the joins. Non-interrupt
	 * errors are thrown even when haltOnError is false, and callers decide whether to record them.
	 */
	private static void runTasksInParallel(Runnable thread1Task, Runnable thread2Task, AtomicReference<Throwable> thread1ErrorReference, AtomicReference<Throwable> thread2ErrorReference, 
			SilentExecutionContext thread1Context, SilentExecutionContext thread2Context, boolean haltOnError) throws Throwable {

		//Build a new task for thread 2 that interrupts the thread 1 task on error to ensure error halting
		Thread thread1 = thread1Task == null ? null : new Thread(thread1Task);
		Thread thread2 = thread2Task == null ? null : new Thread() {
			@Override
			public void run() {
				thread2Task.run();

				// Only thread 2 stops thread 1 directly; the reverse is handled in the join logic
				// below after thread 1 ends.
				if (thread1 != null && haltOnError && thread2ErrorReference != null && thread2ErrorReference.get() != null) {
					thread1.interrupt();
				}
			}
		};

		if (thread1 != null) {
			thread1.start();
		}

		if (thread2 != null) {
			thread2.start();
		}

		InterruptedException caughtException = null;

		try {
			if (thread1 != null) {
				thread1.join();
			}

			if (thread2 != null) {
				// Example: with haltOnError, once thread 1 has stored an error, thread 2 is
				// interrupted and not joined. Its error can then be thrown without waiting, while
				// thread 2 runs until it responds to the interrupt.
				if (haltOnError && thread1ErrorReference != null && thread1ErrorReference.get() != null) {
					thread2.interrupt();
				} else {
					thread2.join();
				}
			}
		} catch (InterruptedException e) {
			//If the calling thread is interrupted while waiting, interrupt all threads to initiate a shutdown, and continue
			if (thread1 != null) {
				thread1.interrupt();
			}

			if (thread2 != null) {
				thread2.interrupt();
			}

			// This is itself an interrupt, so the loop below never rethrows it. An interrupted
			// caller returns normally unless a task recorded a non-interrupt error.
			caughtException = e;
		}

		Throwable thread1Error = thread1ErrorReference != null ? thread1ErrorReference.get() : null;
		Throwable thread2Error = thread2ErrorReference != null ? thread2ErrorReference.get() : null;
		Throwable thread1ContextError = thread1Context != null ? thread1Context.getError() : null;
		Throwable thread2ContextError = thread2Context != null ? thread2Context.getError() : null;

		//If any throwables don't relate to interrupting the thread, throw them immediately
		for (Throwable t: Arrays.asList(thread1Error, thread2Error, thread1ContextError, thread2ContextError, caughtException)) {
			if (t != null && !isInterruptedException(t)) {
				throw t;
			}
		}
	}
	
	/**
	 * The message names the setting, e.g. "Error parsing Key Columns: ...", and uses the root
	 * cause's text. The cause itself is not chained.
	 */
	private static class ColumnExpressionParseException extends Exception {
		private static final long serialVersionUID = 1L;

		public ColumnExpressionParseException(String columnSetName, Exception rootCause) {
			super(String.format("Error parsing %s: %s", columnSetName, ExceptionMessages.getExceptionMessage(rootCause)));
		}
	}
}
