package org.nordador.orqa.reconciliation.editor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.variables.VariableDefinition;

/**
 * The editor of reconciliation definition files: an overview page, the data sources, the variable
 * definitions, and one page per comparison opened from the overview.
 */
public class ReconciliationEditor extends FormEditor implements IReconciliationEditor {

	private final Reconciliation reconciliation = new Reconciliation();
	private final MultiControlSelectionProvider multiControlSelectionProvider = new MultiControlSelectionProvider();
	private final HelpContextProvider helpContextProvider = new HelpContextProvider();
	private final Map<ComparisonConfig, TableComparisonForm> comparisonForms = new LinkedHashMap<>();
	private ReconciliationConfigurationForm configurationForm;
	private DataSourceForm dataSourceForm;
	private VariableDefinitionForm variableDefinitionForm;
	private int dataSourcePage;
	private boolean dirty;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setPartName(input.getName());
		site.setSelectionProvider(multiControlSelectionProvider);
		try {
			reconciliation.load(EFS.getStore(getFile().getLocationURI()));
		}
		catch (Exception e) {
			throw new PartInitException("Cannot read " + input.getName(), e);
		}
	}

	private IFile getFile() {
		return getEditorInput().getAdapter(IFile.class);
	}

	@Override
	protected void addPages() {
		configurationForm = new ReconciliationConfigurationForm(getContainer(), this, reconciliation, multiControlSelectionProvider, getSite());
		setPageText(addPage(configurationForm), "Reconciliation");
		dataSourceForm = new DataSourceForm(getContainer(), this, multiControlSelectionProvider, helpContextProvider, reconciliation);
		dataSourcePage = addPage(dataSourceForm);
		setPageText(dataSourcePage, "Data Sources");
		variableDefinitionForm = new VariableDefinitionForm(getContainer(), this, multiControlSelectionProvider, helpContextProvider, reconciliation);
		setPageText(addPage(variableDefinitionForm), "Variables");
	}

	@Override
	public Reconciliation getReconciliation() {
		return reconciliation;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			IFile file = getFile();
			reconciliation.save(EFS.getStore(file.getLocationURI()));
			file.refreshLocal(IResource.DEPTH_ZERO, monitor);
			setDirty(false);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void updateViewers() {
		if (configurationForm != null) {
			configurationForm.updateViewers();
		}
		if (dataSourceForm != null) {
			dataSourceForm.updateViewers();
		}
		if (variableDefinitionForm != null) {
			variableDefinitionForm.updateViewers();
		}
	}

	@Override
	public void refreshComparisonForms() {
		for (TableComparisonForm form : comparisonForms.values()) {
			form.setDataSources(reconciliation.getBase(), reconciliation.getTarget());
		}
	}

	@Override
	public void replaceDataSource(DataSource oldDataSource, DataSource newDataSource, boolean select) {
		boolean wasBase = reconciliation.getBase() == oldDataSource;
		boolean wasTarget = reconciliation.getTarget() == oldDataSource;
		int index = reconciliation.indexOf(oldDataSource);
		reconciliation.removeDataSource(oldDataSource);
		reconciliation.addDataSource(index, newDataSource);
		if (wasBase) {
			reconciliation.setBase(newDataSource);
		}
		if (wasTarget) {
			reconciliation.setTarget(newDataSource);
		}
		setDirty(true);
		updateViewers();
		refreshComparisonForms();
		if (select) {
			dataSourceForm.setSelection(newDataSource);
		}
	}

	@Override
	public void replaceVariableDefinition(VariableDefinition<?> oldVariableDefinition, VariableDefinition<?> newVariableDefinition) {
		int index = reconciliation.indexOf(oldVariableDefinition);
		reconciliation.removeVariableDefinition(oldVariableDefinition);
		reconciliation.addVariableDefinition(index, newVariableDefinition);
		setDirty(true);
		updateViewers();
	}

	@Override
	public void replaceComparisonTabs(List<ComparisonConfig> oldComparisons, List<ComparisonConfig> newComparisons) {
		for (int i = 0; i < oldComparisons.size(); i++) {
			TableComparisonForm form = comparisonForms.remove(oldComparisons.get(i));
			if (form != null) {
				removePage(pageOf(form));
				if (i < newComparisons.size()) {
					showComparison(newComparisons.get(i));
				}
			}
		}
	}

	@Override
	public void showDataSource(DataSource dataSource) {
		setActivePage(dataSourcePage);
		dataSourceForm.setSelection(dataSource);
	}

	@Override
	public void showComparison(final ComparisonConfig comparison) {
		TableComparisonForm form = comparisonForms.get(comparison);
		if (form == null) {
			form = new TableComparisonForm(getContainer(), this, reconciliation, comparison,
					reconciliation.getBase(), reconciliation.getTarget(), true, true);
			comparisonForms.put(comparison, form);
			final int page = addPage(form);
			setPageText(page, String.valueOf(comparison.getTitle()));
			final TableComparisonForm addedForm = form;
			form.addTitleModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					setPageText(pageOf(addedForm), String.valueOf(comparison.getTitle()));
				}
			});
		}
		setActivePage(pageOf(form));
	}

	private int pageOf(TableComparisonForm form) {
		for (int i = 0; i < getPageCount(); i++) {
			if (getControl(i) == form) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IExecutorDescriptor.class) {
			return adapter.cast(ExecutionRegistry.getDefaultInstance().getDescriptorForFile(getFile().getProjectRelativePath(),
					ProjectManager.getDefaultInstance().getProjectStore()));
		}
		// the comparison page shown feeds the preview view
		if (adapter == PreviewTableViewer.IComparisonConfigSource.class && getActivePage() >= 0
				&& getControl(getActivePage()) instanceof TableComparisonForm) {
			return adapter.cast(getControl(getActivePage()));
		}
		return super.getAdapter(adapter);
	}
}
