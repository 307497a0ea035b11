package org.nordador.orqa.task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.IToolTipProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.nordador.orqa.core.StringUtils;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.l10n.ExecutionMessages;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.UnsupportedExecutorDescriptor;
import org.nordador.orqa.core.ui.MenuUtils;
import org.nordador.orqa.core.ui.TableControl;
import org.osgi.framework.FrameworkUtil;

/**
 * Provides a multi part editor for task files.
 */
public class TaskEditor extends EditorPart implements IGotoMarker,
        PropertyChangeListener
{
    /**
     * Identifies this editor.
     */
    @SuppressWarnings("hiding")
    public final static String ID = TaskEditor.class.getName();

    /**
     * Menu path of the default context menu contribution.
     */
    private static final String DEFAULT_MENU = "org.eclipse.ui.file.properties";

    /**
     * Menu item invoked on alt-click.
     */
    private static final String ALT_CLICK_MENU = "org.nordador.orqa.open";

    /**
     * Holds our task model containing all steps.
     */
    private final TaskModel model = new TaskModel();

    /**
     * Implements part selection support. Listens to events on the treeViewer or tabFolder and fires selection
     * events provided by the currently selected tab item with 'this' as the source.
     */
    private TaskEditorSelectionProvider selectionProvider;

    /**
     * The only widget added to the part control to populate the parts tabs.
     */
    private CTabFolder tabFolder;

    /**
     * The widget holding the task step tree displayed in the first tab item.
     */
    private TreeViewer treeViewer;

    /**
     * Global parameter tab displays and handles user actions on parameter.
     */
    private TaskPropertiesForm taskParameterForm;

    /**
     * Description tab.
     */
    private TaskPropertiesForm taskDescriptionForm;

    /**
     * Prerequisites tab.
     */
    private TaskPrerequisitesForm taskPrerequisitesForm;

    /**
     * Dependencies tab.
     */
    private TaskDependenciesForm taskDependenciesForm;

    /**
     * Annotates our problem markers but is also used for decorating model elements.
     */
    private TaskEditorAnnotations annotations;

    /**
     * Supports name editing of task steps directly in place.
     */
    private ContentProposalCellEditor cellEditor;

    /**
     * The tab titled "Task".
     */
    private CTabItem taskTab;

    /**
     * The tab titled "Description".
     */
    private CTabItem descriptionTab;

    /**
     * The tab titled "Parameters".
     */
    private CTabItem parametersTab;

    /**
     * The tab titled "Prerequisites".
     */
    private CTabItem prerequisitesTab;

    /**
     * The tab titled "Dependencies".
     */
    private CTabItem dependenciesTab;

    /**
     * The currently selected tab item, tracked by a listener.
     */
    private CTabItem currentTab;

    /**
     * Delivers the help context according to the currently selected widget.
     */
    private HelpContextProvider helpContextProvider;

    /**
     * {@inheritDoc} 
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        setSite(site);
        setInput(input);
        setPartName(input.getName());

        try
        {
            // Loading happens before this editor listens and before history is enabled. Load-time
            // changes therefore neither trigger refresh(), whose viewers do not exist until
            // createPartControl, nor become undoable steps. An input that is not a file input
            // fails here and is rethrown unchecked.
            model.load(((IFileEditorInput) input).getFile());
            model.addPropertyChangeListener(this);
            model.enableHistory();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Is the tab item labeled "Task" selected. 
     * 
     * @return <code>true</code> if this tab is currently selected. 
     */
    public boolean isTaskTabSelected()
    {
        // False before createPartControl, while no tab has been recorded. The other tab checks
        // behave the same way.
        if (this.currentTab != null && this.currentTab == this.taskTab)
            return true;
        return false;
    }

    /**
     * Is the tab item labeled "Description" selected. 
     * 
     * @return <code>true</code> if this tab is currently selected. 
     */
    public boolean isDescriptionTabSelected()
    {
        if (this.currentTab != null && this.currentTab == this.descriptionTab)
            return true;
        return false;
    }
    
    /**
     * Is the tab item labeled "Parameters" selected. 
     * 
     * @return <code>true</code> if this tab is currently selected. 
     */    
    public boolean isParametersTabSelected()
    {
        if (this.currentTab != null && this.currentTab == this.parametersTab)
            return true;
        return false;
    }

    /**
     * Is the tab item labeled "Prerequisites" selected. 
     * 
     * @return <code>true</code> if this tab is currently selected. 
     */    
    public boolean isPrerequisitesTabSelected()
    {
        if (this.currentTab != null && this.currentTab == this.prerequisitesTab)
            return true;
        return false;
    }
    
    /**
     * Is the tab item labeled "Dependencies" selected. 
     * 
     * @return <code>true</code> if this tab is currently selected. 
     */
    public boolean isDependenciesTabSelected()
    {
        if (this.currentTab != null && this.currentTab == this.dependenciesTab)
            return true;
        return false;
    }

    /**
     * Creates our task tree view. 
     */
    private void createTaskTab()
    {
        this.taskTab = EditorUtils.createTab("Task", this.tabFolder);
        final Composite parent = (Composite)this.taskTab.getControl();
        final Canvas canvas = new Canvas(parent, SWT.NONE);
        canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        this.treeViewer = new TreeViewer(canvas, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI)
        {
            @Override
            public ISelection getSelection()
            {
                // This never returns an empty selection. With nothing selected, the model itself
                // is the selection, so context-menu handlers and help lookups always get an
                // element. A consequence is that the emptiness test in the help provider never
                // fails.
                ISelection selection = super.getSelection();
                if (selection.isEmpty())
                    selection = new StructuredSelection(model);
                return selection;
            }
        };

        // Deselecting when focus is regained within the same event it was lost
        this.treeViewer.getControl().addFocusListener(new FocusListener()
        {
            /**
             * The time of the last event when focus was lost, to detect that focus
             * returned within the same event.
             */
            int lastLostEventTime = 0;
            
            @Override
            public void focusGained(FocusEvent event)
            {
                // Focus regained with the same event time as the last loss clears the selection.
                // The field starts at 0, so a first focus gain stamped 0 also clears it.
                if (event.time == this.lastLostEventTime)
                    TaskEditor.this.treeViewer.setSelection(StructuredSelection.EMPTY);
            }

            @Override
            public void focusLost(FocusEvent event)
            {
                this.lastLostEventTime = event.time;
            }

        });
        
        // Deselecting empty space
        this.treeViewer.getControl().addMouseListener(new MouseAdapter() 
        {
            public void mouseUp(MouseEvent e)
            {   
                // A release outside any row clears the selection. Through the getSelection
                // override the editor then reports the model as selected.
                if (TaskEditor.this.treeViewer.getCell(new Point(e.x, e.y)) == null) 
                    TaskEditor.this.treeViewer.setSelection(StructuredSelection.EMPTY);
            }
        });
        
        TaskContentProvider contentProvider = new TaskContentProvider();
        this.annotations = new TaskEditorAnnotations(this.model, this.treeViewer, getEditorInput());

        this.treeViewer.setContentProvider(contentProvider);
        this.treeViewer.setLabelProvider(this.annotations.getLabelProvider(contentProvider));
        ColumnViewerToolTipSupport.enableFor(this.treeViewer, ColumnViewerToolTipSupport.NO_RECREATE);
        // Auto-expansion must be set before setInput to take effect. The collapse pass runs
        // afterwards so that its collapsed states are not expanded again.
        this.treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
        this.treeViewer.setInput(this.model);
        setExpandedState(this.model);

        // Created here because its constructor listens to both the tree viewer and the tab folder,
        // which must already exist.
        getSite().setSelectionProvider(this.selectionProvider = new TaskEditorSelectionProvider());

        MenuUtils.createContextMenu(this.treeViewer, getSite(),
            DEFAULT_MENU).addMenuListener(new IMenuListener()
        {
            @Override
            public void menuAboutToShow(IMenuManager manager)
            {
                TaskCommandHandler.menuAboutToShow(manager, TaskEditor.this.treeViewer.getSelection());
            }
        });
        MenuUtils.setAltClickMenuItem(this.treeViewer, getSite(), ALT_CLICK_MENU);

        TaskDragAdapter dragSupport = new TaskDragAdapter(this.treeViewer, this.model);
        int dragOperations = dragSupport.getSupportedOperations();
        Transfer[] dragTransferTypes = dragSupport.getSupportedTransferTypes();
        this.treeViewer.addDragSupport(dragOperations, dragTransferTypes, dragSupport);

        TaskDropAdapter dropSupport = new TaskDropAdapter(this.treeViewer, this.model);
        int dropOperations = dropSupport.getSupportedOperations();
        Transfer[] dropTransferTypes = dropSupport.getSupportedTransferTypes();
        this.treeViewer.addDropSupport(dropOperations, dropTransferTypes, dropSupport);

        // This must run before insertNewTaskStep can be used, since it creates the cell editor.
        addEditingSupport();
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void createPartControl(Composite parent)
    {
        final FillLayout parentLayout = new FillLayout();
        parentLayout.marginWidth = 0;
        parentLayout.marginHeight = 0;
        parent.setLayout(parentLayout);
        this.tabFolder = new CTabFolder(parent, SWT.NONE);
        this.tabFolder.marginHeight = 0;
        this.tabFolder.marginWidth = 0;
        
        MenuUtils.addTabMenuListener(this.tabFolder);

        // The task tab is created first so that it is item 0, which is selected below.
        createTaskTab();

        this.descriptionTab = EditorUtils.createTab("Description", this.tabFolder);
        this.taskDescriptionForm = new TaskPropertiesForm((Composite)this.descriptionTab.getControl(), 
                this.model, false, true);

        this.parametersTab = EditorUtils.createTab("Parameters", this.tabFolder);
        this.taskParameterForm = new TaskPropertiesForm((Composite)this.parametersTab.getControl(), 
                    this.model, true, false);

        this.prerequisitesTab = EditorUtils.createTab("Prerequisites", this.tabFolder);
        this.taskPrerequisitesForm = new TaskPrerequisitesForm((Composite)this.prerequisitesTab.getControl(), 
                this.model);

        this.dependenciesTab = EditorUtils.createTab("Dependencies", this.tabFolder);
        this.taskDependenciesForm = new TaskDependenciesForm((Composite)this.dependenciesTab.getControl(), 
                this.model);

        this.tabFolder.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                TaskEditor.this.currentTab = TaskEditor.this.tabFolder.getSelection();
            }});
        
        // Set explicitly because programmatic tab selection fires no selection event, so the
        // listener above would not record it.
        this.currentTab = this.tabFolder.getItem(0);
        this.tabFolder.setSelection(this.currentTab);

        // Created last because its constructor reads the tab folder's current selection. Until
        // then getAdapter offers no help context.
        this.helpContextProvider = new HelpContextProvider();
    }

    /**
     * Checks if the <i>step.isCollapsedByDefault</i> flags are true and applies collapse behavior accordingly. 
     *
     * @param step is the parent node to check the children visibility.
     */
    private void setExpandedState(TaskStepParent step)
    {
        if (step instanceof TaskStep && ((TaskStep)step).isCollapsedByDefault())
        {
            // Builds the path from the top-level step down, excluding the model. For example, step
            // C under B under A gives [A, B, C].
            LinkedList<Object> treePath = new LinkedList<Object>();
            TaskStepParent currentStep = step;
            while (currentStep instanceof TaskStep)
            {
                treePath.addFirst(currentStep);
                currentStep = currentStep.getParent();
            }
            this.treeViewer.setExpandedState(new TreePath(treePath.toArray()), false);
        }
        // Recursion continues below collapsed steps, so nested steps flagged collapsed are handled
        // too.
        for (TaskStep child : step.getChildren())
            setExpandedState(child);
    }

    /**
     * Switches to the prerequisite tab and selects an element in the tree table. 
     * 
     * @param prerequisite will be shown as selected element. 
     */
    public void switchToPrerequisite(TaskPrerequisite prerequisite)
    {
        // The tab folder is switched and its selection listeners are notified, since programmatic
        // selection fires no event. The selection is applied when a prerequisite is given.
        this.tabFolder.setSelection(this.prerequisitesTab);
        final Event event = new Event();
        event.item = this.prerequisitesTab;
        this.tabFolder.notifyListeners(SWT.Selection, event);
        if (prerequisite != null)
            this.taskPrerequisitesForm.setSelection(prerequisite);
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void setFocus()
    {
        this.treeViewer.getControl().setFocus();
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public boolean isDirty()
    {
        return this.model.isDirty();
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public boolean isSaveAsAllowed()
    {
        return true;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void doSave(IProgressMonitor monitor)
    {
        try
        {
            this.model.save(((IFileEditorInput) getEditorInput()).getFile());
            // Annotations are updated after the file is written, so markers reflect the saved
            // content.
            this.annotations.update();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void doSaveAs()
    {
    }

    /** 
     * Determines the step number a marker refers to, falling back to its character offset.
     * 
     * @param marker the marker to examine.
     * @param editorInput the input holding the task file.
     * @return the step number, or 0 if unknown.
     */
    protected static int getLineNumber(IMarker marker, IFileEditorInput editorInput)
    {
        // The marker's line number is the step number. A value of 0 means unknown.
        int lineNumber = marker.getAttribute(IMarker.LINE_NUMBER, 0);
        if (lineNumber == 0)
        {
            int charStart = marker.getAttribute(IMarker.CHAR_START, 0);
            // An offset of 0 counts as unknown, so a marker at the very start of the file resolves
            // to no step. Any failure to read or map the file also leaves 0.
            if (charStart != 0)
            {
                IFile file = editorInput.getFile();
                try
                {
                    lineNumber = TaskModel.fileOffsetToStepNumber(charStart, file.getContents());
                }
                catch (Exception ignored)
                {
                }
            }
        }
        return lineNumber;
    }

    /** 
     * Sets the selection to the step numbered by the marker.
     * 
     * {@inheritDoc} 
     */
    @Override
    public void gotoMarker(IMarker marker)
    {
        final int lineNumber = TaskEditor.getLineNumber(marker, (IFileEditorInput) getEditorInput());
        if (lineNumber > 0)
        {
            final TaskStep step = this.model.getStep(lineNumber);
            if (step != null)
            {
                int charStart = MarkerUtilities.getCharStart(marker);
                int charEnd = MarkerUtilities.getCharEnd(marker);
                // A zero-length range only reveals the step and clears the selection. Any other
                // range selects the step and scrolls to it.
                if ((charStart == charEnd) && (charStart != -1))
                {
                    this.treeViewer.reveal(step);
                    this.treeViewer.setSelection(null);
                }
                else
                {
                    this.treeViewer.setSelection(new StructuredSelection(step), true);
                }
            }
        }
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only the model's dirty flag is acted on. The workbench is told of the dirty state, and
        // all tabs are refreshed without clearing the dependency caches.
        if (evt.getPropertyName().equals(TaskModel.PROP_DIRTY))
        {
            firePropertyChange(PROP_DIRTY);
            refresh(false);
        }
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        if (Control.class.equals(adapter))
            return adapter.cast(this.treeViewer.getControl());

        // No help context is offered until the part control has been created.
        if (adapter == IContextProvider.class && helpContextProvider != null)
            return adapter.cast(helpContextProvider);

        return super.getAdapter(adapter);
    }

    /**
     * Signals the TaskModel it should undo its last change.
     */
    public void undo()
    {
        this.model.undo();
    }

    /**
     * Signals the TaskModel it should redo its last changes.
     */
    public void redo()
    {
        this.model.redo();
    }

    void refresh(boolean clearCaches)
    {
        this.treeViewer.refresh();
        this.taskParameterForm.refresh();
        this.taskDescriptionForm.refresh();
        this.taskPrerequisitesForm.refresh();
        // Only the dependencies form takes the cache flag. The other views always reload from the
        // model.
        this.taskDependenciesForm.refresh(clearCaches);
    }

    public TaskModel getModel()
    {
        return this.model;
    }

    TreeViewer getTaskTreeViewer()
    {
        return this.treeViewer;
    }

    TableControl<TaskParameter> getParameterTable()
    {
        return this.taskParameterForm.getParameterTable();
    }

    TableControl<TaskPrerequisite> getPrerequisitesTable()
    {
        return this.taskPrerequisitesForm.getPrerequisitesTable();
    }

    TableControl<?> getActiveDependenciesTable()
    {
        return this.taskDependenciesForm.getActiveTable();
    }

    /**
     * Adds a new content assist editable step with a placeholder icon into the model tree.   
     * 
     * @param insertionPoint the step after or into which the new step is inserted; <code>null</code> to append
     * to the task.
     * @param proposalTypes of executor which will be made available to the users substring search.  
     */
    void insertNewTaskStep(TaskStep insertionPoint, int proposalTypes)
    {
        final TaskStepParent parent;
        final int insertionIndex;

        // The new step goes at the end of the insertion point's children if its descriptor allows
        // children. Otherwise it goes directly after it in its parent, and with no insertion point
        // it is appended to the task. For example, with siblings [a, b, c] and leaf b, the index
        // is 2.
        if (insertionPoint != null)
            if (insertionPoint.getDescriptor().hasChildren())
            {
                parent = insertionPoint;
                insertionIndex = insertionPoint.getChildren().size();
            }
            else
            {
                parent = insertionPoint.getParent();
                insertionIndex = parent.getChildren().indexOf(insertionPoint) + 1;
            }
        else
        {
            parent = this.model;
            insertionIndex = this.model.getChildren().size();
        }
        final TaskStep placeholder = new InsertionPlaceholderStep();
        this.model.alterModelAsSingleAction(new Runnable() 
        { 
            @Override
            public void run() {parent.addChild(insertionIndex, placeholder);} }, false);
        this.treeViewer.refresh();
        this.cellEditor.getProposalProvider().setProposalTypes(proposalTypes);
        // The listener is one-shot: it removes itself, switches content assist back off and always
        // removes the placeholder, whether the edit was applied or cancelled.
        this.cellEditor.addListener(new ICellEditorListener()
        {
            private void editorFinished(boolean cancelled)
            {
                TaskEditor.this.cellEditor.removeListener(this);
                TaskEditor.this.cellEditor.setContentAssitEnabled(false);
                // The placeholder is removed before the chosen step is added. The same index then
                // puts the new step exactly where the placeholder stood.
                TaskEditor.this.model.alterModelAsSingleAction(new Runnable() { @Override
                public void run() {parent.removeChild(placeholder);} }, false);
                // The editor may have been closed while the cell editor was open. In that case
                // nothing more is done to the tree.
                if (TaskEditor.this.treeViewer.getTree().isDisposed())
                    return;
                if (!cancelled)
                {
                    IContentProposal proposal = TaskEditor.this.cellEditor.getResultAsProposal();
                    if (proposal instanceof TaskStepProposalProvider.IExecutorDescriptorContentProposal)
                    {
                        IExecutorDescriptor descriptor = 
                                ((TaskStepProposalProvider.IExecutorDescriptorContentProposal)proposal).getDescriptor();
                        TaskStep newStep = new TaskStep(descriptor.getURI(null));
                        parent.addChild(insertionIndex, newStep);
                        TaskEditor.this.treeViewer.setSelection(new StructuredSelection(newStep));
                        TaskStepWizard.open(newStep, 
                                TaskEditor.this.model.getDependencyDefinitions(), 
                                    TaskEditor.this.treeViewer.getControl().getShell());
                        return;
                    }
                }
                // Reached on cancel or when the result is not an executor proposal. Refreshing
                // drops the placeholder row without adding a step.
                TaskEditor.this.treeViewer.refresh();
            }
            @Override
            public void applyEditorValue()
            {
                editorFinished(false);
            }
            @Override
            public void cancelEditor()
            {
                editorFinished(true);
            }
            @Override
            public void editorValueChanged(boolean oldValidState, boolean newValidState)
            {
            }   
        });

        // The listener is registered before editing starts, so the apply or cancel that ends this
        // edit is always seen.
        this.cellEditor.setContentAssitEnabled(true);
        // This is a programmatic activation, the only kind the activation strategy accepts.
        this.treeViewer.editElement(placeholder, 0);
    }


    private void addEditingSupport()
    {
        ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(this.treeViewer) 
        {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) 
            {
                //avoid entering edit mode by selection
                if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
                    return true;
                return false;
            }
        };
        TreeViewerEditor.create(this.treeViewer, null, actSupport, ColumnViewerEditor.TABBING_HORIZONTAL);
        // The tree has a single editable column, named by this one property.
        String[] properties = new String[1];
        properties[0] = "Name";
        this.treeViewer.setColumnProperties(properties);

        TaskStepProposalProvider proposalProvider = new TaskStepProposalProvider();
        this.cellEditor = new ContentProposalCellEditor(this.treeViewer.getTree(), 
                proposalProvider, 
                proposalProvider);

        this.treeViewer.setCellEditors(new CellEditor[] { this.cellEditor });
        
        this.treeViewer.setCellModifier(new ICellModifier()
        {
            @Override
            public void modify(Object element, String property, Object value)
            {
                // The modifier receives the tree item, while getValue below receives the step
                // itself.
                TaskStep step = (TaskStep)((TreeItem) element).getData();
                // Comparing against the displayed value keeps an untouched edit from storing the
                // descriptor's name as an explicit step name. An empty string clears the name, so
                // the descriptor name shows again.
                if (!getValue(step, property).equals(value))
                    step.setName(((String)value).isEmpty() ? null : (String)value);
            }
            
            @Override
            public Object getValue(Object element, String property)
            {
                TaskStep step = (TaskStep)element;
                // Editing starts from the step name, or else the descriptor's plain name, not the
                // extended name shown in the tree.
                return step.hasName() ? step.getName() : step.getDescriptor().getName();
            }
            
            @Override
            public boolean canModify(Object element, String property)
            {
                return true;
            }
        });
    }

    
    /**
     * Connects the {@link TaskEditor} to our plug-in's help system by providing {@link IContext} instances 
     * according to the currently active tab and selection.
     */
    private class HelpContextProvider implements IContextProvider
    {
        /**
         * The context used when no particular context was identifyable.
         */
        private final IContext DEFAULT_HELP_CONTEXT = HelpSystem.getContext("org.nordador.orqa.task.editor");
        
        /**
         * The context description shown when the prerequisites tab is active.
         */
        private final IContext PREREQUISITES_CONTEXT = HelpSystem.getContext("org.nordador.orqa.task.prerequisites");
        
        /**
         * The context description shown when the description tab is active.
         */
        private final IContext DESCRIPTION_CONTEXT = HelpSystem.getContext("org.nordador.orqa.task.description");
        
        /**
         * The context description shown when the parameter tab is active.
         */
        private final IContext PARAMETERS_CONTEXT = HelpSystem.getContext("org.nordador.orqa.task.parameters");
        
        /**
         * The context description shown when the dependencies tab is active.
         */
        private final IContext DEPENDENCIES_CONTEXT = HelpSystem.getContext("org.nordador.orqa.task.dependencies");

        /**
         * Holds the currently selected tab item. 
         */
        private CTabItem currentTab;
        
        /**
         * C'tor.
         */
        public HelpContextProvider()
        {
            this.currentTab = TaskEditor.this.tabFolder.getSelection();
            TaskEditor.this.tabFolder.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    HelpContextProvider.this.currentTab = TaskEditor.this.tabFolder.getSelection();
                    // A tab switch is forwarded as a selection change so that the help context
                    // follows the active tab.
                    if (TaskEditor.this.selectionProvider != null)
                        TaskEditor.this.selectionProvider.fireSelectionChanged();
                }
            });
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public int getContextChangeMask()
        {
            // Help is asked again on selection changes. The tab listener below fires a selection
            // change so that switching tabs also updates help.
            return SELECTION;
        }
        
        /**
         * {@inheritDoc} 
         */
        @Override
        public IContext getContext(Object target)
        {
            if (this.currentTab == TaskEditor.this.prerequisitesTab)
                return PREREQUISITES_CONTEXT;
            else if (this.currentTab == TaskEditor.this.descriptionTab)    
                return DESCRIPTION_CONTEXT;
            else if (this.currentTab == TaskEditor.this.parametersTab)    
                return PARAMETERS_CONTEXT;
            else if (this.currentTab == TaskEditor.this.dependenciesTab)    
                return DEPENDENCIES_CONTEXT;
            else if (this.currentTab == TaskEditor.this.taskTab && 
                        !TaskEditor.this.treeViewer.getSelection().isEmpty())
            {
                final ISelection selection = TaskEditor.this.treeViewer.getSelection();
                if (selection instanceof IStructuredSelection && !selection.isEmpty())
                {
                    // On the task tab, help comes from the first selected element, which with
                    // nothing selected is the model. The default context is used when it does not
                    // adapt.
                    IContext treeSelectionContext = TypeAdapter.adapt(
                        ((IStructuredSelection)selection).getFirstElement(), IContext.class);
                    if (treeSelectionContext != null)
                        return treeSelectionContext;
                    
                    return DEFAULT_HELP_CONTEXT;
                }
                return DEFAULT_HELP_CONTEXT;
            }
            else    
                return DEFAULT_HELP_CONTEXT;
        }

        /**
         *
         * Always returns null. Search is done by the context itself.
         * 
         * {@inheritDoc} 
         */
        @Override
        public String getSearchExpression(Object target)
        {
            return null;
        }
    }

    
    /**
     * Provides the editor's selection: the tree selection on the task tab, the model on all other tabs.
     */
    private class TaskEditorSelectionProvider implements ISelectionProvider, IAdaptable
    {
        /**
         * All listeners that receive the selection-changed event.
         */
        private Set<ISelectionChangedListener> selectionChangedListeners = 
                Collections.synchronizedSet(new HashSet<ISelectionChangedListener>());

        /**
         * Holds the current selection of tasks. 
         */
        private ISelection currentSelection = StructuredSelection.EMPTY;

        /**
         * C'tor; adds the internal selection listeners.
         */
        public TaskEditorSelectionProvider()
        {
            TaskEditor.this.treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                @Override
                public void selectionChanged(SelectionChangedEvent event)
                {
                    TaskEditorSelectionProvider.this.currentSelection = event.getSelection();
                    fireSelectionChanged();
                }
            });
            TaskEditor.this.tabFolder.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Listeners are notified only when the exposed selection actually changes.
                    // Tabs other than the task tab expose the model.
                    ISelection oldSelection = TaskEditorSelectionProvider.this.currentSelection;
                    if (TaskEditor.this.tabFolder.getSelection() == TaskEditor.this.taskTab)
                        TaskEditorSelectionProvider.this.currentSelection = TaskEditor.this.treeViewer.getSelection();
                    else
                        TaskEditorSelectionProvider.this.currentSelection = new StructuredSelection(TaskEditor.this.model);
                    if (!oldSelection.equals(TaskEditorSelectionProvider.this.currentSelection))
                        fireSelectionChanged();
                }
            });
        }

        /**
         * Notifies all listeners about the current selection.
         */
        void fireSelectionChanged()
        {
            SelectionChangedEvent event = new SelectionChangedEvent(this, this.currentSelection);
            for (ISelectionChangedListener selectionChangedListener : this.selectionChangedListeners)
                selectionChangedListener.selectionChanged(event);
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
            this.selectionChangedListeners.add(listener);
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public ISelection getSelection()
        {
            return this.currentSelection;
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public void removeSelectionChangedListener(ISelectionChangedListener listener)
        {
            this.selectionChangedListeners.remove(listener);
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public void setSelection(ISelection selection)
        {
            // Forwarding to the tree causes the tree's own change event, which stores and fires
            // its selection again.
            this.currentSelection = selection;
            TaskEditor.this.treeViewer.setSelection(selection);
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public <T> T getAdapter(Class<T> adapter)
        {
            if (TreeViewer.class.equals(adapter))
                return adapter.cast(TaskEditor.this.treeViewer);

            if (Control.class.equals(adapter))
                return adapter.cast(TaskEditor.this.treeViewer.getControl());

            // Only the tree viewer and its control are offered; every other type yields null.
            return null;
        }
    }
    
    
    /**
     * Provides color, font and content for the tasks tab item tree view. 
     */
    private static class TaskContentProvider extends LabelProvider
    implements ITreeContentProvider, IStyledLabelProvider, IToolTipProvider
    {
        private static final String TEST_PREFIX = ExecutionMessages.testcase_label; 
        private static final String RESULT_CHECK_PREFIX = "Check";
        private static final Styler ATTRIBUTES_STYLER = StyledString.DECORATIONS_STYLER;
        private static final Styler PARAMETER_STYLER = StyledString.QUALIFIER_STYLER;
        private static final Styler DISABLED_STYLER = new Styler()
        {
            @Override
            public void applyStyles(TextStyle textStyle)
            {
                ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
                textStyle.foreground = colorRegistry.get("QUALIFIER_COLOR");
                textStyle.strikeout = true;
            }
        };
        
        private final String pluginId = FrameworkUtil.getBundle(TaskContentProvider.class).getSymbolicName();
        
        private final ImageDescriptor testOverlay = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, 
                "images/test-overlay-icon.png");

        private final ImageDescriptor resultCheckOverlay = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, 
                "images/check-overlay-icon.png");
        
        private final ImageDescriptor noLogOverlay = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, 
                "images/nolog-overlay-icon.png");
        
        private final ImageDescriptor ignoreProblemsOverlay = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, 
                "images/ignore-problems-overlay-icon.png");
        
        private final ImageDescriptor knownFailureOverlay = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, 
                "images/known-failure-overlay-icon.png");

        private final Map<ImageCacheKey, Image> imageCache = new HashMap<ImageCacheKey, Image>();

        /**
         * {@inheritDoc} 
         */
        @Override
        public Object[] getElements(Object inputElement)
        {
            return getChildren(inputElement);
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public boolean hasChildren(Object element)
        {
            final List<TaskStep> steps = ((TaskStepParent) element).getChildren();
            return (steps == null) ? false : !steps.isEmpty(); 
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public Object[] getChildren(Object parentElement)
        {
            final List<TaskStep> steps = ((TaskStepParent) parentElement).getChildren();
            // A step without a child list yields null here and false from hasChildren.
            return (steps == null) ? null : steps.toArray();
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public Object getParent(Object element)
        {
            return ((TaskStepParent) element).getParent();
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public String getText(Object element)
        {
            final TaskStep step = (TaskStep) element;
            final StringBuilder result = new StringBuilder();
            if (step.isTest())
                result.append(TEST_PREFIX);
            if (step.isResultCheck())
            {
                if (result.length() > 0)
                    result.append(", ");
                result.append(RESULT_CHECK_PREFIX);
            }

            if (result.length() > 0)
                result.append(": ");

            // Unnamed steps show the descriptor's extended name for the step URI. For example, a
            // test and result-check step named Login with assignTo x reads "<test label>, Check:
            // Login ➔ x".
            result.append(step.hasName() ? step.getName() : step.getDescriptor().getExtendedName(step.getUri()));

            if (step.getAssignTo() != null && !step.getAssignTo().isEmpty() )
                result
                    .append(" \u2794 ")
                    .append(step.getAssignTo());
            
            return result.toString();
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public StyledString getStyledText(Object element)
        {
            final TaskStep step = (TaskStep) element;
            final String text = getText(element);
            // Disabled steps are only struck through and greyed; none of the other styles apply to
            // them.
            final Styler styler = (step.isDisabled()) ? DISABLED_STYLER : null;
            final StyledString styledText = new StyledString(text, styler);

            if ((step.isTest() || step.isResultCheck()) && styler == null)
                styledText.setStyle(0, text.indexOf(":") + 1, ATTRIBUTES_STYLER);
 
            if (!step.hasName() && styler == null)
            {
                // For unnamed steps, the text from " - " to the end gets the parameter style,
                // including any assignment suffix.
                int offset = text.indexOf(" - ");
                if (offset != -1)
                    styledText.setStyle(offset, text.length() - offset, PARAMETER_STYLER);
            }
            return styledText;
        }

        /**
         * Builds up the image for one task step from its descriptor icon and its decoration flags. 
         * 
         * {@inheritDoc} 
         */
        @Override
        public Image getImage(Object element)
        {
            final TaskStep step = (TaskStep) element;
            final ImageDescriptor descriptor = step.getDescriptor().getIcon();
            final boolean test = step.isTest();
            final boolean resultCheck = step.isResultCheck();
            final boolean noLog = step.isNoLog();
            final boolean ignoreProblems = step.isIgnoreProblems();
            final boolean knownFailure = step.isKnownFailure();
            
            // The key covers the icon and all five decoration flags. Steps that agree on all six
            // share one image, and any flag change selects or builds a different image.
            ImageCacheKey cacheKey = new ImageCacheKey(descriptor, test, resultCheck, noLog, ignoreProblems, knownFailure);

            Image image = this.imageCache.get(cacheKey);
            // Images are owned by the cache and disposed only in dispose(), so callers must not
            // dispose what is returned. A step without an icon yields null and is never cached.
            if (image != null || descriptor == null)
                return image;
            image = descriptor.createImage();
            if (test)
                image = overlayImage(image, this.testOverlay, IDecoration.TOP_RIGHT);

            if (resultCheck)
                image = overlayImage(image, this.resultCheckOverlay, IDecoration.BOTTOM_LEFT);                

            if (noLog)
                image = overlayImage(image, this.noLogOverlay, IDecoration.BOTTOM_RIGHT);

            if (knownFailure)
                image = overlayImage(image, this.knownFailureOverlay, IDecoration.TOP_LEFT);

            // The ignore-problems overlay uses the same bottom-left corner as the result-check
            // overlay. Because it is applied afterwards, it is drawn over it when both flags are
            // set.
            if (ignoreProblems)
                image = overlayImage(image, this.ignoreProblemsOverlay, IDecoration.BOTTOM_LEFT);
            
            this.imageCache.put(cacheKey, image);
            return image;
        }

        /**
         * Creates a new image with the overlay applied and disposes the given image.
         * 
         * @param image the base image, disposed by this call.
         * @param overlay the decoration to draw on top.
         * @param position the {@link IDecoration} position of the overlay.
         * @return the decorated image.
         */
        private Image overlayImage(final Image image, final ImageDescriptor overlay, final int position)
        {
            // The composite image is created from the base image first, and only then is the base
            // disposed. Each call therefore leaves exactly one live image, the returned one. A
            // caller must not use the passed-in image afterwards.
            Image result = new DecorationOverlayIcon(image, overlay, position).createImage();
            image.dispose();
            return result;
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public String getToolTipText(Object element)
        {
            try
            {
                final TaskStep taskStep = (TaskStep) element;
                String description = taskStep.getDescriptor().getDescription();
                // Placeholders in the description are filled from the step URI's query arguments.
                // A blank result or any exception gives no tooltip.
                if (description != null && taskStep.getUri() != null && taskStep.getUri().getQuery() != null)
                {
                    final Map<String, String> arguments = URIUtils.mapFromQueryString(taskStep.getUri().getRawQuery());
                    description = StringUtils.replaceVariables(description, arguments);
                }
                return (description == null || description.trim().isEmpty()) ? null : description;
            }
            catch (Exception ignored)
            {
            }
            return null;
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public void dispose()
        {
            for (final Image image : this.imageCache.values())
                image.dispose();
            this.imageCache.clear();
        }
    }


    /**
     * Is a mere data container that identifies images displayed in the task steps.
     */
    private static class ImageCacheKey
    {
        /**
         * Can be null for the default image.
         */
        private final ImageDescriptor imageDescriptor;

        /**
         * Marks the step as Test.
         */
        private final boolean test;

        /**
         * Marks the step as Result check.
         */
        private final boolean resultCheck;

        /**
         * Marks the step with 'no log' decoration.
         */
        private final boolean noLog;

        /**
         * Sets the 'ignore problems' decoration.
         */
        private final boolean ignoreProblems;

        /**
         * Indicates the step is expected to fail.
         */
        private final boolean knownFailure;

        /**
         * C'tor.
         * 
         * @param imageDescriptor from extension executor descriptor. Identifies the basic image beneath 
         * possible decorations.
         * @param test flags a step as a test.
         * @param resultCheck flags a step as a result check.
         * @param noLog flags a step that will not be logged. 
         * @param ignoreProblems flags a step whose problems are ignored.
         * @param knownFailure flags a step which is known to fail.
         */
        public ImageCacheKey(ImageDescriptor imageDescriptor, boolean test, boolean resultCheck, boolean noLog, 
                boolean ignoreProblems, boolean knownFailure)
        {
            this.imageDescriptor = imageDescriptor;
            this.test = test;
            this.resultCheck = resultCheck;
            this.noLog = noLog;
            this.ignoreProblems = ignoreProblems;
            this.knownFailure = knownFailure;
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof ImageCacheKey))
                return false;
            ImageCacheKey other = (ImageCacheKey) o;
            // Equality covers the same six fields as hashCode, as the cache map requires.
            if (!Objects.equals(this.imageDescriptor, other.imageDescriptor))
                return false;
            else if (other.test != this.test)
                return false;
            else if (other.resultCheck != this.resultCheck)
                return false;
            else if (other.noLog != this.noLog)
                return false;
            else if (other.ignoreProblems != this.ignoreProblems)
                return false;
            else if (other.knownFailure != this.knownFailure)
                return false;
            return true;
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public int hashCode()
        {
            return Objects.hash(this.imageDescriptor, this.test, this.resultCheck, 
                    this.noLog, this.ignoreProblems, this.knownFailure);
        }
    }


    /**
     * A placeholder task step used during the time the user attempts to replace this empty step with a real task
     * identified by the chosen URI.
     */
    private static class InsertionPlaceholderStep extends TaskStep
    {
        /**
         * Name of the placeholder descriptor.
         */
        @SuppressWarnings("hiding")
        private static final String ID = "placeholder";
        
        /**
         * The URI representing this place-holding task step.
         */
        private static URI PLACEHOLDER_URI;

        /**
         * Provides image and target descriptions for our placeholder operation.
         */
        private static IExecutorDescriptor descriptor;

        static 
        {
            try
            {
                PLACEHOLDER_URI = new URI("op://placeholder");
                descriptor = new UnsupportedExecutorDescriptor("", ID, "")
                {
                    /**
                     * {@inheritDoc} 
                     */
                    @Override
                    public ImageDescriptor getIcon()
                    {
                        return AbstractUIPlugin.imageDescriptorFromPlugin(TaskActivator.PLUGIN_ID, 
                            "images/new-operation.png");
                    }
                };
            }
            // Cannot happen for this constant URI.
            catch (URISyntaxException ignored)
            {
            }
        }
        
        /**
         * C'tor.
         */
        public InsertionPlaceholderStep()
        {
            // All placeholders share one URI. They differ from real steps through the descriptor
            // returned below, which supplies the new-operation icon.
            super(PLACEHOLDER_URI);
        }

        /**
         * {@inheritDoc} 
         */
        @Override
        public IExecutorDescriptor getDescriptor()
        {
            return descriptor;
        }
    }
}
