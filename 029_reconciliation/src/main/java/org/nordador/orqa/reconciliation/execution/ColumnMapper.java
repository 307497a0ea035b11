package org.nordador.orqa.reconciliation.execution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.nordador.orqa.reconciliation.execution.MappingExpression.MappingEntry;
import org.nordador.orqa.recordset.ColumnList;

/**
 * Maps the columns of a base header to those of a target header: first the mappings of the column
 * map expression, then every other column to the unmapped column of the same name (ignoring case
 * and surrounding blanks), in order.
 */
public class ColumnMapper {

	private final List<Object> baseHeader;
	private final List<Object> targetHeader;
	private final String columnMapExpression;

	private int[] baseToTargetMap;
	private int[] targetToBaseMap;
	private final List<Exception> baseErrors = new ArrayList<>();
	private final List<Exception> targetErrors = new ArrayList<>();

	/**
	 * @param baseHeader null for a table that could not be read
	 * @param targetHeader null for a table that could not be read
	 */
	public ColumnMapper(List<Object> baseHeader, List<Object> targetHeader, String columnMapExpression) {
		this.baseHeader = baseHeader != null ? baseHeader : new ArrayList<>();
		this.targetHeader = targetHeader != null ? targetHeader : new ArrayList<>();
		this.columnMapExpression = columnMapExpression;
		baseToTargetMap = newMap(this.baseHeader.size());
		targetToBaseMap = newMap(this.targetHeader.size());
	}

	private static int[] newMap(int size) {
		int[] result = new int[size];
		Arrays.fill(result, -1);
		return result;
	}

	/**
	 * Builds the maps. A mapping naming a missing column is an error of its side.
	 *
	 * @param haltOnError true to throw the first error instead of collecting it
	 */
	public void mapHeaders(boolean haltOnError) throws Exception {
		baseToTargetMap = newMap(baseHeader.size());
		targetToBaseMap = newMap(targetHeader.size());
		if (columnMapExpression != null && !columnMapExpression.trim().isEmpty()) {
			ColumnMapExpression expression;
			try {
				expression = new ColumnMapExpression(columnMapExpression, true);
			} catch (Exception e) {
				Exception error = new Exception("Error parsing Column Map: " + e.getMessage(), e);
				if (haltOnError) {
					throw error;
				}
				baseErrors.add(error);
				expression = null;
			}
			if (expression != null) {
				for (MappingEntry mapping : expression.getMappings()) {
					int baseIndex = find(baseHeader, mapping.getBaseIndex(), mapping.getBaseName());
					int targetIndex = find(targetHeader, mapping.getTargetIndex(), mapping.getTargetName());
					if (baseIndex < 0) {
						error(baseErrors, haltOnError, "Column map: base column '%s' was not found", mapping);
					}
					if (targetIndex < 0) {
						error(targetErrors, haltOnError, "Column map: target column '%s' was not found", mapping);
					}
					if (baseIndex >= 0 && targetIndex >= 0) {
						baseToTargetMap[baseIndex] = targetIndex;
						targetToBaseMap[targetIndex] = baseIndex;
					}
				}
			}
		}
		for (int baseIndex = 0; baseIndex < baseHeader.size(); baseIndex++) {
			if (baseToTargetMap[baseIndex] != -1 || baseHeader.get(baseIndex) == null) {
				continue;
			}
			String name = ColumnList.normalizeName(baseHeader.get(baseIndex).toString());
			for (int targetIndex = 0; targetIndex < targetHeader.size(); targetIndex++) {
				Object targetColumn = targetHeader.get(targetIndex);
				if (targetToBaseMap[targetIndex] == -1 && targetColumn != null
						&& ColumnList.normalizeName(targetColumn.toString()).equals(name)) {
					baseToTargetMap[baseIndex] = targetIndex;
					targetToBaseMap[targetIndex] = baseIndex;
					break;
				}
			}
		}
	}

	private static void error(List<Exception> errors, boolean haltOnError, String format, MappingEntry mapping) throws Exception {
		Exception error = new Exception(String.format(format, mapping));
		if (haltOnError) {
			throw error;
		}
		errors.add(error);
	}

	private static int find(List<Object> header, Integer index, String name) {
		if (index != null) {
			return index < header.size() ? index : -1;
		}
		for (int i = 0; i < header.size(); i++) {
			if (header.get(i) != null && ColumnList.normalizeName(header.get(i).toString()).equals(ColumnList.normalizeName(name))) {
				return i;
			}
		}
		return -1;
	}

	public int[] getBaseToTargetMap() {
		return baseToTargetMap;
	}

	public int[] getTargetToBaseMap() {
		return targetToBaseMap;
	}

	public Collection<Exception> getBaseErrors() {
		return baseErrors;
	}

	public Collection<Exception> getTargetErrors() {
		return targetErrors;
	}
}
