package org.nordador.orqa.reconciliation.execution;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The substitutions of a table: {@code Column -> mapName, #2 -> otherMap}. Each value of the
 * column is replaced by its entry in the map, a variable of the reconciliation.
 */
public class SubstitutionExpression extends MappingExpression {

	public SubstitutionExpression(String expression) throws Exception {
		super(expression);
	}

	/**
	 * The names of the maps used.
	 */
	public Set<String> getMapNames() {
		Set<String> result = new LinkedHashSet<>();
		for (MappingEntry mapping : getMappings()) {
			result.add(mapping.getTargetName() != null ? mapping.getTargetName() : String.valueOf(mapping.getTargetIndex()));
		}
		return result;
	}

	public MappingEntry getMappingByColumn(Integer index, String name) {
		for (MappingEntry mapping : getMappings()) {
			if (refersTo(mapping.getBaseIndex(), mapping.getBaseName(), index, name)) {
				return mapping;
			}
		}
		return null;
	}

	public void removeMappingsByColumn(Integer index, String name) {
		for (MappingEntry mapping : new ArrayList<>(getMappings())) {
			if (refersTo(mapping.getBaseIndex(), mapping.getBaseName(), index, name)) {
				removeMapping(mapping);
			}
		}
	}
}
