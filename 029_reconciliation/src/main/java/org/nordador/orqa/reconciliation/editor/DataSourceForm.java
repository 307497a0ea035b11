package org.nordador.orqa.reconciliation.editor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.ui.MnemonicGenerator;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.core.ui.editors.BooleanPropertyEditor;
import org.nordador.orqa.core.ui.editors.EnumPropertyEditor;
import org.nordador.orqa.core.ui.editors.FilePropertyEditor;
import org.nordador.orqa.core.ui.editors.ModelFilePropertyEditor;
import org.nordador.orqa.core.ui.editors.PropertyEditor;
import org.nordador.orqa.core.ui.editors.StringPropertyEditor;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;

/**
 * A viewer and editor form for data sources used in a reconciliation.
 */
public class DataSourceForm extends Composite {

	private final HelpContextProvider helpContextProvider;
	private final MultiControlSelectionProvider multiControlSelectionProvider;

	private final Reconciliation reconciliation;
	private final IReconciliationEditor parentEditor;
	private TableViewer dataSourceTableViewer;
	private Section editorSection;
	private Composite settingsPane;

	private ManagedForm managedForm;

	private Action removeAction;
	private Action addAction;

	/*
	 * Cache the setting values provided for any data source we instantiate before replacing it with something else,
	 * indexed so that we can identify those values when we go to instantiate anything of that same type. This caters for
	 * the fairly likely situation where a user changes the type of a data source and decides he wants to change it back
	 * again. There's a good chance we will be able re-populate most of the fields a second time.
	 */
	private Map<DataSource, Map<Class<? extends DataSource>, Map<String, Object>>> datasourcesSettingsCache
		= new HashMap<>();

	/**
	 * Constructor.
	 *
	 * @param parent  the control's parent.
	 * @param multiControlSelectionProvider a provider aggregating all the viewers, forms and selection providers in the
	 *                         Reconciliation Editor UI.
	 * @param helpContextProvider the help context provider to use with the editor controls.
	 * @param reconciliation the Reconciliation object to use as this form's model.
	 */
	public DataSourceForm(Composite parent, IReconciliationEditor parentEditor,
		MultiControlSelectionProvider multiControlSelectionProvider, HelpContextProvider helpContextProvider,
		Reconciliation reconciliation
		) {
		super(parent, SWT.NONE);
		this.multiControlSelectionProvider = multiControlSelectionProvider;
		this.helpContextProvider = helpContextProvider;
		this.parentEditor = parentEditor;
		this.reconciliation = reconciliation;

		drawControl();
	}

	public void refreshForm() {
		Composite formBody = managedForm.getForm().getBody();
		// Redraw is suspended while the settings pane is disposed and rebuilt. layout(true, true)
		// then lays out the new nested controls.
		formBody.setRedraw(false);
		updateViewers();
		updateEditorSectionLabel();
		updateEditorSection();
		formBody.layout(true, true);
		formBody.setRedraw(true);
	}

	/**
	 * Refreshes the data source viewer and enables or disables the remove action depending on whether
	 * any selection currently exists in the data source table.
	 */
	public void updateViewers() {
		if (dataSourceTableViewer != null && !dataSourceTableViewer.getControl().isDisposed()) {
			dataSourceTableViewer.refresh();
		}

		// The same Action instance sits in both toolbars, so this enables or disables both
		// buttons.
		removeAction.setEnabled(getSelection() != null);
	}

	/**
	 * Selects the data source provided in the data source table.
	 * @param dataSource the data source to select.
	 */
	public void setSelection(DataSource dataSource) {
		if (dataSourceTableViewer != null && !dataSourceTableViewer.getControl().isDisposed()) {
			dataSourceTableViewer.setSelection(dataSource != null ? new StructuredSelection(dataSource) : null);
		}
	}

	/**
	 * Gets the TableViewer displaying the reconciliation's data sources.
	 * @return the TableViewer object.
	 */
	public TableViewer getDataSourceTableViewer() {
		return dataSourceTableViewer;
	}

	/**
	 * Gets the data source currently selected in the data sources table.
	 * @return the data source selected.
	 */
	public DataSource getSelection() {
		if (dataSourceTableViewer != null && !dataSourceTableViewer.getControl().isDisposed()) {
			// Table.getSelectionIndex is -1 when nothing is selected, and getElementAt returns
			// null for an out-of-range index. With several rows selected, only one of them is
			// returned.
			return (DataSource) dataSourceTableViewer.getElementAt(dataSourceTableViewer.getTable().getSelectionIndex());
		}

		return null;
	}

	@Override
	public boolean setFocus() {
		return dataSourceTableViewer.getControl().setFocus();
	}

	/*
	 * Updates the editor section title to show the type and name of the selected data source.
	 */
	private void updateEditorSectionLabel() {
		if (dataSourceTableViewer != null && !dataSourceTableViewer.getControl().isDisposed() && editorSection != null
			&& !editorSection.isDisposed()) {
			DataSource currentSelection = (DataSource) ((IStructuredSelection) dataSourceTableViewer.getSelection())
				.getFirstElement();
			String labelText = currentSelection != null ? currentSelection.getDisplayName() + " - "
				+ currentSelection.getName() : "";
			editorSection.setText(labelText);
		}
	}

	/*
	 * Draws up the data configuration manager controls.
	 */
	private void drawControl() {
		setLayout(new FillLayout());

		helpContextProvider.setControlHelp(this, "dataSourceEditor");

		managedForm = new ManagedForm(this);
		FormToolkit toolkit = managedForm.getToolkit();
		Composite formBody = managedForm.getForm().getBody();
		formBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formBody.setLayout(EditorTools.newGridLayout(1, false, 5, 5, null, null));

		SashForm sashForm = new SashForm(formBody, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		sashForm.setSashWidth(5);

		Composite tablePane = toolkit.createComposite(sashForm, SWT.NONE);
		tablePane.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		tablePane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite editorPane = toolkit.createComposite(sashForm, SWT.NONE);
		editorPane.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		editorPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// The table pane takes 3/8 of the width and the editor 5/8.
		sashForm.setWeights(new int[] { 3, 5 });

		Section tableSection = EditorTools.createFormSection(toolkit, tablePane, "Data Sources");
		ToolBarManager tableToolBarManager = EditorTools.addSectionToolbar(tableSection);

		editorSection = EditorTools.createFormSection(toolkit, editorPane, "");
		ToolBarManager editorToolBarManager = EditorTools.addSectionToolbar(editorSection);

		// Create the add action and handler
		addAction = new Action("Add", EditorTools.ADD_ICON) {
			@Override
			public void run() {
				ReconciliationEditorCommandHandler.createNew(parentEditor, dataSourceTableViewer);
			}
		};

		// Create the remove action and handler
		removeAction = new Action("Remove", EditorTools.REMOVE_ICON) {
			@Override
			public void run() {
				ReconciliationEditorCommandHandler.deleteDataSourceSelection(parentEditor, dataSourceTableViewer
					.getSelection(), true);
			}
		};

		// Disabled until a selection exists; updateViewers keeps it in step afterwards.
		removeAction.setEnabled(false);

		tableToolBarManager.add(addAction);
		tableToolBarManager.add(removeAction);
		tableToolBarManager.update(true);

		// Add the remove action to the editor section as well
		editorToolBarManager.add(removeAction);
		editorToolBarManager.update(true);

		// MULTI lets several rows be dragged or removed at once, while the editor pane shows only
		// one.
		dataSourceTableViewer = new TableViewer(tablePane, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		final Table table = dataSourceTableViewer.getTable();
		toolkit.adapt(table);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		settingsPane = toolkit.createComposite(editorPane, SWT.NONE);
		settingsPane.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		settingsPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		dataSourceTableViewer.setContentProvider(new ArrayContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// The input must be a Reconciliation; the rows come from its data sources, not
				// from an array input.
				return ((Reconciliation) inputElement).getDataSources();
			}
		});

		dataSourceTableViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DataSource) element).getName();
			}
		});

		/*
		 * Add the drag and drop capacity.
		 */
		final AtomicReference<List<DataSource>> clonedDataSources = new AtomicReference<>();

		dataSourceTableViewer.addDragSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer
			.getTransfer() }, new DragSourceAdapter() {
				@SuppressWarnings("boxing")
				@Override
				public void dragStart(DragSourceEvent event) {
					LocalSelectionTransfer.getTransfer().setSelection(dataSourceTableViewer.getSelection());
					// Clear clones left by an earlier drag so that a drag which never reaches
					// performDrop cannot reuse them.
					clonedDataSources.set(null);
				}

				@Override
				public void dragSetData(DragSourceEvent event) {
					event.data = dataSourceTableViewer.getSelection();
				}

				/*
				 * Called on the drag source when a drop has completed.
				 */
				@Override
				public void dragFinished(DragSourceEvent event) {
					// Read before the transfer is cleared on the next line; this is the selection
					// that is deleted below.
					IStructuredSelection selection = (IStructuredSelection) LocalSelectionTransfer.getTransfer()
						.getSelection();
					LocalSelectionTransfer.getTransfer().setSelection(null);

					// Only a completed move reaches here. When performDrop returns false,
					// ViewerDropAdapter reports DROP_NONE, so the originals are kept.
					if (event.detail == DND.DROP_MOVE) {
						/*
						 * If this was an internal move, replace any references with the duplicated data sources from the
						 * drag and drop.
						 */
						List<DataSource> oldSelection = TableControl.selectionToList(selection, DataSource.class);
						List<DataSource> newSelection = clonedDataSources.get();

						// References are moved to the clones before the originals are deleted
						// below, so nothing still points at a deleted data source. Originals and
						// clones are paired by index, so the clone list must be in selection
						// order; extra entries in the longer list are ignored.
						if (oldSelection != null && newSelection != null) {
							for (int i = 0; i < oldSelection.size() && i < newSelection.size(); i++) {
								parentEditor.replaceDataSource(oldSelection.get(i), newSelection.get(i), false);
							}
						}
						clonedDataSources.set(null);
						/*
						 * Delete the original selection.
						 */
						ReconciliationEditorCommandHandler.deleteDataSourceSelection(parentEditor, selection, false);
					}
				}
			});

		dataSourceTableViewer.addDropSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer
			.getTransfer() }, new ViewerDropAdapter(dataSourceTableViewer) {
				@SuppressWarnings("boxing")
				@Override
				public boolean performDrop(Object data) {
					List<DataSource> clonedSelection = ReconciliationEditorCommandHandler.insertDataSourceSelection(
						parentEditor, (IStructuredSelection) data, getCurrentTarget(), getCurrentLocation() == LOCATION_AFTER);

					// Stored for dragFinished on the source side. Source and target are the same
					// table, so that handler runs after this drop.
					clonedDataSources.set(clonedSelection);

					if (clonedSelection != null) {
						return true;
					} else {
						return false;
					}
				}

				@Override
				public boolean validateDrop(Object target, int operation, TransferData transferType) {
					// Every position is accepted, including the empty area below the rows, where
					// getCurrentTarget() is null.
					return true;
				}
			});

		/*
		 * Add a listener to allow new data configurations to be added on double-clicking below the last item.
		 */
		table.addMouseListener(new MouseListener() {
			@SuppressWarnings("unqualified-field-access")
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				try {
					TableItem[] tableItems = table.getItems();
					if (tableItems.length > 0) {
						Rectangle lastItemBounds = tableItems[tableItems.length - 1].getBounds();
						// Double-clicks on or above the bottom edge of the last row are ignored.
						// Example: with three rows 20 pixels high starting at y = 0, the last row
						// spans 40 to 60, so only clicks below y = 60 add a configuration. With no
						// items, any double-click adds one.
						if (event.y <= lastItemBounds.y + lastItemBounds.height) {
							return;
						}
					}
					ReconciliationEditorCommandHandler.newDataConfiguration(parentEditor, dataSourceTableViewer);
				} catch (Exception ex) {
					/*
					 * Ignore.
					 */
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// No action taken
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// No action taken
			}
		});

		dataSourceTableViewer.setInput(reconciliation);
		multiControlSelectionProvider.addViewer(dataSourceTableViewer, DataSource.class);
		dataSourceTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			private DataSource lastSelection;
			{
				// Taken when the listener is created, before the initial selection at the end of
				// drawControl. That initial selection then counts as a change and builds the
				// editor pane.
				lastSelection = getSelection();
			}
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				DataSource currentSelection = getSelection();

				/*
				 * Only action a selection change if it differs from the previous selection.
				 */
				if (currentSelection != lastSelection) {
					lastSelection = currentSelection;
					refreshForm();
				}
			}
		});

		/*
		 * Start off as though the first object was selected.
		 */
		setSelection((DataSource) dataSourceTableViewer.getElementAt(0));

		EditorTools.setBackgroundColour(this, getDisplay().getSystemColor(SWT.COLOR_WHITE), Section.class);
	}

	/*
	 * Builds the data source configuration panel.
	 */
	@SuppressWarnings("unused")
	private void updateEditorSection() {
		/*
		 * Dispose of any existing content.
		 */
		for (Control child : settingsPane.getChildren()) {
			// Every refresh discards all setting editors and their listeners, then builds new ones
			// for the current selection.
			child.dispose();
		}

		DataSource datasource = getSelection();

		if (datasource != null) {
			FormToolkit toolkit = managedForm.getToolkit();
			Composite fixedComposite = toolkit.createComposite(settingsPane, SWT.BORDER);
			fixedComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			fixedComposite.setLayout(new FillLayout());

			ScrolledForm scrolledForm = toolkit.createScrolledForm(fixedComposite);
			scrolledForm.getBody().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			scrolledForm.getBody().setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
			scrolledForm.setExpandHorizontal(true);
			scrolledForm.setExpandVertical(true);

			Composite settingsContainer = new Composite(scrolledForm.getBody(), SWT.NONE);
			settingsContainer.setLayout(EditorTools.newGridLayout(2, false, 5, 5, null, null));
			settingsContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			PropertyEditor<?> nameEditor = new StringPropertyEditor("Name", settingsContainer, false);
			// Filled in before the modify listener is added, so loading the name does not mark the
			// editor dirty.
			nameEditor.setValue(datasource.getName());
			addSettingModifyListener(nameEditor, "name", datasource, true);

			/*
			 * Add the data source type editor.
			 */
			Label sourceTypeLabel = new Label(settingsContainer, SWT.NONE);
			sourceTypeLabel.setText("Type:");

			final ComboViewer sourceTypeViewer = new ComboViewer(settingsContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
			sourceTypeViewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				false, 1, 1));

			sourceTypeViewer.setContentProvider(new ArrayContentProvider());
			sourceTypeViewer.setInput(DataSource.getDataSourceTypes());
			sourceTypeViewer.setLabelProvider(new LabelProvider() {
				@SuppressWarnings("synthetic-access")
				@Override
				public String getText(Object element) {
					try {
						// Every listed type needs a public no-argument constructor. If
						// instantiation fails, the entry gets a null label.
						return ((DataSource) ((Class<?>) element).getConstructor().newInstance()).getDisplayName();
					} catch (Exception e) {
						return null;
					}
				}
			});

			Class<? extends DataSource> datasourceType = datasource.getClass();
			// Set before the listener below is added, so showing the current type does not trigger
			// a type change.
			sourceTypeViewer.setSelection(new StructuredSelection(datasourceType));

			sourceTypeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					Class<? extends DataSource> selection = (Class<? extends DataSource>) ((IStructuredSelection) sourceTypeViewer
						.getSelection()).getFirstElement();
					if (selection != datasource.getClass()) {
						DataSource newDataSource = changeDataSourceType(datasource, selection);
						// Selecting the new object fires the table selection listener, which
						// rebuilds this pane for the new type.
						dataSourceTableViewer.setSelection(new StructuredSelection(newDataSource));
					}
				}
			});

			for (String setting : EditorSettings.getSettingNames(datasourceType)) {
				String propertyDescription = EditorSettings.getSettingDescription(datasourceType, setting);
				if (EditorSettings.isSettingRequired(datasourceType, setting)) {
					// Required settings are marked by a leading "* " in their label.
					propertyDescription = "* " + propertyDescription;
				}

				boolean isMultiLine = EditorSettings.isSettingMultiLine(datasourceType, setting);
				boolean forcesComparisonFormRefresh = EditorSettings.isForcesComparisonFormRefresh(datasourceType, setting);
				Object propertyValue = EditorSettings.getSettingValue(datasource, setting);
				PropertyEditor<?> settingEditor;
				Class<?> settingClass = EditorSettings.getSettingEditorType(datasourceType, setting);

				if (settingClass == File.class) {
					// Chosen from the setting name, ignoring case. For example, "outputDirectory"
					// opens a directory picker; any other File setting opens a file picker.
					String pickerType = setting.toLowerCase().contains("directory") ? "DIRECTORY" : "OPEN";

					/*
					 * Model file settings are relative to the datasource model file. Other settings are relative to the
					 * current project.
					 */
					if (EditorSettings.isSettingModelRelative(datasourceType, setting)) {
						settingEditor = new ModelFilePropertyEditor(propertyDescription, settingsContainer, pickerType, false);
					} else {
						settingEditor = new FilePropertyEditor(propertyDescription, settingsContainer, false, pickerType);
						((FilePropertyEditor) settingEditor).setReferencePath(ProjectManager.getDefaultInstance().getProject().getLocation());
						((FilePropertyEditor) settingEditor).useRelativePath();
					}
				} else if (settingClass == boolean.class || settingClass == Boolean.class) {
					settingEditor = new BooleanPropertyEditor(propertyDescription, settingsContainer, false);
				} else if (PasswordUtils.isPasswordParameter(setting)) {
					settingEditor = new StringPropertyEditor(propertyDescription, settingsContainer, false, SWT.PASSWORD);
				} else if (Enum.class.isAssignableFrom(settingClass)) {
					settingEditor = new EnumPropertyEditor(propertyDescription, settingsContainer, (Class<Enum<?>>) settingClass, false);
				} else {
					int options = isMultiLine ? SWT.MULTI | SWT.WRAP | SWT.V_SCROLL : SWT.NONE;
					settingEditor = new StringPropertyEditor(propertyDescription, settingsContainer, false, options);
				}
				// The value is filled in before the modify listener is added, so loading it
				// neither writes back to the model nor marks the editor dirty.
				settingEditor.setValue(propertyValue != null ? String.valueOf(propertyValue) : "");

				addSettingModifyListener(settingEditor, setting, datasource, false);

				/*
				 * Settings that affect the comparison forms refresh them once the editor loses focus after a change.
				 */
				if (forcesComparisonFormRefresh) {
					addUpdateComparisonFormListener(settingEditor);
				}
			}

			// Run after all editors exist, so each label gets a mnemonic not already used
			// elsewhere in the shell.
			MnemonicGenerator mnemonicGenerator = new MnemonicGenerator(settingsContainer);
			mnemonicGenerator.identifyUsedCharacters(getShell());
			mnemonicGenerator.generateMnemonics();

			scrolledForm.setContent(settingsContainer);
		}

		EditorTools.setBackgroundColour(settingsPane, getDisplay().getSystemColor(SWT.COLOR_WHITE), Section.class);
	}

	/*
	 * Adds a focus listener to update the comparison form on losing the focus, where the setting had been
	 * changed.
	 */
	@SuppressWarnings("unqualified-field-access")
	private void addUpdateComparisonFormListener(PropertyEditor<?> editor) {
		Control editorControl = EditorTools.findPropertyEditorControl(editor.getControl(), null);
		Button editorButton = EditorTools.findPropertyEditorButton(editor.getControl(), null);
		final AtomicBoolean modified = new AtomicBoolean();

		FocusListener focusListener = new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				// getAndSet clears the flag, so one run of edits triggers one refresh, and losing
				// focus without a change triggers none.
				if (modified.getAndSet(false)) {
					parentEditor.refreshComparisonForms();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Do nothing on focus gained
			}
		};

		editorControl.addFocusListener(focusListener);
		// Moving focus between the text and the editor's button also counts as losing focus.
		if (editorButton != null) {
			editorButton.addFocusListener(focusListener);
		}
		// Added after the setting's own modify listener, so the model already holds the new value
		// when the flag is set.
		editorControl.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				modified.set(true);
			}
		});
	}

	/*
	 * Adds a listener that writes the editor's value to the specified setting when it is modified.
	 */
	@SuppressWarnings("unqualified-field-access")
	private void addSettingModifyListener(PropertyEditor<?> editor, String settingName, Object beanInstance,
		boolean updateViewers) {
		Control editorControl = EditorTools.findPropertyEditorControl(editor.getControl(), null);
		editorControl.addListener(SWT.Modify, new Listener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void handleEvent(Event event) {
				String newValue = editor.getValue();
				// Unchanged values are skipped, so repeated or identical modify events leave the
				// dirty flag alone.
				if (!EditorSettings.doesValueMatchCurrentSettingValue(beanInstance, settingName, newValue)) {
					EditorSettings.setSettingValue(beanInstance, settingName, newValue);
					parentEditor.setDirty(true);
					// Only the name editor passes true, so the table label follows the name as it
					// is typed.
					if (updateViewers) {
						parentEditor.updateViewers();
					}
				}
			}
		});
	}

	/*
	 * Changes the data source type, creating a new data source of the specified type and replacing all
	 * references to the old one with it.
	 */
	private DataSource changeDataSourceType(DataSource oldDataSource,
		Class<? extends DataSource> newDataSourceType) {
		DataSource newDataSource = null;
		try {
			newDataSource = newDataSourceType.getConstructor().newInstance();
		} catch (Exception e) {
			// Do nothing - cannot recover
		}

		/*
		 * Cache the previous settings against this old data source object.
		 */
		Map<Class<? extends DataSource>, Map<String, Object>> settingsCache
			= datasourcesSettingsCache.remove(oldDataSource);

		// The history moves from the old object to the new one: it is removed under the old key
		// and re-put under the new one, so only the data source currently in the table keeps it.
		// Example: changing type X to Y stores X's values, and changing back to X restores them
		// while Y's values are stored too.
		if (settingsCache == null) {
			/*
			 * This is the first time that we've changed the data source. Add it to the cache with the old type and the
			 * current settings.
			 */
			settingsCache = new HashMap<>();
		}
		// Overwrites any earlier snapshot for the same type, so the most recent values for a type
		// win.
		settingsCache.put(oldDataSource.getClass(), EditorSettings.getSettingValues(oldDataSource));

		/*
		 * Now index the cache according to the new data source object.
		 */
		datasourcesSettingsCache.put(newDataSource, settingsCache);
		// Nothing is restored for a type this source has never had; the new instance keeps its
		// constructor defaults.
		if (settingsCache.containsKey(newDataSource.getClass())) {
			/*
			 * We have configured this object at some point in the past.
			 */
			EditorSettings.setSettingValues(newDataSource, settingsCache.get(newDataSource.getClass()));
		}

		// Set after any cached values are restored, so the current name is kept whatever those
		// values held.
		newDataSource.setName(oldDataSource.getName());
		parentEditor.replaceDataSource(oldDataSource, newDataSource, true);

		return newDataSource;
	}
}
