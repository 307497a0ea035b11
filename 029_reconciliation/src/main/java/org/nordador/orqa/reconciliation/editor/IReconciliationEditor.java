package org.nordador.orqa.reconciliation.editor;

import java.util.List;

import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.variables.VariableDefinition;

/**
 * The editor of a reconciliation definition, as its pages and commands see it. It must also adapt
 * to the executor descriptor of the edited file.
 */
public interface IReconciliationEditor {

	Reconciliation getReconciliation();

	void setDirty(boolean dirty);

	/**
	 * Refreshes the viewers of data sources, variables and comparisons.
	 */
	void updateViewers();

	/**
	 * Rebuilds the comparison pages, e.g. after a data source changed its kind of table.
	 */
	void refreshComparisonForms();

	/**
	 * Puts the new data source in place of the old one (also as base or target).
	 *
	 * @param select true to select the new one in the data source page
	 */
	void replaceDataSource(DataSource oldDataSource, DataSource newDataSource, boolean select);

	void replaceVariableDefinition(VariableDefinition<?> oldVariableDefinition, VariableDefinition<?> newVariableDefinition);

	/**
	 * Moves the pages of the old comparisons to the new ones, which replace them.
	 */
	void replaceComparisonTabs(List<ComparisonConfig> oldComparisons, List<ComparisonConfig> newComparisons);

	/**
	 * Shows the data source page with the data source selected.
	 */
	void showDataSource(DataSource dataSource);

	/**
	 * Opens or shows the page of the comparison.
	 */
	void showComparison(ComparisonConfig comparison);
}
