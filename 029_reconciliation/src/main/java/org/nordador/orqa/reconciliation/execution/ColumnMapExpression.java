package org.nordador.orqa.reconciliation.execution;

import java.util.ArrayList;

/**
 * The column map of a comparison: {@code Base Column -> Target Column, #3 -> Amount, ...}.
 */
public class ColumnMapExpression extends MappingExpression {

	/**
	 * @param expression the mappings; blank for none
	 * @param strict true to throw on an entry that is not a mapping; otherwise the expression is
	 *            taken as having no mappings
	 */
	public ColumnMapExpression(String expression, boolean strict) throws Exception {
		super(parseable(expression, strict));
	}

	private static String parseable(String expression, boolean strict) {
		if (strict) {
			return expression;
		}
		try {
			new ColumnMapExpression(expression, true);
			return expression;
		} catch (Exception e) {
			return "";
		}
	}

	public MappingEntry getMappingByBase(Integer index, String name) {
		for (MappingEntry mapping : getMappings()) {
			if (refersTo(mapping.getBaseIndex(), mapping.getBaseName(), index, name)) {
				return mapping;
			}
		}
		return null;
	}

	public MappingEntry getMappingByTarget(Integer index, String name) {
		for (MappingEntry mapping : getMappings()) {
			if (refersTo(mapping.getTargetIndex(), mapping.getTargetName(), index, name)) {
				return mapping;
			}
		}
		return null;
	}

	/**
	 * Removes the mappings of the column on the given side.
	 */
	public void removeMappingsForColumn(Integer index, String name, boolean isBase) {
		for (MappingEntry mapping : new ArrayList<>(getMappings())) {
			boolean refers = isBase ? refersTo(mapping.getBaseIndex(), mapping.getBaseName(), index, name)
					: refersTo(mapping.getTargetIndex(), mapping.getTargetName(), index, name);
			if (refers) {
				removeMapping(mapping);
			}
		}
	}
}
