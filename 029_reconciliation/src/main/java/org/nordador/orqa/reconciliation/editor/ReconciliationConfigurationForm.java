/*
 * Provides an SWT form that edits a Reconciliation model in place. Two read-only combos choose the
 * base and target data sources, and a checkbox table lists the filtered comparisons, with toolbar
 * actions, drag-and-drop reordering and a search bar. An options section binds text fields and
 * checkboxes to reconciliation settings. Every listener writes straight into the shared
 * Reconciliation and calls editor.setDirty, and updateViewers refreshes all three viewers and
 * recomputes which toolbar actions are enabled. The constructor builds the combos, then the table
 * and its actions, then the options, then runs updateViewers, then registers the viewers with the
 * selection provider and context menus.
 */
package org.nordador.orqa.reconciliation.editor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.nordador.orqa.core.execution.l10n.ExecutionMessages;
import org.nordador.orqa.core.ui.MenuUtils;
import org.nordador.orqa.core.ui.TableControl;
import org.nordador.orqa.core.ui.editors.FilePropertyEditor;
import org.nordador.orqa.core.ui.editors.StringPropertyEditor;
import org.nordador.orqa.reconciliation.EditorSettings;
import org.nordador.orqa.reconciliation.model.ComparisonConfig;
import org.nordador.orqa.reconciliation.model.Reconciliation;
import org.nordador.orqa.reconciliation.model.datasource.DataSource;

/**
 * Composite that owns no model state of its own; every control reads its starting value from the
 * reconciliation and writes edits back to it as they happen.
 */
public class ReconciliationConfigurationForm extends Composite {

	/**
	 * Shared model object: the combos, table, filter bar and option controls all read from and
	 * write to this same instance.
	 */
	private final Reconciliation reconciliation;
	/**
	 * Created in the constructor and used by every helper to build widgets; dispose releases it.
	 */
	private FormToolkit toolkit;
	private ComboViewer baseViewer;
	private ComboViewer targetViewer;
	/**
	 * Shows reconciliation.getFilteredComparisons(), with each checkbox mirroring
	 * ComparisonConfig.isEnabled().
	 */
	private CheckboxTableViewer tableViewer;
	/**
	 * Receives setDirty after every model change, is passed to the command handler for add, edit,
	 * delete and insert, and is asked to refresh on data source changes.
	 */
	private IReconciliationEditor editor;
	
	/**
	 * Kept as fields so that updateViewers can re-enable them after each refresh; the add action
	 * is never disabled by this form.
	 */
	private Action addComparisonAction;
	private Action editComparisonAction;
	private Action removeComparisonsAction;
	private Action sortComparisonsAction;
	
	/**
	 * Widget construction order matters: createTable assigns the action fields that updateViewers
	 * checks, so the refresh only runs after the table and its actions exist.
	 */
	public ReconciliationConfigurationForm(Composite parent,
            					                   IReconciliationEditor editor,
					                               Reconciliation reconciliation,
					                               MultiControlSelectionProvider multiControlSelectionProvider,
					                               IWorkbenchPartSite site) {
		super(parent, SWT.NULL);		
		this.editor = editor;
		this.reconciliation = reconciliation;
		
		// Create toolkit.
		FormToolkit toolkit = new FormToolkit(Display.getDefault());
		// Stored before any helper runs, because createEnvCombo, createTable and createOptions
		// read the field, not this local.
		this.toolkit = toolkit;
		
		// Configure layout.
		this.setLayout(new FillLayout());
		
		// Build top level composite.
		Composite outer = toolkit.createComposite(this, SWT.NULL);
		// A single column stacks the data source pane, comparison table, filter bar and options
		// vertically.
		outer.setLayout(EditorTools.newGridLayout(1, false, 5, 5, null, null));
		
		// Build data source composite.
		Composite dataSourcesPane = toolkit.createComposite(outer, SWT.NULL);		
		dataSourcesPane.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));		
		// Two columns place the base and target combos side by side.
		dataSourcesPane.setLayout(EditorTools.newGridLayout(2, false, 0, 0, null, null));
		
		// Create base and target viewers.
		baseViewer = createEnvCombo(dataSourcesPane, "Base Data Source", true, false);
		// The two flags tell each combo which reconciliation property (base or target) it loads
		// from and writes to.
		targetViewer = createEnvCombo(dataSourcesPane, "Target Data Source", false, true);
		
		// Create comparison table viewer.
		createTable(outer);
		
		// Create options section.
		createOptions(outer);
		
		// update viewers
		updateViewers();
		
		// Each viewer is registered with the element type it holds, so selections from the table
		// come as ComparisonConfig and selections from either combo come as DataSource.
		multiControlSelectionProvider.addViewer(tableViewer, ComparisonConfig.class);
		multiControlSelectionProvider.addViewer(baseViewer, DataSource.class);
		multiControlSelectionProvider.addViewer(targetViewer, DataSource.class);
		
		// setup context menu
		MenuUtils.createContextMenu(tableViewer, site, IWorkbenchCommandConstants.FILE_PROPERTIES);
		// All three viewers get a context menu that includes the file properties command.
		MenuUtils.createContextMenu(baseViewer, site, IWorkbenchCommandConstants.FILE_PROPERTIES);
		MenuUtils.createContextMenu(targetViewer, site, IWorkbenchCommandConstants.FILE_PROPERTIES);
	}

	/**
	 * @return the tableViewer
	 */
	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * @return the baseViewer
	 */
	public ComboViewer getBaseViewer() {
		return baseViewer;
	}

	/**
	 * @return the targetViewer
	 */
	public ComboViewer getTargetViewer() {
		return targetViewer;
	}
	
	/**
	 * Public entry point for outside callers; it does exactly what updateViewers does.
	 */
	public void refreshForm() {
		updateViewers();
	}
	
	/**
	 * Refreshes the viewers from the model and then derives action enablement from the refreshed
	 * table. Edit and remove need at least one selected row. Sort needs more than one visible row:
	 * if the search filter leaves 1 of 5 comparisons shown, the item count is 1 and sort is
	 * disabled.
	 */
	public void updateViewers() {
		
		// Returns without doing anything until the viewers and the remove and sort actions have
		// been assigned, so early calls before the table is built have no effect.
		if (baseViewer == null || targetViewer == null || tableViewer == null ||
		    removeComparisonsAction == null || sortComparisonsAction == null) {
			return;
		}
		
		baseViewer.refresh();
		targetViewer.refresh();
		tableViewer.refresh();
		removeComparisonsAction.setEnabled(!tableViewer.getSelection().isEmpty());
		editComparisonAction.setEnabled(!tableViewer.getSelection().isEmpty());
		// getItemCount counts table rows, which are the filtered comparisons, not every comparison
		// in the model.
		sortComparisonsAction.setEnabled(tableViewer.getTable().getItemCount() > 1);
	}
	
	/**
	 * Builds a titled section with an Add, Edit and Remove toolbar above a read-only combo of
	 * reconciliation.getDataSources(), labelled by data source name. The isBase and isTarget flags
	 * pick which reconciliation property is shown at first and updated on change. Returns the
	 * viewer so that the constructor can store it and register it.
	 */
	private ComboViewer createEnvCombo(Composite parent, String title,
			                               final boolean isBase, final boolean isTarget) {
		
		Composite pane = toolkit.createComposite(parent, SWT.NULL);
		pane.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		pane.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		
		// Add section
		Section section = EditorTools.createFormSection(toolkit, pane, title);
		ToolBarManager toolBarManager = EditorTools.addSectionToolbar(section);
		
		Composite controls = toolkit.createComposite(pane, SWT.NULL);
		controls.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		controls.setLayout(EditorTools.newGridLayout(1, false, 0, 0, null, null));
		
		// READ_ONLY limits the user to choosing one of the existing data sources; typing a name is
		// not possible.
		final ComboViewer envComboViewer = new ComboViewer(controls, SWT.DROP_DOWN | SWT.READ_ONLY);
		final Combo envCombo = envComboViewer.getCombo();
		envCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		envComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements are always DataSource objects, because the content provider below
				// supplies only the data sources array.
				return ((DataSource) element).getName();
			}
		});
		
		envComboViewer.setContentProvider(new ArrayContentProvider(){
			@Override
			public Object[] getElements(Object inputElement) {
				// Returns the input's data source array instead of the collection handling
				// ArrayContentProvider would otherwise apply.
				return ((Reconciliation) inputElement).getDataSources();
			}
		});
		
		envComboViewer.setInput(reconciliation);
		
		// set initial selections
		DataSource initialSelection = null;
		
		// If both flags were true, the target check runs second and wins; the constructor passes
		// exactly one flag as true per combo.
		if (isBase) {
			initialSelection = reconciliation.getBase();
		}
		
		if (isTarget) {
			initialSelection = reconciliation.getTarget();
		}	
		
		// A null base or target leaves the combo empty, which also starts Edit and Remove disabled
		// below.
		if (initialSelection != null) {
			envComboViewer.setSelection(new StructuredSelection(initialSelection));
		}
		
		// Add buttons.
		toolBarManager.add(new Action("Add", EditorTools.ADD_ICON){
			public void run() {
				// Creation is delegated to the command handler, which is given this combo viewer.
				ReconciliationEditorCommandHandler.createNew(editor, envComboViewer);
			}
		});
		
		final Action editAction = new Action("Edit", EditorTools.EDIT_ICON) {
			public void run() {
				ReconciliationEditorCommandHandler.editSelectedDataConfiguration(editor,
						                                                         envComboViewer.getSelection());
			}
		};
		
		final Action removeAction = new Action("Remove", EditorTools.REMOVE_ICON) {
			public void run() {
				ReconciliationEditorCommandHandler.deleteDataSourceSelection(editor,
												                             envComboViewer.getSelection(),
                                                                             true);
			}
		};
		
		// Initial enablement follows the initial selection; after that, the selection listener
		// keeps both actions up to date.
		editAction.setEnabled(!envComboViewer.getSelection().isEmpty());
		removeAction.setEnabled(!envComboViewer.getSelection().isEmpty());
		
		toolBarManager.add(editAction);
		toolBarManager.add(removeAction);
		// Forces the toolbar to rebuild after the actions are added.
		toolBarManager.update(true);
		
		// Setup selection listener
		envComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			// Initialized when the listener is created, so it starts equal to the initial
			// selection set above.
			private DataSource lastSelection = getSelection();

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				DataSource selection = getSelection();
				
				// Reference comparison: only picking a different DataSource object writes the
				// model and marks the editor dirty, so a selection event that reports the same
				// object changes nothing.
				if (selection != lastSelection) {
					lastSelection = selection;
					
					if (isBase) {
						reconciliation.setBase(selection);
					}
					
					if (isTarget) {
						reconciliation.setTarget(selection);
					}
					
					editor.setDirty(true);
					editAction.setEnabled(selection != null);
					removeAction.setEnabled(selection != null);
					// Asks the editor to refresh its viewers, because the choice of base or target
					// can affect other parts of the editor.
					editor.updateViewers();		
				}
			}
			
			private DataSource getSelection() {
				// With no combo item selected, getSelectionIndex returns -1 and getElementAt
				// returns null, which disables Edit and Remove and stores null in the model.
				return (DataSource) envComboViewer.getElementAt(envCombo.getSelectionIndex());
			}
		});
		
		return envComboViewer;
	}
	
	/**
	 * Creates the options section of the form.
	 * 
	 * @param parent the parent of the composite.
	 */
	private void createOptions(Composite parent) {
		
		// Add the options header section.
		EditorTools.createFormSection(toolkit, parent, "Options");
		
		// Build property editor pane.
		Composite propertyEditorPane = toolkit.createComposite(parent, SWT.NULL);		
		// Two columns give each property editor a label column and a field column.
		propertyEditorPane.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));		
		propertyEditorPane.setLayout(EditorTools.newGridLayout(2, false, 1, 1, null, null));
		
		// Add property editors to the form.
		final FilePropertyEditor outputDirEditor = new FilePropertyEditor("Output Directory", propertyEditorPane, false, FilePropertyEditor.DIRECTORY);
		outputDirEditor.setValue(reconciliation.getOutputDirectory());
		// The directory editor is switched to relative paths after its value is set.
		outputDirEditor.useRelativePath();
		// Finds the Text widget that the property editor created by looking up its label, so the
		// label string here must match the one passed to the editor constructor.
		Text outputDirText = (Text) EditorTools.findPropertyEditorControl(propertyEditorPane, "Output Directory");
		
		// Add a modify listener to each control so we can update the reconciliation when the user types.
		outputDirText.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e){
				// Runs on every keystroke and marks the editor dirty even when the new text
				// matches the saved value.
				reconciliation.setOutputDirectory(outputDirEditor.getValue());
		        editor.setDirty(true);
			}
		});
		
		final StringPropertyEditor summaryFileNameEditor = new StringPropertyEditor("Summary File Name", propertyEditorPane, false, SWT.NONE);
		summaryFileNameEditor.setValue(this.reconciliation.getSummaryFileName());
		Text summaryFileNameEditorText = (Text) EditorTools.findPropertyEditorControl(propertyEditorPane, "Summary File Name");
		
		// Add a modify listener to each control so we can update the reconciliation when the user types.
		summaryFileNameEditorText .addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e){
				reconciliation.setSummaryFileName(summaryFileNameEditor.getValue());
		        editor.setDirty(true);
			}
		});
				
		// Build property editor pane.
		Composite propertyEditorSplitPane = toolkit.createComposite(parent, SWT.NULL);		
		propertyEditorSplitPane.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));		
		// Four columns fit two label-and-field pairs on each row.
		propertyEditorSplitPane.setLayout(EditorTools.newGridLayout(4, false, 1, 1, null, null));
		
		// Add property editors to the form.
		final StringPropertyEditor outputSeparatorEditor = new StringPropertyEditor("Output CSV Separator Character", propertyEditorSplitPane, false);
		outputSeparatorEditor.setValue(reconciliation.getOutputSeparatorChars());
		Text outputSeparatorEditorText = (Text) EditorTools.findPropertyEditorControl(propertyEditorSplitPane, "Output CSV Separator Character");
		
		// Add a modify listener to each control so we can update the reconciliation when the user types.
		outputSeparatorEditorText.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e){
				reconciliation.setOutputSeparatorChars(outputSeparatorEditor.getValue());
		        editor.setDirty(true);
			}
		});
		
		final StringPropertyEditor maxParallelComparisonsEditor = new StringPropertyEditor("Max Simultaneous Comparisons", propertyEditorSplitPane, false);
		maxParallelComparisonsEditor.setValue(Integer.toString(reconciliation.getMaxSimultaneousComparisons()));
		Text maxParallelComparisonsEditorText = (Text) EditorTools.findPropertyEditorControl(propertyEditorSplitPane, "Max Simultaneous Comparisons");
		
		// Add a verify listener to ensure only numeric values are entered.
		maxParallelComparisonsEditorText.addVerifyListener(new VerifyListener() {			
			@Override
			public void verifyText(VerifyEvent e) {
				// Accepts only inserted text made of digits. Deletions insert an empty string,
				// which matches \d*, so they are always allowed. Typing "a" is rejected; pasting
				// "12" is accepted.
				e.doit = e.text.matches("\\d*");
			}
		});
		
		// Add a modify listener to each control so we can update the reconciliation when the user types.
		maxParallelComparisonsEditorText.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e){
				String text = maxParallelComparisonsEditor.getValue();				
				// An empty field, or a value too large for an int, falls back to the
				// maxSimultaneousComparisons setting default. For
				// example, "8" stores 8 and "" stores the default.
				Integer maxParallelComparisons = text.matches("\\d+") && isIntValue(text) ? 
						Integer.valueOf(text) :
							                     	    (Integer) EditorSettings.getSettingDefault(Reconciliation.class, "maxSimultaneousComparisons");								                   

				// Only the model gets the default; the text field keeps whatever was typed, so a
				// blank field stays blank while the model holds the default.
				reconciliation.setMaxSimultaneousComparisons(maxParallelComparisons);
		        editor.setDirty(true);
			}
		});
		
		
		EditorTools.adaptControlToForm(toolkit, propertyEditorPane);
		
		// Build label and checkbox pane.
		Composite optionsPane = toolkit.createComposite(parent, SWT.NULL);		
		optionsPane.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));		
		// Five columns put the five option checkboxes on one row.
		optionsPane.setLayout(EditorTools.newGridLayout(5, false, 1, 1, null, null));
		
		// Add checkboxes for boolean options.
		createCheckBox(optionsPane, "Only Compare Search Results", "runWithFilters");
		createCheckBox(optionsPane, "Timestamped Results Folder", "useTimestamp");
		// The label includes the localized test case term from ExecutionMessages.
		String runAsTestCaseLabel = String.format("Each Comparison is a %s", ExecutionMessages.testcase_label);
		createCheckBox(optionsPane, runAsTestCaseLabel, "runAsTestCase");
		createCheckBox(optionsPane, "Breaks Spreadsheets", "generateExcelBreaksFiles");
		createCheckBox(optionsPane, "Match CSVs", "generateMatchFiles");
	}
	
	/**
	 * Creates checkbox with the specified label text and bound to the specified setting.
	 * 
	 * @param parent the parent of the check box button.
	 * @param checkboxText the label text to attach to the check box button.
	 * @param settingName the name of the reconciliation setting to bind to.
	 */
	private void createCheckBox(Composite parent, String checkboxText, final String settingName) {
		
		// Build label check box.
		final Button checkBox = toolkit.createButton(parent, checkboxText, SWT.CHECK);		
		// The cast to boolean unboxes the setting value, so each bound setting must hold a
		// Boolean.
		checkBox.setSelection((boolean)EditorSettings.getSettingValue(reconciliation, settingName));
		checkBox.addListener(SWT.Selection, new Listener(){
			public void handleEvent (Event e) {
				// Compares against the model so that only a real change writes the setting and
				// marks the editor dirty.
				if (checkBox.getSelection() != (boolean) EditorSettings.getSettingValue(reconciliation, settingName)) {
					EditorSettings.setSettingValue(reconciliation, settingName, checkBox.getSelection());
					editor.setDirty(true);					
				}
			}
		});
	}
	
	/**
	 * Builds and configures the comparison table control.
	 * 
	 * @param parent the parent composite.
	 */
	private void createTable(Composite parent) {
		
		// Add section.
		Section tableSection = EditorTools.createFormSection(toolkit, parent, "Data to Compare");
		ToolBarManager toolBarManager = EditorTools.addSectionToolbar(tableSection);
		
		// Create table viewer.
		tableViewer = CheckboxTableViewer.newCheckList(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);	
		final Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			
		// Create and apply providers and factories.
		ComparisonContentProvider contentProvider = new ComparisonContentProvider();
		// A single ComparisonContentProvider instance supplies both the rows and their styled
		// labels.
		tableViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(contentProvider));
		tableViewer.setContentProvider(contentProvider);

		tableViewer.setCheckStateProvider(new ICheckStateProvider(){
			@Override
			public boolean isChecked(Object element) {
				// Check marks are taken from the model on every refresh, so isEnabled is the
				// source of truth.
				return ((ComparisonConfig)element).isEnabled();
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}			
		});
		
		tableViewer.setInput(reconciliation);
				
		// Add buttons.
		addComparisonAction = new Action("Add", EditorTools.ADD_ICON) {
			public void run() {
				try {
					// Exceptions from the handler are caught and dropped, so a failed add leaves
					// the form unchanged without reporting an error.
					ReconciliationEditorCommandHandler.newComparison(editor);
				} catch (Exception e) {
					// Errors are ignored.
				}
			}
		};
		
		toolBarManager.add(addComparisonAction);
		
		editComparisonAction = new Action("Edit", EditorTools.EDIT_ICON) {
			public void run() {
				try {
					ReconciliationEditorCommandHandler.editSelectedComparison(editor,
							                                                  tableViewer.getSelection());
				} catch (Exception e) {
					// Errors are ignored.
				}
			}
		};
		
		toolBarManager.add(editComparisonAction);
		
		removeComparisonsAction = new Action("Remove", EditorTools.REMOVE_ICON) {
			public void run() {
				try {
					ReconciliationEditorCommandHandler.deleteComparisonSelection(editor,
							                                                     tableViewer.getSelection(),
                                                                                 true);	    
				} catch (Exception e) {
					// Errors are ignored.
				}
			}
		};
		
		toolBarManager.add(removeComparisonsAction);
		
		sortComparisonsAction = new Action("Sort", EditorTools.SORT_ICON) {
			
			// Starts at 1 and is flipped before each sort, so the first click sorts titles in
			// descending order (1 becomes -1), the second in ascending order, and so on.
			private int lastSortDirection = 1;
			
			public void run() {
				try {
					// Flip sort direction.
					lastSortDirection *= -1;
					
					// Get comparisons; the list view is backed by the array.
					ComparisonConfig[] comparisons = reconciliation.getComparisons();
					// Arrays.asList gives a view that writes through to the array, so sorting the
					// list reorders the comparisons array itself, which is then passed back to the
					// model.
					List<ComparisonConfig> comparisonlist = Arrays.asList(comparisons);
					
					// Sort in desired sort direction.
					Collections.sort(comparisonlist, new Comparator<ComparisonConfig>() {
						@Override
						public int compare(ComparisonConfig o1, ComparisonConfig o2) {
							return o1.getTitle().compareTo(o2.getTitle()) * lastSortDirection;
						}
					});
					
					// Refreshes and marks the editor dirty only when setNewComparisonOrder returns
					// true.
					if (reconciliation.setNewComparisonOrder(comparisons)) {
						updateViewers();
						editor.setDirty(true);
					}
				} catch (Exception e) {
					// Errors are ignored.
				}
			}
		};
		
		toolBarManager.add(sortComparisonsAction);		
		toolBarManager.update(true);

		// Add drag and drop support.
		final AtomicReference<List<ComparisonConfig>> clonedComparisons =
				new AtomicReference<List<ComparisonConfig>>(); 		
		tableViewer.addDragSupport(DND.DROP_MOVE,
				new Transfer[] { LocalSelectionTransfer.getTransfer() },
						       new DragSourceAdapter() {
					
			@Override
			public void dragStart(DragSourceEvent event) {
				// Places the current selection in LocalSelectionTransfer, which carries it within
				// this process to the drop adapter.
				LocalSelectionTransfer.getTransfer().setSelection(tableViewer.getSelection());
			}
			
			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = tableViewer.getSelection();
			}
						
			public void dragFinished(DragSourceEvent event){
				
				// Cache the selection that is about to be deleted as only the transfer knows.
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();			
				// The selection is saved in a local first, because clearing the transfer here
				// discards the only other copy.
				LocalSelectionTransfer.getTransfer().setSelection(null);

				// On a move, delete the selected comparisons.
				if (event.detail == DND.DROP_MOVE) {
					List<ComparisonConfig> oldSelection = TableControl.selectionToList(selection, ComparisonConfig.class);
					List<ComparisonConfig> newSelection = clonedComparisons.get();
					if (oldSelection != null && newSelection != null && oldSelection.size() == newSelection.size()) {
						editor.replaceComparisonTabs(oldSelection, newSelection);
					}
					// Cleared so that a later drag cannot pick up copies left over from this one.
					clonedComparisons.set(null);
					ReconciliationEditorCommandHandler.deleteComparisonSelection(editor,
							                                                     selection,
							                                                     false);
				}
			}
		});
		
		tableViewer.addDropSupport(DND.DROP_MOVE,
				                   new Transfer[] { LocalSelectionTransfer.getTransfer() },
				                   new ViewerDropAdapter(tableViewer) {
				
					@Override
					public boolean performDrop(Object data) {	
						// Only a structured selection can be inserted; anything else fails the
						// drop.
						if (!(data instanceof IStructuredSelection)) {
							return false;
						}

						// Insert the dropped comparisons and keep the clones for the drag source.
						List<ComparisonConfig> clonedSelection = ReconciliationEditorCommandHandler
			   					.insertComparisonSelection(editor,
									                       (IStructuredSelection) data,
									                       getCurrentTarget(),
									                       getCurrentLocation() == LOCATION_AFTER);
						clonedComparisons.set(clonedSelection);

						// A null result from the handler means nothing was inserted, and the drop
						// is reported as failed.
						if (clonedSelection != null) {
							return true;
						} else {
							return false;
						}
					}
				
					@Override
					public boolean validateDrop(Object target, int operation, TransferData transferType) {
						// Every target, operation and transfer type is accepted; performDrop does
						// the only check.
						return true;
					}
		});		
		
		table.addListener(SWT.Selection, new Listener() {			
			@Override
			public void handleEvent(Event event) {
			
				// SWT.CHECK means the event came from toggling a checkbox, not from clicking a
				// row.
				if (event.detail == SWT.CHECK) {
					
					// Get the new selection state of the item that the user selected.
					ComparisonConfig checkedComparison = (ComparisonConfig) event.item.getData();					
					// The new state is the inverse of the model's current value, because the model
					// has not yet seen the toggle.
					boolean newState = !checkedComparison.isEnabled();
					
					@SuppressWarnings("unchecked")
					List<ComparisonConfig> selection = (List<ComparisonConfig>) ((IStructuredSelection) tableViewer.getSelection()).toList();
					
					// If the toggled row is part of the selection, the whole selection gets the
					// new state: with three rows selected, unchecking one unchecks all three.
					// Otherwise only that row changes, and the selection moves to it.
					if (selection.contains(checkedComparison)) {
						
						// If the checked comparison is currently selected, then apply the same state to all
						// of the currently selected comparisons.
						for (Object o : selection) {
							((ComparisonConfig) o).setEnabled(newState);
							tableViewer.setChecked(o, newState);
						}
					} else {
						checkedComparison.setEnabled(newState);
						
						// Change the current selection to the item the user selected.
						table.setSelection((TableItem) event.item);
					}
					
					editor.setDirty(true);
				}
				
				// Runs for every selection event, including plain row clicks, so edit and remove
				// enablement follows the current selection.
				updateViewers();
			}
		});

		// Add a mouse listener for double clicking in whitespace.
		table.addMouseListener(new MouseListener(){
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Only a double-click below the last row creates a comparison. If the last row
				// ends at y=60, a double-click at y=40 returns without action, while one at y=80
				// adds a comparison. With an empty table, any double-click adds one.
				try {
					TableItem [] tableItems = table.getItems();
					if (tableItems.length > 0) {
						Rectangle lastItemBounds = tableItems[tableItems.length - 1].getBounds();				
						if (e.y <= lastItemBounds.y + lastItemBounds.height) {
							return;
						}
					}
					
					ReconciliationEditorCommandHandler.newComparison(editor);
				} catch (Exception ce) {
					// Errors are ignored.
				}				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				
			}

			@Override
			public void mouseUp(MouseEvent e) {
				
			}
		});
		
		// Create filter section.
		Composite filterContainer = toolkit.createComposite(parent);
		// The search bar sits below the table and spans the full width.
		filterContainer.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		filterContainer.setLayout(EditorTools.newGridLayout(4, false, 1, 1, null, null));		
		Label filterLabel = toolkit.createLabel(filterContainer, "Search");
		filterLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		final Text filterText = new Text(filterContainer, SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		filterText.setText(reconciliation.getFilters());
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Each keystroke stores the filter and refreshes, so getFilteredComparisons is
				// re-evaluated immediately.
				reconciliation.setFilters(filterText.getText());
				updateViewers();
				editor.setDirty(true);
			}
		});
		
		final Button filterByTitleBox = toolkit.createButton(filterContainer, "By Title", SWT.CHECK);
		filterByTitleBox.setSelection(reconciliation.getFilterByTitle());
		filterByTitleBox.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Compares against the model so that only a real change refreshes the table and
				// marks the editor dirty.
				if (filterByTitleBox.getSelection() != reconciliation.getFilterByTitle()) {
					reconciliation.setFilterByTitle(filterByTitleBox.getSelection());
					updateViewers();
					editor.setDirty(true);
				}
			}
		});
		
		final Button filterByTagBox = toolkit.createButton(filterContainer, "By Tag", SWT.CHECK);
		filterByTagBox.setSelection(reconciliation.getFilterByTag());
		filterByTagBox.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (filterByTagBox.getSelection() != reconciliation.getFilterByTag()) {
					reconciliation.setFilterByTag(filterByTagBox.getSelection());
					updateViewers();
					editor.setDirty(true);
				}
			}
		});
	}
	
	/**
	 * Reports whether the text parses as an int; digit strings beyond int range, such as
	 * "9999999999", return false.
	 */
	private static boolean isIntValue(String text) {
		try {
			Integer.valueOf(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void dispose() {
		// The toolkit is disposed after the child widgets that it created and styled.
		super.dispose();
		toolkit.dispose();
	}

	/**
	 * Supplies both the table rows, from the model's filtered comparisons, and their labels,
	 * showing the title followed by tags in a muted style.
	 */
	private static class ComparisonContentProvider extends LabelProvider
	               implements IStructuredContentProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider{

		// Configuration parameters.
	    private static final StyledString.Styler TAG_STYLER = StyledString.QUALIFIER_STYLER;
		
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {		
		}

		@Override
		public String getText(Object element) {
			ComparisonConfig comparison = (ComparisonConfig) element;
			String tagString = "";
			// Builds the suffix from the tags: a title of "Daily" with tags a and b gives "Daily -
			// a, b", and with no tags gives just "Daily". Tag order follows the set's iteration
			// order.
			for (String tag : comparison.getTagsAsSet()) {
				tagString += (tagString.isEmpty() ? " - " : ", ") + tag;
			}
			return comparison.getTitle() + tagString;
		}
		
		@Override
		public StyledString getStyledText(Object element) {
			ComparisonConfig comparison = (ComparisonConfig) element;
			String text = getText(element);
			StyledString styledText = new StyledString(text);
			if (comparison.getTagsAsSet().size() > 0) {
				// The style covers the text from the first " - " to the end, so it applies only
				// when at least one tag was appended.
				int offset = text.indexOf(" - ");
				if (offset != -1) {
					styledText.setStyle(offset, text.length() - offset, TAG_STYLER);
				}
			}
			return styledText;
		}
		
		@Override		
		public Object[] getElements(Object inputElement) {
			// Returns only the comparisons that pass the model's current filters, so rows, sort
			// enablement and drag targets all reflect the filtered list.
			return ((Reconciliation) inputElement).getFilteredComparisons();
		}
	}
}
