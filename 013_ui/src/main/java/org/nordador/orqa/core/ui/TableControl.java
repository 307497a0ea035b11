/*
 * Wraps a JFace table or tree viewer in a composite so that a List of T can be shown as rows, with
 * optional check boxes, drag-and-drop reordering and in-place cell editing. The top level is the
 * List held as viewer input, and reorder and delete change it directly; subclasses shape the tree
 * through getChildNodes, canHaveChildren, addChildNode and removeChildNode, and define node
 * identity through isSameNode. Once editing is enabled, the content provider adds one blank
 * editing element per parent, tracked in EditingElementMap, and an edit that saves a non-blank
 * value turns it into a real node. Listeners hear about new input, additions, removals and
 * reorders, and reorder and delete listeners can veto. Call enableEditingSupport before creating
 * any Column, because each Column decides at construction whether to attach an editor.
 */
package org.nordador.orqa.core.ui;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.layout.AbstractColumnLayout;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.nordador.orqa.core.PasswordUtils;

/**
 * The composite's only child is the viewer's control, sized by the column layout set in the
 * constructor from the ColumnLayoutData that each Column registers.
 */
public class TableControl<T> extends Composite {
    /**
     * Either a TreeViewer or a TableViewer, fixed in the constructor; many methods branch on its
     * runtime type.
     */
    private final ColumnViewer viewer;
    /**
     * The viewer's SWT control, a Tree or a Table; instanceof checks on it choose which item API
     * to use.
     */
    private final Composite table;
    /**
     * Stays null until enableEditingSupport; while null there are no editing rows and no column
     * editors, and newElementInstance instantiates this class through reflection.
     */
    private Class<? extends T> editingElementType;
    /**
     * Stays null until enableEditingSupport is called, which is why isEditingElement tests it for
     * null first.
     */
    private EditingElementMap<T> editingElements;
    /**
     * Set from the SWT.CHECK bit of the style after masking; it decides whether check events are
     * forwarded and whether check states are pushed in setInput.
     */
    final boolean checkBoxEnabled;

    /**
     * All listeners are asked before a reorder; the first one that returns false cancels the move
     * before anything changes.
     */
    final List<IReorderListener<T>> reorderListeners = new ArrayList<>();
    final List<IInputModificationListener<T>> inputModificationListeners = new ArrayList<>();
    /**
     * Each Column appends itself when constructed, so indexes here follow creation order;
     * getFirstEditingColumnIndex scans in that order.
     */
    private List<Column> columns = new ArrayList<>();
    /**
     * Holds the colours kept as default cell backgrounds; it is disposed together with this
     * control.
     */
    private ColourUtils.ColourCache colourCache = new ColourUtils.ColourCache();

    /**
     * Builds a flat table, with no child nodes.
     */
    public TableControl(Composite parent, int style) {
        this(parent, style, false);
    }

    public TableControl(Composite parent, int style, boolean allowChildNodes) {
        // Only the SWT.BORDER bit reaches the composite itself; the other bits are filtered again
        // for the viewer below.
        super(parent, style & SWT.BORDER);

        // The viewer always gets full-row selection and both scroll bars, plus only MULTI and
        // CHECK from the caller; for example BORDER|CHECK|SINGLE becomes
        // FULL_SELECTION|H_SCROLL|V_SCROLL|CHECK.
        style = SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | style & (SWT.MULTI | SWT.CHECK);

        // The layout type must match the viewer type, because each Column hands its layout data to
        // this composite's layout, and a tree column needs a TreeColumnLayout.
        if (allowChildNodes) {
            setLayout(new TreeColumnLayout());
            viewer = new TreeViewer(this, style);

        } else {
            setLayout(new TableColumnLayout());
            viewer = new TableViewer(this, style);
        }

        // One content provider serves both viewer kinds; for a table its child methods simply go
        // unused.
        viewer.setContentProvider(new TreeTableContentProvider());
        // The control is created by the viewer with this composite as parent, so the column layout
        // manages it.
        table = (Composite) viewer.getControl();
        setHeaderVisible(true);
        setLinesVisible(true);
        checkBoxEnabled = (style & SWT.CHECK) != 0;

        if (checkBoxEnabled) {
            // SWT reports a check-box toggle as a Selection event whose detail is SWT.CHECK; the
            // new state is passed to setChecked, which does nothing unless a subclass overrides
            // it.
            table.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    if (event.detail == SWT.CHECK) {
                        Item item = (Item) event.item;
                        @SuppressWarnings("unchecked") T element = (T) item.getData();
                        boolean checked = false;
                        if (item instanceof TreeItem) checked = ((TreeItem) item).getChecked();
                        if (item instanceof TableItem) checked = ((TableItem) item).getChecked();

                        setChecked(element, checked);
                    }
                }
            });
        }
    }

    /**
     * With editing on, editing rows left from the previous input are dropped and the list is
     * copied, so the later inserts and removals from reorder, delete and confirmation change that
     * copy and not the caller's list; listeners also get the copy.
     */
    public void setInput(List<T> input) {
        if (editingElementType != null) {
            editingElements.clear();
            input = new ArrayList<>(input);
        }

        viewer.setInput(input);

        // Check states come from isChecked after the viewer has built the items; for a Tree,
        // getItems returns only the root items, so nested items keep their default state.
        if (checkBoxEnabled) {
            if (table instanceof Tree) {
                for (TreeItem treeItem : ((Tree) table).getItems()) {
                    @SuppressWarnings("unchecked") T element = (T) treeItem.getData();
                    treeItem.setChecked(isChecked(element));
                }

            } else if (table instanceof Table) {
                for (TableItem tableItem : ((Table) table).getItems()) {
                    @SuppressWarnings("unchecked") T element = (T) tableItem.getData();
                    tableItem.setChecked(isChecked(element));
                }
            }
        }

        // Called after the viewer and the check states are updated, so listeners see the control
        // already showing the new input.
        for (IInputModificationListener<T> inputModificationListener : inputModificationListeners) {
            inputModificationListener.inputSet(input);
        }
    }

    /**
     * Reads the check marks straight from the widgets and not from isChecked; for a Tree only root
     * items are looked at. An empty list comes back when nothing is checked.
     */
    public List<T> getCheckedItems() {
        List<T> result = new ArrayList<>();
        if (table instanceof Tree) {
            for (TreeItem item : ((Tree) table).getItems()) {
                if (item.getChecked()) result.add((T) item.getData());
            }
            return result;

        } else if (table instanceof Table) {
            for (TableItem item : ((Table) table).getItems()) {
                if (item.getChecked()) result.add((T) item.getData());
            }
            return result;
        }
        return result;
    }

    /**
     * Matching uses List.contains, that is equals, and not isSameNode; items without data are
     * always unchecked, and only root items of a Tree are visited.
     */
    public void setCheckedItems(List<T> checkedItems) {
        if (table instanceof Tree) {
            for (TreeItem item : ((Tree) table).getItems()) {
                item.setChecked(item.getData() != null && checkedItems.contains(item.getData()));
            }
            return;

        } else if (table instanceof Table) {
            for (TableItem item : ((Table) table).getItems()) {
                item.setChecked(item.getData() != null && checkedItems.contains(item.getData()));
            }
            return;
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (table instanceof Tree) ((Tree) table).setHeaderVisible(visible);
        else if (table instanceof Table) ((Table) table).setHeaderVisible(visible);
    }

    public void setLinesVisible(boolean visible) {
        if (table instanceof Tree) ((Tree) table).setLinesVisible(visible);
        else if (table instanceof Table) ((Table) table).setLinesVisible(visible);
    }

    /**
     * By default every node is a leaf. hasChildren calls size() on the result without a null
     * check, so overrides should return an empty collection and not null.
     */
    protected Collection<T> getChildNodes(T node) {
        return Collections.emptyList();
    }

    /**
     * When editing is on, true makes the node expandable so it can show its own editing row, and
     * makes an ON drop insert into its children.
     */
    protected boolean canHaveChildren(T node) {
        return false;
    }

    /**
     * The default does nothing, so reordering or deleting a nested node has no effect on the model
     * until a subclass overrides this.
     */
    protected void removeChildNode(T nodeToRemove, T parentNode) {
    }

    /**
     * Identity comparison by default; path searches, getNodeIndex, the reorder checks and
     * ElementComparator all depend on it.
     */
    protected boolean isSameNode(T elementA, T elementB) {
        if (elementA == elementB) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Supplies the initial check state for each root item whenever setInput runs.
     */
    public boolean isChecked(T element) {
        return false;
    }

    public void setChecked(T element, boolean checked) {
        // ignore unless overridden
    }

    /**
     * First looks through the tree's expanded paths and returns the prefix that ends at the first
     * matching segment; for example, expanded path [A, B, C] and node B give [A, B]. If no
     * expanded path holds the node, it falls back to a full search from the input.
     */
    private TreePath getPathToNode(T node) {
        if (node == null) return null;

        if (viewer instanceof TreeViewer) {
            for (TreePath path : ((TreeViewer) viewer).getExpandedTreePaths()) {
                List<Object> segments = new ArrayList<>(path.getSegmentCount());
                for (int i = 0; i < path.getSegmentCount(); i++) {
                    @SuppressWarnings("unchecked") T current = (T) path.getSegment(i);
                    segments.add(current);
                    if (isSameNode(current, node)) return new TreePath(segments.toArray());
                }
            }
        }

        // The fallback handles table viewers and nodes under collapsed parents, which never show
        // up among the expanded paths.
        List<T> fullScanPath = getPathToNode(node, null);
        if (fullScanPath != null) return new TreePath(fullScanPath.toArray());

        return null;
    }

    /**
     * Returns the chain from a child of searchRoot down to the target, without searchRoot itself;
     * a null root means the search starts at the input. With input [A, B], A's children [C] and
     * target C, no direct match is found, the search descends into A, and the result is [A, C].
     */
    private List<T> getPathToNode(T targetNode, T searchRoot) {
        Collection<T> children = searchRoot == null ? getInput() : getChildNodes(searchRoot);
        if (children == null) return null;

        // Every direct child is checked before any subtree is searched, so a match at this level
        // wins over a deeper one under an earlier sibling.
        for (T child : children) {
            if (isSameNode(child, targetNode)) return Arrays.asList(child);
        }

        for (T child : children) {
            List<T> childResult = getPathToNode(targetNode, child);
            if (childResult != null) {
                List<T> result = new ArrayList<>();
                result.add(child);
                result.addAll(childResult);
                return result;
            }
        }

        return null;
    }

    /**
     * A top-level element is removed with List.remove(Object), which matches by equals and not by
     * isSameNode.
     */
    private void removeNode(T elementToRemove, T parentElement) {
        if (parentElement == null) {
            @SuppressWarnings("unchecked") List<T> input = (List<T>) viewer.getInput();
            input.remove(elementToRemove);

        } else {
            // child node
            removeChildNode(elementToRemove, parentElement);
        }
    }

    private void addNode(T elementToAdd, T parentElement, int insertionIndex) {
        if (parentElement == null) {
            @SuppressWarnings("unchecked") List<T> input = (List<T>) viewer.getInput();
            // An index beyond the end is clamped so the element is appended; for example index 7
            // on a three-element list inserts at 3. A negative index is not clamped.
            input.add(insertionIndex <= input.size() ? insertionIndex : input.size(), elementToAdd);

        } else {
            // child node
            addChildNode(elementToAdd, parentElement, insertionIndex);
        }
    }

    /**
     * Does nothing by default, so moving or confirming a node under a parent has no effect until a
     * subclass overrides it.
     */
    protected void addChildNode(T elementToAdd, T parentElement, int insertionIndex) {
    }

    /**
     * Returns the list held by the viewer itself, not a copy; reorder and delete change it in
     * place and then refresh.
     */
    public List<T> getInput() {
        @SuppressWarnings("unchecked") List<T> input = (List<T>) viewer.getInput();
        return input;
    }

    public ColumnViewer getViewer() {
        return this.viewer;
    }

    public void refresh() {
        viewer.refresh();
    }

    public void addFilter(ViewerFilter filter) {
        viewer.addFilter(filter);
    }

    public void addDoubleClickListener(IDoubleClickListener listener) {
        viewer.addDoubleClickListener(listener);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    public void addReorderListener(IReorderListener<T> listener) {
        reorderListeners.add(listener);
    }

    public void addInputModificationListener(IInputModificationListener<T> listener) {
        inputModificationListeners.add(listener);
    }

    public void setSelection(T element) {
        viewer.setSelection(new StructuredSelection(element));
    }

    public void addFocusTracker(String id) {
        SiteUtils.addFocusTracker(table, id);
    }

    /**
     * Returns null, not an empty list, for a selection that is not structured or is empty, and
     * also returns null as soon as any entry is not of the given type; for example a selection of
     * a String and an Integer with type String gives null.
     */
    public static <T> List<T> selectionToList(ISelection selection, Class<T> type) {
        if (!(selection instanceof IStructuredSelection) || selection.isEmpty()) return null;

        List<T> list = new ArrayList<>();
        for (Object o : (IStructuredSelection) selection) {
            if (!type.isInstance(o)) return null;
            @SuppressWarnings("unchecked") T entry = (T) o;
            list.add(entry);
        }
        return list;
    }

    /**
     * The lookup is by identity, so an equal but separate object is not treated as an editing
     * element.
     */
    private boolean isEditingElement(T element) {
        if (element == null || editingElements == null) return false;
        if (editingElements.containsEditingElement(element)) return true;
        return false;
    }

    public void enableTooltips() {
        ColumnViewerToolTipSupport.enableFor(viewer);
    }

    /**
     * The localDrag flag is true only while a drag started from this viewer is in progress;
     * validateDrop accepts a drop only then, so only moves within this control are allowed.
     */
    public void enableReordering() {
        final AtomicBoolean localDrag = new AtomicBoolean();
        // LocalSelectionTransfer hands over the dragged selection within the same process;
        // dragStart stores the viewer's current selection in it.
        viewer.addDragSupport(DND.DROP_MOVE, new Transfer[]{LocalSelectionTransfer.getTransfer()}, new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                localDrag.set(true);
                LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = viewer.getSelection();
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                localDrag.set(false);
            }
        });

        viewer.addDropSupport(DND.DROP_MOVE, new Transfer[]{LocalSelectionTransfer.getTransfer()}, new ViewerDropAdapter(viewer) {
            @Override
            public boolean performDrop(Object data) {
                if (localDrag.get()) {
                    // local
                    Map.Entry<T, Integer> insertionPoint = getInsertionPoint();
                    // reorderTable returns the moved elements, or null when the move was refused
                    // or failed, in which case nothing is refreshed.
                    List<T> result = reorderTable((IStructuredSelection) data, insertionPoint.getKey(), insertionPoint.getValue());
                    if (result == null) return false;
                    viewer.refresh();
                    List<TreePath> treeSelection = new ArrayList<>();
                    List<T> selectedElements = new ArrayList<>();
                    for (T element : result) {
                        // Revealing the element expands its ancestors in a tree, so the
                        // expanded-path search in getPathToNode can usually find it without a full
                        // scan.
                        viewer.reveal(element);
                        // Elements whose path cannot be found are left out of the new selection.
                        TreePath path = getPathToNode(element);
                        if (path != null) {
                            treeSelection.add(path);
                            selectedElements.add(element);
                        }
                    }

                    // A tree gets a TreeSelection built from full paths, so that elements reached
                    // by more than one path are selected at the right place; a table only needs
                    // the elements.
                    if (viewer instanceof TreeViewer)
                        viewer.setSelection(new TreeSelection(treeSelection.toArray(new TreePath[0])));
                    if (viewer instanceof TableViewer) viewer.setSelection(new StructuredSelection(selectedElements));

                    return false;

                } else {
                    // external
                    return false;
                }
            }

            @Override
            public boolean validateDrop(Object target, int operation, TransferData transferType) {
                return localDrag.get();
            }

            // returns node to place children under (null if top level) and the index within its children
            private Map.Entry<T, Integer> getInsertionPoint() {
                // Works out the parent and the child index where dropped nodes go. Dropping BEFORE
                // a sibling at index 2 under parent P gives (P, 2), AFTER gives (P, 3), ON a leaf
                // is treated as AFTER, and ON a node that can have children with four children
                // gives (node, 4).
                @SuppressWarnings("unchecked") T dropTarget = (T) this.getCurrentTarget();
                int location = this.getCurrentLocation();
                // Used when nothing sensible can be derived: append at the end of the top level.
                Map.Entry<T, Integer> defaultResult = new AbstractMap.SimpleEntry<>(null, getInput().size());

                // A drop on empty space or with LOCATION_NONE goes to the end of the top level.
                if (dropTarget == null || !Arrays.asList(LOCATION_BEFORE, LOCATION_AFTER, LOCATION_ON).contains(location))
                    return defaultResult;

                if (location == LOCATION_ON && canHaveChildren(dropTarget)) {
                    // If the element can have child nodes, insert at the end of its children, otherwise insert after it
                    return new AbstractMap.SimpleEntry<>(dropTarget, getChildNodes(dropTarget).size());
                }

                if (location == LOCATION_ON) location = LOCATION_AFTER;

                // The target's path tells its parent; a target at the top level has a path of one
                // segment and so a null parent.
                TreePath nodePath = getPathToNode(dropTarget);
                if (nodePath == null) return defaultResult;

                T insertionParent = nodePath.getSegmentCount() > 1 ? ((T) nodePath.getParentPath().getLastSegment()) : null;

                Collection<T> dropTargetSiblings = insertionParent == null ? getInput() : getChildNodes(insertionParent);

                Integer insertionIndex = getNodeIndex(dropTargetSiblings, dropTarget);
                // If the target is not found among its parent's children, the nodes are appended
                // at the end.
                if (insertionIndex == null) {
                    insertionIndex = dropTargetSiblings.size();
                } else if (location == LOCATION_AFTER) {
                    insertionIndex++;
                }

                return new AbstractMap.SimpleEntry<>(insertionParent, insertionIndex);
            }
        });
    }

    /**
     * Copies the collection so it can be indexed. A null node looks for a null entry. Otherwise a
     * sibling only matches when its class is the node's class or a subclass of it and isSameNode
     * agrees. Returns null instead of -1 when there is no match.
     */
    private Integer getNodeIndex(Collection<?> collection, T node) {
        List<?> list = new ArrayList<>(collection);

        if (node == null) {
            int result = list.indexOf(null);
            return result != -1 ? result : null;
        }

        for (int i = 0; i < list.size(); i++) {
            @SuppressWarnings("unchecked") Object sibling = (T) list.get(i);
            if (sibling != null && node.getClass().isAssignableFrom(sibling.getClass()) && isSameNode((T) sibling, node))
                return i;
        }

        return null;
    }

    /**
     * Returns the longest shared prefix of the two paths, with segments compared through
     * isSameNode. [A, B, C] and [A, D] give [A]; when one path is a prefix of the other, as with
     * [A, B] and [A, B, C], the shorter path is returned as is.
     */
    private TreePath getCommonPathSegment(TreePath path1, TreePath path2) {
        ElementComparator comparer = new ElementComparator();
        if (path1.startsWith(path2, comparer)) return path2;
        if (path2.startsWith(path1, comparer)) return path1;

        List<Object> commonPathSegments = new ArrayList<>();
        for (int i = 0; i < Math.min(path1.getSegmentCount(), path2.getSegmentCount()); i++) {
            @SuppressWarnings("unchecked") T p1Segment = (T) path1.getSegment(i);
            @SuppressWarnings("unchecked") T p2Segment = (T) path2.getSegment(i);
            if (comparer.equals(p1Segment, p2Segment)) {
                commonPathSegments.add(p1Segment);
            } else {
                break;
            }
        }

        return new TreePath(commonPathSegments.toArray());
    }

    /**
     * For a flat selection the list comes back unchanged. For a tree it drops editing rows,
     * duplicates and any path nested under another selected path, then sorts what is left by tree
     * position; selecting [A], [A, B] and [C] gives A then C.
     */
    private List<T> getTopSelectedElements(IStructuredSelection selection) {
        if (selection == null) return Collections.emptyList();
        if (!(selection instanceof TreeSelection)) return selection.toList();

        // Remove duplicate or descendant paths from the selection
        ElementComparator comparer = new ElementComparator();
        List<TreePath> topLevelPaths = new ArrayList<>();

        selectionPath:
        for (TreePath path : ((TreeSelection) selection).getPaths()) {
            T element = (T) path.getLastSegment();
            if (isEditingElement(element)) {
                continue selectionPath;
            }

            // startsWith is true for a path compared with itself, so a duplicate path is skipped
            // here as well.
            for (TreePath potentialAncestor : topLevelPaths) {
                if (path.startsWith(potentialAncestor, comparer)) continue selectionPath;
            }

            // When an ancestor is selected after one of its descendants, the descendants already
            // kept are removed so only the ancestor stays.
            for (Iterator<TreePath> resultIterator = topLevelPaths.iterator(); resultIterator.hasNext(); ) {
                TreePath potentialDescendant = resultIterator.next();
                if (potentialDescendant.startsWith(path, comparer)) resultIterator.remove();
            }

            topLevelPaths.add(path);
        }

        // Sort the remaining selected paths by their position in the tree
        topLevelPaths.sort(new Comparator<TreePath>() {
            // Orders two paths by the positions of their first differing segments among the
            // children of their last common segment, or among the input when they share none. With
            // A's children [D, B], [A, B] against [A, D] compares index 1 with 0, so [A, D] comes
            // first; a segment not found sorts after one that is found.
            @Override
            public int compare(TreePath path1, TreePath path2) {
                TreePath commonPathSegments = getCommonPathSegment(path1, path2);

                Collection<T> commonAncestorSiblings = commonPathSegments.getSegmentCount() > 0 ? getChildNodes((T) commonPathSegments.getLastSegment()) : getInput();
                if (commonAncestorSiblings == null) return 0;

                T path1DivergentAncestor = path1.getSegmentCount() > commonPathSegments.getSegmentCount() ? (T) path1.getSegment(commonPathSegments.getSegmentCount()) : null;
                T path2DivergentAncestor = path2.getSegmentCount() > commonPathSegments.getSegmentCount() ? (T) path2.getSegment(commonPathSegments.getSegmentCount()) : null;

                Integer path1Index = getNodeIndex(commonAncestorSiblings, path1DivergentAncestor);
                Integer path2Index = getNodeIndex(commonAncestorSiblings, path2DivergentAncestor);

                if (path1Index == null) return path2Index == null ? 0 : 1;
                if (path2Index == null) return -1;

                return path1Index.compareTo(path2Index);
            }
        });

        // Get top level elements from the selection
        List<T> result = new ArrayList<>();
        for (TreePath path : topLevelPaths) {
            @SuppressWarnings("unchecked") T element = (T) path.getLastSegment();
            result.add(element);
        }

        return result;
    }

    /**
     * Shows where the insertion index ends up once the moved nodes leave the same sibling list.
     * Siblings [a, b, c, d], index 3 and moving a and b give [a, b, c, X, d], then [c, X, d] after
     * removal, so the result is 1. Moved nodes from other parents are not found and do not shift
     * the index; a null collection gives 0.
     */
    private int getInsertionIndexAfterRemovals(Collection<T> collection, List<T> nodesToRemove, int insertionIndex) {
        if (collection == null) return 0;

        // A fresh Object serves as the marker, so it can never equal a real element and indexOf
        // finds exactly it.
        Object insertionPlaceholder = new Object();
        List<Object> dummyList = new ArrayList<>(collection);
        insertionIndex = Math.min(insertionIndex, dummyList.size());
        dummyList.add(insertionIndex, insertionPlaceholder);

        for (T nodeToRemove : nodesToRemove) {
            Integer nodeIndex = getNodeIndex(dummyList, nodeToRemove);
            if (nodeIndex != null) dummyList.remove((int) nodeIndex);
        }

        return dummyList.indexOf(insertionPlaceholder);
    }

    /**
     * Lets reorderTable refuse to drop a node into itself or into any of its own descendants,
     * since a moved node would then appear on the path to the insertion parent.
     */
    private boolean pathContainsElement(TreePath path, T element) {
        if (path == null || element == null) return false;

        for (int i = 0; i < path.getSegmentCount(); i++) {
            if (isSameNode((T) path.getSegment(i), element)) return true;
        }

        return false;
    }

    /**
     * The index is into this control's columns list, in creation order, and decides which cell of
     * an editing row shows the "Add ..." prompt.
     */
    private Integer getFirstEditingColumnIndex(T element) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).canEdit(element)) {
                return i;
            }
        }

        return null;
    }

    /**
     * The steps run in a fixed order: find the top selected elements, refuse a target inside their
     * own subtrees, ask the listeners, work out the adjusted index, detach each node, insert them
     * all, then notify. A veto returns null before any change, and any exception along the way is
     * also returned as null.
     */
    private List<T> reorderTable(ISelection selection, T insertionParent, int insertionIndex) {
        try {
            List<T> topSelectedElements = getTopSelectedElements((IStructuredSelection) selection);

            // Fail if target parent is in the selection
            if (insertionParent != null) {
                // If the parent's path cannot be found, this is null and pathContainsElement
                // returns false for every element, so the move goes ahead.
                TreePath insertionParentPath = getPathToNode(insertionParent);
                for (T topSelectedElement : topSelectedElements) {
                    if (pathContainsElement(insertionParentPath, topSelectedElement)) return null;
                }
            }

            // Ask listeners if ok to reorder
            for (IReorderListener<T> listener : reorderListeners) {
                if (!listener.tableAboutToBeReordered(topSelectedElements, insertionParent, insertionIndex)) {
                    return null;
                }
            }

            // Remove elements and insert at insertion point
            Collection<T> insertionSiblings = insertionParent == null ? getInput() : getChildNodes(insertionParent);
            // The index is worked out before any removal, because removals from the same sibling
            // list shift the positions after them.
            int insertionIndexAfterRemoval = getInsertionIndexAfterRemovals(insertionSiblings, topSelectedElements, insertionIndex);

            for (T nodeToRemove : topSelectedElements) {
                TreePath nodePath = getPathToNode(nodeToRemove);
                if (nodePath == null) continue;

                // Each node's current parent is taken from its path, since the content provider
                // reports no parents.
                T nodeParent = nodePath.getSegmentCount() > 1 ? ((T) nodePath.getParentPath().getLastSegment()) : null;
                if (nodeParent == null) {
                    List<T> inputElements = getInput();
                    // Top-level removal goes by isSameNode through getNodeIndex rather than by
                    // equals, and a node that is not found is skipped.
                    Integer nodeToRemoveIndex = getNodeIndex(inputElements, nodeToRemove);
                    if (nodeToRemoveIndex != null) inputElements.remove((int) nodeToRemoveIndex);
                } else {
                    removeChildNode(nodeToRemove, nodeParent);
                }
            }

            if (insertionParent != null) {
                // Inserting in reverse at one fixed index keeps the original order: with index i,
                // inserting c, then b, then a gives a, b, c.
                for (int i = topSelectedElements.size() - 1; i >= 0; i--) {
                    addChildNode(topSelectedElements.get(i), insertionParent, insertionIndexAfterRemoval);
                }

            } else {
                List<T> inputElements = getInput();
                // The clamp guards against an index computed before removals that now lies past
                // the end of the shorter list.
                inputElements.addAll(Math.min(insertionIndexAfterRemoval, inputElements.size()), topSelectedElements);
            }

            // Notify listeners of the new order
            for (IReorderListener<T> listener : reorderListeners) {
                // Listeners receive the whole top-level list after the change, not just the moved
                // elements.
                listener.tableReordered(getInput());
            }

            return topSelectedElements;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must run before any Column is created, since each Column checks editingElementType at
     * construction. It also resets the editing-element map, and sets up focus-cell editing where
     * Tab moves across cells and wraps to the neighbouring rows.
     */
    public void enableEditingSupport(Class<? extends T> elementType) {
        editingElementType = elementType;
        editingElements = new EditingElementMap<>();

        // The strategy decides which user actions open a cell editor; see
        // getEditingActivationStrategy.
        ColumnViewerEditorActivationStrategy activationStrategy = this.getEditingActivationStrategy();

        if (viewer instanceof TreeViewer) {
            TreeViewerFocusCellManager focusCellManager = new TreeViewerFocusCellManager((TreeViewer) viewer, new FocusCellOwnerDrawHighlighter(viewer));
            TreeViewerEditor.create((TreeViewer) viewer, focusCellManager, activationStrategy, ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        } else if (viewer instanceof TableViewer) {
            TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager((TableViewer) viewer, new FocusCellOwnerDrawHighlighter(viewer));
            TableViewerEditor.create((TableViewer) viewer, focusCellManager, activationStrategy, ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        }

        table.addListener(SWT.EraseItem, new Listener() { // don't draw the focus rectangle of items
            @Override
            public void handleEvent(Event event) {
                event.detail = event.detail & ~SWT.FOCUSED;
            }
        });

        table.addTraverseListener(new TraverseListener() { // disable traversal with enter to allow it to start editing
            @Override
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) e.doit = false;
            }
        });

        // The Delete key removes every selected item. Each element is first offered to all
        // listeners, and a false answer returns at once: elements handled before it stay removed
        // and the viewer is not refreshed. After each removal, elementRemoved is sent.
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.DEL) deleteSelection();
            }

            private void deleteSelection() {
                Object[] os = null;
                if (table instanceof Table) os = ((Table) table).getSelection();
                else if (table instanceof Tree) os = ((Tree) table).getSelection();
                // Nothing happens without a selection.
                if (os == null || os.length == 0) return;

                for (Object o : os) {
                    Item item = (Item) o;
                    T element = safeCast(item.getData());
                    if (element == null) continue;

                    for (IInputModificationListener<T> inputModificationListener : inputModificationListeners) {
                        if (!inputModificationListener.elementAboutToBeRemoved(element)) return;
                    }

                    // Only tree items can have a parent item; table rows are always top-level and
                    // go through the input list.
                    T parentElement = null;
                    if (item instanceof TreeItem) {
                        TreeItem parentItem = ((TreeItem) item).getParentItem();
                        if (parentItem != null) {
                            parentElement = safeCast(parentItem.getData());
                        }
                    }
                    removeNode(element, parentElement);

                    for (IInputModificationListener<T> inputModificationListener : inputModificationListeners) {
                        inputModificationListener.elementRemoved(element);
                    }
                }
                viewer.refresh();
            }
        });
    }

    private ColumnViewerEditorActivationStrategy getEditingActivationStrategy() {
        // Editing starts on Enter, on keyboard traversal between cells, on a mouse click that
        // selects and on a programmatic request; every other event, including any other key, is
        // ignored.
        return new ColumnViewerEditorActivationStrategy(viewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) {
                    // only the Enter key starts editing here
                    if (event.character == SWT.CR) {
                        return true;
                    }
                    return false;
                } else if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) return true;
                else if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION) return true;
                else if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) return true;

                return false;
            }
        };
    }

    /**
     * Calls the no-argument constructor of editingElementType and rethrows any instantiation
     * failure unchecked. hasChildren calls it only to test for null, so it can run often; an
     * override that returns null for a parent gives that parent no editing row.
     */
    protected T newElementInstance(T parentElement) {
        try {
            return editingElementType.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The returned text is placed into "Add %s...", so the default shows "Add new...".
     */
    protected String newElementInstanceDisplayName(T parentElement) {
        return "new";
    }

    /**
     * Turns an editing element into a real node: listeners are told first, then it is appended
     * after its parent's current children and removed from the map, so the next content request
     * creates a new editing row. The sibling count does not include the editing element, because
     * it is added only to the provider's result.
     */
    private void confirmEditingNode(T node) {
        for (IInputModificationListener<T> inputModificationListener : inputModificationListeners) {
            inputModificationListener.elementAdded(node);
        }

        T parentNode = editingElements.getParentNodeByEditingElement(node);
        @SuppressWarnings("unchecked") Collection<T> siblings = parentNode == null ? (List<T>) viewer.getInput() : getChildNodes(parentNode);
        // Null siblings give index 0, inserting at the front.
        int insertionIndex = siblings != null ? siblings.size() : 0;

        editingElements.removeEditingElement(node);
        addNode(node, parentNode, insertionIndex);
    }

    /**
     * An unchecked cast with no type test, so it never fails here; null stays null.
     */
    private T safeCast(Object o) {
        if (o == null) return null;
        @SuppressWarnings("unchecked") T result = (T) o;
        return result;
    }

    /**
     * The cache is disposed after the widget tree, once no cell can still use its colours.
     */
    @Override
    public void dispose() {
        super.dispose();
        colourCache.dispose();
    }

    /**
     * Two identity maps kept as exact inverses of each other: at most one editing element per
     * parent, with the null key meaning the top level, which IdentityHashMap accepts.
     */
    private static class EditingElementMap<T> {
        private Map<T, T> editingElementsByParentNode = new IdentityHashMap<>();
        private Map<T, T> parentNodesByEditingElement = new IdentityHashMap<>();

        /**
         * An existing editing element for the same parent is replaced, and its reverse entry is
         * dropped first so both maps stay one-to-one.
         */
        public void put(T parentNode, T editingElement) {
            if (editingElementsByParentNode.containsKey(parentNode))
                parentNodesByEditingElement.remove(editingElementsByParentNode.remove(parentNode));
            editingElementsByParentNode.put(parentNode, editingElement);
            parentNodesByEditingElement.put(editingElement, parentNode);
        }

        public boolean containsEditingElement(T element) {
            return parentNodesByEditingElement.containsKey(element);
        }

        /**
         * Removes the reverse entry, then the forward entry under the parent it returned. Callers
         * pass only elements for which containsEditingElement holds, since for an unknown element
         * the inner remove yields null, which is the top-level key.
         */
        public void removeEditingElement(T element) {
            editingElementsByParentNode.remove(parentNodesByEditingElement.remove(element));
        }

        public void clear() {
            editingElementsByParentNode.clear();
            parentNodesByEditingElement.clear();
        }

        public T getEditingElementByParentNode(T parentNode) {
            return editingElementsByParentNode.get(parentNode);
        }

        public T getParentNodeByEditingElement(T editingElement) {
            return parentNodesByEditingElement.get(editingElement);
        }
    }

    /**
     * Builds each level from the model and adds the matching editing element at the end.
     */
    private class TreeTableContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            List<T> result = new ArrayList<>();

            // The input list is copied into a new list, so adding the editing row never changes
            // the model; input that is not a List shows only the editing row.
            if (inputElement instanceof List) result.addAll((List<T>) inputElement);

            if (editingElementType != null) {
                T editingElement = null;
                if ((editingElement = getEditingElement(null)) != null) result.add(editingElement);
            }

            return result.toArray();
        }

        /**
         * Reuses the editing element already recorded for this parent, so one object persists
         * across refreshes; otherwise it creates one with newElementInstance and records it. A
         * null result means no editing row.
         */
        private T getEditingElement(T parentNode) {
            T editingElement = editingElements.getEditingElementByParentNode(parentNode);

            if (editingElement == null && (editingElement = newElementInstance(parentNode)) != null) {
                editingElements.put(parentNode, editingElement);
            }

            return editingElement;
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            T parent = safeCast(parentElement);
            List<T> result = new ArrayList<>();

            if (parent != null) {
                Collection<T> childNodes = getChildNodes(parent);
                if (childNodes != null) result.addAll(childNodes);
            }

            // An editing row is added only under nodes that hasChildren accepts, which with
            // editing on includes every node whose canHaveChildren is true.
            if (editingElementType != null && hasChildren(parent)) {
                T editingElement = null;
                if ((editingElement = getEditingElement(parent)) != null) result.add(editingElement);
            }

            return result.toArray();
        }

        /**
         * No parent is ever reported; code here that needs a parent finds it through getPathToNode
         * or the TreeItem hierarchy instead.
         */
        @Override
        public Object getParent(Object element) {
            return null;
        }

        /**
         * Editing elements never expand. With editing on, a node that can have children expands,
         * to show its editing row, as long as newElementInstance gives a non-null result for it;
         * otherwise only a non-empty child collection makes it expandable.
         */
        @Override
        public boolean hasChildren(Object element) {
            T node = safeCast(element);
            if (node == null) return false;

            if (editingElementType != null && newElementInstance(node) != null) {
                if (isEditingElement(node)) return false;
                if (canHaveChildren(node)) return true;
            }

            if (getChildNodes(node).size() > 0) return true;

            return false;
        }
    }

    /**
     * Each constructor creates the viewer column at once, installs the label provider, attaches an
     * editor when allowed and editing is enabled, registers layout data and appends itself to
     * columns; subclasses override getText, setText and the other hooks.
     */
    public class Column {
        private ViewerColumn viewerColumn;
        /**
         * Set only by the two weight constructors without combo options, and used by pack as a
         * lower bound; every other constructor passes null.
         */
        private final Integer minimumWidth;
        /**
         * Only the LinkedHashMap form of the options is kept here, mapping stored values to
         * display text in the label provider; with an array of options it is null.
         */
        private final Map<String, String> comboOptions;

        /**
         * A fixed-width, editable column.
         */
        public Column(String text, int style, int widthInPixels) {
            this(text, style, null, new ColumnPixelData(widthInPixels), null, null, false, true);
        }

        public Column(String text, int style, int weight, int minimumWidth) {
            this(text, style, minimumWidth, new ColumnWeightData(weight, minimumWidth), null, null, false, true);
        }

        public Column(String text, int style, int weight, int minimumWidth, boolean allowEditing) {
            this(text, style, minimumWidth, new ColumnWeightData(weight, minimumWidth), null, null, false, allowEditing);
        }

        /**
         * With an array the stored value and the shown text are the same string.
         */
        public Column(String text, int style, int widthInPixels, String[] comboOptions, boolean allowNonComboValues) {
            this(text, style, null, new ColumnPixelData(widthInPixels), comboOptions, null, allowNonComboValues, true);
        }

        /**
         * The map keys are what setText receives, and the values are what the cell and the
         * drop-down show.
         */
        public Column(String text, int style, int widthInPixels, LinkedHashMap<String, String> comboOptions, boolean allowNonComboValues) {
            this(text, style, null, new ColumnPixelData(widthInPixels), null, comboOptions, allowNonComboValues, true);
        }

        public Column(String text, int style, int weight, int minimumWidth, String[] comboOptions, boolean allowNonComboValues) {
            this(text, style, null, new ColumnWeightData(weight, minimumWidth), comboOptions, null, allowNonComboValues, true);
        }

        public Column(String text, int style, int weight, int minimumWidth, LinkedHashMap<String, String> comboOptions, boolean allowNonComboValues) {
            this(text, style, null, new ColumnWeightData(weight, minimumWidth), null, comboOptions, allowNonComboValues, true);
        }

        /**
         * Returns the SWT column of whichever kind this viewer column wraps.
         */
        private Item getColumn() {
            if (viewerColumn instanceof TreeViewerColumn) return ((TreeViewerColumn) viewerColumn).getColumn();
            if (viewerColumn instanceof TableViewerColumn) return ((TableViewerColumn) viewerColumn).getColumn();
            return null;
        }

        /**
         * Finds this column's position in the control's column array, then returns the entry of
         * getColumnOrder at that position, or -1 if the column is absent; with columns never moved
         * both are the same, so the third column gives 2.
         */
        private int getColumnIndex() {
            Item column = getColumn();
            int index = -1;
            Item[] allColumns = null;
            if (viewer instanceof TreeViewer) {
                allColumns = ((TreeViewer) viewer).getTree().getColumns();
            }
            if (viewer instanceof TableViewer) {
                allColumns = ((TableViewer) viewer).getTable().getColumns();
            }
            for (int i = 0; i < allColumns.length; i++) {
                if (allColumns[i].equals(column)) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return index;
            }

            if (viewer instanceof TreeViewer) {
                return ((TreeViewer) viewer).getTree().getColumnOrder()[index];
            }
            if (viewer instanceof TableViewer) {
                return ((TableViewer) viewer).getTable().getColumnOrder()[index];
            }
            return index;
        }

        /**
         * When both option forms are given, the map takes precedence. Layout data only applies
         * when the parent layout is a column layout, which the TableControl constructor always
         * sets.
         */
        private Column(String text, int style, Integer minimumWidth, ColumnLayoutData columnLayoutData, String[] comboOptions, LinkedHashMap<String, String> comboOptionsLong, boolean allowNonComboValues, boolean allowEditing) {
            this.minimumWidth = minimumWidth;
            this.comboOptions = comboOptionsLong;

            if (viewer instanceof TreeViewer) {
                viewerColumn = new TreeViewerColumn((TreeViewer) viewer, style);
                ((TreeViewerColumn) viewerColumn).getColumn().setText(text);
            }

            if (viewer instanceof TableViewer) {
                viewerColumn = new TableViewerColumn((TableViewer) viewer, style);
                ((TableViewerColumn) viewerColumn).getColumn().setText(text);
            }

            viewerColumn.setLabelProvider(new ColumnLabelProvider());

            if (allowEditing && editingElementType != null) {
                EditingSupport editingSupport;
                if (comboOptionsLong != null) {
                    editingSupport = new ComboColumnEditorSupport(comboOptionsLong, allowNonComboValues);
                } else if (comboOptions != null) {
                    editingSupport = new ComboColumnEditorSupport(comboOptions, allowNonComboValues);
                } else {
                    editingSupport = new ColumnEditingSupport();
                }

                viewerColumn.setEditingSupport(editingSupport);
            }

            // The viewer's control has this TableControl as its parent, so this is the column
            // layout set in the constructor.
            Layout layout = viewerColumn.getViewer().getControl().getParent().getLayout();
            if (layout instanceof AbstractColumnLayout) ((AbstractColumnLayout) layout).setColumnData(getColumn(), columnLayoutData);

            // Appending last means columns only ever holds fully built columns.
            columns.add(this);
        }

        /**
         * Sizes the column to its content, then raises it to minimumWidth if needed; with a
         * minimum of 80 and a packed width of 50 the column ends up 80 wide.
         */
        public void pack() {
            if (viewerColumn instanceof TreeViewerColumn) {
                TreeColumn column = ((TreeViewerColumn) viewerColumn).getColumn();
                column.pack();
                if (minimumWidth != null && minimumWidth > 0 && column.getWidth() < minimumWidth) {
                    column.setWidth(minimumWidth);
                }
            }

            if (viewerColumn instanceof TableViewerColumn) {
                TableColumn column = ((TableViewerColumn) viewerColumn).getColumn();
                column.pack();
                if (minimumWidth != null && minimumWidth > 0 && column.getWidth() < minimumWidth) {
                    column.setWidth(minimumWidth);
                }
            }
        }

        /**
         * With editing on, every cell is editable by default; an override also moves the "Add ..."
         * prompt, which goes to the first column that accepts the element.
         */
        protected boolean canEdit(T element) {
            if (editingElementType != null) return true;
            return false;
        }

        /**
         * The label provider passes the cached default background; returning null keeps that
         * default.
         */
        protected Color getBackgroundColor(T element, Color defaultBackgroundColor) {
            return null;
        }

        /**
         * Read by the label provider once enableTooltips has been called; null gives no tooltip.
         */
        protected String getTooltipText(T element) {
            return null;
        }

        protected Image getImage(T element) {
            return null;
        }

        /**
         * True both masks the shown text and makes the text editor use SWT.PASSWORD.
         */
        protected boolean isPassword(T element) {
            return false;
        }

        /**
         * String.valueOf turns a null element into "null".
         */
        protected String getText(T element) {
            return String.valueOf(element);
        }

        /**
         * Only editing elements get styled text, and only in the first editable column, where the
         * prompt is drawn in qualifier style across its whole length; their other cells stay empty
         * through safeGetText.
         */
        protected StyledString getStyledText(T element) {
            if (!isEditingElement(element)) return null;

            Integer firstEditingColumnIndex = getFirstEditingColumnIndex(element);
            if (firstEditingColumnIndex != null && getColumnIndex() == firstEditingColumnIndex) {
                String typeName = newElementInstanceDisplayName(element);
                String addNewMessage = String.format("Add %s...", typeName);
                StyledString styledText = new StyledString(addNewMessage);
                styledText.setStyle(0, addNewMessage.length(), StyledString.QUALIFIER_STYLER);
                return styledText;

            } else {
                return null;
            }
        }

        /**
         * Does nothing by default; both editors call it with null for blank or cleared values.
         */
        protected void setText(T element, String value) {
        }

        /**
         * Editing rows show no model text, and a null from getText becomes an empty string.
         */
        private String safeGetText(T element) {
            if (isEditingElement(element)) return "";
            String s = getText(element);
            return s == null ? "" : s;
        }

        /**
         * NO_FOCUS keeps the provider from painting its own focus styling, which is left to the
         * focus-cell highlighter.
         */
        private class ColumnLabelProvider extends StyledCellLabelProvider {
            private Color defaultBackgroundColor;

            public ColumnLabelProvider() {
                super(StyledCellLabelProvider.NO_FOCUS);
            }

            /**
             * Builds the cell in a fixed order: plain text, combo display mapping, password
             * masking, then styled text for editing rows, which overrides all of them, then
             * background, then the final text and image.
             */
            @Override
            public void update(ViewerCell cell) {
                T element = (T) cell.getElement();

                // Image and text
                Image image = Column.this.getImage(element);
                String text = Column.this.safeGetText(element);

                // Stored values are shown through the options map; with {"y" → "Yes"} the text "y"
                // appears as "Yes", and text that is not a key is shown unchanged.
                if (comboOptions != null && comboOptions.containsKey(text)) {
                    text = comboOptions.get(text);
                }

                // PasswordUtils.replaceWithStars receives the text after any combo mapping has
                // been applied.
                if (Column.this.isPassword(element)) {
                    text = PasswordUtils.replaceWithStars(text);
                }

                // Styled text
                StyleRange[] oldStyleRanges = cell.getStyleRanges();
                // Cells without styled text get an empty range array, which clears ranges left
                // from an earlier update.
                StyleRange[] newStyleRanges = new StyleRange[0];
                StyledString styledText = Column.this.getStyledText(element);
                if (styledText != null) {
                    text = styledText.getString();
                    newStyleRanges = styledText.getStyleRanges();
                }

                if (!Arrays.equals(oldStyleRanges, newStyleRanges)) {
                    cell.setStyleRanges(newStyleRanges);
                    if (cell.getText().equals(text)) cell.setText(""); // reset the text so the new style ranges are applied
                }

                // Background color
                if (defaultBackgroundColor == null || defaultBackgroundColor.isDisposed()) {
                    // The default background is captured once from a cell and kept through
                    // colourCache by its RGBA value, and captured again only after that colour has
                    // been disposed.
                    Color cellbackground = cell.getBackground();
                    if (cellbackground != null) {
                        defaultBackgroundColor = colourCache.getColour(cellbackground.getRGBA());
                    }
                }

                // A subclass colour wins; otherwise the captured default is set again, which
                // undoes a colour set for a previous element in the same cell.
                Color backgroundColor = Column.this.getBackgroundColor(element, defaultBackgroundColor);
                cell.setBackground(backgroundColor != null ? backgroundColor : defaultBackgroundColor);

                // Set values
                cell.setText(text);
                cell.setImage(image);
            }

            /**
             * Tooltip text comes from the column, per element.
             */
            @Override
            public String getToolTipText(Object element) {
                return Column.this.getTooltipText((T) element);
            }
        }

        /**
         * Exchanges indexes with ComboBoxCellEditor: comboOptions holds what setText receives and
         * displayValues what the drop-down lists, matched by position; the array form uses one
         * array for both.
         */
        private class ComboColumnEditorSupport extends EditingSupport {
            private final boolean allowNonComboValues;
            private final String[] comboOptions;
            private final String[] displayValues;

            public ComboColumnEditorSupport(String[] comboOptions, boolean allowNonComboValues) {
                this(comboOptions, comboOptions, allowNonComboValues);
            }

            public ComboColumnEditorSupport(LinkedHashMap<String, String> comboOptions, boolean allowNonComboValues) {
                // A LinkedHashMap iterates keys and values in the same order, so position i in
                // both arrays belongs to the same entry.
                this(comboOptions.keySet().toArray(new String[0]), comboOptions.values().toArray(new String[0]), allowNonComboValues);
            }

            public ComboColumnEditorSupport(String[] comboOptions, String[] displayValues, boolean allowNonComboValues) {
                super(viewer);
                this.allowNonComboValues = allowNonComboValues;
                this.comboOptions = comboOptions;
                this.displayValues = displayValues;
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                // A new editor is built on each request, listing the display strings.
                return new ComboBoxCellEditor(table, displayValues);
            }

            @Override
            protected boolean canEdit(Object element) {
                return Column.this.canEdit((T) element);
            }

            /**
             * Reports the index of the current text among the stored options, or -1 when it is not
             * one of them.
             */
            @Override
            protected Object getValue(Object element) {
                T typedElement = (T) element;
                String text = Column.this.getText(typedElement);
                for (int i = 0; i < comboOptions.length; i++) {
                    if (comboOptions[i].equals(text)) {
                        return i;
                    }
                }

                return -1;
            }

            /**
             * When no item is selected, typed text is resolved: first an exact display match, then
             * a case-insensitive one, then the raw text if other values are allowed. With
             * displayValues ["Yes", "No"] and typed "no", the exact search fails and the second
             * gives index 1; text that matches nothing is dropped unless other values are allowed.
             */
            private Object getCellEditorValue(CellEditor cellEditor) {
                Object value = cellEditor.getValue();
                if (value == null || value == (Object) (-1)) {
                    // ComboBoxCellEditor's control is a CCombo, which holds whatever the user
                    // typed.
                    String text = ((CCombo) cellEditor.getControl()).getText();
                    if (text != null && !text.isEmpty()) {
                        for (int i = 0; i < displayValues.length; i++) {
                            if (displayValues[i].equals(text)) {
                                value = i;
                                break;
                            }
                        }

                        if (value == null || value == (Object) (-1)) {
                            for (int i = 0; i < displayValues.length; i++) {
                                if (displayValues[i].equalsIgnoreCase(text)) {
                                    value = i;
                                    break;
                                }
                            }
                        }

                        if (value == null || value == (Object) (-1)) {
                            if (allowNonComboValues) {
                                value = text;
                            }
                        }
                    }
                }

                return value;
            }

            /**
             * Saves the resolved value instead of the editor's raw index, so typed text is not
             * lost.
             */
            @Override
            protected void saveCellEditorValue(CellEditor cellEditor, ViewerCell cell) {
                Object value = getCellEditorValue(cellEditor);
                setValue(cell.getElement(), value);
            }

            /**
             * An editing element is confirmed only for a non-default value; null and index 0 count
             * as default, so picking the first option on an "Add ..." row does not create an
             * element. An index outside the options stores null, and typed text is stored as is.
             */
            @Override
            protected void setValue(Object element, Object value) {
                T typedElement = (T) element;

                boolean refreshTable = false;
                boolean valueIsDefault = value == null || value instanceof Integer && (int) (Integer) value == 0;
                if (isEditingElement(typedElement) && !valueIsDefault) {
                    confirmEditingNode(typedElement);
                    refreshTable = true;
                }

                if (value == null) {
                    setText(typedElement, null);

                } else if (value instanceof Integer) {
                    String textValue = null;
                    int index = (Integer) value;
                    if (index >= 0 && index < comboOptions.length) {
                        textValue = comboOptions[index];
                    }

                    setText(typedElement, textValue);

                } else if (value instanceof String) {
                    setText(typedElement, value.toString());
                }

                // Confirming changes the set of rows, since the new node appears and a new editing
                // row is created, so the whole viewer is refreshed; otherwise only this element is
                // updated.
                if (refreshTable) viewer.refresh();
                else viewer.update(element, null);
            }
        }

        /**
         * Plain text editing; password columns get an editor that hides what is typed.
         */
        private class ColumnEditingSupport extends EditingSupport {

            public ColumnEditingSupport() {
                super(viewer);
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                T typedElement = (T) element;
                if (isPassword(typedElement)) {
                    return new TextCellEditor(table, SWT.PASSWORD);
                } else {
                    return new TextCellEditor(table);
                }
            }

            @Override
            protected boolean canEdit(Object element) {
                return Column.this.canEdit((T) element);
            }

            /**
             * Editing rows start with an empty editor, since safeGetText returns "" for them.
             */
            @Override
            protected Object getValue(Object element) {
                T typedElement = (T) element;
                return safeGetText(typedElement);
            }

            /**
             * A null or empty value is stored as null and does not confirm an editing element; any
             * other text confirms it first and is then stored as is.
             */
            @Override
            protected void setValue(Object element, Object value) {
                T typedElement = (T) element;
                boolean blank = value == null || value.toString().isEmpty();
                boolean refreshTable = false;
                if (isEditingElement(typedElement) && !blank) {
                    confirmEditingNode(typedElement);
                    refreshTable = true;
                }

                setText(typedElement, blank ? null : value.toString());

                // If the element no longer maps to its own item, as after a confirmation has
                // changed the rows, a single-item update would miss it, so the whole viewer is
                // refreshed.
                Widget widget = viewer.testFindItem(element);
                if (widget == null || widget.getData() != element) {
                    refreshTable = true;
                }
                if (refreshTable) viewer.refresh();
                else viewer.update(element, null);
            }
        }
    }

    /**
     * tableAboutToBeReordered runs before any change and can veto with false; tableReordered gets
     * the whole top-level input once the move is done.
     */
    public interface IReorderListener<T> {
        boolean tableAboutToBeReordered(List<T> selectedElements, T insertionParent, int insertionIndex);

        void tableReordered(List<T> elements);
    }

    /**
     * inputSet receives the list the viewer actually holds; elementAdded is sent when an editing
     * element is confirmed, before it is inserted; elementAboutToBeRemoved can veto a Delete-key
     * removal, and elementRemoved follows each one.
     */
    public interface IInputModificationListener<T> {
        void inputSet(List<T> input);

        void elementAdded(T element);

        void elementRemoved(T element);

        boolean elementAboutToBeRemoved(T element);
    }

    /**
     * Makes TreePath prefix tests and comparisons follow isSameNode instead of equals.
     */
    private class ElementComparator implements IElementComparer {
        @Override
        public boolean equals(Object a, Object b) {
            return isSameNode((T) a, (T) b);
        }

        @Override
        public int hashCode(Object element) {
            // Falls back to the element's own hashCode, and 0 for null.
            return Objects.hashCode(element);
        }
    }
}
