package org.nordador.orqa.reconciliation.execution;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nordador.orqa.recordset.ColumnList;

/**
 * A comma-separated list of mappings {@code left -> right}, in the column list syntax: a column
 * is a name (quoted where it holds syntax characters) or a position, {@code #1} being the first.
 */
public abstract class MappingExpression {

	private static final Pattern INDEX_PATTERN = Pattern.compile("#(\\d+)");

	private final List<MappingEntry> mappings = new ArrayList<>();

	/**
	 * @throws IllegalArgumentException if an entry is not a mapping
	 */
	protected MappingExpression(String expression) {
		for (ColumnList.Entry entry : new ColumnList(expression, ColumnList.RENAMES | ColumnList.NEW_NAME_REQUIRED | ColumnList.INDEXES).entries()) {
			Object left = entry.getIndex() >= 0 ? (Object) entry.getIndex() : entry.getName();
			mappings.add(new MappingEntry(left, parseDescriptor(entry.getNewName())));
		}
	}

	private static Object parseDescriptor(String text) {
		Matcher index = INDEX_PATTERN.matcher(text.trim());
		return index.matches() ? (Object) (Integer.parseInt(index.group(1)) - 1) : text;
	}

	public List<MappingEntry> getMappings() {
		return mappings;
	}

	public void addMapping(MappingEntry mapping) {
		mappings.add(mapping);
	}

	public void removeMapping(MappingEntry mapping) {
		mappings.remove(mapping);
	}

	@Override
	public String toString() {
		List<String> texts = new ArrayList<>();
		for (MappingEntry mapping : mappings) {
			texts.add(mapping.toString());
		}
		return String.join(", ", texts);
	}

	/**
	 * True if the entry's side names the column (case-insensitively) or gives its position.
	 */
	protected static boolean refersTo(Integer entryIndex, String entryName, Integer index, String name) {
		return (entryIndex != null && entryIndex.equals(index))
				|| (entryName != null && name != null && entryName.equalsIgnoreCase(name));
	}

	/**
	 * One mapping; each side is a column name or a 0-based column position.
	 */
	public static class MappingEntry {

		private final Object base;
		private final Object target;

		/**
		 * @param base a name (String) or a 0-based position (Integer)
		 * @param target a name (String) or a 0-based position (Integer)
		 */
		public MappingEntry(Object base, Object target) {
			this.base = base;
			this.target = target;
		}

		public Integer getBaseIndex() {
			return base instanceof Integer ? (Integer) base : null;
		}

		public Integer getTargetIndex() {
			return target instanceof Integer ? (Integer) target : null;
		}

		public String getBaseName() {
			return base instanceof Integer ? null : (String) base;
		}

		public String getTargetName() {
			return target instanceof Integer ? null : (String) target;
		}

		@Override
		public String toString() {
			return format(base) + " -> " + format(target);
		}

		private static String format(Object descriptor) {
			if (descriptor instanceof Integer) {
				return "#" + ((Integer) descriptor + 1);
			}
			String name = (String) descriptor;
			if (name.matches(".*[,'\"~].*|.*->.*|#\\d+|\\s.*|.*\\s")) {
				char quote = name.indexOf('"') >= 0 ? '\'' : '"';
				return quote + name + quote;
			}
			return name;
		}
	}
}
