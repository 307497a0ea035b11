package org.nordador.orqa.recordset;

import java.sql.ParameterMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A list of columns written as text, entries separated by commas. An entry names a column; a name
 * may be put in single or double quotes (needed when it holds one of the characters the syntax
 * uses). What else an entry may hold depends on the features the list is created with:
 * <ul>
 * <li>{@link #RENAMES}: a new name, {@code Name -> New Name};</li>
 * <li>{@link #NEW_NAME_REQUIRED}: every entry must have a new name;</li>
 * <li>{@link #INDEXES}: a column by its position, {@code #1} being the first;</li>
 * <li>{@link #TOLERANCES}: an absolute and/or a percent tolerance, {@code Price ~ 0.01 ~ 2%};</li>
 * <li>{@link #PARAMETERS}: stored procedure parameters, {@code [in|out] name [SQLTYPE]}; an output
 * may have no name, {@code out INTEGER}. Types are recognised from the type names given.</li>
 * </ul>
 * Text a feature does not cover is part of the name. {@link #toString()} writes the list back in the
 * same syntax.
 */
public class ColumnList {

	public static final int RENAMES = 2;
	public static final int NEW_NAME_REQUIRED = 4;
	public static final int INDEXES = 16;
	public static final int TOLERANCES = 32;
	public static final int PARAMETERS = 64;

	private static final String RENAME_TOKEN = "->";
	private static final Pattern INDEX_PATTERN = Pattern.compile("#(\\d+)");
	private static final Pattern MODE_PATTERN = Pattern.compile("(?i)(in|out)\\s+(.*)", Pattern.DOTALL);

	private final int features;

	private final Set<String> typeNames = new HashSet<>();

	private final List<Entry> entries = new ArrayList<>();

	public ColumnList(String expression, int features) {
		this(expression, features, Collections.emptySet());
	}

	/**
	 * @param typeNames the SQL type names a parameter entry may end with (any case)
	 * @throws IllegalArgumentException if the expression is not valid
	 */
	public ColumnList(String expression, int features, Set<String> typeNames) {
		this.features = features;
		for (String typeName : typeNames) {
			this.typeNames.add(typeName.toUpperCase(Locale.ROOT));
		}
		if (expression != null) {
			for (String entryText : split(expression, ',')) {
				if (!entryText.isBlank()) {
					entries.add(parseEntry(entryText.trim()));
				}
			}
		}
	}

	/**
	 * The form in which column names are compared: trimmed, inner white space as one blank, lower
	 * case.
	 */
	public static String normalizeName(String name) {
		return name == null ? null : name.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}

	public List<Entry> entries() {
		return entries;
	}

	/**
	 * Copies of the entries with the position of their column in the header; entries whose column
	 * is not in the header are left out.
	 */
	public List<Entry> indexedEntries(List<Object> header) {
		return indexedEntries(header, false);
	}

	/**
	 * Copies of the entries with the position of their column in the header; entries whose column
	 * is not in the header are left out.
	 *
	 * @param expandWildcard true to turn an entry named "*" into one entry for each header column
	 */
	public List<Entry> indexedEntries(List<Object> header, boolean expandWildcard) {
		List<String> normalisedHeader = new ArrayList<>();
		for (Object column : header) {
			normalisedHeader.add(column != null ? normalizeName(column.toString()) : null);
		}
		List<Entry> result = new ArrayList<>();
		for (Entry entry : entries) {
			if (entry.name == null) {
				if (entry.index < header.size()) {
					result.add(entry.clone());
				}
			} else if (expandWildcard && entry.name.equals("*")) {
				for (int i = 0; i < header.size(); i++) {
					Entry copy = entry.clone();
					copy.name = header.get(i) != null ? header.get(i).toString() : null;
					copy.index = i;
					result.add(copy);
				}
			} else {
				int index = normalisedHeader.indexOf(normalizeName(entry.name));
				if (index >= 0) {
					Entry copy = entry.clone();
					copy.index = index;
					result.add(copy);
				}
			}
		}
		return result;
	}

	public Entry addColumn(String name) {
		Entry entry = new Entry(name, null, features);
		entries.add(entry);
		return entry;
	}

	/**
	 * Adds an entry.
	 *
	 * @param name the column name, or null to give the column by index
	 * @param mode parameter mode, {@link ParameterMetaData#parameterModeIn} or
	 *            {@link ParameterMetaData#parameterModeOut}
	 * @param index the column position (0 = first), or -1
	 */
	public Entry addColumn(String name, String newName, String type, int mode, int index, Double absoluteTolerance,
			Double percentTolerance) {
		Entry entry = new Entry(name, newName, features);
		entry.type = type;
		entry.mode = mode;
		entry.index = index;
		entry.absoluteTolerance = absoluteTolerance;
		entry.percentTolerance = percentTolerance;
		entries.add(entry);
		return entry;
	}

	public void removeColumn(Entry entry) {
		entries.remove(entry);
	}

	/**
	 * Removes the entries naming the column.
	 */
	public void removeColumn(String name) {
		String normalisedName = normalizeName(name);
		entries.removeIf(entry -> entry.name != null && normalizeName(entry.name).equals(normalisedName));
	}

	/**
	 * Removes the entries giving the column position.
	 */
	public void removeColumn(int index) {
		entries.removeIf(entry -> entry.index == index);
	}

	public boolean containsColumn(String name) {
		String normalisedName = normalizeName(name);
		for (Entry entry : entries) {
			if (entry.name != null && normalizeName(entry.name).equals(normalisedName)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsColumn(int index) {
		for (Entry entry : entries) {
			if (entry.index == index) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		List<String> texts = new ArrayList<>();
		for (Entry entry : entries) {
			texts.add(entry.toString());
		}
		return String.join(", ", texts);
	}

	private boolean has(int feature) {
		return (features & feature) != 0;
	}

	private Entry parseEntry(String text) {
		String rest = text;
		Entry entry = new Entry(null, null, features);
		if (has(TOLERANCES)) {
			List<String> parts = split(rest, '~');
			rest = parts.get(0).trim();
			for (String tolerance : parts.subList(1, parts.size())) {
				tolerance = tolerance.trim();
				try {
					if (tolerance.endsWith("%")) {
						entry.percentTolerance = Double.valueOf(tolerance.substring(0, tolerance.length() - 1).trim());
					} else {
						entry.absoluteTolerance = Double.valueOf(tolerance);
					}
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(String.format("Invalid tolerance '%s' in '%s'", tolerance, text));
				}
			}
		}
		if (has(PARAMETERS)) {
			Matcher mode = MODE_PATTERN.matcher(rest);
			if (mode.matches()) {
				entry.mode = mode.group(1).equalsIgnoreCase("out") ? ParameterMetaData.parameterModeOut
						: ParameterMetaData.parameterModeIn;
				rest = mode.group(2).trim();
			}
			int lastBlank = lastBlankOutsideQuotes(rest);
			String lastWord = rest.substring(lastBlank + 1).toUpperCase(Locale.ROOT);
			if (typeNames.contains(lastWord) && (lastBlank >= 0 || entry.isOutput())) {
				entry.type = lastWord;
				rest = lastBlank >= 0 ? rest.substring(0, lastBlank).trim() : "";
			}
		}
		if (has(RENAMES)) {
			int arrow = indexOutsideQuotes(rest, RENAME_TOKEN);
			if (arrow >= 0) {
				entry.newName = unquote(rest.substring(arrow + RENAME_TOKEN.length()).trim());
				rest = rest.substring(0, arrow).trim();
				if (entry.newName.isEmpty()) {
					throw new IllegalArgumentException(String.format("Missing new name in '%s'", text));
				}
			}
		}
		if (has(NEW_NAME_REQUIRED) && entry.newName == null) {
			throw new IllegalArgumentException(String.format("Missing new name in '%s'", text));
		}
		Matcher index = INDEX_PATTERN.matcher(rest);
		if (has(INDEXES) && index.matches()) {
			entry.index = Integer.parseInt(index.group(1)) - 1;
			if (entry.index < 0) {
				throw new IllegalArgumentException(String.format("Column positions start at #1: '%s'", text));
			}
		} else {
			entry.name = unquote(rest);
			if (entry.name.isEmpty() && !entry.isOutput()) {
				throw new IllegalArgumentException(String.format("Missing column name in '%s'", text));
			}
		}
		return entry;
	}

	/**
	 * Splits at the separator where it is not inside quotes.
	 */
	private static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == separator) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}

	private static int indexOutsideQuotes(String text, String token) {
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (text.startsWith(token, i)) {
				return i;
			}
		}
		return -1;
	}

	private static int lastBlankOutsideQuotes(String text) {
		int result = -1;
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (Character.isWhitespace(c)) {
				result = i;
			}
		}
		return result;
	}

	private static String unquote(String text) {
		if (text.length() >= 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"')
				&& text.charAt(text.length() - 1) == text.charAt(0)) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	/**
	 * One column of a list.
	 */
	public static class Entry implements Cloneable {

		private String name;
		private String newName;
		private String type;
		private int mode = ParameterMetaData.parameterModeIn;
		private int index = -1;
		private Double absoluteTolerance;
		private Double percentTolerance;
		private final int features;

		/**
		 * @param features the features of the list syntax the entry is written in
		 */
		public Entry(String name, String newName, int features) {
			this.name = name;
			this.newName = newName;
			this.features = features;
		}

		/**
		 * The column name; null when the column is given by position only.
		 */
		public String getName() {
			return name;
		}

		public String getNewName() {
			return newName;
		}

		/**
		 * The name the column has after the list is applied: the new name if there is one.
		 */
		public String getOutputName() {
			return newName != null ? newName : name;
		}

		/**
		 * The column position (0 = first), or -1 if not known.
		 */
		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public Double getAbsoluteTolerance() {
			return absoluteTolerance;
		}

		public void setAbsoluteTolerance(double absoluteTolerance) {
			this.absoluteTolerance = absoluteTolerance;
		}

		public Double getPercentTolerance() {
			return percentTolerance;
		}

		public void setPercentTolerance(double percentTolerance) {
			this.percentTolerance = percentTolerance;
		}

		/**
		 * True for an output parameter.
		 */
		public boolean isOutput() {
			return mode == ParameterMetaData.parameterModeOut;
		}

		/**
		 * The SQL type name of a parameter (upper case), or null.
		 */
		public String getType() {
			return type;
		}

		@Override
		public Entry clone() {
			try {
				return (Entry) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String toString() {
			List<String> parts = new ArrayList<>();
			if ((features & PARAMETERS) != 0 && isOutput()) {
				parts.add("out");
			}
			if (name == null) {
				parts.add("#" + (index + 1));
			} else if (!name.isEmpty() || !isOutput()) {
				parts.add(quote(name, features));
			}
			if (newName != null) {
				parts.add(RENAME_TOKEN + " " + quote(newName, features));
			}
			if (type != null) {
				parts.add(type);
			}
			if (absoluteTolerance != null) {
				parts.add("~ " + formatNumber(absoluteTolerance));
			}
			if (percentTolerance != null) {
				parts.add("~ " + formatNumber(percentTolerance) + "%");
			}
			return String.join(" ", parts);
		}

		/**
		 * Quotes a name that would not read back as it is; in parameter lists, any name with blanks.
		 */
		private static String quote(String name, int features) {
			boolean plain = !name.isEmpty() && name.equals(name.trim()) && !name.startsWith("#")
					&& !name.matches("(?s).*([,~'\"]|->).*")
					&& ((features & PARAMETERS) == 0 || !name.matches("(?s).*\\s.*"));
			if (plain) {
				return name;
			}
			char quote = name.indexOf('\'') >= 0 ? '"' : '\'';
			return quote + name + quote;
		}

		private static String formatNumber(double value) {
			return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value);
		}
	}
}
