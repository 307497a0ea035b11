/*
 * Implements a workbench view that shows a document tree in a tree viewer, lets the user pick
 * where that tree comes from, and searches it. The source drop-down lists the displayed root,
 * supported new-session wizards, an XML file entry and open automation sessions; choosing one
 * builds a DomRoot and hands it to setDisplayedDom, which swaps the viewer input, resets search
 * and tracking state, disposes the old root and rebuilds the drop-down. Searches run through a
 * DomSearcher whose callbacks are posted to the UI thread, where selectNode and
 * updateSearchButtons keep the tree and the search controls in step. A UserInputTracker, switched
 * by a toggle button, feeds clicked element paths into selectNode as well. Work that may start off
 * the UI thread, such as drop-down refreshes, search callbacks and tracker events, is posted to
 * the display before it touches any widget.
 */
package org.nordador.orqa.uiexplorer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.nordador.orqa.automation.AutomationDocument;
import org.nordador.orqa.automation.AutomationSession;
import org.nordador.orqa.automation.AutomationSessionManager;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.ui.MenuUtils;
import org.nordador.orqa.session.ISessionListener;
import org.nordador.orqa.session.Session;
import org.nordador.orqa.uiexplorer.nodes.DomElement;
import org.nordador.orqa.uiexplorer.nodes.DomRoot;
import org.nordador.orqa.uiexplorer.nodes.ErrorNode;
import org.nordador.orqa.uiexplorer.nodes.UIExplorerNode;
import org.w3c.dom.Document;

/**
 * Main view implementation including user interface actions.
 *
 */
public class UIExplorerView extends ViewPart implements IAdaptable {

    /**
     * View identifier, equal to this class's fully qualified name.
     */
    public static final String ID = UIExplorerView.class.getName(); //$NON-NLS-1$
    private static final Logger LOG = Logger.getLogger(UIExplorerActivator.class);
    public static final ImageDescriptor LINK_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(UIExplorerActivator.PLUGIN_ID, "images/link.png"); //$NON-NLS-1$
    /**
     * Static handle to the most recently constructed view, set in the constructor and read through
     * getExplorerView; it is null until a view has been created.
     */
    private static UIExplorerView currentInstance;
    private ComboViewer sourceDropDown;
    private Tree tree;
    private Composite rootComposite;
    private TreeViewer treeViewer;
    /**
     * Root shown in the tree and also the viewer's input; it is listed first in the drop-down and
     * disposed when it is replaced or when the view closes.
     */
    private DomRoot displayedDomRoot;
    private Button searchButton;
    private Button previousButton;
    private Button nextButton;
    private Text searchTextField;
    /**
     * Term used by the last call to search; null means the next search counts as new, even for a
     * term used before.
     */
    private String lastSearchText;
    private Label searchResults;
    /**
     * Current search, or null when there is none; it is replaced on each new term and disposed
     * when cleared, replaced or the view closes.
     */
    private DomSearcher domSearcher;
    private UserInputTracker userInputTracker;
    private ISessionListener sessionListener;

    public UIExplorerView() {
        currentInstance = this;
    }

    /**
     * @return the currently active instance of the UI Explorer view
     */
    public static UIExplorerView getExplorerView() {
        return currentInstance;
    }

    /**
     * Updates the other components to reflect that the selection on the given
     * DOM element was made.
     *
     * @param nodePath the path to the newly-selected DOM element
     */
    public void selectNode(UIExplorerNode[] nodePath) {
        // Element 0 is the root, which is the viewer's input and not an item in the tree, so a
        // path of fewer than two nodes has nothing to select.
        if (nodePath.length < 2) {
            return;
        }
        // The content provider returns null from getParent, so the viewer cannot work out
        // ancestors and needs the full path below the root; for [root, window, button] the
        // TreePath is [window, button].
        TreePath path = new TreePath(Arrays.copyOfRange(nodePath, 1, nodePath.length));
        // Refreshing first lets the viewer create items for nodes that appeared since the last
        // refresh, so setSelection and reveal can find them.
        treeViewer.refresh();
        treeViewer.setSelection(new TreeSelection(path));
        treeViewer.reveal(path);
        updateSearchButtons();
    }

    /**
     * Updates whether the search buttons are enabled.
     */
    private void updateSearchButtons() {
        if (domSearcher != null) {
            previousButton.setEnabled(domSearcher.hasPrevious());
            nextButton.setEnabled(domSearcher.currentlyHasNext());
            int resultCount = domSearcher.getResultCount();
            // Converts the zero-based index to a one-based position for display; index 0 of 5
            // results reads "Result 1/5".
            int currentResult = domSearcher.getCurrentResultIndex() + 1;

            String message;
            // With no results the message distinguishes a search still in progress, one that ended
            // with an error, and one that finished empty.
            if (resultCount == 0) {
                if (!domSearcher.isFinished()) {
                    message = "Searching";
                }
                else if (domSearcher.getError() != null) {
                    message = "Search Error";
                }
                else {
                    message = "No Results";
                }
            }
            else {
                message = String.format("Result %d/%d", currentResult, resultCount);
            }
            searchResults.setText(message);
            // A new search can only start once the current one has finished, which matches the
            // early return in search.
            searchButton.setEnabled(domSearcher.isFinished());
        }
        else {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            // With no search, the label is filled with spaces rather than a message and only the
            // Search button stays usable.
            searchResults.setText("                           ");
            searchButton.setEnabled(true);
        }
    }

    /**
     * Searches the DOM using a DomSearcher if the search text has changed
     * since the last search.
     */
    private synchronized void search() {
        // A running search is never interrupted or replaced; the call does nothing until it
        // finishes.
        if (domSearcher != null && !domSearcher.isFinished()) {
            return;
        }

        final String searchTerm = searchTextField.getText();
        boolean newSearch = (lastSearchText == null || !lastSearchText.equals(searchTerm));
        lastSearchText = searchTerm;

        // An empty term clears the search so the controls return to their idle state.
        if (searchTerm.isEmpty()) {
            if (domSearcher != null) {
                domSearcher.dispose();
            }
            domSearcher = null;
        }
        else if (newSearch && treeViewer.getInput() != null) {
            if (domSearcher != null) {
                domSearcher.dispose();
            }

            // The anonymous subclass reports progress back to the view; each callback posts its
            // work to the UI thread through asyncExec before touching widgets.
            domSearcher = new DomSearcher((DomRoot) treeViewer.getInput(), searchTerm) {

                // Makes only the first hit of a search select itself; later hits just update the
                // result counter.
                private boolean firstNode = true;

                @Override
                public void nodeFound() {
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            // The view may have been closed between the callback and the posted
                            // runnable running, so disposed widgets are left alone.
                            if (tree.isDisposed()) {
                                return;
                            }
                            if (firstNode) {
                                selectNode(getNext());
                                firstNode = false;
                            }
                            updateSearchButtons();
                        }
                    });
                }

                @Override
                public void finished() {
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            if (tree.isDisposed()) {
                                return;
                            }
                            updateSearchButtons();
                            // The error dialog opens after the buttons are updated, so the label
                            // already reads "Search Error" while the dialog shows.
                            if (getError() != null) {
                                String errorMessage = String.format("Error Searching for %s: %s",
                                        searchTerm, ExceptionMessages.getExceptionMessage((getError())));
                                MessageDialog.openError(getSite().getShell(), "UI Explorer", errorMessage);
                            }
                        }
                    });
                }
            };
        }
        updateSearchButtons();
    }

    /**
     * Refreshes all the given elements. Responsible for attempting to keep the
     * same nodes selected in the tree, if possible, but will otherwise reset the
     * selection to the first element in the DOM
     *
     * @param domElements the DOM elements to refresh
     */
    public void refreshDomElements(final List<DomElement> domElements) {
        // The flag is filled inside a syncExec runnable because the tree's selection can only be
        // read on the UI thread, and it records the state before any element is refreshed.
        final AtomicBoolean selectionEmpty = new AtomicBoolean();
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                selectionEmpty.set(treeViewer.getSelection().isEmpty());
            }
        });
        new UIThreadTools.NonBlockingUiUpdate<Object>(true) {

            @Override
            public Object getData() throws Exception {
                // Null entries are skipped and a failing element is only logged at debug level, so
                // one failure does not stop the rest from refreshing.
                for (DomElement domElement : domElements) {
                    if (domElement != null) {
                        try {
                            domElement.refresh();
                        }
                        catch (Exception e) {
                            LOG.debug(e.getLocalizedMessage(), e);
                        }
                    }
                }
                return null;
            }

            @Override
            public void updateUi(Object data) throws Exception {
                // The window image cache is cleared after the tree refresh so previews are rebuilt
                // from the refreshed elements.
                treeViewer.refresh();
                DomElementPreviewSource.clearWindowImageCache();
                ISelection selection = treeViewer.getSelection();

                // If selection was not empty but now it is, put the selection on the first window
                if (!selectionEmpty.get() && selection.isEmpty()) {
                    UIExplorerNode[] windows = displayedDomRoot.getChildren();
                    if (windows.length > 0) {
                        selection = new TreeSelection(new TreePath(new Object[] {windows[0]}));
                    }
                }

                treeViewer.setSelection(selection);
            }
        }.run();
    }

    public DomRoot getDisplayedDom() {
        return displayedDomRoot;
    }

    public void setDisplayedDom(AutomationSession session) {
        // Wraps the session's document and display name in a new root tied to this view's tree
        // viewer, then goes through the usual root switch.
        setDisplayedDom(new DomRoot(session.getSessionDocument(), session.getDisplayName(), treeViewer));
    }

    public void setDisplayedDom(DomRoot dom) {
        try {
            // Choosing the root that is already shown, or clearing when nothing is shown, changes
            // nothing; if the comparison throws, it is logged and the switch still goes ahead.
            if (displayedDomRoot != null && displayedDomRoot.isSameNode(dom)
                    || (displayedDomRoot == null && dom == null)) {
                return;
            }
        }
        catch (Exception e) {
            LOG.debug(e.getLocalizedMessage(), e);
        }

        DomRoot previousDomRoot = displayedDomRoot;
        displayedDomRoot = dom;
        try {
            if (displayedDomRoot != null) {
                // A null root is stored but the viewer keeps its previous input, since setInput is
                // only called for a non-null root.
                treeViewer.setInput(displayedDomRoot);
            }
        }
        catch (Exception e) {
            // A failure while setting the input is reported to the user; the switch continues, so
            // the new root stays displayed and the old one is still disposed below.
            MessageDialog.openError(getSite().getShell(), "Unable to Connect to Session", String.format("Unable to Connect to Session '%s'", displayedDomRoot.getName()));
        }
        // The tracker is told about every root switch; this view's tracker clears the Follow UI
        // Clicks toggle when the root changes.
        userInputTracker.domChanged(displayedDomRoot);
        if (domSearcher != null) {
            domSearcher.dispose();
            domSearcher = null;
        }
        // Clearing the last term makes the next search on the new root start fresh even if the
        // text field is unchanged.
        lastSearchText = null;
        // The old root is disposed only when a new one replaces it; clearing to null keeps the old
        // root alive.
        if (previousDomRoot != null && dom != null) {
            try {
                previousDomRoot.dispose();
            }
            catch (Exception e) {
                LOG.debug(e.getLocalizedMessage(), e);
            }
        }
        refreshCombo();
    }

    /**
     * Refreshes the drop down menu on the user interface.
     */
    private void refreshCombo() {
        // Posted with asyncExec so the method can be called from session listener callbacks on any
        // thread; the list is built when the runnable runs, so it reflects the state at that
        // moment.
        sourceDropDown.getCombo().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                List<Object> dropDownContents = getDropDownContents();
                sourceDropDown.setInput(dropDownContents);
                // Setting the selection fires the drop-down's selection listener; a DomRoot
                // selection is ignored there, and an empty selection makes it return early, so no
                // new switch starts.
                sourceDropDown.setSelection(dropDownContents.contains(displayedDomRoot)
                        ? new StructuredSelection(displayedDomRoot) : StructuredSelection.EMPTY);
            }
        });
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    private List<Object> getDropDownContents() {
        List<Object> elements = new ArrayList<Object>();
        // Order of entries: the displayed root, the supported wizards, the XML file entry, then
        // sessions from oldest to newest by creation time.
        if (displayedDomRoot != null) {
            elements.add(displayedDomRoot);
        }

        elements.addAll(getSupportedWizards());
        elements.add(new UiXmlReader());
        List<AutomationSession> allSessions = new ArrayList<AutomationSession>(AutomationSessionManager.INSTANCE.getSessions(false));
        Collections.sort(allSessions, new Comparator<AutomationSession>() {

            @Override
            public int compare(AutomationSession s1, AutomationSession s2) {
                return s1.getCreationTime().compareTo(s2.getCreationTime());
            }
        });

        // The session behind the displayed root is left out because it already appears as the
        // first entry; removing it avoids listing it twice.
        if (displayedDomRoot != null && displayedDomRoot.getNode() instanceof AutomationDocument) {
            allSessions.remove(((AutomationDocument) (displayedDomRoot.getNode())).getSession());
        }

        elements.addAll(allSessions);
        return elements;
    }

    @Override
    public void createPartControl(Composite parent) {
        rootComposite = parent;

        // The parent stacks three rows in one column: the top controls, the tree, and the bottom
        // search controls, in the order they are created as children of the parent.
        GridLayout parentLayout = new GridLayout(1, false);
        parentLayout.marginWidth = 0;
        parentLayout.marginHeight = 0;
        parentLayout.verticalSpacing = 0;
        parent.setLayout(parentLayout);

        Composite topControlsComposite = new Composite(parent, SWT.BORDER);
        topControlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Three columns for the source label, the drop-down and the Follow UI Clicks toggle.
        GridLayout controlLayout = new GridLayout(3, false);
        controlLayout.marginWidth = 0;
        controlLayout.marginHeight = 0;
        controlLayout.horizontalSpacing = 2;
        topControlsComposite.setLayout(controlLayout);

        // the tree viewer to display the DOM
        treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        tree = treeViewer.getTree();
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        MenuUtils.createContextMenu(treeViewer, getSite());

        Label sourceLabel = new Label(topControlsComposite, SWT.NONE);
        sourceLabel.setText(" Source: ");
        sourceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        sourceDropDown = new ComboViewer(topControlsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        sourceDropDown.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sourceDropDown.setContentProvider(new ArrayContentProvider());
        sourceDropDown.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                if (element instanceof IWizardDescriptor) {
                    return ((IWizardDescriptor) element).getLabel();
                }
                if (element instanceof UiXmlReader) {
                    return "XML Document";
                }
                if (element instanceof AutomationSession) {
                    return ((AutomationSession) element).getDisplayName();
                }
                // Every entry that is not a wizard, the XML entry or a session is treated as the
                // displayed root.
                return ((DomRoot) element).getName();
            }
        });
        sourceDropDown.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                Object selection = ((IStructuredSelection) sourceDropDown.getSelection()).getFirstElement();
                // An empty selection, such as the one set by refreshCombo when no root is shown,
                // needs no action.
                if (selection == null) {
                    return;
                }

                DomRoot newDomRoot = null;
                if (selection instanceof UiXmlReader) {
                    // The dialog returns null when the user cancels, in which case nothing is
                    // loaded and the drop-down is reset below.
                    String xmlFile = openXmlDialog();
                    if (xmlFile != null) {
                        try {
                            Document document = UiXmlReader.readUiXml(new File(xmlFile));

                            newDomRoot = new DomRoot(document, xmlFile, treeViewer);
                        }
                        catch (Exception e) {
                            MessageDialog.openError(Display.getCurrent().getActiveShell(),
                                    "Error Reading XML",
                                    ExceptionMessages.getExceptionMessage(e));
                        }
                    }
                }
                else if (selection instanceof IWizardDescriptor) {
                    // The wizard dialog is opened and waited on; afterwards the wizard can expose
                    // the created document and its display name by adapting to Document and
                    // String. A wizard that is cancelled or yields no document leaves the shown
                    // root unchanged.
                    try {
                        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

                        IWizard wizard = ((IWizardDescriptor) selection).createWizard();
                        new WizardDialog(window.getShell(), wizard).open();

                        if (wizard instanceof IAdaptable) {
                            Document document = ((IAdaptable) wizard).getAdapter(Document.class);
                            if (document != null) {
                                String displayName = ((IAdaptable) wizard).getAdapter(String.class);
                                newDomRoot = new DomRoot(document, displayName, treeViewer);
                            }
                        }
                    }
                    catch (CoreException e) {
                        LOG.error(e.getClass().getSimpleName(), e);
                    }
                }
                else if (selection instanceof AutomationSession) {
                    AutomationSession session = (AutomationSession) selection;
                    newDomRoot = new DomRoot(session.getSessionDocument(), session.getDisplayName(), treeViewer);
                }
                // Choosing the displayed root itself changes nothing; for the other entries, a
                // failure or cancel rebuilds the drop-down so it points back at the shown root
                // instead of the chosen action.
                if (!(selection instanceof DomRoot)) {
                    if (newDomRoot != null) {
                        setDisplayedDom(newDomRoot);
                    }
                    else {
                        refreshCombo();
                    }
                }
            }
        });
        refreshCombo();
        // The drop-down is rebuilt whenever a session opens or closes; this listener is removed
        // again in dispose.
        sessionListener = new ISessionListener() {

            @Override
            public void newSession(Session session) {
                refreshCombo();
            }

            @Override
            public void sessionClosed(Session session) {
                refreshCombo();
            }
        };
        AutomationSessionManager.INSTANCE.addSesssionListener(sessionListener);

        final Button linkWithUiButton = new Button(topControlsComposite, SWT.TOGGLE);
        linkWithUiButton.setText("Follow UI Clicks");

        // The tracker's callbacks tie it to this view: new element paths are posted to the UI
        // thread, selected and focused, and its enabled state and root changes are mirrored on the
        // toggle button.
        userInputTracker = new UserInputTracker() {

            @Override
            public void newNode(final DomElement[] domElementPath) {
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        selectNode(domElementPath);
                        treeViewer.getTree().setFocus();
                    }
                });
            }

            @Override
            public void setEnabled(boolean enabled) {
                linkWithUiButton.setEnabled(enabled);
            }

            @Override
            public void domChanged() {
                linkWithUiButton.setSelection(false);
            }
        };

        linkWithUiButton.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // The toggle state decides whether clicks are tracked; pressing it on starts
                // tracking and pressing it off stops it.
                if (linkWithUiButton.getSelection()) {
                    userInputTracker.startTracking();
                }
                else {
                    userInputTracker.stopTracking();
                }
            }
        });
        // Tracking is stopped when the button goes away with the view, so it does not outlive the
        // widgets it updates.
        linkWithUiButton.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                userInputTracker.stopTracking();
            }
        });

        treeViewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public void dispose() {
                // Nothing to do
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // Nothing to do
            }

            @Override
            public Object[] getElements(Object inputElement) {
                // Top-level items are the input's children, so the root itself never appears as a
                // row.
                return getChildren(inputElement);
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                try {
                    return ((UIExplorerNode) parentElement).getChildren();
                }
                catch (Exception e) {
                    // A node that fails to list its children gets a single ErrorNode child, so the
                    // failure shows in the tree instead of breaking the viewer.
                    return new Object[] {new ErrorNode((UIExplorerNode) parentElement, e)};
                }
            }

            @Override
            public Object getParent(Object element) {
                // Returning null means the viewer cannot walk up from an element, which is why
                // selectNode always supplies a full TreePath.
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                try {
                    return ((UIExplorerNode) element).hasChildren();
                }
                catch (Exception e) {
                    // On failure the node still reports children, so it can be expanded and
                    // getChildren then shows the ErrorNode.
                    return true;
                }
            }
        });
        treeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new UIExplorerNodeLabelProvider()));
        // Publishes tree selections to the workbench, so other parts and the context menu see the
        // selected nodes.
        getSite().setSelectionProvider(treeViewer);

        Composite bottomControlsComposite = new Composite(parent, SWT.BORDER);
        bottomControlsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Five columns for the search field, the Search button, the result label, and the previous
        // and next buttons.
        GridLayout bottomControlLayout = new GridLayout(5, false);
        bottomControlLayout.marginWidth = 0;
        bottomControlLayout.marginHeight = 0;
        bottomControlLayout.horizontalSpacing = 2;
        bottomControlsComposite.setLayout(bottomControlLayout);

        // The search text field
        searchTextField = new Text(bottomControlsComposite, SWT.BORDER | SWT.SEARCH);
        searchTextField.setMessage(" Name, text or XPath");
        GridData searchTextFieldLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        searchTextFieldLayoutData.heightHint = 17;
        searchTextField.setLayoutData(searchTextFieldLayoutData);

        searchButton = new Button(bottomControlsComposite, SWT.PUSH);
        searchButton.setText(" Search ");
        GridData searchButtonLayout = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        searchButton.setLayoutData(searchButtonLayout);

        Composite labelComposite = new Composite(bottomControlsComposite, SWT.BORDER);
        GridLayout labelCompositeLayout = new GridLayout();
        labelCompositeLayout.marginHeight = 1;
        labelComposite.setLayout(labelCompositeLayout);
        GridData labelCompositeData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        labelCompositeData.heightHint = 19;
        labelComposite.setLayoutData(labelCompositeData);

        searchResults = new Label(labelComposite, SWT.CENTER);
        GridData searchResultsLayout = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        searchResults.setLayoutData(searchResultsLayout);

        previousButton = new Button(bottomControlsComposite, SWT.PUSH);
        previousButton.setText("<");
        GridData buttonGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        previousButton.setLayoutData(buttonGridData);

        nextButton = new Button(bottomControlsComposite, SWT.PUSH);
        nextButton.setText(">");
        // The next button reuses the previous button's GridData instance, so both buttons share
        // one layout setting.
        nextButton.setLayoutData(buttonGridData);

        nextButton.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // Stepping does nothing until a search exists and has a result to move to;
                // selectNode then also refreshes the counter and button states.
                if (domSearcher != null && domSearcher.currentlyHasNext()) {
                    selectNode(domSearcher.getNext());
                }
            }
        });
        previousButton.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                if (domSearcher != null && domSearcher.hasPrevious()) {
                    selectNode(domSearcher.getPrevious());
                }
            }
        });
        // Called here with no searcher yet, so the controls start idle: previous and next
        // disabled, Search enabled.
        updateSearchButtons();

        searchButton.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                search();
            }
        });

        searchTextField.addListener(SWT.DefaultSelection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // Pressing Enter on the same term moves to the next result, while a changed term
                // or no search starts a new search; typing a term and pressing Enter twice
                // searches and then steps to the second hit.
                if (domSearcher != null &&
                        searchTextField.getText().equals(lastSearchText)) {
                    if (domSearcher.currentlyHasNext()) {
                        selectNode(domSearcher.getNext());
                    }
                }
                else {
                    search();
                }
            }
        });

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "org.nordador.orqa.uiexplorer.uiExplorer");
    }

    /**
     * Opens a dialog to get an XML file selection from the user.
     *
     * @return the path of the XML file
     */
    private String openXmlDialog() {
        FileDialog fd = new FileDialog(getSite().getShell(), SWT.OPEN);
        fd.setText("Select XML Document");
        fd.setFilterNames(new String[] {"XML Files (*.xml)", "All Files (*.*)"});
        fd.setFilterExtensions(new String[] {"*.xml", "*.*"});
        // The dialog opens in the current project's folder on disk.
        fd.setFilterPath(ProjectManager.getDefaultInstance().getProject().getLocation().toOSString());
        return fd.open();
    }

    /**
     * Get the wizards for creating a new main session for DOM display.
     *
     * @return the wizard descriptors of the supported wizards
     */
    private static List<IWizardDescriptor> getSupportedWizards() {
        List<IWizardDescriptor> descriptors = new ArrayList<IWizardDescriptor>();
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWizardRegistry registry = workbench.getNewWizardRegistry();
        // Only new-wizards in the category with id "org.eclipse.ui.Basic" are checked.
        for (IWizardDescriptor descriptor : registry.findCategory("org.eclipse.ui.Basic").getWizards()) {
            IConfigurationElement descriptorConfig = TypeAdapter.adapt(descriptor, IConfigurationElement.class);
            // A wizard qualifies when any "selection" child declares AutomationSession's class
            // name; the break adds each descriptor once, however many matching children it has.
            for (IConfigurationElement selectionConfig : descriptorConfig.getChildren("selection")) {
                if (selectionConfig.getAttribute("class").equals(AutomationSession.class.getName())) {
                    descriptors.add(descriptor);
                    break;
                }
            }
        }
        return descriptors;
    }

    @Override
    public void setFocus() {
        // Focus goes to the view's root composite, not to any particular control.
        rootComposite.forceFocus();
    }

    @Override
    public void dispose() {
        // Releases the displayed DOM, the session listener, the search and cached window images. A
        // failure to dispose the DOM is only logged.
        super.dispose();
        if (displayedDomRoot != null) {
            try {
                displayedDomRoot.dispose();
            }
            catch (Exception e) {
                LOG.debug(e.getLocalizedMessage(), e);
            }
        }
        // The listener is only created in createPartControl, so it is null if the controls were
        // never built.
        if (sessionListener != null) {
            AutomationSessionManager.INSTANCE.removeSesssionListener(sessionListener);
        }
        if (domSearcher != null) {
            domSearcher.dispose();
            domSearcher = null;
        }
        DomElementPreviewSource.clearWindowImageCache();
    }

    /**
     * Draws each node as its name followed by its extended name, with the extended part styled as
     * a qualifier; both lookups fall back when the node throws, so a broken node still gets a
     * label.
     */
    private static class UIExplorerNodeLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

        private static final StyledString.Styler TAG_STYLER = StyledString.QUALIFIER_STYLER;

        private String getSimpleText(UIExplorerNode node) {
            try {
                return node.getName();
            }
            catch (Exception e) {
                // A failing name lookup shows the error text in the row instead.
                return ErrorNode.getErrorText(e);
            }
        }

        private String getExtendedText(UIExplorerNode node) {
            try {
                return node.getExtendedName();
            }
            catch (Exception e) {
                // A failing extended name is logged and dropped, so the row shows only the simple
                // text.
                LOG.debug(e.getLocalizedMessage(), e);
                return "";
            }
        }

        @Override
        public String getText(Object element) {
            UIExplorerNode domElement = (UIExplorerNode) element;
            return getSimpleText(domElement) + getExtendedText(domElement);
        }

        @Override
        public StyledString getStyledText(Object element) {
            UIExplorerNode domElement = (UIExplorerNode) element;
            String simpleText = getSimpleText(domElement);
            String extendedText = getExtendedText(domElement);
            StyledString styledText = new StyledString(simpleText + extendedText);
            // The style starts right after the simple text; for simple text "abc" and extended
            // text "de" it covers offset 3 with length 2, and an empty extended text is left
            // unstyled.
            if (extendedText.length() > 0) {
                styledText.setStyle(simpleText.length(), extendedText.length(), TAG_STYLER);
            }
            return styledText;
        }
    }
}
