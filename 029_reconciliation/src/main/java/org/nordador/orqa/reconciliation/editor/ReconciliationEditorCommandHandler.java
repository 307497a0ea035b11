package org.nordador.orqa.reconciliation.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.variables.VariableDefinition;

/**
 * The commands of the reconciliation editor's pages: add, edit, remove and move (drag and drop)
 * data sources, comparisons and variable definitions.
 */
public class ReconciliationEditorCommandHandler {

	/**
	 * Adds a new element of the kind the viewer shows.
	 */
	public static void createNew(IReconciliationEditor editor, Viewer viewer) {
		Class<?> elementType = MultiControlSelectionProvider.getElementType(viewer);
		if (elementType == VariableDefinition.class) {
			newVariableDefinition(editor, viewer instanceof TableViewer ? (TableViewer) viewer : null);
		} else if (elementType == ComparisonConfig.class) {
			newComparison(editor);
		} else if (viewer instanceof TableViewer && elementType == DataSource.class) {
			newDataConfiguration(editor, (TableViewer) viewer);
		} else {
			DataSource dataSource = addDataSource(editor);
			editor.showDataSource(dataSource);
		}
	}

	private static DataSource addDataSource(IReconciliationEditor editor) {
		Reconciliation reconciliation = editor.getReconciliation();
		DataSource dataSource;
		try {
			dataSource = DataSource.getDataSourceTypes().get(0).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		dataSource.setName(uniqueName("Data Source", reconciliation.getDataSources()));
		reconciliation.addDataSource(-1, dataSource);
		editor.setDirty(true);
		editor.updateViewers();
		return dataSource;
	}

	private static String uniqueName(String prefix, Object[] existing) {
		for (int i = 1;; i++) {
			String name = prefix + " " + i;
			boolean used = false;
			for (Object element : existing) {
				used |= name.equals(element.toString());
			}
			if (!used) {
				return name;
			}
		}
	}

	public static void newDataConfiguration(IReconciliationEditor editor, TableViewer viewer) {
		DataSource dataSource = addDataSource(editor);
		if (viewer != null) {
			viewer.setSelection(new StructuredSelection(dataSource), true);
		}
	}

	public static void editSelectedDataConfiguration(IReconciliationEditor editor, ISelection selection) {
		Object element = first(selection);
		if (element instanceof DataSource) {
			editor.showDataSource((DataSource) element);
		}
	}

	public static void deleteDataSourceSelection(IReconciliationEditor editor, ISelection selection, boolean confirm) {
		List<Object> elements = elements(selection, DataSource.class);
		if (elements.isEmpty() || (confirm && !confirm("Remove Data Sources", elements))) {
			return;
		}
		for (Object element : elements) {
			editor.getReconciliation().removeDataSource((DataSource) element);
		}
		editor.setDirty(true);
		editor.updateViewers();
		editor.refreshComparisonForms();
	}

	/**
	 * Inserts copies of the selected data sources before or after the target one (at the end for
	 * no target).
	 *
	 * @return the copies, or null when nothing was inserted
	 */
	public static List<DataSource> insertDataSourceSelection(IReconciliationEditor editor, IStructuredSelection selection, Object target, boolean after) {
		Reconciliation reconciliation = editor.getReconciliation();
		List<DataSource> result = new ArrayList<>();
		int index = target instanceof DataSource ? reconciliation.indexOf((DataSource) target) + (after ? 1 : 0) : -1;
		for (Object element : elements(selection, DataSource.class)) {
			DataSource copy = ((DataSource) element).clone();
			reconciliation.addDataSource(index < 0 ? -1 : index++, copy);
			result.add(copy);
		}
		return inserted(editor, result);
	}

	public static void newComparison(IReconciliationEditor editor) {
		Reconciliation reconciliation = editor.getReconciliation();
		ComparisonConfig comparison = new ComparisonConfig();
		comparison.setTitle(uniqueName("Comparison", reconciliation.getComparisons()));
		reconciliation.addComparison(-1, comparison);
		editor.setDirty(true);
		editor.updateViewers();
		editor.showComparison(comparison);
	}

	public static void editSelectedComparison(IReconciliationEditor editor, ISelection selection) {
		for (Object element : elements(selection, ComparisonConfig.class)) {
			editor.showComparison((ComparisonConfig) element);
		}
	}

	public static void deleteComparisonSelection(IReconciliationEditor editor, ISelection selection, boolean confirm) {
		List<Object> elements = elements(selection, ComparisonConfig.class);
		if (elements.isEmpty() || (confirm && !confirm("Remove Comparisons", elements))) {
			return;
		}
		List<ComparisonConfig> removed = new ArrayList<>();
		for (Object element : elements) {
			editor.getReconciliation().removeComparison((ComparisonConfig) element);
			removed.add((ComparisonConfig) element);
		}
		editor.replaceComparisonTabs(removed, new ArrayList<ComparisonConfig>());
		editor.setDirty(true);
		editor.updateViewers();
	}

	public static List<ComparisonConfig> insertComparisonSelection(IReconciliationEditor editor, IStructuredSelection selection, Object target, boolean after) {
		Reconciliation reconciliation = editor.getReconciliation();
		List<ComparisonConfig> result = new ArrayList<>();
		int index = target instanceof ComparisonConfig ? reconciliation.indexOf((ComparisonConfig) target) + (after ? 1 : 0) : -1;
		for (Object element : elements(selection, ComparisonConfig.class)) {
			ComparisonConfig copy = ((ComparisonConfig) element).clone();
			reconciliation.addComparison(index < 0 ? -1 : index++, copy);
			result.add(copy);
		}
		return inserted(editor, result);
	}

	public static void newVariableDefinition(IReconciliationEditor editor, TableViewer viewer) {
		Reconciliation reconciliation = editor.getReconciliation();
		VariableDefinition<?> variableDefinition;
		try {
			variableDefinition = VariableDefinition.getVariableDefinitionTypes().get(0).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		variableDefinition.setName(uniqueName("map", reconciliation.getVariableDefinitions()));
		reconciliation.addVariableDefinition(-1, variableDefinition);
		editor.setDirty(true);
		editor.updateViewers();
		if (viewer != null) {
			viewer.setSelection(new StructuredSelection(variableDefinition), true);
		}
	}

	public static void deleteVariableDefinitionSelection(IReconciliationEditor editor, ISelection selection, boolean confirm) {
		List<Object> elements = elements(selection, VariableDefinition.class);
		if (elements.isEmpty() || (confirm && !confirm("Remove Substitution Maps", elements))) {
			return;
		}
		for (Object element : elements) {
			editor.getReconciliation().removeVariableDefinition((VariableDefinition<?>) element);
		}
		editor.setDirty(true);
		editor.updateViewers();
	}

	public static List<VariableDefinition<?>> insertVariableDefinitionSelection(IReconciliationEditor editor, IStructuredSelection selection, Object target, boolean after) {
		Reconciliation reconciliation = editor.getReconciliation();
		List<VariableDefinition<?>> result = new ArrayList<>();
		int index = target instanceof VariableDefinition ? reconciliation.indexOf((VariableDefinition<?>) target) + (after ? 1 : 0) : -1;
		for (Object element : elements(selection, VariableDefinition.class)) {
			VariableDefinition<?> copy = ((VariableDefinition<?>) element).clone();
			reconciliation.addVariableDefinition(index < 0 ? -1 : index++, copy);
			result.add(copy);
		}
		return inserted(editor, result);
	}

	private static <T> List<T> inserted(IReconciliationEditor editor, List<T> result) {
		if (result.isEmpty()) {
			return null;
		}
		editor.setDirty(true);
		editor.updateViewers();
		return result;
	}

	private static Object first(ISelection selection) {
		return selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
	}

	private static List<Object> elements(ISelection selection, Class<?> type) {
		List<Object> result = new ArrayList<>();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				if (type.isInstance(element)) {
					result.add(element);
				}
			}
		}
		return result;
	}

	private static boolean confirm(String title, List<Object> elements) {
		StringBuilder names = new StringBuilder();
		for (Object element : elements) {
			names.append("\n").append(element);
		}
		return MessageDialog.openConfirm(null, title, "Remove:" + names);
	}
}
