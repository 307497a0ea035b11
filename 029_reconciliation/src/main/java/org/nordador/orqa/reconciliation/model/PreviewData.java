package org.nordador.orqa.reconciliation.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * The outcome of a preview comparison: the headers of both tables, how their columns map and which
 * are keys or ignored, and the compared rows.
 */
public class PreviewData {

	private final List<String> baseHeader;
	private final List<String> targetHeader;
	private final List<String> originalBaseHeader;
	private final List<String> originalTargetHeader;
	private final int[] headerMap;
	private final int[] baseKeyIndices;
	private final int[] targetKeyIndices;
	private final int[] baseIgnoredIndices;
	private final int[] targetIgnoredIndices;
	private final List<RowComparison> rowComparisons;

	/**
	 * @param headerMap for each base column the index of its target column, -1 for none
	 */
	public PreviewData(List<String> baseHeader, List<String> targetHeader, List<String> originalBaseHeader,
			List<String> originalTargetHeader, int[] headerMap, int[] baseKeyIndices, int[] targetKeyIndices,
			int[] baseIgnoredIndices, int[] targetIgnoredIndices, List<RowComparison> rowComparisons) {
		this.baseHeader = baseHeader;
		this.targetHeader = targetHeader;
		this.originalBaseHeader = originalBaseHeader;
		this.originalTargetHeader = originalTargetHeader;
		this.headerMap = headerMap;
		this.baseKeyIndices = baseKeyIndices;
		this.targetKeyIndices = targetKeyIndices;
		this.baseIgnoredIndices = baseIgnoredIndices;
		this.targetIgnoredIndices = targetIgnoredIndices;
		this.rowComparisons = Collections.unmodifiableList(rowComparisons);
	}

	public List<String> getBaseHeader() {
		return baseHeader;
	}

	public List<String> getTargetHeader() {
		return targetHeader;
	}

	public List<String> getOriginalBaseHeader() {
		return originalBaseHeader;
	}

	public List<String> getOriginalTargetHeader() {
		return originalTargetHeader;
	}

	public int[] getHeaderMap() {
		return headerMap;
	}

	public int[] getBaseKeyIndices() {
		return baseKeyIndices;
	}

	public int[] getTargetKeyIndices() {
		return targetKeyIndices;
	}

	public int[] getBaseIgnoredIndicies() {
		return baseIgnoredIndices;
	}

	public int[] getTargetIgnoredIndices() {
		return targetIgnoredIndices;
	}

	public List<RowComparison> getRowComparisons() {
		return rowComparisons;
	}

	/**
	 * One compared row: a base row, a target row or both, with the columns whose values differ.
	 */
	public static class RowComparison {

		private final List<String> baseRow;
		private final List<String> targetRow;
		private final LinkedHashMap<Integer, Integer> mismatches;
		private final boolean duplicate;

		/**
		 * @param baseRow null for a target-only row
		 * @param targetRow null for a base-only row
		 * @param mismatches base column index to target column index of each differing value
		 */
		public RowComparison(List<String> baseRow, List<String> targetRow, LinkedHashMap<Integer, Integer> mismatches, boolean duplicate) {
			this.baseRow = baseRow;
			this.targetRow = targetRow;
			this.mismatches = mismatches;
			this.duplicate = duplicate;
		}

		public List<String> getBaseRow() {
			return baseRow;
		}

		public List<String> getTargetRow() {
			return targetRow;
		}

		public LinkedHashMap<Integer, Integer> getMismatches() {
			return mismatches;
		}

		public boolean isMatch() {
			return baseRow != null && targetRow != null && mismatches.isEmpty();
		}

		public boolean isMismatch() {
			return baseRow != null && targetRow != null && !mismatches.isEmpty();
		}

		public boolean isBaseOnly() {
			return targetRow == null;
		}

		public boolean isTargetOnly() {
			return baseRow == null;
		}

		public boolean isDuplicate() {
			return duplicate;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof RowComparison)) {
				return false;
			}
			RowComparison other = (RowComparison) obj;
			return Objects.equals(baseRow, other.baseRow) && Objects.equals(targetRow, other.targetRow)
					&& Objects.equals(mismatches, other.mismatches) && duplicate == other.duplicate;
		}

		@Override
		public int hashCode() {
			return Objects.hash(baseRow, targetRow, mismatches, duplicate);
		}
	}
}
