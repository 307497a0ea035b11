/*
 * Edits one ComparisonConfig of a Reconciliation in an SWT form with an Info section, Base and
 * Target table-handle sections, column options, two checkboxes and a preview button. The
 * table-handle sections are built from EditorSettings metadata for the handle's class. Each edit
 * writes straight into the config or the live TableHandle objects, marks the parent editor dirty
 * and may flag the preview as stale. Preview data is computed by a TableUpdateThread on clones of
 * the handles and data sources, and its results are posted back through Display.asyncExec. Changes
 * that alter the layout rebuild the whole form with drawControl, so the widget fields are replaced
 * on every redraw while the model and the toggle flags persist.
 */
package org.nordador.orqa.reconciliation.editor;

import groovy.lang.Binding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.IPropertySource;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.RunDialog;
import org.nordador.orqa.core.execution.SilentExecutionContext;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.ui.MnemonicGenerator;
import org.nordador.orqa.core.ui.editors.BooleanPropertyEditor;
import org.nordador.orqa.core.ui.editors.EnumPropertyEditor;
import org.nordador.orqa.core.ui.editors.FilePropertyEditor;
import org.nordador.orqa.core.ui.editors.ModelFilePropertyEditor;
import org.nordador.orqa.core.ui.editors.PropertyEditor;
import org.nordador.orqa.core.ui.editors.StringPropertyEditor;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.ReconciliationActivator;
import org.nordador.orqa.reconciliation.ReconciliationPreferences;
import org.nordador.orqa.reconciliation.execution.ReconciliationExecutor;
import org.nordador.orqa.reconciliation.execution.TableComparison;
import org.nordador.orqa.reconciliation.execution.TableSet;
import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.PreviewData;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;
import org.nordador.orqa.reconciliation.model.datasource.LocalDirectory;
import org.nordador.orqa.reconciliation.model.datasource.OrqaTask;
import org.nordador.orqa.reconciliation.model.table.FileTableHandle;
import org.nordador.orqa.reconciliation.model.table.TableHandle;
import org.nordador.orqa.reconciliation.model.table.TaskTableHandle;

/**
 * Raw and unchecked warnings come from casting getClass() results to Class<? extends TableHandle>
 * and from the raw Class<Enum> cast for enum editors.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TableComparisonForm extends Composite implements PreviewTableViewer.IComparisonConfigSource, IAdaptable {
	// The config being edited; widget listeners mutate this object directly instead of working on
	// a copy.
	private final ComparisonConfig comparison;
	private final Reconciliation reconciliation;
	// Receives every setDirty call, and populateBinding adapts it to IExecutorDescriptor to learn
	// whether a run needs parameters.
	private IReconciliationEditor parentEditor;
	private DataSource baseDataSource;
	private DataSource targetDataSource;
	// The handle stored in comparison for the current base data source's table type, or null when
	// there is no base data source; the editors mutate it in place.
	private TableHandle baseTableHandle;
	private TableHandle targetTableHandle;
	// Notified on the UI thread after fresh preview data has been stored in the config.
	private PreviewTableViewer.PreviewUpdateListener previewUpdateListener;
	private Text titleEditor;
	private Text keyColumnEditor;
	private Text ignoredColumnEditor;
	private Text columnMapEditor;
	private Text tolerancesEditor;
	private Text reportColumnEditor;
	private Button requireExactMatchCheckbox;
	private Button ignoreCaseCheckbox;
	private Button updatePreviewButton;
	// AtomicBoolean serves as a mutable holder that the section builder and the anonymous toggle
	// listener share; drawControl never resets it, so the expanded or collapsed state survives
	// each rebuild.
	private AtomicBoolean showBaseAdvancedControls = new AtomicBoolean();
	private AtomicBoolean showTargetAdvancedControls = new AtomicBoolean();
	// Editors keyed by setting name, replaced each time a section is built;
	// comparisonConfigModified uses them to push model values back into the widgets.
	private Map<String, PropertyEditor<?>> baseHandleEditors;
	private Map<String, PropertyEditor<?>> targetHandleEditors;
	// The most recently started preview thread; updatePreviewData cancels a running one before
	// replacing it, except when an auto update meets a manual run.
	private TableUpdateThread previewUpdateThread;
	private ManagedForm managedForm;
	// Each call to updatePreviewData increments this, and the result callback clears the stale
	// flag only when its own id still equals it. For example, if request 3 finishes after request
	// 4 has started, 3 != 4, so the asterisk stays.
	private int previewUpdateRequestCount = 0;
	// Shown to the user as the asterisk on the preview button.
	private boolean previewUpdateNeeded = false;
	// When false, the target section is always drawn and the "same as Base" checkbox is never
	// offered.
	private final boolean allowTargetMatchesBaseOption;
	private final boolean showTagEditor;
	
	// Stores the inputs, resolves the handle for each data source's table type, ties the
	// ManagedForm's lifetime to this composite, and builds the form.
	public TableComparisonForm(Composite parent, IReconciliationEditor parentEditor, Reconciliation reconciliation, ComparisonConfig comparison, DataSource baseDataSource, DataSource targetDataSource, boolean allowTargetMatchesBaseOption, boolean showTagEditor) {
		super(parent, SWT.NONE);
		this.comparison = comparison;
		this.reconciliation = reconciliation;
		this.parentEditor = parentEditor;
		this.baseDataSource = baseDataSource;
		this.targetDataSource = targetDataSource;
		this.allowTargetMatchesBaseOption = allowTargetMatchesBaseOption;
		this.showTagEditor = showTagEditor;
		// A null data source gives a null handle, and the sections then show no setting editors
		// for that side.
		this.baseTableHandle = baseDataSource != null ? comparison.getBaseConfiguration(baseDataSource.getTableType()) : null;
		this.targetTableHandle = targetDataSource != null ? comparison.getTargetConfiguration(targetDataSource.getTableType()) : null;
		// The ManagedForm is not a child control, so it has to be disposed explicitly along with
		// this composite.
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (managedForm != null) {
					managedForm.dispose();
				}
			}
		});
		// Must come last because the builders read every field set above.
		drawControl();
	}
	
	// Swaps the data sources and always re-fetches both handles from the config for the new table
	// types, but rebuilds the form only when a type actually changes.
	public void setDataSources(DataSource baseDataSource, DataSource targetDataSource) {
		Class<? extends TableHandle> oldBaseType = this.baseDataSource != null ? this.baseDataSource.getTableType() : null;
		Class<? extends TableHandle> newBaseType = baseDataSource != null ? baseDataSource.getTableType() : null;
		Class<? extends TableHandle> oldTargetType = this.targetDataSource != null ? this.targetDataSource.getTableType() : null;
		Class<? extends TableHandle> newTargetType = targetDataSource != null ? targetDataSource.getTableType() : null;
		
		// Fetched even when the type is unchanged, so the fields keep pointing at the objects the
		// config holds for those types.
		baseTableHandle = comparison.getBaseConfiguration(newBaseType);
		targetTableHandle = comparison.getTargetConfiguration(newTargetType);
	
		this.baseDataSource = baseDataSource;
		this.targetDataSource = targetDataSource;
		
		// Class objects are compared by identity. A change in the target type alone causes no
		// rebuild while the target configuration matches the base, because the target section is
		// then hidden.
		if (newBaseType != oldBaseType || (newTargetType != oldTargetType && !comparison.targetConfigMatchesBase())) {
			updateBaseAndTargetControls();
			parentEditor.setDirty(true);
		}
	}

	@Override
	public ComparisonConfig getComparisonConfig() {
		return comparison;
	}
	
	@Override
	public Reconciliation getReconciliation() {
		return reconciliation;
	}

	// Does nothing when no section has been built yet (null map) or when the setting has no
	// editor, for example an advanced setting while advanced controls are collapsed.
	private void updateEditorValue(Map<String, PropertyEditor<?>> editors, String editorName, String newValue) {
		if (editors == null) {
			return;
		}
		PropertyEditor<?> editor = editors.get(editorName);
		if (editor == null) {
			return;
		}
		editor.setValue(newValue);
	}
	
	// Called when the config has been changed from outside this form; it copies the model values
	// back into the widgets. The modify listeners compare against the current setting values, so
	// these setText calls do not write anything back.
	@Override
	public void comparisonConfigModified(boolean previewReloadRequired) {
		keyColumnEditor.setText(comparison.getKeyColumns());
		ignoredColumnEditor.setText(comparison.getIgnoredColumns());
		columnMapEditor.setText(comparison.getColumnMap());
		reportColumnEditor.setText(comparison.getReportColumns());
		tolerancesEditor.setText(comparison.getTolerances());
		// Exceptions from the base handle's getters are swallowed so the target refresh below
		// still runs.
		try {
			if (baseTableHandle != null) {
				updateEditorValue(baseHandleEditors, "columnRenames", baseTableHandle.getColumnRenames());
				updateEditorValue(baseHandleEditors, "substitutions", baseTableHandle.getSubstitutions());
				updateEditorValue(baseHandleEditors, "transformExpression", baseTableHandle.getTransformExpression());
				updateEditorValue(baseHandleEditors, "sortColumns",baseTableHandle.getSortColumns());
			}
		}
		catch (Exception e) {}
		try {
			if (targetTableHandle != null) {
				updateEditorValue(targetHandleEditors, "columnRenames", targetTableHandle.getColumnRenames());
				updateEditorValue(targetHandleEditors, "substitutions", targetTableHandle.getSubstitutions());
				updateEditorValue(targetHandleEditors, "transformExpression", targetTableHandle.getTransformExpression());
				updateEditorValue(targetHandleEditors, "sortColumns",targetTableHandle.getSortColumns());
			}
		}
		catch (Exception e) {}
		// Only changes that affect table content mark the preview stale; the editor is marked
		// dirty in either case.
		if (previewReloadRequired) {
			setPreviewUpdateNeeded();
		}
		parentEditor.setDirty(true);
	}
	
	@Override
	public void setPreviewUpdateListener(PreviewTableViewer.PreviewUpdateListener previewUpdateListener) {
		this.previewUpdateListener = previewUpdateListener;
	}
	
	public void addTitleModifyListener(ModifyListener listener) {
		titleEditor.addModifyListener(listener);
	}
	
	// Gives focus to the composite itself rather than to its first child.
	@Override
	public boolean setFocus() {
		return forceFocus();
	}
	
	// Builds one side's section: a header, the basic setting editors, the "Advanced Options"
	// toggle, the advanced editors when expanded, and, when requested, the "same as Base"
	// checkbox. The toggle is also drawn with a null handle if the checkbox must be reachable. The
	// resulting editor map is stored in baseHandleEditors or targetHandleEditors.
	private void createTableHandleSection(Composite parent, FormToolkit formToolkit, String sectionTitle, TableHandle tableHandle, DataSource dataSource, final AtomicBoolean showAdvancedControls, final boolean isBase, final boolean drawTargetMatchesBaseBox) {
		EditorTools.createFormSection(formToolkit, parent, sectionTitle);
		final Composite tableHandleSectionContainer = new Composite(parent, SWT.NONE);
		tableHandleSectionContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout sectionLayout = EditorTools.newGridLayout(1, false, 1, 0, null, null);
		// The extra bottom margin is applied only when advanced editors are shown and no checkbox
		// follows them.
		if (tableHandle != null && showAdvancedControls.get() && !drawTargetMatchesBaseBox) {
			sectionLayout.marginBottom = 5;
		}
		tableHandleSectionContainer.setLayout(sectionLayout);
		
		// Collects the basic editors first and the advanced editors after them, keyed by setting
		// name.
		Map<String, PropertyEditor<?>> handleControls = new LinkedHashMap<String, PropertyEditor<?>>();		
		
		if (tableHandle != null) {
			handleControls.putAll(createTableHandleControls(tableHandleSectionContainer, tableHandle, dataSource, false, true));
		}
		
		if (tableHandle != null || drawTargetMatchesBaseBox) {
			Composite advancedToggleComposite = new Composite(tableHandleSectionContainer, SWT.NONE);
			advancedToggleComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
			advancedToggleComposite.setLayout(EditorTools.newGridLayout(2, false, 0, 0, 0, 5));
			final Label label = new Label(advancedToggleComposite, SWT.NONE);
			label.setText("Advanced Options");
			// The arrow direction shows the current state: up when expanded, down when collapsed.
			final Button button = new Button(advancedToggleComposite, SWT.ARROW | (showAdvancedControls.get() ? SWT.UP : SWT.DOWN));
			Listener selectionListener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Flips the shared flag and rebuilds the whole form, which reads the flag
					// again; the rebuild also marks the preview stale.
					showAdvancedControls.set(!showAdvancedControls.get());
					updateBaseAndTargetControls();
				}
			};
			Cursor cursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
			label.setCursor(cursor);
			button.setCursor(cursor);
			button.addListener(SWT.Selection, selectionListener);
			// Labels send no Selection events, so the label reacts to MouseUp instead.
			label.addListener(SWT.MouseUp, selectionListener);
		}
		
		if (tableHandle != null && showAdvancedControls.get()) {
			handleControls.putAll(createTableHandleControls(tableHandleSectionContainer, tableHandle, dataSource, true, false));
		}
		
		if (isBase) {
			baseHandleEditors = handleControls;
		}
		else {
			targetHandleEditors = handleControls;
		}
		
		// The checkbox appears only in the expanded view of the section that is allowed to show
		// it.
		if (showAdvancedControls.get() && drawTargetMatchesBaseBox) {
			Composite baseMatchesTargetContainer = new Composite(tableHandleSectionContainer, SWT.NONE);
			baseMatchesTargetContainer.setLayout(EditorTools.newGridLayout(1, false, 1, null, null, null));
			baseMatchesTargetContainer.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			final Button targetMatchesBaseBox = new Button(baseMatchesTargetContainer, SWT.CHECK);
			targetMatchesBaseBox.setText("Target Configuration is the same as Base");
			targetMatchesBaseBox.setSelection(comparison.targetConfigMatchesBase());
			targetMatchesBaseBox.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Toggling the checkbox rebuilds the form, which hides or shows the target
					// section through drawBaseAndTargetControls.
					comparison.setTargetConfigMatchesBase(targetMatchesBaseBox.getSelection());
					updateBaseAndTargetControls();
					parentEditor.setDirty(true);
				}
			});
		}
	}
	
	// Creates editors for one table handle's settings, filtered by the two flags. Each setting is
	// sorted by its editor type into a grid of text fields, map editors, or a compact row of
	// combos and short fields. A change listener then writes each edit back into the handle. Each
	// section calls this twice: once with (false, true) for the basic settings and once with
	// (true, false) for the advanced ones.
	private Map<String, PropertyEditor<?>> createTableHandleControls(Composite parent, TableHandle tableHandle, DataSource dataSource, boolean createAdvancedControls, boolean createNonAdvancedControls) {
		HashMap<String, PropertyEditor<?>> parameterEditors = new HashMap<String, PropertyEditor<?>>();
		ArrayList<String> textParams = new ArrayList<String>();
		ArrayList<String> shortTextParams = new ArrayList<String>();
		ArrayList<String> checkBoxParams = new ArrayList<String>();
		ArrayList<String> mapParams = new ArrayList<String>();
		
		Class<? extends TableHandle> tableClass = (Class<? extends TableHandle>) tableHandle.getClass();
		for (String settingName : EditorSettings.getSettingNames(tableClass)) {
			boolean advanced = EditorSettings.isSettingAdvanced(tableClass, settingName);
			// A setting is kept when it is advanced and advanced controls are wanted, or when it
			// is basic and basic controls are wanted. For example, an advanced setting with
			// (false, true) gives !(true && true) = false, so it is skipped.
			if (!(advanced && !createAdvancedControls) && !(!advanced && !createNonAdvancedControls)) {
				Class<?> propertyClass = EditorSettings.getSettingEditorType(tableClass, settingName);
				// Booleans become combos, chars and ints become narrow fields, Map becomes a map
				// editor, and anything else, enums included, goes through createTableHandleEditor.
				if (Arrays.asList(Boolean.class, boolean.class).contains(propertyClass)) {
					checkBoxParams.add(settingName);
				}
				else if (Arrays.asList(Character.class, char.class, Integer.class, int.class).contains(propertyClass)) {
					shortTextParams.add(settingName);
				}
				else if (Map.class.equals(propertyClass)) {
					mapParams.add(settingName);
				}
				else {
					textParams.add(settingName);
				}
			}
		}
		
		// Two columns, for the label and the editor of each setting.
		if (!textParams.isEmpty()) {
			Composite textFieldContainer = new Composite(parent, SWT.NONE);
			textFieldContainer.setLayout(EditorTools.newGridLayout(2, false, 0, 0, null, null));
			textFieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			
			for (String settingName : textParams) {
				PropertyEditor<?> paramaterEditor = createTableHandleEditor(textFieldContainer, settingName, tableHandle, dataSource);
				parameterEditors.put(settingName, paramaterEditor);
			}
		}
		
		if (!mapParams.isEmpty()) {
			Composite mapEditorContainer = new Composite(parent, SWT.NONE);
			mapEditorContainer.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
			mapEditorContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			
			for (String settingName : mapParams) {
				String description = EditorSettings.getSettingDescription(tableClass, settingName);
				// The editor creates its widgets inside the container, and the control is then
				// located by its description label so its minimum width can be set.
				PropertyEditor<?> propertyEditor = new MapPropertyEditor(description, mapEditorContainer, false);
				Control control = EditorTools.findPropertyEditorControl(mapEditorContainer, description);
				GridData layoutData = (GridData) control.getLayoutData();
				layoutData.minimumWidth = 30;
				Object value = EditorSettings.getSettingValue(tableHandle, settingName);
				// A null setting value is shown as an empty string; any other value is shown
				// through String.valueOf.
				propertyEditor.setValue(value == null ? "" : String.valueOf(value));
				parameterEditors.put(settingName, propertyEditor);
			}
		}
		
		Composite smallEditorContainer = null;
		if (shortTextParams.size() > 0 || checkBoxParams.size() > 0) {
			int smallEditorWidgetCount = checkBoxParams.size() + shortTextParams.size();
			// Uses four per row when the count divides by four, otherwise at most three. For
			// example, 8 gives 4 per row, 5 gives 3, and 2 gives 2.
			int numControlsPerRow = smallEditorWidgetCount % 4 == 0 ? 4 : Math.min(smallEditorWidgetCount, 3);
			smallEditorContainer = new Composite(parent, SWT.NONE);
			// Each control takes two grid columns: its label and its editor
			smallEditorContainer.setLayout(EditorTools.newGridLayout(numControlsPerRow * 2, false, 0, 0, null, null));
			smallEditorContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			
			// Checkbox combos are added before the short text fields, so they fill the first cells
			// of the grid.
			if (checkBoxParams.size() > 0) {
				for (String settingName : checkBoxParams) {
					String description = EditorSettings.getSettingDescription(tableClass, settingName);
					PropertyEditor<?> propertyEditor = new BooleanPropertyEditor(description, smallEditorContainer, false);
					// The cast relies on BooleanPropertyEditor rendering as a Combo.
					Combo combo = (Combo) EditorTools.findPropertyEditorControl(smallEditorContainer, description);
					GridData layoutData = (GridData) combo.getLayoutData();
					layoutData.minimumWidth = 30;
					Object value = EditorSettings.getSettingValue(tableHandle, settingName);
					propertyEditor.setValue(value == null ? "" : String.valueOf(value));
					parameterEditors.put(settingName, propertyEditor);
				}
			}
			
			if (shortTextParams.size() > 0) {
				for (String settingName : shortTextParams) {
					PropertyEditor<?> paramaterEditor = createTableHandleEditor(smallEditorContainer, settingName, tableHandle, dataSource);
					parameterEditors.put(settingName, paramaterEditor);
				}
			}
		}
		
		// Listeners are attached only after every editor has received its initial value, so those
		// initial setValue calls do not pass through this write-back path.
		for (Map.Entry<String, PropertyEditor<?>> entry : parameterEditors.entrySet()) {
			final String settingName = entry.getKey();
			PropertyEditor<?> editor = entry.getValue();
			editor.addChangeListener(new PropertyEditor.PropertyChangeListener() {	
				@Override
				public void propertyChanged(String newValue) {
					// Writes only when the value differs, so an echo such as the one from
					// comparisonConfigModified neither dirties the editor nor flags the preview
					// stale.
					if (!EditorSettings.doesValueMatchCurrentSettingValue(tableHandle, settingName, newValue)) {
						EditorSettings.setSettingValue(tableHandle, settingName, newValue);
						parentEditor.setDirty(true);
						setPreviewUpdateNeeded();
					}
				}
			});
		}
		return parameterEditors;
	}
	
	// Picks the editor for one setting. A file browser is used for a FileTableHandle's filePath on
	// a LocalDirectory, a model-file browser for a TaskTableHandle's taskPath, a dropdown for
	// enums, and otherwise a single-line or multi-line text field. The method then sizes the
	// control, loads the current value and attaches the title-mirroring and focus-out listeners.
	private PropertyEditor<?> createTableHandleEditor(Composite parent, final String settingName, final TableHandle tableHandle, final DataSource dataSource) {
		PropertyEditor<?> editor;
		Class<? extends TableHandle> tableClass = (Class<? extends TableHandle>) tableHandle.getClass();
		String description = EditorSettings.getSettingDescription(tableClass, settingName);
		boolean isMultiLine = EditorSettings.isSettingMultiLine(tableClass, settingName);
		Class<?> propertyClass = EditorSettings.getSettingEditorType(tableClass, settingName);
		// The class checks are exact matches, so subclasses of LocalDirectory or FileTableHandle
		// fall through to the generic editors.
		if (dataSource.getClass() == LocalDirectory.class && tableClass == FileTableHandle.class && settingName.equals("filePath")) {
			editor = new FilePropertyEditor(description, parent, false, FilePropertyEditor.OPEN);
			try {
				File rootDir = null;
				try {
					// An empty directory string is replaced by "." before the directory is
					// evaluated as a Groovy expression to an IFileStore and converted to a local
					// File.
					String filePath = ((LocalDirectory) dataSource).getLocalDirectory().toString();
					if (filePath == null || filePath.isEmpty()) {
						filePath = ".";
					}
					rootDir = EditorSettings.evaluateGroovyExpression(filePath, "localDirectory", IFileStore.class, null).toLocalFile(EFS.NONE, null);
				}
				catch (Exception e) {}
				// Paths are made relative to the directory's canonical path only when it resolved;
				// any failure above leaves rootDir null and the editor uses plain paths.
				if (rootDir != null && rootDir.getPath() != null && !rootDir.getPath().isEmpty()) {
					((FilePropertyEditor) editor).setReferencePath(Path.fromOSString(rootDir.getCanonicalPath()));
					((FilePropertyEditor) editor).useRelativePath();
				}
			}
			catch(Exception e) {}
			((FilePropertyEditor) editor).addBrowseListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Option detection runs on a new thread after each browse. Only when
					// detectOptions returns true does it switch back to the UI thread to mark the
					// editor dirty and rebuild the form with the detected values.
					new Thread() {
						@Override
						public void run() {
							try {
								if (tableHandle.detectOptions(dataSource, new SilentExecutionContext(new ExecutionShell()), null)) {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											parentEditor.setDirty(true);
											updateBaseAndTargetControls();
										}
									});
								}
							}
							catch (Exception e) {}
						}
					}.start();
				}
			});
		}
		else if (tableClass == TaskTableHandle.class && settingName.equals("taskPath")) {
			// Task paths are shown relative to the task's root directory; if anything in the try
			// block throws, including the cast to OrqaTask, the editor keeps default paths.
			editor = new ModelFilePropertyEditor(description, parent, ModelFilePropertyEditor.OPEN, false);
			try {
				File rootDir = ((OrqaTask) dataSource).getRootDirectory();
				((ModelFilePropertyEditor) editor).setReferencePath(Path.fromOSString(rootDir.getPath()));
				((ModelFilePropertyEditor) editor).useRelativePath();
			}
			catch (Exception e) {}
		}
		else if (Enum.class.isAssignableFrom(propertyClass)) {
			editor = new EnumPropertyEditor(description, parent, (Class<Enum>) propertyClass, false);
		}
		else {
			// Multi-line settings get a wrapping text field with a vertical scroll bar.
			int options = isMultiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.NONE;
			editor = new StringPropertyEditor(description, parent, false, options);
		}
		// The control is found by its description label, because the PropertyEditor types do not
		// return it here.
		Control editorControl = EditorTools.findPropertyEditorControl(parent, description);
		final GridData layoutData = (GridData) editorControl.getLayoutData();
		// Integer fields are fixed at 30 pixels and character fields at 10, so they stay compact
		// in the small-editor grid.
		if (propertyClass == Integer.class || propertyClass == int.class) {
			layoutData.minimumWidth = 30;
			layoutData.widthHint = 30;
		}
		else if (propertyClass == Character.class || propertyClass == char.class) {
			layoutData.minimumWidth = 10;
			layoutData.widthHint = 10;
		}
		Object value = EditorSettings.getSettingValue(tableHandle, settingName);
		editor.setValue(value == null ? "" : String.valueOf(value));
		// A titular setting mirrors its text into the title while the title is empty or still
		// equals the value last copied. For example, with the title at "New Comparison", typing
		// "a.csv" copies "a.csv", and "ab.csv" then replaces it because the title still equals
		// "a.csv". Once the user types a different title, mirroring stops.
		if (editorControl instanceof Text && EditorSettings.isSettingTitular(tableClass, settingName)) {
			final Text textControl = (Text) editorControl;
			textControl.addModifyListener(new ModifyListener() {
				private String oldValue = "New Comparison";
				
				@Override
				public void modifyText(ModifyEvent e) {
					if (titleEditor.getText().isEmpty() || titleEditor.getText().equals(oldValue)) {
						titleEditor.setText(textControl.getText());
						oldValue = textControl.getText();
					}
				}
			});
		}
		// Leaving the field starts an automatic preview only while the config holds no preview
		// data at all.
		editorControl.addListener(SWT.FocusOut, new Listener() {
			@Override
			public void handleEvent(Event event) {
				boolean previewDataPresent = comparison.getPreviewData() != null;
				if (!previewDataPresent) {
					updatePreviewData(true);
				}
			}
		});
		return editor;
	}
	
	// Shows "Cancel" only while a manual update is running, since auto updates cannot be cancelled
	// from the button. Otherwise the text shows an asterisk when the preview is stale. The padding
	// keeps the three texts close in width.
	private void setUpdatePreviewButtonText() {
		// Read once into a local, because updatePreviewData may replace the field.
		TableUpdateThread currentUpdater = previewUpdateThread;
		if (currentUpdater != null && currentUpdater.isActive() && !currentUpdater.isAutoUpdate()) {
			updatePreviewButton.setText("  Cancel Preview Update  ");
		}
		else if (previewUpdateNeeded) {
			updatePreviewButton.setText("   Update Preview Data*  ");
		}
		else {
			updatePreviewButton.setText("   Update Preview Data   ");
		}
	}
	
	// Always sets the stale flag. An automatic refresh starts only when the preference is on and
	// both data sources are LocalDirectory; otherwise the button just gains its asterisk.
	private void setPreviewUpdateNeeded() {
		previewUpdateNeeded = true;
		if (ReconciliationPreferences.getStore().getBoolean(ReconciliationPreferences.PREVIEW_AUTOREFRESH) && baseDataSource instanceof LocalDirectory && targetDataSource instanceof LocalDirectory) {
			updatePreviewData(true);
		}
		else {
			setUpdatePreviewButtonText();
		}
	}
	
	// The request id is taken before any early return, so even a skipped request stops older
	// threads from clearing the stale flag. An auto request never pre-empts a running manual one.
	// For example, with a manual run as request 5 and an auto edit as request 6, the auto request
	// returns here and the stale flag survives request 5's completion.
	private void updatePreviewData(boolean isAutoUpdate) {
		int updateRequestId = ++previewUpdateRequestCount;
		if (previewUpdateThread != null && previewUpdateThread.isAlive()) {
			if (isAutoUpdate && !previewUpdateThread.isAutoUpdate()) {
				return;
			}
			previewUpdateThread.cancel();
		}
		// Stops here if the run needs parameters and this is an auto update, or if the user
		// cancels the parameter dialog.
		Binding binding = new Binding();
		if (!populateBinding(binding, isAutoUpdate)) {
			return;
		}
		// Clones give the thread a snapshot, so the user can keep editing the live handles while
		// the comparison runs.
		final TableHandle baseTableHandle = this.baseTableHandle != null ? this.baseTableHandle.clone() : null;
		// When the target matches the base, the target is a second, independent clone of the base
		// snapshot.
		TableHandle targetTableHandle = comparison.targetConfigMatchesBase() ? baseTableHandle : this.targetTableHandle;
		targetTableHandle = targetTableHandle != null ? targetTableHandle.clone() : null;
		DataSource baseDataSource = this.baseDataSource != null ? this.baseDataSource.clone() : null;
		DataSource targetDataSource = this.targetDataSource != null ? this.targetDataSource.clone() : null;
		// The column settings are captured as strings now, for the same reason as the clones.
		previewUpdateThread = new TableUpdateThread(isAutoUpdate, updateRequestId, baseTableHandle, baseDataSource, targetTableHandle, targetDataSource, comparison.getKeyColumns(), comparison.getIgnoredColumns(), comparison.getColumnMap(), comparison.getTolerances(), comparison.getDefaultAbsoluteTolerance(), comparison.getDefaultPercentTolerance(), binding);
		previewUpdateThread.start();
		setUpdatePreviewButtonText();
	}
	
	// Returns true with nothing to add when the parent editor's descriptor declares no parameters.
	// An auto update returns false rather than opening a dialog unprompted. A manual update asks
	// through RunDialog and copies each entered value into the binding as a variable.
	boolean populateBinding(Binding binding, boolean isAutoUpdate) {
		IExecutorDescriptor descriptor = TypeAdapter.adapt(parentEditor, IExecutorDescriptor.class);
		if (!descriptor.getParameters().isEmpty()) {
			if (isAutoUpdate) {
				return false;
			}
			RunDialog runDialog = new RunDialog(descriptor);
			if (runDialog.open(getShell())){
				for (Map.Entry<String,String> argument : runDialog.getParameters().entrySet()) {
					binding.setVariable(argument.getKey(), argument.getValue());
				}
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return true;
		}
	}
	
	// Runs one preview comparison off the UI thread on the snapshot taken by updatePreviewData,
	// then posts its results and errors back to the UI thread unless it was cancelled.
	private class TableUpdateThread extends Thread {
		private final boolean isAutoUpdate;
		private final int updateRequestId;
		private final TableHandle baseTableHandle;
		private final DataSource baseDataSource;
		private final TableHandle targetTableHandle;
		private final DataSource targetDataSource;
		private final String keyColumns;
		private final String ignoredColumns;
		private final String columnMap;
		private final String tolerances;
		private final String defaultAbsoluteTolerance;
		private final String defaultPercentTolerance;
		private final Binding binding;
		/**
		 * Both flags are volatile because the UI thread reads them through isActive while this
		 * thread writes them.
		 */
		private volatile boolean cancelled = false;
		private volatile boolean finished = false;
		
		public TableUpdateThread(boolean isAutoUpdate, int updateRequestId, TableHandle baseTableHandle, DataSource baseDataSource, TableHandle targetTableHandle, DataSource targetDataSource, String keyColumns, String ignoredColumns, String columnMap, String tolerances, String defaultAbsoluteTolerance, String defaultPercentTolerance, Binding binding) {
			this.isAutoUpdate = isAutoUpdate;
			this.updateRequestId = updateRequestId;
			this.baseTableHandle = baseTableHandle;
			this.baseDataSource = baseDataSource;
			this.targetTableHandle = targetTableHandle;
			this.targetDataSource = targetDataSource;
			this.keyColumns = keyColumns;
			this.columnMap = columnMap;
			this.ignoredColumns = ignoredColumns;
			this.tolerances = tolerances;
			this.defaultAbsoluteTolerance = defaultAbsoluteTolerance;
			this.defaultPercentTolerance = defaultPercentTolerance;
			this.binding = binding;
		}
		
		public boolean isAutoUpdate() {
			return isAutoUpdate;
		}
		
		/**
		 * The interrupt only requests a stop; the comparison may still run to the end, but run()
		 * checks the flag and then posts nothing.
		 */
		public void cancel() {
			cancelled = true;
			this.interrupt();
		}

		/**
		 * True only while the thread is alive and has neither finished its work nor been
		 * cancelled.
		 */
		public boolean isActive() {
			if (!finished && !cancelled && isAlive()) {
				return true;
			}
			return false;
		}
		
		/**
		 * Returns null when all lists are null or empty. General errors come first, one per line,
		 * followed by a headed block for base errors and then for target errors, each block
		 * separated by a blank line. For example, one general error g and one base error b give
		 * "g\r\n\r\nBase Table Errors:\r\nb".
		 */
		private String formatErrors(List<Throwable> baseErrors, List<Throwable> targetErrors, List<Throwable> generalErrors) {
			int errorCount = 0;
			if (generalErrors != null) {
				errorCount += generalErrors.size();
			}
			if (baseErrors != null) {
				errorCount += baseErrors.size();
			}
			if (targetErrors != null) {
				errorCount += targetErrors.size();
			}
			if (errorCount == 0) {
				return null;
			}
			String error = "";
			if (generalErrors != null) {
				for (Throwable e : generalErrors) {
					if (!error.isEmpty()) {
						error += "\r\n";
					}
					error += ExceptionMessages.getExceptionMessage(e);
				}
			}
			if (baseErrors != null && !baseErrors.isEmpty()) {
				if (!error.isEmpty()) {
					error += "\r\n\r\n";
				}
				error += "Base Table Errors:";
				for (Throwable e : baseErrors) {
					error += "\r\n" + ExceptionMessages.getExceptionMessage(e);
				}
			}
			if (targetErrors != null && !targetErrors.isEmpty()) {
				if (!error.isEmpty()) {
					error += "\r\n\r\n";
				}
				error += "Target Table Errors:";
				for (Throwable e : targetErrors) {
					error += "\r\n" + ExceptionMessages.getExceptionMessage(e);
				}
			}
			return error;
		}
		
		/**
		 * Adds the reconciliation's variables to the binding, builds a TableSet, then runs a
		 * TableComparison in preview mode. It gathers errors from the table set and from any
		 * throwable, marks itself finished, and, unless cancelled, hands everything to the UI
		 * thread.
		 */
		@Override
		public void run() {
			AtomicReference<Throwable> generalError = new AtomicReference<Throwable>();
			AtomicReference<TableSet> tables = new AtomicReference<TableSet>();
			final AtomicReference<TableComparison> tableComparison = new AtomicReference<TableComparison>();
			
			if (generalError.get() == null) {
				try {
					// Must precede TableSet construction so any expressions evaluated while the
					// tables are built can see these variables.
					ReconciliationExecutor.addVariableDefinitionsToBinding(reconciliation, binding);
					tables.set(new TableSet(baseTableHandle, baseDataSource, targetTableHandle, targetDataSource, keyColumns, ignoredColumns, columnMap, tolerances, "", defaultAbsoluteTolerance, defaultPercentTolerance, binding, false, false, null, null));
					// These options are Groovy expressions evaluated to booleans, with false as
					// the default.
					boolean analyseBaseDuplicates = EditorSettings.evaluateGroovyExpression(baseTableHandle.getAnalyseDuplicates(), "Analyse Base Duplicates", boolean.class, null, false);
					boolean analyseTargetDuplicates = EditorSettings.evaluateGroovyExpression(targetTableHandle.getAnalyseDuplicates(), "Analyse Target Duplicates", boolean.class, null, false);
					boolean aggregateBaseNumericColumns = EditorSettings.evaluateGroovyExpression(baseTableHandle.getAggregateNumericColumns(), "Aggregate Base Numeric Collumns", boolean.class, null, false);
					boolean aggreagateTargetNumericColumns = EditorSettings.evaluateGroovyExpression(targetTableHandle.getAggregateNumericColumns(), "Aggregate Target Numeric Collumns", boolean.class, null, false);
					boolean ignoreCase = comparison.isIgnoreCase();
					// A non-positive preference value is passed on as null.
					Integer maxPreviewRows = ReconciliationPreferences.getStore().getInt(ReconciliationPreferences.PREVIEW_MAXROWS);
					if (maxPreviewRows <= 0) {
						maxPreviewRows = null;
					}
					tableComparison.set(new TableComparison(tables.get(), analyseBaseDuplicates, analyseTargetDuplicates, aggregateBaseNumericColumns, aggreagateTargetNumericColumns, false, ignoreCase, true, maxPreviewRows, null, ',', false, false, "Preview"));
					tableComparison.get().compare();
				}
				catch (Throwable t) {
					generalError.set(t);
				}
			}
			final List<Throwable> baseErrors = tables.get() != null ? tables.get().getBaseErrors() : null;
			final List<Throwable> targetErrors = tables.get() != null ? tables.get().getTargetErrors() : null;
			// Copied into a new list so the caught throwable can be appended without changing the
			// TableSet's own list.
			final List<Throwable> generalErrors = tables.get() != null ? new ArrayList<Throwable>(tables.get().getGeneralErrors()) : new ArrayList<Throwable>();
			if (generalError.get() != null) {
				generalErrors.add(generalError.get());
			}
			// Set before posting, so isActive is already false when the callback refreshes the
			// button text.
			finished = true;
			if (!cancelled) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread, so comparing with the counter here cannot race
						// with updatePreviewData.
						if (updateRequestId == previewUpdateRequestCount) {
							previewUpdateNeeded = false;
						}
						setUpdatePreviewButtonText();
						PreviewData previewData = tableComparison.get() != null ? tableComparison.get().getPreviewData() : null;
						// When preview data was produced it is stored in the config, the listener
						// is told, and the preview view is opened if it is not already showing.
						// The editor is marked dirty because the preview now lives in the config.
						if (previewData != null) {
							comparison.setPreviewData(previewData);
							if (previewUpdateListener != null) {
								previewUpdateListener.previewUpdated(TableComparisonForm.this);
							}
							try {
								IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								IWorkbenchPage activePage = activeWindow != null ? activeWindow.getActivePage() : null;
								if (activePage != null && activePage.findView(PreviewTableView.ID) == null) {
									activePage.showView(PreviewTableView.ID);
								}
							}
							catch (PartInitException e) {}
							parentEditor.setDirty(true);
						}
						String errorMessage = formatErrors(baseErrors, targetErrors, generalErrors);
						// Errors are shown only for manual updates. Every & is doubled because the
						// dialog would otherwise treat it as a mnemonic marker.
						if (errorMessage != null && !isAutoUpdate) {
							ErrorDialog.openError(getShell(), "Error Processing Tables", null, new Status(Status.ERROR, ReconciliationActivator.PLUGIN_ID, errorMessage.replaceAll("&", "&&")));
						}
					}
				});
			}
		}
	};
	
	// Redraw is suspended while drawControl disposes and rebuilds every child, so the partial
	// states are never painted.
	public void refreshForm() {
		setRedraw(false);
		drawControl();
		setRedraw(true);
	}

	// Used after any change to the form's structure, because the handle settings may now differ
	// from the displayed preview.
	private void updateBaseAndTargetControls() {
		refreshForm();
		setPreviewUpdateNeeded();
	}
	
	// Always draws the base section, which is the only one that may carry the "same as Base"
	// checkbox. The target section is skipped only when the target matches the base and that
	// option is allowed.
	private void drawBaseAndTargetControls(Composite parent, final FormToolkit formToolkit) {
		Composite baseAndTargetControlsComposite = new Composite(parent, SWT.NONE);		
		baseAndTargetControlsComposite.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		baseAndTargetControlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Composite baseControlsComposite = new Composite(baseAndTargetControlsComposite, SWT.NONE);
		baseControlsComposite.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		baseControlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		createTableHandleSection(baseControlsComposite, formToolkit, "Base Options", this.baseTableHandle, baseDataSource, showBaseAdvancedControls, true, allowTargetMatchesBaseOption);
		
		if (!comparison.targetConfigMatchesBase() || !allowTargetMatchesBaseOption) {
			Composite targetControlsComposite = new Composite(baseAndTargetControlsComposite, SWT.NONE);
			targetControlsComposite.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
			targetControlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			createTableHandleSection(targetControlsComposite, formToolkit, "Target Options", this.targetTableHandle, targetDataSource, showTargetAdvancedControls, false, false);
		}
	}
	
	// Disposes the previous ManagedForm and all children, then rebuilds every section from the
	// model. All widget fields and editor maps are reassigned here, so references taken before a
	// redraw point at disposed widgets.
	public void drawControl() {
		if (managedForm != null) {
			managedForm.dispose();
		}
		for (Control child : getChildren()) {
			child.dispose();
		}
		setLayout(new FillLayout());
		
		ManagedForm form = new ManagedForm(this);
		managedForm = form;
		ScrolledForm scrollPane = form.getForm();
		FormToolkit toolkit = form.getToolkit();		
		scrollPane.getBody().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrollPane.getBody().setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		
		Composite comparisonWizardContainer = new Composite(scrollPane.getBody(), SWT.NONE);
		comparisonWizardContainer.setLayout(EditorTools.newGridLayout(1, false, 5, 5, null, null));
		comparisonWizardContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		EditorTools.createFormSection(toolkit, comparisonWizardContainer, "Info");
		Composite infoContainer = new Composite(comparisonWizardContainer, SWT.NONE);
		infoContainer.setLayout(EditorTools.newGridLayout(2, false, 1, 1, null, 5));
		infoContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Listeners added through addTitleModifyListener attach to this Text instance, so they are
		// not carried over to the new Text created by a later redraw.
		titleEditor = createTextEditor(infoContainer, infoContainer, "Title:", "title", false);
		if (showTagEditor) {
			createTextEditor(infoContainer, infoContainer, "Tags:", "tags", false);
		}
		
		drawBaseAndTargetControls(comparisonWizardContainer, toolkit);
		
		EditorTools.createFormSection(toolkit, comparisonWizardContainer, "Column Options");
		Composite columnOptionsGroup = new Composite(comparisonWizardContainer, SWT.NONE);
		columnOptionsGroup.setLayout(EditorTools.newGridLayout(1, false, 1, 1, null, null));
		columnOptionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			
		Composite columnControlsContainer = new Composite(columnOptionsGroup, SWT.NONE);
		columnControlsContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		columnControlsContainer.setLayout(EditorTools.newGridLayout(2, false, 0, 0, null, null));
		
		keyColumnEditor = createTextEditor(columnControlsContainer, columnControlsContainer, "Key Columns:", "keyColumns", true);
		ignoredColumnEditor = createTextEditor(columnControlsContainer, columnControlsContainer, "Columns to Ignore:", "ignoredColumns", true);
		columnMapEditor = createTextEditor(columnControlsContainer, columnControlsContainer, "Column Map:", "columnMap", true);
		tolerancesEditor = createTextEditor(columnControlsContainer, columnControlsContainer, "Tolerances", "tolerances", true);
		reportColumnEditor = createTextEditor(columnControlsContainer, columnControlsContainer, "Report Columns:", "reportColumns", false);
		// The default percent tolerance label goes into a left-column container, while its field
		// and the absolute tolerance label and field share a three-column row on the right.
		Composite tolerancesLabelContainer = new Composite(columnControlsContainer, SWT.NONE);
		tolerancesLabelContainer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		tolerancesLabelContainer.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		Composite toleranceControlContainer = new Composite(columnControlsContainer, SWT.NONE);
		toleranceControlContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		toleranceControlContainer.setLayout(EditorTools.newGridLayout(3, false, 0, 0, null, null));
		createTextEditor(tolerancesLabelContainer, toleranceControlContainer, "Default Percent Tolerance:", "defaultPercentTolerance", true);
		createTextEditor(toleranceControlContainer, toleranceControlContainer, "Default Absolute Tolerance:", "defaultAbsoluteTolerance", true);
		
		// Runs before the checkboxes and the preview button below are created.
		MnemonicGenerator mnemonicGenerator = new MnemonicGenerator(comparisonWizardContainer);
		mnemonicGenerator.identifyUsedCharacters(getShell());
		mnemonicGenerator.generateMnemonics();
		
		Composite additionalControlsGroup = new Composite(comparisonWizardContainer, SWT.NONE);
		additionalControlsGroup.setLayout(EditorTools.newGridLayout(3, false, 1, 1, null, null));
		additionalControlsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		requireExactMatchCheckbox = new Button(additionalControlsGroup, SWT.CHECK);
		requireExactMatchCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		requireExactMatchCheckbox.setText("Require all Rows to Match");
		requireExactMatchCheckbox.setSelection(comparison.isRequireExactMatch());
		// Exact-match only changes the config and marks the editor dirty; it does not flag the
		// preview stale.
		requireExactMatchCheckbox.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				comparison.setRequireExactMatch(requireExactMatchCheckbox.getSelection());
				parentEditor.setDirty(true);
			}
		});
		
		ignoreCaseCheckbox = new Button(additionalControlsGroup, SWT.CHECK);
		ignoreCaseCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ignoreCaseCheckbox.setText("Ignore Text Case");
		ignoreCaseCheckbox.setSelection(comparison.isIgnoreCase());
		ignoreCaseCheckbox.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				comparison.setIgnoreCase(ignoreCaseCheckbox.getSelection());
				parentEditor.setDirty(true);
			}
		});
		
		updatePreviewButton = new Button(additionalControlsGroup, SWT.PUSH);
		updatePreviewButton.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
		setUpdatePreviewButtonText();
		// The same button either cancels a running manual update or starts a new manual one.
		updatePreviewButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				TableUpdateThread currentUpdater = previewUpdateThread;
				if (currentUpdater != null && currentUpdater.isActive() && !currentUpdater.isAutoUpdate()) {
					currentUpdater.cancel();
					setUpdatePreviewButtonText();
				}
				else {
					updatePreviewData(false);
				}
			}
		});
		scrollPane.setContent(comparisonWizardContainer);
		comparisonWizardContainer.pack();
		// The minimum height comes from the packed content, so the form scrolls vertically when
		// the editor is shorter than that, and horizontally below 550 pixels.
		scrollPane.setMinHeight(comparisonWizardContainer.getSize().y);
		scrollPane.setMinWidth(550);
		scrollPane.setExpandHorizontal(true);
		scrollPane.setExpandVertical(true);
		EditorTools.setBackgroundColour(this, getDisplay().getSystemColor(SWT.COLOR_WHITE), Section.class);
		layout(true, true);
	}
	
	// The label and the text field can have different parents, which the tolerance row relies on.
	// Because of the 40-pixel hint, the field's width comes from the grid fill rather than from
	// its content.
	private Text createTextEditor(Composite labelParent, Composite textParent, String displayTitle, String settingName, boolean affectsPreview) {
		Label label = new Label(labelParent, SWT.NONE);
		label.setText(displayTitle);
		final Text text = new Text(textParent, SWT.BORDER);
		final GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		layoutData.minimumWidth = 40;
		layoutData.widthHint = 40;
		text.setLayoutData(layoutData);
		Object initialValue = EditorSettings.getSettingValue(comparison, settingName);
		text.setText(initialValue != null ? initialValue.toString() : "");
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Skips the write when the text already equals the setting, so model values pushed
				// back into the widget do not dirty the editor.
				if (!EditorSettings.doesValueMatchCurrentSettingValue(comparison, settingName, text.getText())) {
					EditorSettings.setSettingValue(comparison, settingName, text.getText());
					if (affectsPreview) {
						setPreviewUpdateNeeded();
					}
					parentEditor.setDirty(true);
				}
			}
		});
		return text;
	}
	
	// Exposes the config's preview data as a property source for the workbench; every other
	// adapter type gives null.
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPropertySource.class) {
			return adapter.cast(PreviewDataPropertySource.fromComparisonConfig(comparison));
		}
		else {
			return null;
		}
	}
}
