package org.nordador.orqa.reconciliation.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;
import org.nordador.orqa.reconciliation.model.table.TableHandle;

/**
 * One comparison of a reconciliation: which columns are keys, ignored, mapped or reported, the
 * tolerances, and for each kind of table (by the data source) how the base and target tables are
 * read.
 */
public class ComparisonConfig implements Cloneable {

	@EditorSetting(description = "Title", required = true, titular = true)
	private String title = "";
	@EditorSetting(description = "Tags")
	private String tags = "";
	@EditorSetting(description = "Key Columns")
	private String keyColumns = "";
	@EditorSetting(description = "Columns to Ignore")
	private String ignoredColumns = "";
	@EditorSetting(description = "Column Map")
	private String columnMap = "";
	@EditorSetting(description = "Tolerances")
	private String tolerances = "";
	@EditorSetting(description = "Report Columns")
	private String reportColumns = "";
	@EditorSetting(description = "Default Absolute Tolerance")
	private String defaultAbsoluteTolerance = "";
	@EditorSetting(description = "Default Percent Tolerance")
	private String defaultPercentTolerance = "";

	private boolean enabled = true;
	private boolean requireExactMatch = false;
	private boolean ignoreCase = false;
	private boolean targetConfigMatchesBase = false;

	private final Map<Class<? extends TableHandle>, TableHandle> baseConfigurations = new LinkedHashMap<>();
	private final Map<Class<? extends TableHandle>, TableHandle> targetConfigurations = new LinkedHashMap<>();

	private PreviewData previewData;

	/**
	 * Gets the base table settings for the kind of table, creating them on first use; null for no
	 * kind.
	 */
	public TableHandle getBaseConfiguration(Class<? extends TableHandle> tableType) {
		return getConfiguration(baseConfigurations, tableType);
	}

	/**
	 * Gets the target table settings for the kind of table; the base ones when the target is set
	 * to match the base.
	 */
	public TableHandle getTargetConfiguration(Class<? extends TableHandle> tableType) {
		return targetConfigMatchesBase ? getBaseConfiguration(tableType) : getConfiguration(targetConfigurations, tableType);
	}

	private static TableHandle getConfiguration(Map<Class<? extends TableHandle>, TableHandle> configurations,
			Class<? extends TableHandle> tableType) {
		if (tableType == null) {
			return null;
		}
		TableHandle result = configurations.get(tableType);
		if (result == null) {
			try {
				result = tableType.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			configurations.put(tableType, result);
		}
		return result;
	}

	/**
	 * The tags, split at commas, trimmed, without empty ones.
	 */
	public Set<String> getTagsAsSet() {
		Set<String> result = new LinkedHashSet<>();
		if (tags != null) {
			for (String tag : tags.split(",")) {
				if (!tag.trim().isEmpty()) {
					result.add(tag.trim());
				}
			}
		}
		return result;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getKeyColumns() {
		return keyColumns;
	}

	public void setKeyColumns(String keyColumns) {
		this.keyColumns = keyColumns;
	}

	public String getIgnoredColumns() {
		return ignoredColumns;
	}

	public void setIgnoredColumns(String ignoredColumns) {
		this.ignoredColumns = ignoredColumns;
	}

	public String getColumnMap() {
		return columnMap;
	}

	public void setColumnMap(String columnMap) {
		this.columnMap = columnMap;
	}

	public String getTolerances() {
		return tolerances;
	}

	public void setTolerances(String tolerances) {
		this.tolerances = tolerances;
	}

	public String getReportColumns() {
		return reportColumns;
	}

	public void setReportColumns(String reportColumns) {
		this.reportColumns = reportColumns;
	}

	public String getDefaultAbsoluteTolerance() {
		return defaultAbsoluteTolerance;
	}

	public void setDefaultAbsoluteTolerance(String defaultAbsoluteTolerance) {
		this.defaultAbsoluteTolerance = defaultAbsoluteTolerance;
	}

	public String getDefaultPercentTolerance() {
		return defaultPercentTolerance;
	}

	public void setDefaultPercentTolerance(String defaultPercentTolerance) {
		this.defaultPercentTolerance = defaultPercentTolerance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRequireExactMatch() {
		return requireExactMatch;
	}

	public void setRequireExactMatch(boolean requireExactMatch) {
		this.requireExactMatch = requireExactMatch;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public boolean targetConfigMatchesBase() {
		return targetConfigMatchesBase;
	}

	public void setTargetConfigMatchesBase(boolean targetConfigMatchesBase) {
		this.targetConfigMatchesBase = targetConfigMatchesBase;
	}

	public PreviewData getPreviewData() {
		return previewData;
	}

	public void setPreviewData(PreviewData previewData) {
		this.previewData = previewData;
	}

	/**
	 * A copy with copies of the table settings; the preview data is not copied.
	 */
	@Override
	public ComparisonConfig clone() {
		ComparisonConfig result = (ComparisonConfig) EditorSettings.clone(this);
		result.enabled = enabled;
		result.requireExactMatch = requireExactMatch;
		result.ignoreCase = ignoreCase;
		result.targetConfigMatchesBase = targetConfigMatchesBase;
		for (Map.Entry<Class<? extends TableHandle>, TableHandle> entry : baseConfigurations.entrySet()) {
			result.baseConfigurations.put(entry.getKey(), entry.getValue().clone());
		}
		for (Map.Entry<Class<? extends TableHandle>, TableHandle> entry : targetConfigurations.entrySet()) {
			result.targetConfigurations.put(entry.getKey(), entry.getValue().clone());
		}
		return result;
	}

	@Override
	public String toString() {
		return title;
	}
}
