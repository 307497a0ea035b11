package org.nordador.orqa.reconciliation.editor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.ui.MnemonicGenerator;
import org.nordador.orqa.core.ui.editors.BooleanPropertyEditor;
import org.nordador.orqa.core.ui.editors.EnumPropertyEditor;
import org.nordador.orqa.core.ui.editors.FilePropertyEditor;
import org.nordador.orqa.core.ui.editors.ModelFilePropertyEditor;
import org.nordador.orqa.core.ui.editors.PropertyEditor;
import org.nordador.orqa.core.ui.editors.StringPropertyEditor;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.variables.VariableDefinition;

/**
 * Class used to render the Variable Definitions table and
 * its editor.
 *
 */
public class VariableDefinitionForm extends Composite {
	/**
	 * Supplies help only once, in drawControl, where it attaches the "substitutionMaps" help page
	 * to this whole composite.
	 */
	private final HelpContextProvider helpContextProvider;
	/**
	 * The table viewer is registered with this provider under VariableDefinition.class, so its
	 * selection takes part in the editor's shared selection.
	 */
	private final MultiControlSelectionProvider multiControlSelectionProvider;

	/**
	 * Becomes the table's input; the content provider asks it for the variable definitions each
	 * time the viewer refreshes.
	 */
	private final Reconciliation reconciliation;
	/**
	 * Receives dirty marking, viewer refreshes and type replacements from this form, and is passed
	 * to every ReconciliationEditorCommandHandler call.
	 */
	private final IReconciliationEditor parentEditor;

	/**
	 * Created in drawControl; the public methods still check for null and disposal before touching
	 * it, because the form may be called after its widgets are gone.
	 */
	private TableViewer variableDefinitionTableViewer;
	/**
	 * Its title is kept equal to the name of the selected definition by updateEditorSectionLabel,
	 * and it is empty when nothing is selected.
	 */
	private Section editorSection;
	/**
	 * Holds the per-selection settings editors; updateEditorSection disposes all of its children
	 * and rebuilds them on every refresh.
	 */
	private Composite settingsPane;
	/**
	 * Supplies the toolkit used to create widgets and the body whose redraw and layout refreshForm
	 * controls.
	 */
	private ManagedForm managedForm;
	/**
	 * One instance sits in both toolbars, so setting it enabled or disabled in updateViewers
	 * affects both buttons at once.
	 */
	private Action removeAction;
	private Action addAction;

	/**
	 * Remembers setting values across type changes, keyed by the current definition instance and
	 * then by concrete class; for example, changing row x from class A to B stores {A: x's values}
	 * under the new instance y, and switching y back to A restores those A values into the next
	 * instance.
	 */
	private Map<VariableDefinition<?>, Map<Class<? extends VariableDefinition>, Map<String, Object>>> definitionSettingsCache = new HashMap<>();

	/**
	 * Main constructor. Creates the form.
	 * @param parent Parent composite to draw form on.
	 * @param parentEditor Reconciliation Editor this form is in.
	 * @param multiControlSelectionProvider Class for enabling multiple selections across multiple 
	 * controls on the same editor. 
	 * @param helpContextProvider Class to retrieve help page names from.
	 * @param reconciliation The reconciliation project to display variable definitions for.
	 */
	public VariableDefinitionForm(Composite parent, IReconciliationEditor parentEditor, 
			MultiControlSelectionProvider multiControlSelectionProvider, HelpContextProvider helpContextProvider, 
			Reconciliation reconciliation) {
		// SWT.NONE gives this composite no style of its own; the managed form created in
		// drawControl fills it.
		super(parent, SWT.NONE);
		
		this.multiControlSelectionProvider = multiControlSelectionProvider;
		this.helpContextProvider = helpContextProvider;
		this.parentEditor = parentEditor;
		this.reconciliation = reconciliation;
		
		// Must run after the fields are assigned, since building the viewer uses reconciliation
		// and the actions and listeners capture parentEditor.
		drawControl();
	}
	
	/**
	 * Refreshes the contents of the form.
	 */
	public void refreshForm() {
		// Redraw is suspended while the settings pane is disposed and rebuilt so the intermediate
		// empty state is not painted.
		Composite formBody = managedForm.getForm().getBody();
		formBody.setRedraw(false);
		// The steps run in order: the table refreshes, then the title and the settings pane are
		// rebuilt from the current selection.
		updateViewers();
		updateEditorSectionLabel();
		updateEditorSection();
		// Both flags are true so that every descendant is laid out again, which the freshly
		// created settings editors need.
		formBody.layout(true, true);
		formBody.setRedraw(true);
	}
	
	
	/**
	 * Refreshes the contents of the table.
	 */
	public void updateViewers() {
		if(variableDefinitionTableViewer != null && !variableDefinitionTableViewer.getControl().isDisposed()) {
			variableDefinitionTableViewer.refresh();
		}
		
		// getSelection returns null when no row is selected or the table is disposed, and that
		// disables Remove in both toolbars.
		removeAction.setEnabled(getSelection() != null);
	}
	
	/**
	 * Selects the specified variable definition in the table.
	 * @param variableDefinition Variable definition to be selected.
	 */
	public void setSelection(VariableDefinition<?> variableDefinition) {
		if(variableDefinitionTableViewer != null && !variableDefinitionTableViewer.getControl().isDisposed()) {
			// A null definition is passed on as a null selection rather than being wrapped in a
			// one-element StructuredSelection.
			variableDefinitionTableViewer.setSelection(variableDefinition != null ? new StructuredSelection(variableDefinition) : null);
		}
	}
	
	/**
	 * Returns the table viewer used by this form.
	 * @return The table viewer used by this form.
	 */
	public TableViewer getVariableDefinitionTableViewer() {
		return variableDefinitionTableViewer;
	}
	
	/**
	 * Returns the currently selected variable definition, or null if none is selected.
	 * @return The currently selected variable definition.
	 */
	public VariableDefinition<?> getSelection() {
		if(variableDefinitionTableViewer != null && !variableDefinitionTableViewer.getControl().isDisposed()) {
			// Works from the table's selection index, so only one row is returned even when
			// several are selected; with no selection the index is -1, and getElementAt returns
			// null for an index outside the table.
			return (VariableDefinition<?>)variableDefinitionTableViewer.getElementAt(variableDefinitionTableViewer.getTable().getSelectionIndex());
		}
		
		return null;
	}
	
	/**
	 * Sets the focus on the control and returns true if successful.
	 * @return True if this control can receive the focus.
	 */
	@Override
	public boolean setFocus() {
		// Delegates focus to the table, which the constructor has always created by the time this
		// can be called.
		return variableDefinitionTableViewer.getControl().setFocus();
	}
	
	/**
	 * Updates the label of the editor section.
	 */
	private void updateEditorSectionLabel() {
		if(variableDefinitionTableViewer != null && !variableDefinitionTableViewer.getControl().isDisposed() && 
				editorSection != null && !editorSection.isDisposed()) {
			// Takes the first element of the viewer's structured selection; with nothing selected
			// the section title becomes an empty string.
			VariableDefinition<?> currentSelection = (VariableDefinition<?>)((IStructuredSelection)variableDefinitionTableViewer.getSelection()).getFirstElement();
			String labelText = currentSelection != null ? currentSelection.getName() : "";
			editorSection.setText(labelText);
		}
	}
	
	/**
	 * Draws the control and its components.
	 */
	private void drawControl() {
		// FillLayout makes the managed form occupy all of this composite.
		setLayout(new FillLayout());
		
		helpContextProvider.setControlHelp(this, "substitutionMaps");
		
		managedForm = new ManagedForm(this);
		FormToolkit toolkit = managedForm.getToolkit();
		Composite formBody = managedForm.getForm().getBody();
		formBody.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		formBody.setLayout(EditorTools.newGridLayout(1, false, 5, 5, null, null));
		
		// The sash splits the body horizontally, with the table pane on the left and the editor
		// pane on the right.
		SashForm sashForm = new SashForm(formBody, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		sashForm.setSashWidth(5);
		
		Composite tablePane = toolkit.createComposite(sashForm, SWT.NONE);
		tablePane.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		tablePane.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		Composite editorPane = toolkit.createComposite(sashForm, SWT.NONE);
		editorPane.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		editorPane.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		// The weights are relative, so the table gets 3/8 of the width and the editor gets 5/8.
		sashForm.setWeights(new int[] { 3, 5 });
		
		Section tableSection = EditorTools.createFormSection(toolkit, tablePane, "Substitution Maps");
		ToolBarManager tableToolBarManager = EditorTools.addSectionToolbar(tableSection);
		
		// The section starts without a title; updateEditorSectionLabel fills it in once a row is
		// selected.
		editorSection = EditorTools.createFormSection(toolkit, editorPane, "");
		ToolBarManager editorToolBarManager = EditorTools.addSectionToolbar(editorSection);
		
		addAction = new Action("Add", EditorTools.ADD_ICON) {
			@Override
			public void run() {
				ReconciliationEditorCommandHandler.createNew(parentEditor, variableDefinitionTableViewer);
			}
		};
		
		removeAction = new Action("Remove", EditorTools.REMOVE_ICON) {
			@Override
			public void run() {
				// The whole viewer selection is passed, so every selected row is handed to the
				// delete handler, not only the one getSelection returns.
				ReconciliationEditorCommandHandler.deleteVariableDefinitionSelection(parentEditor, variableDefinitionTableViewer.getSelection(), true);
			}
		};
		
		// Stays disabled until updateViewers sees a selection.
		removeAction.setEnabled(false);
		
		tableToolBarManager.add(addAction);
		tableToolBarManager.add(removeAction);
		tableToolBarManager.update(true);
		
		editorToolBarManager.add(removeAction);
		editorToolBarManager.update(true);
		
		// SWT.MULTI allows several rows to be selected, and a drag carries all of them.
		variableDefinitionTableViewer = new TableViewer(tablePane, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = variableDefinitionTableViewer.getTable();
		toolkit.adapt(table);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		// Created directly in editorPane so that updateEditorSection can clear and refill it
		// without touching the section and its toolbar.
		settingsPane = toolkit.createComposite(editorPane, SWT.NONE);
		settingsPane.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		settingsPane.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
			
		// getElements is overridden to read the definitions from the Reconciliation set as input
		// further below; any other input type would fail the cast.
		variableDefinitionTableViewer.setContentProvider(new ArrayContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return ((Reconciliation)inputElement).getVariableDefinitions();
			}
		});
			
		variableDefinitionTableViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((VariableDefinition<?>)element).getName();
			}
		});
		
		// Acts as a mutable holder shared by the drag-source and drop-adapter inner classes: the
		// drop stores the inserted copies here, and dragFinished reads them to decide whether to
		// delete the originals.
		AtomicReference<List<VariableDefinition<?>>> clonedVariableDefinitions = new AtomicReference<>();
		variableDefinitionTableViewer.addDragSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DragSourceAdapter() {
			public void dragStart(DragSourceEvent event) {
				// The selection is published through LocalSelectionTransfer for the drop adapter,
				// and the holder is cleared so a result left from an earlier drag cannot trigger a
				// deletion.
				LocalSelectionTransfer.getTransfer().setSelection(variableDefinitionTableViewer.getSelection());
				clonedVariableDefinitions.set(null);
			} 

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = variableDefinitionTableViewer.getSelection();
			}
			
			@Override
			public void dragFinished(DragSourceEvent event) {
				// The selection is read before the transfer is cleared, because it identifies the
				// original rows to remove.
				IStructuredSelection oldSelection = (IStructuredSelection)LocalSelectionTransfer.getTransfer().getSelection();
				LocalSelectionTransfer.getTransfer().setSelection(null);
				// The originals are deleted only for a move whose drop returned a non-null list of
				// copies; a cancelled or failed drop leaves the table unchanged, which turns the
				// insert into a move.
				if(event.detail == DND.DROP_MOVE) {
					List<VariableDefinition<?>> newSelection = clonedVariableDefinitions.get();
					if(newSelection != null) {
						clonedVariableDefinitions.set(null);
						ReconciliationEditorCommandHandler.deleteVariableDefinitionSelection(parentEditor, oldSelection, false);
					}
				}
			}
		});
		
		variableDefinitionTableViewer.addDropSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer() }, 
			new ViewerDropAdapter(variableDefinitionTableViewer) {
			@Override
			public boolean performDrop(Object data) {
				// The flag is true when the items are dropped after the target row.
				List<VariableDefinition<?>> clonedSelection = ReconciliationEditorCommandHandler.insertVariableDefinitionSelection(parentEditor, (IStructuredSelection)data, getCurrentTarget(), getCurrentLocation() == LOCATION_AFTER);
				// A failed insert stores null here, which stops dragFinished from deleting the
				// dragged rows.
				clonedVariableDefinitions.set(clonedSelection);
				if(clonedSelection != null) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
				// Every target and transfer type is accepted; whether the drop succeeds is decided
				// by performDrop alone.
				return true;
			}
		});
		
		// Only double clicks are handled; the single-click callbacks are left empty.
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				try {
					TableItem[] tableItems = table.getItems();
					if(tableItems.length > 0) {
						// For example, if the last row has y=40 and height=20, a double click at
						// y=55 returns without action, one at y=70 adds a definition, and on an
						// empty table any double click adds one.
						Rectangle lastItemBounds = tableItems[tableItems.length - 1].getBounds();
						//Only add a new definition when clicking below the last table item.
						if (e.y <= lastItemBounds.y + lastItemBounds.height) {
							return;
						}
					} 
					ReconciliationEditorCommandHandler.newVariableDefinition(parentEditor, variableDefinitionTableViewer);
				} catch (Exception ex) {
				}
				
			}
		});
		
		// Set after the content and label providers so the first fill uses them.
		variableDefinitionTableViewer.setInput(reconciliation);
		
		multiControlSelectionProvider.addViewer(variableDefinitionTableViewer, VariableDefinition.class);
		
		variableDefinitionTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			// Starts from the selection at the time the listener is attached and is compared by
			// identity, so refreshForm runs only when the row returned by getSelection changes,
			// not when it stays the same while a multi-selection grows.
			private VariableDefinition<?> lastSelection = getSelection();
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				VariableDefinition<?> currentSelection = getSelection();
				if(currentSelection != lastSelection) {
					lastSelection = currentSelection;
					refreshForm();
				}
			}
		});

		// Selecting the first row fires the listener above, which builds the editor pane; on an
		// empty table getElementAt(0) is null and nothing is selected.
		setSelection((VariableDefinition<?>)variableDefinitionTableViewer.getElementAt(0));
		
		EditorTools.setBackgroundColour(this, getDisplay().getSystemColor(SWT.COLOR_WHITE), Section.class);
	}
	
	/**
	 * Draws the variable definition editor section.
	 */
	private void updateEditorSection() {
		// The previous selection's editors are disposed first, so each call rebuilds the pane from
		// scratch.
		for(Control child : settingsPane.getChildren()) {
			child.dispose();
		}
		
		VariableDefinition<?> variableDefinition = getSelection();
		if(variableDefinition != null) {
			// The concrete class decides which settings are listed and which type is preselected
			// in the Type combo.
			Class<? extends VariableDefinition> variableDefinitionClass = variableDefinition.getClass();
			FormToolkit toolkit = managedForm.getToolkit();
			// The bordered composite with FillLayout hosts a ScrolledForm, so a long settings list
			// scrolls inside the pane.
			Composite fixedComposite = toolkit.createComposite(settingsPane, SWT.BORDER);
			fixedComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
			fixedComposite.setLayout(new FillLayout());
			
			ScrolledForm scrolledForm = toolkit.createScrolledForm(fixedComposite);
			scrolledForm.getBody().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
			scrolledForm.getBody().setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
			scrolledForm.setExpandHorizontal(true);
			scrolledForm.setExpandVertical(true);
			
			//Create a container for common contruction of layouts.
			Composite settingsContainer = new Composite(scrolledForm.getBody(), SWT.NONE);
			// A two-column grid shared by the name editor, the type combo and all setting editors.
			settingsContainer.setLayout(EditorTools.newGridLayout(2, false, 5, 5, null, null));
			settingsContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
			
			PropertyEditor<?> nameEditor = new StringPropertyEditor("Name", settingsContainer, false);
			nameEditor.setValue(variableDefinition.getName());
			// Passes true so that a rename also refreshes the parent editor's viewers, where
			// definitions are labelled by name.
			addSettingModifyListener(nameEditor, "name", variableDefinition, true);
			
			Label sourceTypeLabel = new Label(settingsContainer, SWT.NONE);
			sourceTypeLabel.setText("Type:");
			
			ComboViewer sourceTypeViewer = new ComboViewer(settingsContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
			sourceTypeViewer.getCombo().setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
			sourceTypeViewer.setContentProvider(new ArrayContentProvider());
			sourceTypeViewer.setInput(VariableDefinition.getVariableDefinitionTypes());
			sourceTypeViewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					try {
						// Each listed type is created through its no-argument constructor only to
						// read its display name; if construction fails, the label is null.
						return ((VariableDefinition<?>)((Class<? extends VariableDefinition<?>>)element).getConstructor().newInstance()).getDisplayName();
					} catch(Exception e) {
						return null;
					}						
				}
			});
		
			sourceTypeViewer.setSelection(new StructuredSelection(variableDefinitionClass));
			sourceTypeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					Class<? extends VariableDefinition> selection = (Class<? extends VariableDefinition<?>>)((IStructuredSelection)sourceTypeViewer.getSelection()).getFirstElement();
					// Choosing the current class does nothing; any other class builds a
					// replacement, and selecting it makes the table listener call refreshForm,
					// which disposes this combo and rebuilds the pane for the new type.
					if(selection != variableDefinitionClass) {
						VariableDefinition<?> newVariableDefinition = changeVariableDefinitionType(variableDefinition, selection);
						variableDefinitionTableViewer.setSelection(new StructuredSelection(newVariableDefinition));
					}
				}
			});
			
			// One editor is created for each setting that EditorSettings reports for the concrete
			// class.
			for(String setting : EditorSettings.getSettingNames(variableDefinitionClass)) {
				String propertyDescription = EditorSettings.getSettingDescription(variableDefinitionClass, setting);
				if(EditorSettings.isSettingRequired(variableDefinitionClass, setting)) {
					// Required settings are marked by prefixing "* " to their description.
					propertyDescription = "* " + propertyDescription;
				}
				
				boolean isMultiLine = EditorSettings.isSettingMultiLine(variableDefinitionClass, setting);
				Object propertyValue = EditorSettings.getSettingValue(variableDefinition, setting);
				Class<?> settingClass = EditorSettings.getSettingEditorType(variableDefinitionClass, setting);
				
				//Use separate instances because type will vary.
				Object settingEditor = null;
				if(settingClass == File.class) {
					// A setting named, for example, "outputDirectory" gets a DIRECTORY picker,
					// because the check ignores case; all other file settings get OPEN.
					String pickerType = setting.toLowerCase().contains("directory") ? "DIRECTORY" : "OPEN";
					// Model-relative files use the model picker; other files are stored relative
					// to the default project's location.
					if(EditorSettings.isSettingModelRelative(variableDefinitionClass, setting)) {
						settingEditor = new ModelFilePropertyEditor(propertyDescription, settingsContainer, pickerType, false);
					} else {
						settingEditor = new FilePropertyEditor(propertyDescription, settingsContainer, false, pickerType);
						((FilePropertyEditor)settingEditor).setReferencePath(ProjectManager.getDefaultInstance().getProject().getLocation());
						((FilePropertyEditor)settingEditor).useRelativePath();
					}
				} else if (settingClass == boolean.class || settingClass == Boolean.class) {
					settingEditor = new BooleanPropertyEditor(propertyDescription, settingsContainer, false);
				} else if(PasswordUtils.isPasswordParameter(setting)) {
					settingEditor = new StringPropertyEditor(propertyDescription, settingsContainer, false, SWT.PASSWORD);
				} else if (Enum.class.isAssignableFrom(settingClass)) {
					settingEditor = new EnumPropertyEditor(propertyDescription, settingsContainer, (Class<? extends Enum>)settingClass, false);
				} else if (Map.class.isAssignableFrom(settingClass)) {
					settingEditor = new MapPropertyEditor(propertyDescription, settingsContainer, false);
				} else {
					// Multi-line settings get a wrapping text field with vertical scrolling; all
					// others get a single-line field.
					int options = isMultiLine ? SWT.V_SCROLL | SWT.MULTI | SWT.WRAP : SWT.NONE;
					settingEditor = new StringPropertyEditor(propertyDescription, settingsContainer, false, options);
				}
				 
				((PropertyEditor<?>)settingEditor).setValue(propertyValue != null ? String.valueOf(propertyValue) : "");
				// Passes false because, unlike the name, no other setting is shown in the table.
				addSettingModifyListener((PropertyEditor<?>)settingEditor, setting, variableDefinition, false);
			}
			
			// Mnemonics are assigned after all editors exist, avoiding characters already used
			// elsewhere in the shell.
			MnemonicGenerator mnemonicGenerator = new MnemonicGenerator(settingsContainer);
			mnemonicGenerator.identifyUsedCharacters(getShell());
			mnemonicGenerator.generateMnemonics();

			scrolledForm.setContent(settingsContainer);
		}
		
		// Runs even when nothing is selected, so the cleared pane also gets the white background.
		EditorTools.setBackgroundColour(settingsPane, getDisplay().getSystemColor(SWT.COLOR_WHITE), Section.class);
	}
	

	/**
	 * Adds a change listener to a setting.
	 * @param editor Editor of which to add listener to.
	 * @param settingName Setting name.
	 * @param beanInstance Setting object instance.
	 * @param updateViewers Flag indicating whether to update all viewers.
	 */
	@SuppressWarnings("unchecked")
	private void addSettingModifyListener(PropertyEditor<?> editor, final String settingName, final Object beanInstance, final boolean updateViewers) {
		editor.addChangeListener(new PropertyEditor.PropertyChangeListener() {
			@Override
			public void propertyChanged(String newValue) {
				// A value equal to the current setting is ignored, so the editor is not marked
				// dirty and the viewers are not refreshed.
				if(!EditorSettings.doesValueMatchCurrentSettingValue(beanInstance, settingName, newValue)) {
					EditorSettings.setSettingValue(beanInstance, settingName, newValue);
					parentEditor.setDirty(true);
					if(updateViewers) {
						// Only editors registered with updateViewers set to true, which here means
						// the name editor, trigger the refresh.
						parentEditor.updateViewers();
					}
				}
			}
		});
	}
	
	/**
	 * Changes the variable definition type of the specified variable definition.
	 * @param oldVariableDefinition Variable definition to be changed.
	 * @param newVariableDefinitionType New variable definition type.
	 * @return The new variable definition, if successful.
	 */
	private VariableDefinition<?> changeVariableDefinitionType(VariableDefinition<?> oldVariableDefinition, Class<? extends VariableDefinition> newVariableDefinitionType) {
		VariableDefinition<?> newVariableDefinition = null;
		try {
			newVariableDefinition = newVariableDefinitionType.getConstructor().newInstance();
		} catch (Exception e) {

		}
		
		// The entry is removed because the old instance is about to be replaced; its history moves
		// to the new instance under the new key.
		Map<Class<? extends VariableDefinition>, Map<String, Object>> settingsCache = definitionSettingsCache.remove(oldVariableDefinition);
		if(settingsCache == null) {
			settingsCache = new HashMap<>();
		}
		
		// The old values are saved under the old class, replacing any earlier snapshot for that
		// class.
		settingsCache.put(oldVariableDefinition.getClass(), EditorSettings.getSettingValues(oldVariableDefinition));
		definitionSettingsCache.put(newVariableDefinition, settingsCache);
		// Earlier values are restored only if this row has used the target class before; otherwise
		// the new instance keeps its constructor defaults.
		if(settingsCache.containsKey(newVariableDefinition.getClass())) {
			EditorSettings.setSettingValues(newVariableDefinition, settingsCache.get(newVariableDefinition.getClass()));
		}
		// The name is carried over so the table row keeps its label across the type change.
		newVariableDefinition.setName(oldVariableDefinition.getName());
		// The parent editor swaps the instance in the reconciliation; the caller then selects the
		// returned object.
		parentEditor.replaceVariableDefinition(oldVariableDefinition, newVariableDefinition);
		
		return newVariableDefinition;
	}
}
