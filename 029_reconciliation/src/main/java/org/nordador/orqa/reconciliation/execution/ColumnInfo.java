package org.nordador.orqa.reconciliation.execution;

import java.util.Objects;

/**
 * A column of the preview: its name, its position in the base and/or target table, and whether it
 * is a key or ignored.
 */
public class ColumnInfo {

	private final String name;
	private final Integer baseIndex;
	private final Integer targetIndex;
	private final boolean key;
	private final boolean ignored;

	public ColumnInfo(String name, Integer baseIndex, Integer targetIndex, boolean key, boolean ignored) {
		this.name = name;
		this.baseIndex = baseIndex;
		this.targetIndex = targetIndex;
		this.key = key;
		this.ignored = ignored;
	}

	public String getName() {
		return name;
	}

	public Integer getBaseIndex() {
		return baseIndex;
	}

	public Integer getTargetIndex() {
		return targetIndex;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isIgnored() {
		return ignored;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnInfo)) {
			return false;
		}
		ColumnInfo other = (ColumnInfo) obj;
		return Objects.equals(name, other.name) && Objects.equals(baseIndex, other.baseIndex)
				&& Objects.equals(targetIndex, other.targetIndex) && key == other.key && ignored == other.ignored;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, baseIndex, targetIndex, key, ignored);
	}

	@Override
	public String toString() {
		return name;
	}
}
