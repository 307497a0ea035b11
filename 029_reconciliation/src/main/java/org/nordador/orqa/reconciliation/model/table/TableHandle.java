package org.nordador.orqa.reconciliation.model.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.TypeCoercion;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;
import org.nordador.orqa.reconciliation.execution.MappingExpression.MappingEntry;
import org.nordador.orqa.reconciliation.execution.SubstitutionExpression;
import org.nordador.orqa.reconciliation.execution.TableHandleRecordset;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.recordset.ColumnList;
import org.nordador.orqa.recordset.Recordset;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

/**
 * How one table of a comparison is read from its data source, and how it is prepared: column
 * renames, value substitutions through maps, a transform, and the sort and numeric options the
 * comparison reads. Its settings are the {@link EditorSetting} fields.
 */
public abstract class TableHandle implements Cloneable {

	@EditorSetting(description = "Column Renames", advanced = true, forcesComparisonFormRefresh = true)
	private String columnRenames = "";

	@EditorSetting(description = "Substitutions", advanced = true)
	private String substitutions = "";

	@EditorSetting(description = "Transform Expression", advanced = true, multiLine = true)
	private String transformExpression = "";

	@EditorSetting(description = "Sort Columns", advanced = true)
	private String sortColumns = "";

	@EditorSetting(description = "Sort Locally", advanced = true)
	private boolean localSortRequired = false;

	@EditorSetting(description = "Detect Numeric Columns", advanced = true)
	private boolean coerceNumericColumns = true;

	@EditorSetting(description = "Analyse Duplicates", advanced = true)
	private String analyseDuplicates = "";

	@EditorSetting(description = "Aggregate Numeric Columns", advanced = true)
	private String aggregateNumericColumns = "";

	/**
	 * Reads the table as it is in the data source, header row first.
	 */
	protected abstract Recordset readTable(DataSource dataSource, ExecutionContext context, Binding binding) throws Exception;

	/**
	 * Detects options of the table from the data source and sets them.
	 *
	 * @return true if a setting changed
	 */
	public boolean detectOptions(DataSource dataSource, ExecutionContext context, Binding binding) throws Exception {
		return false;
	}

	/**
	 * Gets the number of data rows, or null when it is not known before reading the table.
	 */
	public Long getRowCount(DataSource dataSource, ExecutionContext context, Binding binding) throws Exception {
		return null;
	}

	/**
	 * Reads the table and prepares it: renames the columns, substitutes values and applies the
	 * transform.
	 */
	public TableHandleRecordset getTable(DataSource dataSource, ExecutionContext context, Binding binding) throws Exception {
		Recordset table = readTable(dataSource, context, binding);
		String transform = EditorSettings.evaluateSetting(this, "transformExpression", String.class, binding);
		if (transform != null && !transform.trim().isEmpty()) {
			table = transform(table, transform, binding);
		}
		List<Object> originalHeader = new ArrayList<>();
		for (List<Object> header : table) {
			originalHeader.addAll(header);
			break;
		}
		List<Object> currentHeader = new ArrayList<>(originalHeader);
		String renames = EditorSettings.evaluateSetting(this, "columnRenames", String.class, binding);
		for (ColumnList.Entry entry : new ColumnList(renames, ColumnList.RENAMES | ColumnList.NEW_NAME_REQUIRED | ColumnList.INDEXES).indexedEntries(originalHeader)) {
			currentHeader.set(entry.getIndex(), entry.getNewName());
		}
		Map<Integer, Map<?, ?>> substitutionMaps = getSubstitutionMaps(originalHeader, binding);
		return new TableHandleRecordset(table, originalHeader, currentHeader, substitutionMaps);
	}

	/**
	 * The maps of the substitutions by column index. A map is a variable of the binding, named in
	 * the substitution.
	 */
	private Map<Integer, Map<?, ?>> getSubstitutionMaps(List<Object> header, Binding binding) throws Exception {
		Map<Integer, Map<?, ?>> result = new HashMap<>();
		String expression = EditorSettings.evaluateGroovyExpression(substitutions, "Substitutions", String.class, binding);
		if (expression == null || expression.trim().isEmpty()) {
			return result;
		}
		for (MappingEntry entry : new SubstitutionExpression(expression).getMappings()) {
			int index = entry.getBaseIndex() != null ? entry.getBaseIndex() : indexOf(header, entry.getBaseName());
			if (index < 0 || index >= header.size()) {
				throw new Exception(String.format("Substitution column '%s' was not found", entry));
			}
			String mapName = entry.getTargetName();
			if (binding == null || !binding.hasVariable(mapName)) {
				throw new Exception(String.format("Substitution map '%s' is not defined", mapName));
			}
			result.put(index, (Map<?, ?>) TypeCoercion.coerce(binding.getVariable(mapName), Map.class));
		}
		return result;
	}

	private static int indexOf(List<Object> header, String name) {
		for (int i = 0; i < header.size(); i++) {
			if (header.get(i) != null && ColumnList.normalizeName(header.get(i).toString()).equals(ColumnList.normalizeName(name))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs the transform script with the variable "table" (the rows, header first) added to the
	 * binding; its result is the new table.
	 */
	private static Recordset transform(Recordset table, String script, Binding binding) throws Exception {
		Binding transformBinding = new Binding(binding != null ? new HashMap<Object, Object>(binding.getVariables()) : new HashMap<Object, Object>());
		List<List<Object>> rows = new ArrayList<>();
		for (List<Object> row : table) {
			rows.add(row);
		}
		transformBinding.setVariable("table", rows);
		Object result = new GroovyShell(transformBinding).evaluate(script.startsWith("=") ? script.substring(1) : script, "(Transform Expression)");
		return TypeCoercion.coerce(result, Recordset.class);
	}

	public String getColumnRenames() {
		return columnRenames;
	}

	public void setColumnRenames(String columnRenames) {
		this.columnRenames = columnRenames;
	}

	public String getSubstitutions() {
		return substitutions;
	}

	public void setSubstitutions(String substitutions) {
		this.substitutions = substitutions;
	}

	public String getTransformExpression() {
		return transformExpression;
	}

	public void setTransformExpression(String transformExpression) {
		this.transformExpression = transformExpression;
	}

	public String getSortColumns() {
		return sortColumns;
	}

	public void setSortColumns(String sortColumns) {
		this.sortColumns = sortColumns;
	}

	public boolean isLocalSortRequired() {
		return localSortRequired;
	}

	public void setLocalSortRequired(boolean localSortRequired) {
		this.localSortRequired = localSortRequired;
	}

	public boolean isCoerceNumericColumns() {
		return coerceNumericColumns;
	}

	public void setCoerceNumericColumns(boolean coerceNumericColumns) {
		this.coerceNumericColumns = coerceNumericColumns;
	}

	public String getAnalyseDuplicates() {
		return analyseDuplicates;
	}

	public void setAnalyseDuplicates(String analyseDuplicates) {
		this.analyseDuplicates = analyseDuplicates;
	}

	public String getAggregateNumericColumns() {
		return aggregateNumericColumns;
	}

	public void setAggregateNumericColumns(String aggregateNumericColumns) {
		this.aggregateNumericColumns = aggregateNumericColumns;
	}

	@Override
	public TableHandle clone() {
		return (TableHandle) EditorSettings.clone(this);
	}
}
