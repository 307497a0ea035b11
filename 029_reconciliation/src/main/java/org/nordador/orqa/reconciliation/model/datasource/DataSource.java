package org.nordador.orqa.reconciliation.model.datasource;

import java.util.Arrays;
import java.util.List;

import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.EditorSettings.EditorSetting;
import org.nordador.orqa.reconciliation.model.table.TableHandle;

/**
 * Where the tables of a comparison come from. Its settings are the {@link EditorSetting} fields of
 * the subclass; each kind of data source reads its tables through its own kind of
 * {@link TableHandle}.
 */
public abstract class DataSource implements Cloneable {

	@EditorSetting(description = "Name", required = true, titular = true)
	private String name = "";

	/**
	 * The kinds of data source, each with a public no-arg constructor.
	 */
	public static List<Class<? extends DataSource>> getDataSourceTypes() {
		return Arrays.asList(LocalDirectory.class, OrqaTask.class);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name of the kind of data source, as shown to the user.
	 */
	public abstract String getDisplayName();

	/**
	 * The kind of table handle that reads tables from this data source.
	 */
	public abstract Class<? extends TableHandle> getTableType();

	@Override
	public DataSource clone() {
		return (DataSource) EditorSettings.clone(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
