package org.nordador.orqa.reconciliation.execution;

import groovy.lang.Binding;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.FileUtils;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.MapUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutable;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.IFileExecutor;
import org.nordador.orqa.core.execution.ScriptAnalyzer;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.core.execution.registry.ExecutorParameter;
import org.nordador.orqa.core.execution.registry.IExecutorParameter;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.excel.ExcelWriter;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.ReconciliationActivator;
import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.table.TableHandle;
import org.nordador.orqa.reconciliation.model.variables.VariableDefinition;
import org.nordador.orqa.recordset.Recordset;

/**
 * An executor for reconciliation files
 */
public class ReconciliationExecutor implements IFileExecutor {

	private static final Logger LOG = Logger.getLogger(ReconciliationExecutor.class);
	private static final SimpleDateFormat FILE_TIMESTAMP   = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss.SSS");
	private static final SimpleDateFormat RESULTS_TIMESTAMP = new SimpleDateFormat("HH:mm:ss dd/MM/yy");

	private IFileStore reconciliationDefinition;
	private String fileExtension;

	/**
	 * Initialise the executor
	 * @param file {@link IFileStore} : target file
	 * @param rootStore {@link IFileStore} : root folder
	 */
	@Override
	public void init(IFileStore file, IFileStore rootStore) throws Exception {
		// The extension is taken after the last dot and lower-cased: "Daily.Recon.XLS" gives
		// "xls". A name with no dot gives "", and this value selects which comparisons run.
		int extensionIndex = file.getName().lastIndexOf(".");
		this.fileExtension = 
				extensionIndex >= 0 ? 
						file.getName().substring(extensionIndex + 1).toLowerCase() : "";
		this.reconciliationDefinition = file;
	}

	@Override
	public String getDescription() {
		// no special description
		return null;
	}

	/**
	 * Get all parameters from a field
	 * @param fieldValue {@link String}): String representation of the field
	 * @param analyzer {@link ScriptAnalyzer} : script analyzer
	 */
	private static void getParamsFromField(String fieldValue, ScriptAnalyzer analyzer) {
		// if the field value is a script, need to check for usages of the parameters
		if (fieldValue.startsWith("=") && !fieldValue.substring(1).trim().startsWith("${")) {
			analyzer.parse(fieldValue.substring(1));
		}
	}

	/**
	 * Get all parameters from a bean instance stored in a {@link Reconciliation} file
	 * @param beanInstance {@link Object} : bean instance
	 * @param analyzer {@link ScriptAnalyzer} : script analyzer
	 */
	private static void getParamsFromBeanInstance(Object beanInstance, ScriptAnalyzer analyzer) {
		final Class<?> beanClass = beanInstance.getClass();
		for (String settingName: EditorSettings.getSettingNames(beanClass)) {
			final Class<?> editorType = EditorSettings.getSettingEditorType(beanClass, settingName);
			Object value = EditorSettings.getSettingValue(beanInstance, settingName);
			if (value != null) {
				// Map-typed settings are stored as one string. Each key and each value in it may
				// be its own "=" expression, so they are checked one by one.
				if (editorType != null && Map.class.isAssignableFrom(editorType)) {
					getParamsFromMap(value.toString(), analyzer);
				} else {
					getParamsFromField(value.toString(), analyzer);
				}
			}
		}
	}

	/**
	 * Get all parameters from a Map instance stored in a {@link Reconciliation} file
	 * @param mapString {@link String}  : map as a string
	 * @param analyzer {@link ScriptAnalyzer} : script analyzer
	 */
	private static void getParamsFromMap(String mapString, ScriptAnalyzer analyzer) {
		if (mapString.trim().isEmpty()) {
			return;
		}
		Map<String, String> parsedMap = MapUtils.mapFromReparsableString(mapString, new char[] {'\''});
		for (Map.Entry<String, String> entry: parsedMap.entrySet()) {
			if (entry.getKey() != null) {
				getParamsFromField(entry.getKey(), analyzer);
			}
			if (entry.getValue() != null) {
				getParamsFromField(entry.getValue(), analyzer);
			}
		}
	}

	/**
	 * Get all variables referenced in the reconciliation definition which are not 
	 * defined by its variable definitions. Returned list of 
	 * {@link IExecutorParameter}'s is used by the "run file" dialog
	 */
	@Override
	public List<IExecutorParameter> getParameters() {
		final List<IExecutorParameter> parameters = new ArrayList<IExecutorParameter>();
		final Reconciliation reconciliation = new Reconciliation();
		try {
			// A fresh Reconciliation is loaded for each call. If loading fails, an empty list is
			// returned and the run dialog shows no parameters instead of an error.
			reconciliation.load(reconciliationDefinition);
		} catch (Exception e) {
			LOG.error(e.getLocalizedMessage(), e);
			// there was a problem loading the reconciliation
			return parameters;
		}
		final DataSource base = reconciliation.getBase();
		final DataSource target = reconciliation.getTarget();

		// hash-set of all groovy variables in use
		final Set<String> result = new HashSet<String>();

		final ScriptAnalyzer analyzer = new ScriptAnalyzer() {
			@Override
			public void onVariableReference(String variableName, boolean isAssignment) {
				// only add variables to result if they are referenced, 
				// not if they are just assigned (e.g. a = 123)
				if (!isAssignment) {
					result.add(variableName);
				}
			}
		};

		// collect all variables in use within reconciliation definition file

		getParamsFromField(reconciliation.getSummaryFileName(), analyzer);
		getParamsFromField(reconciliation.getOutputDirectory(), analyzer);
		getParamsFromField(reconciliation.getOutputSeparatorChars(), analyzer);

		if (base != null) {
			getParamsFromField(base.getName(), analyzer);
			getParamsFromBeanInstance(base, analyzer);
		}

		if (target != null) {
			getParamsFromField(target.getName(), analyzer);
			getParamsFromBeanInstance(target, analyzer);
		}

		// only checking variables for currently enabled comparisons
		for (ComparisonConfig comparison : reconciliation.getComparisonsToExecute(fileExtension)) {
			getParamsFromField(comparison.getTitle(), analyzer);
			getParamsFromField(comparison.getKeyColumns(), analyzer);
			getParamsFromField(comparison.getIgnoredColumns(), analyzer);
			getParamsFromField(comparison.getColumnMap(), analyzer);
			getParamsFromField(comparison.getTolerances(), analyzer);
			getParamsFromField(comparison.getReportColumns(), analyzer);
			getParamsFromField(comparison.getDefaultAbsoluteTolerance(), analyzer);
			getParamsFromField(comparison.getDefaultPercentTolerance(), analyzer);
			final TableHandle baseConfig = 
					base != null ? comparison.getBaseConfiguration(base.getTableType()) : null; 
			final TableHandle targetConfig = 
					target != null ? comparison.getTargetConfiguration(target.getTableType()) : null;
			for (TableHandle tableConfig : Arrays.asList(baseConfig, targetConfig)) {
				if (tableConfig != null) {
					getParamsFromBeanInstance(tableConfig, analyzer);
					// special handling for substitutions, because these can be defined without = prefix
					String substitutions = tableConfig.getSubstitutions();
					// Substitutions without a leading "=" are parsed as a SubstitutionExpression.
					// Their map names are added straight to the result, bypassing the assignment
					// filter of the analyzer. A parse failure is ignored, because this only
					// gathers parameter names.
					if (
							substitutions != null
							&&
							!substitutions.isEmpty()
							&&
							!substitutions.startsWith("=")
					) {
						try {
							final SubstitutionExpression subExpression = 
								new SubstitutionExpression(substitutions);
							for (String mapName: subExpression.getMapNames()) {
								result.add(mapName);
							}
						} catch (Exception e) {
							// in case substitutions contains an invalid expression
							// this is just getting a list of parameters
						}
					}
				}
			}
		}

		// collect all variables in use with the variable definitions
		for (VariableDefinition<?> variableDefinition: reconciliation.getVariableDefinitions()) {
			getParamsFromField(variableDefinition.getName(), analyzer);
			getParamsFromBeanInstance(variableDefinition, analyzer);
		}

		// remove any variables which have been defined 
		for (VariableDefinition<?> variableDefinition: reconciliation.getVariableDefinitions()) {
			// Names written as "=" expressions are not removed, because the real name is only
			// known after evaluation. Removal happens after all collection, so a definition that
			// references another defined variable does not leave it listed as a parameter.
			if (!variableDefinition.getName().startsWith("=")) {
				result.remove(variableDefinition.getName());
			}
		}

		// add the remaining variables as parameters
		for (String variable: result) {
			parameters.add(new ExecutorParameter(variable));
		}

		return parameters;
	}

	/**
	 * Checks that all EditorSettings in <code>beanInstance</code> have a value. If any are 
	 * unset, an exception is thrown explaining this to the user.
	 * @param beanInstance {@link Object} : bean instance
	 * @param settingSource {@link String} : the source of the bean instance, for inclusion in message
	 * @param binding {@link Binding} : Groovy script binding with values for bound variables
	 * @throws Exception if any settings have not been set
	 */
	private static void checkForRequiredSettings(final Object beanInstance, final String settingSource, final Binding binding) throws Exception {
		final List<String> unsetSettings = EditorSettings.getUnsetSettingDescriptions(beanInstance, binding);
		if (unsetSettings.size() > 0) {
			// Only the first unset setting is named in the message.
			throw new Exception(String.format("The property: '%s' is not defined for the %s.", unsetSettings.get(0), settingSource));
		}
	}

	/**
	 * Validate reconciliation configuration, and throw exceptions if anything is 
	 * wrong or missing (e.g. missing data sources, unset required settings or 
	 * duplicate comparison titles will result in an exception being thrown)
	 * @param reconciliation {@link Reconciliation} : the reconciliation definition object
	 * @param base {@link DataSource} : the base data source
	 * @param target {@link DataSource} : the target data source
	 * @param fileExtension {@link String} : file extension. Single file reconciliation can be 
	 * restricted to comparisons with matching file extensions.
	 * @param binding {@link Binding} : Groovy script binding with values for bound variables
	 * @throws Exception issue with validation
	 */
	private static void validate(
			Reconciliation reconciliation,
			DataSource base,
			DataSource target,
			String fileExtension,
			Binding binding
	)
	throws Exception {
		// need to make sure that base and target are defined
		if (base == null) {
			throw new Exception("Base data source not defined.");
		}
		if (target == null) {
			throw new Exception("Target data source not defined.");
		}
		// check base and target have everything they need
		checkForRequiredSettings(base, "base data source", binding);
		checkForRequiredSettings(target, "target data source", binding);

		// need to check at least one comparison exists
		ComparisonConfig[] comparisons = reconciliation.getComparisons();
		if (comparisons.length == 0) {
			throw new Exception("No comparisons are defined.");
		}

		// need to check at least one comparison is enabled
		ComparisonConfig[] comparisonsToExecute = reconciliation.getComparisonsToExecute(fileExtension);
		if (comparisonsToExecute.length == 0) {
			throw new Exception("No comparisons are enabled.");
		}

		// need to check for duplicate comparison titles
		Set<String> comparisonTitles = new HashSet<String>();

		for (ComparisonConfig comparison: comparisonsToExecute) {
			String comparisonTitle = EditorSettings.evaluateGroovyExpression(
					comparison.getTitle(), "Comparison Title", String.class, binding);
			// Titles are compared case-insensitively, so "Trades" and "trades" count as
			// duplicates. Titles are evaluated with the binding first, so two different
			// expressions that give the same text also clash.
			if (comparisonTitles.contains(comparisonTitle.toLowerCase())) {
				throw new Exception(String.format("Duplicate comparison title: '%s'", comparisonTitle));
			} else {
				comparisonTitles.add(comparisonTitle.toLowerCase());
			}

			checkForRequiredSettings(
					comparison.getBaseConfiguration(base.getTableType()),
					String.format("base table in '%s'", comparisonTitle),
					binding
			);

			// The target table settings are checked only when the target configuration does not
			// match the base.
			if (!comparison.targetConfigMatchesBase())
			checkForRequiredSettings(
					comparison.getTargetConfiguration(target.getTableType()),
					String.format("target table in '%s'", comparisonTitle),
					binding
			);
		}
	}

	/**
	 * Autosize columns in an Excel file
	 * @param excelSheet {@link File} : the file to autosize columns in
	 * @param columns {@link int[]} : list of column indexes for autosizing, one array per sheet
	 * @throws Exception something went wrong while resizing
	 */
	private static void autosizeExcelColumns(File excelSheet, int[]... columns) throws Exception {
		Workbook workbook = WorkbookFactory.create(excelSheet, null, true);
		// Sheets beyond the number of column arrays are left alone. Indexes at or past the last
		// cell of the first row are skipped.
		for (int sheetNum = 0; sheetNum < workbook.getNumberOfSheets() && sheetNum < columns.length; sheetNum++) {
			Sheet sheet = workbook.getSheetAt(sheetNum);
			final int numCols = sheet.getRow(sheet.getFirstRowNum()).getLastCellNum();
			for (int colNum: columns[sheetNum]) {
				if (colNum < numCols) {
					sheet.autoSizeColumn(colNum);
				}
			}
		}
		// write to a temp location, then delete the original and rename the temp file
		File tempFile = new File(excelSheet.toString() + ".temp");
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tempFile))) {
			workbook.write(os);
		} 
		workbook.close();
		excelSheet.delete();
		tempFile.renameTo(excelSheet);
	}

	/**
	 * Generate a summary as a Recordset
	 * @param tableComparisons {@link List}&lt;{@link TableComparison}&gt; : list of table 
	 * comparison results from which to build summary
	 * @param base {@link DataSource} : the base data source
	 * @param target {@link DataSource} : the target data source
	 * @param binding {@link Binding} : Groovy script binding with values for bound variables
	 * @param startTime {@link Date} : time execution started
	 * @param resultsRoot {@link File} : folder in which to save results file
	 * @param summaryFileName {@link String} : file name to save as
	 * @param context {@link ExecutionContext} : current execution context
	 * @return {@link Recordset} : content of summary file
	 */
	private static Recordset createSummary(
			List<TableComparison> tableComparisons,
			DataSource base,
			DataSource target,
			Binding binding,
			Date startTime,
			File resultsRoot,
			String summaryFileName,
			ExecutionContext context
	)
	throws Exception {
		int tablesCompared = tableComparisons.size();
		int exactTableMatches = 0;
		long totalRowsBase = 0;
		long totalRowsTarget = 0;
		long matchingRows = 0;
		long mismatchingRows = 0;
		long baseOnlyRows = 0;
		long targetOnlyRows = 0;
		long matchingDuplicates = 0;
		long mismatchingDuplicates = 0;
		long baseOnlyDuplciates = 0;
		long targetOnlyDuplicates = 0;

		List<List<? extends Object>> detailsTable = new ArrayList<List<? extends Object>>();
		detailsTable.add(Arrays.asList(
				"Comparison", "Key Columns", "Exact Set Match", 
				"Total Rows Base", "Total Rows Target", "Matching Rows", 
				"Matching Duplicates", "Mismatching Rows", "Mismatching Duplicates", 
				"Base-only Rows", "Target-only Rows", "Base-only Duplicates", "Target-only Duplicates",
				"Base Aggregated Rows", "Target Aggregated Rows",
				"Compared Columns", "Mismatch Columns")
		);
		for (TableComparison comparison: tableComparisons) {
			final boolean exactMatch = comparison.verifyTableMatch();
			if (exactMatch) {
				exactTableMatches++;
			}
			
			// reconciled string is either "Yes" or "No", followed by " - " and details if any exceptions were thrown
			// unless both sets were empty, in which case value is "Empty"
			String reconciledString; 
			// "Empty" takes priority over "Yes". A comparison with zero compared rows on both
			// sides is never shown as a match, even if verifyTableMatch returned true.
			if (comparison.getBaseComparedRowCount() == 0 && comparison.getTargetComparedRowCount() == 0) {
				reconciledString = "Empty";
			} else {
				reconciledString = exactMatch ? "Yes" : "No";
			}
			boolean wasInterrupted = false;
			
			List<Throwable> reportableErrors = new ArrayList<Throwable>();
			// Each error is reduced to its root cause. Interrupts and table mismatches are not
			// treated as failures, and only the first reportable error is added to the reconciled
			// text, e.g. "No - <message>".
			for (Throwable error: comparison.getErrors()) {
				// get to bottom of any error cause chains
				while (error.getCause() != null) {
					error = error.getCause();
				}
				if (
						!(error instanceof InterruptedException)
						&& 
						!(error instanceof TableComparison.TableMismatchException)
				) {
					// InterruptedException isn't an actual failure, and mismatches are all reported in the summary
					// all other exceptions are reportable
					reportableErrors.add(error);
				}
				if (error instanceof InterruptedException) {
					wasInterrupted = true;
				}
			}
			if (!reportableErrors.isEmpty()) {
				reconciledString += " - " + ExceptionMessages.getExceptionMessage(reportableErrors.get(0));
			}
			
			List<Object> detailsRow = new ArrayList<Object>();
			detailsRow.add(comparison.getComparisonTitle());
			detailsRow.add(comparison.getUsedKeyColumns());
			detailsRow.add(reconciledString);
			
			// A row with a reportable error or an interrupt keeps only its title, key columns and
			// reconciled text. Its counts are also left out of the overall totals below.
			if (!reportableErrors.isEmpty() || wasInterrupted) {
				// nothing to add to the row
			} else {
				detailsRow.add(comparison.getBaseComparedRowCount());
				detailsRow.add(comparison.getTargetComparedRowCount());
				detailsRow.add(comparison.getMatchCount());
				detailsRow.add(comparison.getMatchingDuplicateCount());
				detailsRow.add(comparison.getMismatchCount());
				detailsRow.add(comparison.getMismatchingDuplicateCount());
				detailsRow.add(comparison.getBaseOnlyRowCount());
				detailsRow.add(comparison.getTargetOnlyRowCount());
				detailsRow.add(comparison.getBaseOnlyDuplicateCount());
				detailsRow.add(comparison.getTargetOnlyDuplicateCount());
				detailsRow.add(comparison.getBaseAggregatedRowCount());
				detailsRow.add(comparison.getTargetAggregatedRowCount());
				detailsRow.add(comparison.getUsedNonKeyColumns());
				detailsRow.add(comparison.getBreaksColumns());

				matchingRows += comparison.getMatchCount();
				mismatchingRows += comparison.getMismatchCount();
				baseOnlyRows += comparison.getBaseOnlyRowCount();
				targetOnlyRows += comparison.getTargetOnlyRowCount();
				matchingDuplicates += comparison.getMatchingDuplicateCount();
				mismatchingDuplicates += comparison.getMismatchingDuplicateCount();
				baseOnlyDuplciates += comparison.getBaseOnlyDuplicateCount();
				targetOnlyDuplicates += comparison.getTargetOnlyDuplicateCount();
				totalRowsBase += comparison.getBaseComparedRowCount();
				totalRowsTarget += comparison.getTargetComparedRowCount();
			}

			detailsTable.add(detailsRow);
		}
		Recordset detailsRecordset = Recordset.fromList(detailsTable);
		
		List<List<? extends Object>> summaryTable = new ArrayList<List<? extends Object>>();
		
		// in order to ensure that summary title column doesn't get left blank in the event 
		// of an exception being thrown, use safeEvaluateGroovyExpression with expression as 
		// a fallback option
		String baseName = EditorSettings.safeEvaluateGroovyExpression(base.getName(), "Base Name", String.class, binding, base.getName());
		String targetName = EditorSettings.safeEvaluateGroovyExpression(target.getName(), "Target Name", String.class, binding, target.getName());
		summaryTable.add(Arrays.asList("Base", baseName));
		summaryTable.add(Arrays.asList("Target",  targetName));
		summaryTable.add(Arrays.asList("Start Time", RESULTS_TIMESTAMP.format(startTime)));
		summaryTable.add(Arrays.asList("Stop Time", RESULTS_TIMESTAMP.format(new Date())));
		summaryTable.add(Arrays.asList("Exact Set Matches", exactTableMatches));
		summaryTable.add(Arrays.asList("Sets Compared", tablesCompared));

		// add a blank row as a visual separator
		summaryTable.add(Collections.emptyList());

		summaryTable.add(Arrays.asList("Matching Rows", matchingRows));
		summaryTable.add(Arrays.asList("Matching Duplicate Rows", matchingDuplicates));
		summaryTable.add(Arrays.asList("Mismatching Rows", mismatchingRows));
		summaryTable.add(Arrays.asList("Mismatching Duplicate Rows", mismatchingDuplicates));
		summaryTable.add(Arrays.asList("Base Only Rows", baseOnlyRows));
		summaryTable.add(Arrays.asList("Target Only Rows", targetOnlyRows));
		summaryTable.add(Arrays.asList("Base Only Duplicate Rows", baseOnlyDuplciates));
		summaryTable.add(Arrays.asList("Target Only Duplicate Rows", targetOnlyDuplicates));
		summaryTable.add(Arrays.asList("Total Rows Base", totalRowsBase));
		summaryTable.add(Arrays.asList("Total Rows Target", totalRowsTarget));
		Recordset summaryRecordset = Recordset.fromList(summaryTable);

		// write summary file
		// if summaryFileName has been set then use that, otherwise use a time-stamped default name
		if (summaryFileName.trim().isEmpty()) {
			summaryFileName = "Reconciliation_Summary_Report_" + FILE_TIMESTAMP.format(startTime) + ".xls";
		} else {
			summaryFileName = FileUtils.windowsSafeFileName(summaryFileName);
			if (!summaryFileName.toLowerCase().endsWith(".xls")) {
				summaryFileName += ".xls";
			}
		}

		final File resultsFile = new File(resultsRoot, summaryFileName);
		// copy summary template to results file
		URL templateUrl = ReconciliationActivator.getBundleContext().getBundle().getEntry("res/summary_template.xls");
		try (InputStream inputStream = templateUrl.openConnection().getInputStream()) {
			// REPLACE_EXISTING lets a rerun into the same folder overwrite an earlier summary, as
			// happens when timestamped subfolders are off.
			Files.copy(inputStream, resultsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} 
		IFileStore resultsFileStore = TypeCoercion.coerce(resultsFile, IFileStore.class);
		HashMap<String, Object> excelArgs = new HashMap<String, Object>();
		excelArgs.put("filePath", resultsFileStore);
		excelArgs.put("sheetName", "Summary");
		excelArgs.put("includeHeader", true);
		excelArgs.put("append", false);
		excelArgs.put("clear", false);
		excelArgs.put("forceFormulaRecalculation", false);
		excelArgs.put("allowRcNotationFormula", false);

		// write results to file
		ExcelWriter.writeToExcel(
				summaryRecordset, resultsFileStore, "Summary", 
				null, null, true, false, false, false, false, false, true, false, false, null, context, false
		);
		ExcelWriter.writeToExcel(
				detailsRecordset, resultsFileStore, "Reconciliation Details", 
				null, null, true, false, false, false, false, false, true, false, false, null, context, false
		);

		// autosize columns in summary file
		autosizeExcelColumns(resultsFile, new int[] {1}, new int[] {0, 1, 2});
		// set last return value of executor to reconciliation details recordset
		context.setLastReturnValue(detailsRecordset);

		// add file artifacts to context object
		context.addArtifact(resultsFileStore);
		// The summary file and every comparison's own result files are added as artifacts of this
		// execution.
		for (TableComparison comparison: tableComparisons) {
			for (File file: comparison.getResultsFiles()) {
				context.addArtifact(TypeCoercion.coerce(file, IFileStore.class));
			}
		}
		// The returned value is built from the same details rows that are written to the
		// "Reconciliation Details" sheet.
		return TypeCoercion.coerce(detailsTable, Recordset.class);
	}

	/**
	 * Create output folder for table comparisons
	 * @param reconciliation {@link Reconciliation} : reconciliation configuration
	 * @param reconciliationDefinition {@link IFileStore} : reconciliation definition file
	 * @param startTime {@link Date} : time reconciliation execution started at
	 * @param binding {@link Binding} : Groovy script binding with values for bound variables
	 * @return {@link File} : created output folder
	 */
	private static File createOutputDirectory(
			Reconciliation reconciliation, 
			IFileStore reconciliationDefinition, 
			Date startTime, 
			Binding binding
	)
	throws Exception {
		final File resultsRoot;
		String outputDirectory = 
				EditorSettings.evaluateGroovyExpression(
						reconciliation.getOutputDirectory(), "Output Directory", String.class, binding
				);
		// With no output directory set, results go next to the definition file, named after it
		// without its extension. For example, "/work/daily.recon" gives "/work/daily-results". The
		// dot is stripped only when the file name has one, so a dot in a parent folder name is
		// never used.
		if(outputDirectory == null || outputDirectory.trim().isEmpty()) {
			File localFile = reconciliationDefinition.toLocalFile(EFS.NONE, null);
			String filePath = localFile.toString();
			if (localFile.getName().contains(".")) {
				filePath = filePath.substring(0, filePath.lastIndexOf("."));
			}
			resultsRoot = new File(filePath + "-results");
		} else {
			resultsRoot = TypeCoercion.coerce(outputDirectory, IFileStore.class).toLocalFile(EFS.NONE, null);
		}
		final File subFolder;
		// A timestamped subfolder per run keeps runs from overwriting each other's results.
		if (reconciliation.getUseTimestamp()) {
			subFolder = new File(resultsRoot, FILE_TIMESTAMP.format(startTime));
		} else {
			subFolder = resultsRoot;
		}
		subFolder.mkdirs();
		return subFolder;
	}

	/**
	 * Add variable definitions to Groovy binding
	 * @param reconciliation {@link Reconciliation} : reconciliation configuration
	 * @param binding {@link Binding} : Groovy script binding with values for bound variables
	 */
	public static void addVariableDefinitionsToBinding(Reconciliation reconciliation, Binding binding) throws Exception {
		// Definitions are bound in order, so each one can use the arguments and all earlier
		// definitions. A definition with the same name as an argument replaces that argument's
		// value. The name itself may be an expression.
		for (VariableDefinition<?> variableDefinition: reconciliation.getVariableDefinitions()) {
			final String variableName = 
					EditorSettings.evaluateGroovyExpression(
							variableDefinition.getName(), 
							variableDefinition.getClass().getSimpleName() + " Name", 
							String.class, 
							binding
					);
			Object variable = variableDefinition.load(binding);
			binding.setVariable(variableName, variable);
		}
	}

	/**
	 * Execute a reconciliation, according to the settings in the reconciliation XML file
	 * @param context {@link ExecutionContext} : the current execution context
	 * @param arguments {@link Map} : arguments to feed to the executor
	 * @return {@link Recordset} : dataset returned by this executor
	 */
	@Override
	public Object execute(final ExecutionContext context, Map<String, Object> arguments) throws Exception {
		final Reconciliation reconciliation = new Reconciliation();
		reconciliation.load(reconciliationDefinition);
		final DataSource base = reconciliation.getBase();
		final DataSource target = reconciliation.getTarget();
		final AtomicBoolean hasFailed = new AtomicBoolean(false);
		// used in summary report
		final Date startTime  = new Date();

		// groovy binding object storing variable values
		// create the binding object, then set any variables that have been specified as parameters
		final Binding binding = new Binding();
		// Arguments are bound before variable definitions, so definitions can refer to them.
		for (Map.Entry<String, Object> argument: arguments.entrySet()) {
			binding.setVariable(argument.getKey(), argument.getValue());
		}
		addVariableDefinitionsToBinding(reconciliation, binding);

		// validate reconciliation, to avoid lengthy execution before erroring out
		validate(reconciliation, base, target, fileExtension, binding);

		// output folder for table comparisons
		final File resultsRoot = createOutputDirectory(reconciliation, reconciliationDefinition, startTime, binding);

		// string value evaluated for use as output separator
		final String outputSeparatorChars = 
				EditorSettings.evaluateGroovyExpression(
						reconciliation.getOutputSeparatorChars(), "Output Separator", String.class, binding);

		final String summmaryFileName =
				EditorSettings.evaluateGroovyExpression(
						reconciliation.getSummaryFileName(), "Summary Filename", String.class, binding);

		// store settings in final variables for use within the comparison tasks
		final boolean generateExcelBreaksFiles = reconciliation.isGenerateExcelBreaksFiles();
		final boolean generateMatchFiles = reconciliation.isGenerateMatchFiles();

		final char outputSeparator;
		// A null or empty separator defaults to a comma. Only the first character is used, so ";|"
		// gives ';'.
		if (outputSeparatorChars == null || outputSeparatorChars.isEmpty()) {
			outputSeparator = 
					",".charAt(0);
		} else {
			outputSeparator = outputSeparatorChars.charAt(0);
		}

		// thread used to report on progress through the execution
		final ProgressMonitor progressMonitor = new ProgressMonitor(context);

		// apply maxSimultaneousComparisons setting: 0 = no limit, > 0 limits number of threads
		final int maxSimultaneousComparisons = reconciliation.getMaxSimultaneousComparisons();
		// A value of zero or less means no limit: the cached pool gives every comparison its own
		// thread.
		final ExecutorService threadPool =
				maxSimultaneousComparisons <= 0 ?
						Executors.newCachedThreadPool() : Executors.newFixedThreadPool(maxSimultaneousComparisons)
						;

		// need to track the completion of all comparisons
		// this thread waits until all comparisons have been completed
		final Phaser completionCounter = new Phaser(1);

		// need the results of the individual table comparisons
		final Map<ComparisonConfig, TableComparison> tableComparisons =
				Collections.synchronizedMap(new LinkedHashMap<ComparisonConfig, TableComparison>()
				);

		for (final ComparisonConfig config: reconciliation.getComparisonsToExecute(fileExtension)) {
			tableComparisons.put(config, null);
		}
		final boolean runAsTestCases = reconciliation.getRunAsTestCase();

		// execute table comparisons
		for (final ComparisonConfig config: tableComparisons.keySet()) {
			// register with the tracking so that we don't end until this is complete
			completionCounter.register();
			threadPool.execute(new FutureTask<Object>(new Runnable() {
				@Override
				public void run() {
					List<Throwable> errors = null;
					if (runAsTestCases) {
						errors = executeComparisonAsTestCase(
								config,
								base, target, binding, resultsRoot, context, outputSeparator,
								generateExcelBreaksFiles, generateMatchFiles, tableComparisons, progressMonitor
						);
					}
					else {
						errors = executeComparison(
								config,
								base, target, binding, resultsRoot, context, outputSeparator,
								generateExcelBreaksFiles, generateMatchFiles, tableComparisons, progressMonitor, false
						);;
					}
					// Results are reported through an AtomicBoolean because these runs happen on
					// pool threads and are read back on the calling thread.
					if (errors != null && !errors.isEmpty()) {
						hasFailed.set(true);
					}
				}
			}, null) {
				@Override
				protected void done() {
					completionCounter.arrive();
				}
			});
		}

		try {
			// holds the thread open until all tasks are completed
			completionCounter.awaitAdvanceInterruptibly(completionCounter.arrive());
		} finally {	
			// stop status reporting
			progressMonitor.interrupt();
			// In the finally block, shutdownNow interrupts comparisons still running when the wait
			// above was interrupted. The wait for them to stop is capped at one minute.
			threadPool.shutdownNow();
			threadPool.awaitTermination(1, TimeUnit.MINUTES);
		}

		// aggregate all results together, so as to be able to count overall:
		// matches, mismatches, base-only rows, target-only rows
		// make sure any null table comparison results are filtered out
		final List<TableComparison> executedComparisons = new ArrayList<TableComparison>();
		for (TableComparison tableComparison: tableComparisons.values()) {
			if (tableComparison != null) {
				executedComparisons.add(tableComparison);
			}
		}

		// set failed status on context
		// this is done after the comparison threads have stopped
		context.setFailed(hasFailed.get());

		// generate summary file
		return createSummary(executedComparisons, base, target, binding, startTime, resultsRoot, summmaryFileName, context);
	}

	/**
	 * Execute a comparison as a dynamic test case
	 * @param config {@link ComparisonConfig} : configuration for a single comparison to be executed
	 * @param base {@link DataSource} : the base data source
	 * @param target {@link DataSource} : the target data source
	 * @param binding {@link Binding} : Groovy script binding with values for bound variables
	 * @param resultsRoot {@link File} : results output folder
	 * @param context {@link ExecutionContext} : current execution context
	 * @param outputSeparator {@link Character} : character to use to separate fields in the output file
	 * @param generateExcelBreaksFiles {@link Boolean} : if false, breaks files will be saved out as CSV files 
	 * instead of Excel workbooks
	 * @param tableComparisons {@link Map}&lt;{@link ComparisonConfig}, {@link TableComparison}&gt; : 
	 * storage for table comparison results
	 * @param progressMonitor {@link ProgressMonitor}
	 * @return {@link List}&lt;{@link Throwable}&gt; : caught errors
	 */
	private static List<Throwable> executeComparisonAsTestCase(
			final ComparisonConfig config,
			final DataSource base,
			final DataSource target,
			final Binding binding,
			final File resultsRoot,
			final ExecutionContext context,
			final char outputSeparator,
			final boolean generateExcelBreaksFiles,
			final boolean generateMatchFiles,
			final Map<ComparisonConfig, TableComparison> tableComparisons,
			final ProgressMonitor progressMonitor
	)
	{
		String title = config.getTitle();
		// If the title expression cannot be evaluated, the test case is named with the raw title
		// text.
		try { title = EditorSettings.evaluateGroovyExpression(title, "", String.class, binding); }
		catch (Exception e) { /* fall back to the unevaluated title */ }
		final List<Throwable> errors = new ArrayList<Throwable>();
		// descriptor for the comparison test case
		ComparisonDescriptor descriptor = new ComparisonDescriptor(title, context.getDescriptor());
		// this pseudo executor runs the comparison within the test case
		IExecutor pseudoExecutor = new IExecutor()
		{
			public java.lang.Object execute(final ExecutionContext context, final Map<String, Object> arguments) throws Exception {
				List<Throwable> comparisonErrors =
						executeComparison(
								config,
								base, target, binding, resultsRoot, context, outputSeparator, generateExcelBreaksFiles, generateMatchFiles,
								tableComparisons, progressMonitor, true
						)
						;
				errors.addAll(comparisonErrors);
				return null;
			};
		};
		List<IExecutorParameter> arglist = new ArrayList<IExecutorParameter>();
		ArrayList<IExecutable> substeps = new ArrayList<IExecutable>();
		HashMap<String, String> storedvars = new HashMap<String, String>();

		// The shared context's failed flag is cleared before and after the nested test case run.
		// That way a failure inside one comparison's test case is not left on the parent context.
		// The overall result is set later in execute from the collected errors.
		if (context.hasFailed()) context.setFailed(false);
		context.getShell().execute(pseudoExecutor, descriptor, context, context.getProblemHandler(), title, arglist, storedvars, substeps, null, null, true, true, false, false, false, false);
		if (context.hasFailed()) context.setFailed(false);
		return errors;
	}

	/**
	 * Execute an actual comparison between two tables
	 * @param config {@link ComparisonConfig} : configuration for a single comparison to be executed
	 * @param base {@link DataSource} : the base data source
	 * @param target {@link DataSource} : the target data source
	 * @param binding {@link Binding} : Groovy script binding with values for bound variables
	 * @param resultsRoot {@link File} : results output folder
	 * @param context {@link ExecutionContext} : current execution context
	 * @param outputSeparator {@link Character} : character to use to separate fields in the output file
	 * @param generateExcelBreaksFiles {@link Boolean} : if false, breaks files will be saved out as CSV files 
	 * instead of Excel workbooks
	 * @param tableComparisons {@link Map}&lt;{@link ComparisonConfig}, {@link TableComparison}&gt; : storage for table comparison results
	 * @param progressMonitor {@link ProgressMonitor}
	 * @param asTestCases {@link Boolean} : if true, comparisons are being run as dynamic test cases
	 * @return {@link List}&lt;{@link Throwable}&gt; : caught errors
	 */
	private static List<Throwable> executeComparison(
			final ComparisonConfig config,
			final DataSource base,
			final DataSource target,
			final Binding binding,
			final File resultsRoot,
			final ExecutionContext context,
			final char outputSeparator,
			final boolean generateExcelBreaksFiles,
			final boolean generateMatchFiles,
			final Map<ComparisonConfig, TableComparison> tableComparisons,
			final ProgressMonitor progressMonitor,
			boolean asTestCases
	) {
		// The comparison is added to the progress monitor before compare(), so its progress shows
		// while it runs. It goes into the results map only after compare() returns.
		final TableComparison comparison =
				new TableComparison(config, base, target, binding, resultsRoot, outputSeparator, generateExcelBreaksFiles, generateMatchFiles, asTestCases);
		progressMonitor.addComparison(comparison);
		comparison.compare();
		List<Throwable> errors = new ArrayList<Throwable>();
		for (Throwable error: comparison.getErrors()) {
			// get to bottom of any error cause chains
			Throwable cause = error;
			// The self-reference check stops the walk if a cause points back to itself. The
			// original error is what gets returned, while the root cause is what gets logged and
			// reported.
			while (cause.getCause() != null && cause.getCause() != cause) {
				cause = cause.getCause();
			}
			// InterruptedExceptions are not reported as errors
			if (!(cause instanceof InterruptedException)) {
				errors.add(error);
				LOG.error(cause.getLocalizedMessage(), cause);
				String errorMessage = 
						comparison.getComparisonTitle() + ": " +
								ExceptionMessages.getExceptionMessage(cause);
				context.reportError(errorMessage);
			}
		}
		tableComparisons.put(config, comparison);
		return errors;
	}

	/**
	 * This is a thread separate to the main thread used by {@link ReconciliationExecutor}, 
	 * which reports on the progress of all table comparisons in progress. The display is 
	 * updated at the frequency specified by <code>UPDATE_FREQUENCY</code>.
	 */
	private class ProgressMonitor extends Thread {

		/**
		 * Number of seconds between updates to the displayed status.
		 * It is also used when averaging the row counts.
		 */
		private static final double UPDATE_FREQUENCY = 2.0;

		// list of all table comparison which have started to be executed
		private final List<TableComparison> comparisons = 
				Collections.synchronizedList(new ArrayList<TableComparison>()
				);
		// the current execution context
		private final ExecutionContext context;

		// storage for the values of various progress metrics last reported
		// these values are used in order to calculate data throughput over
		// the previous interval
		private final HashMap<TableComparison, Long> previousBaseSortRowCounts = new HashMap<TableComparison, Long>();
		private final HashMap<TableComparison, Long> previousTargetSortRowCounts = new HashMap<TableComparison, Long>();
		private final HashMap<TableComparison, Long> previousBaseRowCounts = new HashMap<TableComparison, Long>();
		private final HashMap<TableComparison, Long> previousTargetRowCounts = new HashMap<TableComparison, Long>();

		// number formats
		private final DecimalFormat percentageFormatter = new DecimalFormat();
		/**
		 * The UK locale fixes digit grouping, e.g. 1234567 prints as "1,234,567", whatever the
		 * machine's locale.
		 */
		private final NumberFormat countFormatter = NumberFormat.getNumberInstance(Locale.UK);

		/**
		 * Initialise instance, representing the provided execution context
		 * @param context {@link ExecutionContext}
		 */
		public ProgressMonitor(ExecutionContext context) {
			this.context = context;
			// Percentages show at most two decimals, e.g. 33.333 prints as "33.33".
			percentageFormatter.setMaximumFractionDigits(2);
			// The monitor thread starts as soon as it is built and runs until execute interrupts
			// it.
			start();
		}

		public void addComparison(TableComparison comparison) {
			comparisons.add(comparison);
		}

		/**
		 * Duration formatter, for data in milliseconds.<br />
		 * <br />
		 * i.e: durations of hours, minutes and/or seconds look like one of:<br />
		 * <code>&nbsp;&nbsp;&nbsp;59s<br />
		 * &nbsp;&nbsp;&nbsp;1m26s<br />
		 * &nbsp;&nbsp;&nbsp;25h41m32s</code><br />
		 * @return duration as {@link String}
		 */
		private String formatDuration(long duration) {
			StringBuilder result = new StringBuilder();
			long hours = TimeUnit.MILLISECONDS.toHours(duration);
			duration -= TimeUnit.HOURS.toMillis(hours);
			if (hours > 0) {
				result.append(String.format("%dh", hours));
			}
			long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
			duration -= TimeUnit.MINUTES.toMillis(minutes);
			if (hours > 0 || minutes > 0) {
				result.append(String.format(hours > 0 ? "%02dm" : "%dm", minutes));
			}
			long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
			result.append(String.format((hours > 0 || minutes > 0) ? "%02ds" : "%ds", seconds));
			return result.toString();
		}

		/**
		 * Helper method for calculating progress of a comparison. Metrics returned include percentage 
		 * complete, percentage rows matched, and number of rows being comparison per second.
		 * @param baseProcessedRowCount {@link Long} : number of rows processed in the base table
		 * @param targetProcessedRowCount {@link Long} : number of rows processed in the target table
		 * @param matchedRows {@link Long} : number of rows which currently match
		 * @param runTime {@link Long} : time the comparison has been running for (ms)
		 * @param previousBaseProcessedRowCount {@link Long} : number of rows processed in the base 
		 * table at the last progress update
		 * @param previousTargetProcessedRowCount {@link Long} : number of rows processed in the target 
		 * table at the last progress update
		 * @param expectedBaseRowCount {@link Long} : expected number of rows in base table
		 * @param expectedTargetRowCount {@link Long} : expected number of rows in target table
		 * @param sorting {@link Boolean} : if true then comparison is currently sorting, otherwise it is comparing
		 * @return status line for current progress
		 */
		private String formatProgress(
				long baseProcessedRowCount, long targetProcessedRowCount,
				long matchedRows, long runTime,
				long previousBaseProcessedRowCount, long previousTargetProcessedRowCount,
				Long expectedBaseRowCount, Long expectedTargetRowCount,
				boolean sorting
		) {
			StringBuilder result = new StringBuilder();

			if (expectedBaseRowCount != null) {
				// if the expected target row count is unknown, just percentage of base table rows
				// otherwise percentage of both tables
				double percentCompared;
				if (expectedTargetRowCount != null) {
					percentCompared = (baseProcessedRowCount + targetProcessedRowCount)
							/ (double)(expectedBaseRowCount + expectedTargetRowCount)
							* 100;
				} else {
					percentCompared = baseProcessedRowCount / (double)expectedBaseRowCount * 100;
				}
				String percentComparedStr = String.format("%s ", percentageFormatter.format(percentCompared) + "%");
				result
				.append(percentComparedStr)
				.append(sorting ? "sorted" : "compared")
				.append(" - ")
				.append(String.format(
						"%s of %s rows - ",
						countFormatter.format(baseProcessedRowCount),
						countFormatter.format(expectedBaseRowCount)
				));
			} else {
				result
				.append(countFormatter.format(baseProcessedRowCount))
				.append(" rows ")
				.append(sorting ? "sorted" : "compared")
				.append(" - ");
			}

			// work out how many rows are being compared each second
			long totalProcessedRowCount = baseProcessedRowCount + targetProcessedRowCount;
			long previousTotalProcessedRowCount = previousBaseProcessedRowCount + previousTargetProcessedRowCount;
			// Rates are shown only after a non-zero count has been recorded on an earlier tick.
			if (previousTotalProcessedRowCount > 0) {
				double runTimeSeconds = runTime / 1000d;
				double interval = Math.min(UPDATE_FREQUENCY, runTimeSeconds);
				long rowsPerSecond =
						(long)(((totalProcessedRowCount - previousTotalProcessedRowCount) / interval / UPDATE_FREQUENCY) + 0.5)
						;
				result.append(String.format("%s", countFormatter.format(rowsPerSecond)))
				.append(" rows/s ");

				if (runTimeSeconds > 0) {
					Long averageRowsPerSecond = (long)((totalProcessedRowCount / runTimeSeconds / UPDATE_FREQUENCY) + 0.5);
					result.append("(avg. ")
					.append(String.format("%6s", countFormatter.format(averageRowsPerSecond)))
					.append(" rows/s) - ")
					;
				}
			}
			if (!sorting && (totalProcessedRowCount > 0)) {
				// Each match uses one base row and one target row, hence the factor of 2. For
				// example, 50 matches out of 100 base plus 100 target rows processed gives 100 /
				// 200 = 50%. This figure is left out while sorting.
				double percentMatched = matchedRows * 2 / (double)totalProcessedRowCount * 100;
				String percentMatchedStr = String.format("%s", percentageFormatter.format(percentMatched) + "%");
				result.append(percentMatchedStr).append(" match - ");
			}

			result.append(formatDuration(runTime));
			return result.toString();
		}

		@Override
		public void run() {
			// the last status displayed
			String lastStatus = "";
			while (!this.isInterrupted()) {
				// construct the status line
				String status = "";
				for (TableComparison comparison: comparisons.toArray(new TableComparison[0])) {
					// don't report anything for completed comparisons
					if (!comparison.isFinished()) {
						if (!status.isEmpty()) {
							status += ", ";
						}
						status += comparison.getComparisonTitle();

						Long expectedBaseRowCount = comparison.getExpectedBaseInputRowCount();
						Long expectedTargetRowCount = comparison.getExpectedTargetInputRowCount();
						Long previousBaseSortCount = previousBaseSortRowCounts.get(comparison);
						Long previousTargetSortCount = previousTargetSortRowCounts.get(comparison);
						Long previousBaseRowCount = previousBaseRowCounts.get(comparison);
						Long previousTargetRowCount = previousTargetRowCounts.get(comparison);
						if (previousBaseRowCount == null) {
							previousBaseRowCount = 0L;
						}
						if (previousTargetRowCount == null) {
							previousTargetRowCount = 0L;
						}
						if (previousBaseSortCount == null) {
							previousBaseSortCount = 0L;
						}
						if (previousTargetSortCount == null) {
							previousTargetSortCount = 0L;
						}
						long rowCount = comparison.getBaseInputRowCount() + comparison.getTargetInputRowCount();
						long sortRowCount = comparison.getBaseSortRowCount() + comparison.getTargetSortRowCount();

						String progressInfo = "";
						// A non-zero input row count means the comparison stage has started. Sort
						// counts are shown only before that, while the input rows are still zero.
						if (rowCount > 0) {
							// comparison has started
							progressInfo += formatProgress(
									comparison.getBaseInputRowCount(), comparison.getTargetInputRowCount(),
									comparison.getMatchCount(), comparison.getRuntime(),
									previousBaseRowCount, previousTargetRowCount,
									expectedBaseRowCount, expectedTargetRowCount, false
							);
						} else if (sortRowCount != 0 && rowCount == 0) {
							// comparison is sorting
							progressInfo += formatProgress(
									comparison.getBaseSortRowCount(), comparison.getTargetSortRowCount(),
									comparison.getMatchCount(), comparison.getRuntime(),
									previousBaseSortCount, previousTargetSortCount,
									expectedBaseRowCount, expectedTargetRowCount, true
							);
						}// else comparison hasn't progressed to starting, and so status doesn't need to display anything for this comparison
						// record current status, so that previous status exists for next time
						previousBaseSortRowCounts.put(comparison, comparison.getBaseSortRowCount());
						previousTargetSortRowCounts.put(comparison, comparison.getTargetSortRowCount());
						previousBaseRowCounts.put(comparison, comparison.getBaseInputRowCount());
						previousTargetRowCounts.put(comparison, comparison.getTargetInputRowCount());

						if (!progressInfo.isEmpty()) {
							status += ": " + progressInfo;
						}
					}
				}

				// only update screen when status actually changes
				if (!status.equals(lastStatus)) {
					context.updateStatusLine(status);
					lastStatus = status;
				}
				// Thread.sleep clears the interrupt flag when it throws, so the loop condition
				// would not see the interrupt. The method must return here to stop the monitor.
				try {
					// update with configured frequency
					Thread.sleep((long)(UPDATE_FREQUENCY * 1000));
				} catch (InterruptedException e) {
					// monitor has been interrupted
					return;
				}
			}
		}
	}
}
