package org.nordador.orqa.reconciliation.editor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.PreviewData;
import org.nordador.orqa.reconciliation.model.PreviewData.RowComparison;

/**
 * Read-only properties of preview data, for the Properties view: the row counts of a comparison's
 * preview, or of selected preview rows.
 */
public class PreviewDataPropertySource implements IPropertySource {

	private final Map<String, Object> properties;

	private PreviewDataPropertySource(Map<String, Object> properties) {
		this.properties = properties;
	}

	public static IPropertySource fromComparisonConfig(ComparisonConfig comparison) {
		Map<String, Object> properties = new LinkedHashMap<>();
		properties.put("Title", comparison.getTitle());
		properties.put("Key Columns", comparison.getKeyColumns());
		PreviewData previewData = comparison.getPreviewData();
		if (previewData != null) {
			properties.put("Base Columns", previewData.getBaseHeader() != null ? previewData.getBaseHeader().size() : 0);
			properties.put("Target Columns", previewData.getTargetHeader() != null ? previewData.getTargetHeader().size() : 0);
			addCounts(properties, previewData.getRowComparisons());
		}
		return new PreviewDataPropertySource(properties);
	}

	public static IPropertySource fromRowComparisons(List<RowComparison> rowComparisons) {
		Map<String, Object> properties = new LinkedHashMap<>();
		addCounts(properties, rowComparisons);
		return new PreviewDataPropertySource(properties);
	}

	private static void addCounts(Map<String, Object> properties, List<RowComparison> rows) {
		int matches = 0, mismatches = 0, baseOnly = 0, targetOnly = 0, duplicates = 0;
		for (RowComparison row : rows) {
			matches += row.isMatch() ? 1 : 0;
			mismatches += row.isMismatch() ? 1 : 0;
			baseOnly += row.isBaseOnly() ? 1 : 0;
			targetOnly += row.isTargetOnly() ? 1 : 0;
			duplicates += row.isDuplicate() ? 1 : 0;
		}
		properties.put("Rows", rows.size());
		properties.put("Matches", matches);
		properties.put("Mismatches", mismatches);
		properties.put("Base Only", baseOnly);
		properties.put("Target Only", targetOnly);
		properties.put("Duplicates", duplicates);
	}

	@Override
	public Object getEditableValue() {
		return this;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return properties.keySet().stream().map(name -> new PropertyDescriptor(name, name)).toArray(IPropertyDescriptor[]::new);
	}

	@Override
	public Object getPropertyValue(Object id) {
		Object value = properties.get(id);
		return value != null ? value.toString() : "";
	}

	@Override
	public boolean isPropertySet(Object id) {
		return false;
	}

	@Override
	public void resetPropertyValue(Object id) {
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
	}
}
