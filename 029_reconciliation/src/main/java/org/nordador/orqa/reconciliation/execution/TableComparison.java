package org.nordador.orqa.reconciliation.execution;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.FileUtils;
import org.nordador.orqa.core.ListUtils;
import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.excel.ExcelWriter;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.PreviewData;
import org.nordador.orqa.reconciliation.model.PreviewData.RowComparison;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.table.TableHandle;
import org.nordador.orqa.recordset.Recordset;

import groovy.lang.Binding;

/**
 * Compares a base and a target table, both sorted by their key columns, row by row.
 * <p>
 * Rows whose keys are equal are paired; a pair matches when all compared (non-key, not ignored)
 * columns are equal, numbers within the tolerances. Rows without a partner are base-only or
 * target-only. Several rows with one key are duplicates: when duplicates are analysed, rows that
 * match exactly are paired first, the others in order; when numeric columns are aggregated, the
 * rows of one key are first summed into one row.
 * <p>
 * The breaks (mismatches and one-sided rows) are written to a CSV file (or an Excel workbook) in
 * the results folder, and with "match files" the matches to a CSV file.
 */
public class TableComparison {

	/**
	 * Raised into the errors when all rows are required to match and some do not.
	 */
	public static class TableMismatchException extends Exception {
		private static final long serialVersionUID = 1L;

		public TableMismatchException(String message) {
			super(message);
		}
	}

	// run settings
	private final ComparisonConfig config;
	private final DataSource baseDataSource;
	private final DataSource targetDataSource;
	private final Binding binding;
	private final boolean asTestCase;

	private TableSet tables;
	private boolean analyseBaseDuplicates;
	private boolean analyseTargetDuplicates;
	private boolean aggregateBaseNumericColumns;
	private boolean aggregateTargetNumericColumns;
	private boolean requireExactMatch;
	private boolean ignoreCase;
	private final boolean generatePreview;
	private final Integer maxPreviewRows;
	private final File resultsRoot;
	private final char separator;
	private final boolean excelBreaksFiles;
	private final boolean matchFiles;
	private volatile String title;

	// results
	private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
	private final List<File> resultsFiles = new ArrayList<>();
	private final AtomicLong baseSortRowCount = new AtomicLong();
	private final AtomicLong targetSortRowCount = new AtomicLong();
	private volatile long baseInputRowCount;
	private volatile long targetInputRowCount;
	private volatile long matchCount;
	private long matchingDuplicateCount;
	private long mismatchCount;
	private long mismatchingDuplicateCount;
	private long baseOnlyRowCount;
	private long targetOnlyRowCount;
	private long baseOnlyDuplicateCount;
	private long targetOnlyDuplicateCount;
	private long baseAggregatedRowCount;
	private long targetAggregatedRowCount;
	private final Set<String> breaksColumns = new LinkedHashSet<>();
	private String usedKeyColumns = "";
	private String usedNonKeyColumns = "";
	private volatile long startTime;
	private volatile long stopTime;
	private volatile boolean finished;
	private PreviewData previewData;

	// prepared by compare
	private int[] baseKeys;
	private int[] targetKeys;
	private boolean[] keyNumericity;
	private int[] baseColumns;
	private int[] targetColumns;
	private boolean[] columnNumericity;
	private double[] absoluteTolerances;
	private double[] percentTolerances;
	private Comparator<List<Object>> baseOrder;
	private Comparator<List<Object>> targetOrder;
	private final List<RowComparison> previewRows = new ArrayList<>();
	private List<List<Object>> breaks;
	private List<List<Object>> matches;

	/**
	 * A comparison of a reconciliation run; the tables are read by compare.
	 */
	public TableComparison(ComparisonConfig config, DataSource base, DataSource target, Binding binding, File resultsRoot,
			char separator, boolean excelBreaksFiles, boolean matchFiles, boolean asTestCase) {
		this.config = config;
		this.baseDataSource = base;
		this.targetDataSource = target;
		this.binding = binding;
		this.resultsRoot = resultsRoot;
		this.separator = separator;
		this.excelBreaksFiles = excelBreaksFiles;
		this.matchFiles = matchFiles;
		this.asTestCase = asTestCase;
		this.generatePreview = false;
		this.maxPreviewRows = null;
		this.title = config.getTitle();
	}

	/**
	 * A comparison of tables already prepared, e.g. for the preview.
	 *
	 * @param maxPreviewRows the most rows kept in the preview data; null for all
	 * @param resultsRoot where the result files go; null for none
	 */
	public TableComparison(TableSet tables, boolean analyseBaseDuplicates, boolean analyseTargetDuplicates,
			boolean aggregateBaseNumericColumns, boolean aggregateTargetNumericColumns, boolean requireExactMatch,
			boolean ignoreCase, boolean generatePreview, Integer maxPreviewRows, File resultsRoot, char separator,
			boolean excelBreaksFiles, boolean matchFiles, String title) {
		this.config = null;
		this.baseDataSource = null;
		this.targetDataSource = null;
		this.binding = null;
		this.asTestCase = false;
		this.tables = tables;
		this.analyseBaseDuplicates = analyseBaseDuplicates;
		this.analyseTargetDuplicates = analyseTargetDuplicates;
		this.aggregateBaseNumericColumns = aggregateBaseNumericColumns;
		this.aggregateTargetNumericColumns = aggregateTargetNumericColumns;
		this.requireExactMatch = requireExactMatch;
		this.ignoreCase = ignoreCase;
		this.generatePreview = generatePreview;
		this.maxPreviewRows = maxPreviewRows;
		this.resultsRoot = resultsRoot;
		this.separator = separator;
		this.excelBreaksFiles = excelBreaksFiles;
		this.matchFiles = matchFiles;
		this.title = title;
	}

	/**
	 * Runs the comparison. Failures go into {@link #getErrors()}.
	 */
	public void compare() {
		startTime = System.currentTimeMillis();
		boolean compared = false;
		try {
			if (tables == null) {
				prepareTables();
			}
			if (tables.getBase() != null && tables.getTarget() != null) {
				prepareColumns();
				compareRows();
				writeResults();
				if (generatePreview) {
					previewData = createPreviewData();
				}
				compared = true;
			}
		} catch (Throwable t) {
			errors.add(t);
		} finally {
			stopTime = System.currentTimeMillis();
			finished = true;
		}
		// verifyTableMatch answers only once the comparison has finished
		if (compared && requireExactMatch && !verifyTableMatch()) {
			errors.add(new TableMismatchException("Not all rows match"));
		}
	}

	private void prepareTables() throws Throwable {
		title = EditorSettings.evaluateGroovyExpression(config.getTitle(), "Comparison Title", String.class, binding);
		TableHandle baseHandle = config.getBaseConfiguration(baseDataSource.getTableType());
		TableHandle targetHandle = config.getTargetConfiguration(targetDataSource.getTableType());
		tables = new TableSet(baseHandle, baseDataSource, targetHandle, targetDataSource, config.getKeyColumns(),
				config.getIgnoredColumns(), config.getColumnMap(), config.getTolerances(), config.getReportColumns(),
				config.getDefaultAbsoluteTolerance(), config.getDefaultPercentTolerance(), binding, true, true,
				baseSortRowCount, targetSortRowCount);
		analyseBaseDuplicates = EditorSettings.evaluateGroovyExpression(baseHandle.getAnalyseDuplicates(), "Analyse Base Duplicates", boolean.class, binding);
		analyseTargetDuplicates = EditorSettings.evaluateGroovyExpression(targetHandle.getAnalyseDuplicates(), "Analyse Target Duplicates", boolean.class, binding);
		aggregateBaseNumericColumns = EditorSettings.evaluateGroovyExpression(baseHandle.getAggregateNumericColumns(), "Aggregate Base Numeric Columns", boolean.class, binding);
		aggregateTargetNumericColumns = EditorSettings.evaluateGroovyExpression(targetHandle.getAggregateNumericColumns(), "Aggregate Target Numeric Columns", boolean.class, binding);
		requireExactMatch = config.isRequireExactMatch();
		ignoreCase = config.isIgnoreCase();
		errors.addAll(tables.getGeneralErrors());
		errors.addAll(tables.getBaseErrors());
		errors.addAll(tables.getTargetErrors());
	}

	/**
	 * Lines the key and compared columns of both tables up through the column map.
	 */
	private void prepareColumns() {
		int[] baseToTarget = tables.getBaseToTargetMap();
		baseKeys = tables.getBaseKeyIndices();
		targetKeys = new int[baseKeys.length];
		for (int i = 0; i < baseKeys.length; i++) {
			targetKeys[i] = baseToTarget[baseKeys[i]];
		}
		keyNumericity = TableSet.getKeyNumericity(baseKeys, tables.getBaseNumericColumnIndices());
		int[] nonKeys = tables.getBaseNonKeyIndices();
		List<Integer> base = new ArrayList<>();
		List<Integer> target = new ArrayList<>();
		List<Integer> toleranceIndex = new ArrayList<>();
		for (int i = 0; i < nonKeys.length; i++) {
			if (baseToTarget[nonKeys[i]] != -1) {
				base.add(nonKeys[i]);
				target.add(baseToTarget[nonKeys[i]]);
				toleranceIndex.add(i);
			}
		}
		baseColumns = base.stream().mapToInt(Integer::intValue).toArray();
		targetColumns = target.stream().mapToInt(Integer::intValue).toArray();
		columnNumericity = TableSet.getKeyNumericity(baseColumns, tables.getBaseNumericColumnIndices());
		absoluteTolerances = new double[baseColumns.length];
		percentTolerances = new double[baseColumns.length];
		for (int i = 0; i < baseColumns.length; i++) {
			absoluteTolerances[i] = tables.getAbsoluteTolerances()[toleranceIndex.get(i)];
			percentTolerances[i] = tables.getPercentTolerances()[toleranceIndex.get(i)];
		}
		usedKeyColumns = names(tables.getBaseHeader(), baseKeys);
		usedNonKeyColumns = names(tables.getBaseHeader(), baseColumns);
		int direction = tables.getSortDirection();
		Comparator<List<Object>> baseKeyOrder = RecordsetSorter.comparator(baseKeys, keyNumericity, ignoreCase);
		Comparator<List<Object>> targetKeyOrder = RecordsetSorter.comparator(targetKeys, keyNumericity, ignoreCase);
		baseOrder = direction < 0 ? baseKeyOrder.reversed() : baseKeyOrder;
		targetOrder = direction < 0 ? targetKeyOrder.reversed() : targetKeyOrder;
	}

	private static String names(List<Object> header, int[] indices) {
		List<String> result = new ArrayList<>();
		for (int index : indices) {
			result.add(String.valueOf(header.get(index)));
		}
		return String.join(", ", result);
	}

	/**
	 * Compares the key of a base row with that of a target row, in the sort direction.
	 */
	private int compareKeys(List<Object> baseRow, List<Object> targetRow) {
		for (int i = 0; i < baseKeys.length; i++) {
			int result = RecordsetSorter.compareValues(RecordsetSorter.value(baseRow, baseKeys[i]),
					RecordsetSorter.value(targetRow, targetKeys[i]), keyNumericity[i], ignoreCase);
			if (result != 0) {
				return tables.getSortDirection() < 0 ? -result : result;
			}
		}
		return 0;
	}

	/**
	 * Reads the rows of one key at a time from a sorted table.
	 */
	private class GroupReader {
		private final Iterator<List<Object>> rows;
		private final Comparator<List<Object>> order;
		private final boolean isBase;
		private List<Object> next;

		GroupReader(Recordset table, Comparator<List<Object>> order, boolean isBase) {
			this.rows = table.iterator();
			this.order = order;
			this.isBase = isBase;
			if (rows.hasNext()) {
				rows.next(); // header
			}
			next = read();
		}

		private List<Object> read() {
			if (!rows.hasNext()) {
				return null;
			}
			if (isBase) {
				baseInputRowCount++;
			} else {
				targetInputRowCount++;
			}
			return rows.next();
		}

		List<List<Object>> nextGroup() throws Exception {
			if (next == null) {
				return null;
			}
			List<List<Object>> group = new ArrayList<>();
			group.add(next);
			next = read();
			while (next != null && order.compare(next, group.get(0)) == 0) {
				group.add(next);
				next = read();
			}
			if (next != null && order.compare(next, group.get(0)) < 0) {
				throw new Exception(String.format("The %s table is not sorted by its key columns (%s) at row %d",
						isBase ? "base" : "target", isBase ? usedKeyColumns : names(tables.getTargetHeader(), targetKeys),
						isBase ? baseInputRowCount : targetInputRowCount));
			}
			return group;
		}
	}

	private void compareRows() throws Exception {
		breaks = new ArrayList<>();
		matches = new ArrayList<>();
		GroupReader base = new GroupReader(tables.getBase(), baseOrder, true);
		GroupReader target = new GroupReader(tables.getTarget(), targetOrder, false);
		List<List<Object>> baseGroup = base.nextGroup();
		List<List<Object>> targetGroup = target.nextGroup();
		while (baseGroup != null || targetGroup != null) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			int order = baseGroup == null ? 1 : targetGroup == null ? -1 : compareKeys(baseGroup.get(0), targetGroup.get(0));
			if (order < 0) {
				baseGroup = aggregate(baseGroup, true);
				pairGroups(baseGroup, Collections.emptyList());
				baseGroup = base.nextGroup();
			} else if (order > 0) {
				targetGroup = aggregate(targetGroup, false);
				pairGroups(Collections.emptyList(), targetGroup);
				targetGroup = target.nextGroup();
			} else {
				pairGroups(aggregate(baseGroup, true), aggregate(targetGroup, false));
				baseGroup = base.nextGroup();
				targetGroup = target.nextGroup();
			}
		}
	}

	/**
	 * Sums the rows of one key into one row when numeric columns are aggregated: numeric columns
	 * are added up, the others keep the first row's values.
	 */
	private List<List<Object>> aggregate(List<List<Object>> group, boolean isBase) {
		if (group.size() < 2 || !(isBase ? aggregateBaseNumericColumns : aggregateTargetNumericColumns)) {
			return group;
		}
		int[] numeric = isBase ? tables.getBaseNumericColumnIndices() : tables.getTargetNumericColumnIndices();
		Set<Integer> keys = new LinkedHashSet<>();
		for (int key : isBase ? baseKeys : targetKeys) {
			keys.add(key);
		}
		List<Object> result = new ArrayList<>(group.get(0));
		for (int index : numeric) {
			if (keys.contains(index) || index >= result.size()) {
				continue;
			}
			BigDecimal sum = BigDecimal.ZERO;
			for (List<Object> row : group) {
				BigDecimal value = NumberUtils.toBigDecimal(RecordsetSorter.value(row, index));
				if (value != null) {
					sum = sum.add(value);
				}
			}
			result.set(index, sum);
		}
		if (isBase) {
			baseAggregatedRowCount += group.size();
		} else {
			targetAggregatedRowCount += group.size();
		}
		return Collections.singletonList(result);
	}

	private void pairGroups(List<List<Object>> baseGroup, List<List<Object>> targetGroup) {
		boolean duplicate = baseGroup.size() > 1 || targetGroup.size() > 1;
		List<List<Object>> baseLeft = new ArrayList<>(baseGroup);
		List<List<Object>> targetLeft = new ArrayList<>(targetGroup);
		if (duplicate && (analyseBaseDuplicates || analyseTargetDuplicates)) {
			for (Iterator<List<Object>> baseRows = baseLeft.iterator(); baseRows.hasNext();) {
				List<Object> baseRow = baseRows.next();
				for (Iterator<List<Object>> targetRows = targetLeft.iterator(); targetRows.hasNext();) {
					List<Object> targetRow = targetRows.next();
					if (compareValues(baseRow, targetRow).isEmpty()) {
						addPair(baseRow, targetRow, new LinkedHashMap<>(), duplicate);
						baseRows.remove();
						targetRows.remove();
						break;
					}
				}
			}
		}
		int pairs = Math.min(baseLeft.size(), targetLeft.size());
		for (int i = 0; i < pairs; i++) {
			addPair(baseLeft.get(i), targetLeft.get(i), compareValues(baseLeft.get(i), targetLeft.get(i)), duplicate);
		}
		for (List<Object> row : baseLeft.subList(pairs, baseLeft.size())) {
			if (duplicate) {
				baseOnlyDuplicateCount++;
			} else {
				baseOnlyRowCount++;
			}
			breaks.add(breakRow(duplicate ? "Base Only (Duplicate)" : "Base Only", row, null));
			addPreviewRow(row, null, new LinkedHashMap<>(), duplicate);
		}
		for (List<Object> row : targetLeft.subList(pairs, targetLeft.size())) {
			if (duplicate) {
				targetOnlyDuplicateCount++;
			} else {
				targetOnlyRowCount++;
			}
			breaks.add(breakRow(duplicate ? "Target Only (Duplicate)" : "Target Only", null, row));
			addPreviewRow(null, row, new LinkedHashMap<>(), duplicate);
		}
	}

	private void addPair(List<Object> baseRow, List<Object> targetRow, LinkedHashMap<Integer, Integer> mismatches, boolean duplicate) {
		if (mismatches.isEmpty()) {
			if (duplicate) {
				matchingDuplicateCount++;
			} else {
				matchCount++;
			}
			if (matchFiles) {
				matches.add(breakRow(duplicate ? "Match (Duplicate)" : "Match", baseRow, targetRow));
			}
		} else {
			if (duplicate) {
				mismatchingDuplicateCount++;
			} else {
				mismatchCount++;
			}
			for (int baseIndex : mismatches.keySet()) {
				breaksColumns.add(String.valueOf(tables.getBaseHeader().get(baseIndex)));
			}
			breaks.add(breakRow(duplicate ? "Mismatch (Duplicate)" : "Mismatch", baseRow, targetRow));
		}
		addPreviewRow(baseRow, targetRow, mismatches, duplicate);
	}

	/**
	 * The compared columns whose values differ, base index to target index.
	 */
	private LinkedHashMap<Integer, Integer> compareValues(List<Object> baseRow, List<Object> targetRow) {
		LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();
		for (int i = 0; i < baseColumns.length; i++) {
			if (!valuesEqual(RecordsetSorter.value(baseRow, baseColumns[i]), RecordsetSorter.value(targetRow, targetColumns[i]), i)) {
				result.put(baseColumns[i], targetColumns[i]);
			}
		}
		return result;
	}

	private boolean valuesEqual(Object baseValue, Object targetValue, int column) {
		String baseText = baseValue != null ? baseValue.toString() : "";
		String targetText = targetValue != null ? targetValue.toString() : "";
		if (columnNumericity[column]) {
			BigDecimal baseNumber = NumberUtils.toBigDecimal(baseValue);
			BigDecimal targetNumber = NumberUtils.toBigDecimal(targetValue);
			if (baseNumber != null && targetNumber != null) {
				double difference = baseNumber.subtract(targetNumber).abs().doubleValue();
				return difference <= absoluteTolerances[column]
						|| difference <= baseNumber.abs().doubleValue() * percentTolerances[column] / 100;
			}
		}
		return ignoreCase ? baseText.equalsIgnoreCase(targetText) : baseText.equals(targetText);
	}

	private void addPreviewRow(List<Object> baseRow, List<Object> targetRow, LinkedHashMap<Integer, Integer> mismatches, boolean duplicate) {
		if (generatePreview && (maxPreviewRows == null || previewRows.size() < maxPreviewRows)) {
			previewRows.add(new RowComparison(toStrings(baseRow), toStrings(targetRow), mismatches, duplicate));
		}
	}

	private static List<String> toStrings(List<Object> row) {
		if (row == null) {
			return null;
		}
		List<String> result = new ArrayList<>();
		for (Object value : row) {
			result.add(value != null ? value.toString() : null);
		}
		return result;
	}

	/**
	 * A row of the breaks or matches file: the result, the keys, the report columns and the base
	 * and target values of the compared columns.
	 */
	private List<Object> breakRow(String result, List<Object> baseRow, List<Object> targetRow) {
		List<Object> row = new ArrayList<>();
		row.add(result);
		for (int i = 0; i < baseKeys.length; i++) {
			row.add(baseRow != null ? RecordsetSorter.value(baseRow, baseKeys[i]) : RecordsetSorter.value(targetRow, targetKeys[i]));
		}
		for (int index : tables.getBaseReportIndices()) {
			row.add(baseRow != null ? RecordsetSorter.value(baseRow, index) : null);
		}
		for (int index : tables.getTargetReportIndices()) {
			row.add(targetRow != null ? RecordsetSorter.value(targetRow, index) : null);
		}
		for (int i = 0; i < baseColumns.length; i++) {
			row.add(baseRow != null ? RecordsetSorter.value(baseRow, baseColumns[i]) : null);
			row.add(targetRow != null ? RecordsetSorter.value(targetRow, targetColumns[i]) : null);
		}
		return row;
	}

	private List<Object> resultsHeader() {
		List<Object> header = new ArrayList<>();
		header.add("Result");
		for (int index : baseKeys) {
			header.add(tables.getBaseHeader().get(index));
		}
		for (int index : tables.getBaseReportIndices()) {
			header.add(tables.getBaseHeader().get(index) + " (Base)");
		}
		for (int index : tables.getTargetReportIndices()) {
			header.add(tables.getTargetHeader().get(index) + " (Target)");
		}
		for (int index : baseColumns) {
			header.add(tables.getBaseHeader().get(index) + " (Base)");
			header.add(tables.getBaseHeader().get(index) + " (Target)");
		}
		return header;
	}

	private void writeResults() throws Exception {
		if (resultsRoot == null) {
			return;
		}
		String fileName = FileUtils.windowsSafeFileName(title);
		if (!breaks.isEmpty()) {
			List<List<Object>> rows = new ArrayList<>();
			rows.add(resultsHeader());
			rows.addAll(breaks);
			if (excelBreaksFiles) {
				File file = new File(resultsRoot, fileName + "_breaks.xls");
				file.delete();
				ExcelWriter.writeToExcel(Recordset.fromList(rows), TypeCoercion.coerce(file, IFileStore.class),
						"Breaks", null, null, true, false, false, true, true, true, true, false, false, null, null, false);
				resultsFiles.add(file);
			} else {
				resultsFiles.add(writeCsv(new File(resultsRoot, fileName + "_breaks.csv"), rows));
			}
		}
		if (matchFiles && !matches.isEmpty()) {
			List<List<Object>> rows = new ArrayList<>();
			rows.add(resultsHeader());
			rows.addAll(matches);
			resultsFiles.add(writeCsv(new File(resultsRoot, fileName + "_matches.csv"), rows));
		}
	}

	private File writeCsv(File file, List<List<Object>> rows) throws IOException {
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			for (List<Object> row : rows) {
				ListUtils.writeList(row, writer, String.valueOf(separator), '"');
				writer.write(System.lineSeparator());
			}
		}
		return file;
	}

	private PreviewData createPreviewData() {
		int[] headerMap = tables.getBaseToTargetMap();
		return new PreviewData(toStrings(tables.getBaseHeader()), toStrings(tables.getTargetHeader()),
				toStrings(tables.getOriginalBaseHeader()), toStrings(tables.getOriginalTargetHeader()),
				headerMap != null ? headerMap.clone() : new int[0], tables.getBaseKeyIndices(), tables.getTargetKeyIndices(),
				trueIndices(tables.getBaseIgnoredColumns()), trueIndices(tables.getTargetIgnoredColumns()), previewRows);
	}

	private static int[] trueIndices(boolean[] flags) {
		List<Integer> result = new ArrayList<>();
		for (int i = 0; flags != null && i < flags.length; i++) {
			if (flags[i]) {
				result.add(i);
			}
		}
		return result.stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * True when every row has a partner with equal values.
	 */
	public boolean verifyTableMatch() {
		return finished && tables != null && tables.getBase() != null && tables.getTarget() != null
				&& mismatchCount == 0 && mismatchingDuplicateCount == 0 && baseOnlyRowCount == 0 && targetOnlyRowCount == 0
				&& baseOnlyDuplicateCount == 0 && targetOnlyDuplicateCount == 0;
	}

	public Iterable<Throwable> getErrors() {
		synchronized (errors) {
			return new ArrayList<>(errors);
		}
	}

	public String getComparisonTitle() {
		return title;
	}

	public boolean isFinished() {
		return finished;
	}

	public long getBaseComparedRowCount() {
		return baseInputRowCount;
	}

	public long getTargetComparedRowCount() {
		return targetInputRowCount;
	}

	public long getMatchCount() {
		return matchCount;
	}

	public long getMatchingDuplicateCount() {
		return matchingDuplicateCount;
	}

	public long getMismatchCount() {
		return mismatchCount;
	}

	public long getMismatchingDuplicateCount() {
		return mismatchingDuplicateCount;
	}

	public long getBaseOnlyRowCount() {
		return baseOnlyRowCount;
	}

	public long getTargetOnlyRowCount() {
		return targetOnlyRowCount;
	}

	public long getBaseOnlyDuplicateCount() {
		return baseOnlyDuplicateCount;
	}

	public long getTargetOnlyDuplicateCount() {
		return targetOnlyDuplicateCount;
	}

	public long getBaseAggregatedRowCount() {
		return baseAggregatedRowCount;
	}

	public long getTargetAggregatedRowCount() {
		return targetAggregatedRowCount;
	}

	public String getUsedKeyColumns() {
		return usedKeyColumns;
	}

	public String getUsedNonKeyColumns() {
		return usedNonKeyColumns;
	}

	/**
	 * The compared columns that had mismatches.
	 */
	public String getBreaksColumns() {
		return String.join(", ", breaksColumns);
	}

	public Iterable<File> getResultsFiles() {
		return resultsFiles;
	}

	/**
	 * The number of base rows expected, or null while not known.
	 */
	public Long getExpectedBaseInputRowCount() {
		TableSet currentTables = tables;
		return currentTables != null ? currentTables.getBaseRowCount() : null;
	}

	public Long getExpectedTargetInputRowCount() {
		TableSet currentTables = tables;
		return currentTables != null ? currentTables.getTargetRowCount() : null;
	}

	public long getBaseInputRowCount() {
		return baseInputRowCount;
	}

	public long getTargetInputRowCount() {
		return targetInputRowCount;
	}

	public long getBaseSortRowCount() {
		return baseSortRowCount.get();
	}

	public long getTargetSortRowCount() {
		return targetSortRowCount.get();
	}

	/**
	 * Milliseconds since compare started, or its whole run time once finished.
	 */
	public long getRuntime() {
		if (startTime == 0) {
			return 0;
		}
		return (finished ? stopTime : System.currentTimeMillis()) - startTime;
	}

	public PreviewData getPreviewData() {
		return previewData;
	}
}
