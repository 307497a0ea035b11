/*
 * Starts drags from a task viewer by wrapping the current tree selection, together with its source
 * TaskModel, in a TaskDragSelection. The wrapper is placed in the shared LocalSelectionTransfer
 * for the drop side to read. When a move finishes, the dragged steps are deleted from the source
 * unless the wrapper's flag shows they were already removed. The transfer's selection is cleared
 * after every drag. Both copy and move are offered, always through the local selection transfer.
 */
package org.nordador.orqa.task;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

public class TaskDragAdapter extends DragSourceAdapter {
    private final Viewer viewer;
    private final TaskModel model;

    public TaskDragAdapter(Viewer viewer, TaskModel model) {
        this.viewer = viewer;
        this.model = model;
    }

    public int getSupportedOperations() {
        return DND.DROP_COPY | DND.DROP_MOVE;
    }

    public Transfer[] getSupportedTransferTypes() {
        return new Transfer[] {
                LocalSelectionTransfer.getTransfer()
        };
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // The cast assumes the viewer yields a tree selection; the model is kept so the drop side
        // can tell which task the steps come from.
        TaskDragSelection selection = new TaskDragSelection((ITreeSelection)viewer.getSelection(), model);
        LocalSelectionTransfer.getTransfer().setSelection(selection);
        // An empty selection cancels the drag before anything is transferred.
        event.doit = !selection.isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Hands over the same wrapper object stored in dragStart rather than serialised data.
        event.data = LocalSelectionTransfer.getTransfer().getSelection();
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Read back from the transfer, so a flag set on the wrapper during the drop is visible
        // here.
        TaskDragSelection dragData = (TaskDragSelection)LocalSelectionTransfer.getTransfer().getSelection();

        // a move removes the dragged steps from the source
        if ((event.detail == DND.DROP_MOVE) && !dragData.isSelectionRemovedFromSource()) {
            // delete the selected step(s)
            TaskCommandHandler.deleteSelection(dragData, true);
            // Marks the removal so that a later check on the same wrapper does not delete the
            // steps a second time.
            dragData.setSelectionRemovedFromSource(true);
        }

        // clear the global
        LocalSelectionTransfer.getTransfer().setSelection(null);
    }

    /**
     * Forwards every ITreeSelection call to the wrapped selection and adds only the source model
     * and the removed-from-source flag.
     */
    public static class TaskDragSelection implements ITreeSelection {
        private final ITreeSelection sourceSelection;
        private final TaskModel sourceModel;
        private boolean selectionRemovedFromSource = false;

        public TaskDragSelection(ITreeSelection sourceSelection, TaskModel sourceModel) {
            this.sourceSelection = sourceSelection;
            this.sourceModel = sourceModel;
        }

        public TaskModel getSourceModel() {
            return this.sourceModel;
        }

        public boolean isSelectionRemovedFromSource() {
            return this.selectionRemovedFromSource;
        }

        public void setSelectionRemovedFromSource(boolean selectionRemovedFromSource) {
            this.selectionRemovedFromSource = selectionRemovedFromSource;
        }

        @Override
        public boolean isEmpty() {
            return sourceSelection.isEmpty();
        }

        @Override
        public Object getFirstElement() {
            return sourceSelection.getFirstElement();
        }

        @Override
        public Iterator iterator() {
            return sourceSelection.iterator();
        }

        @Override
        public int size() {
            return sourceSelection.size();
        }

        @Override
        public Object[] toArray() {
            return sourceSelection.toArray();
        }

        @Override
        public List toList() {
            return sourceSelection.toList();
        }

        @Override
        public TreePath[] getPaths() {
            return sourceSelection.getPaths();
        }

        @Override
        public TreePath[] getPathsFor(Object element) {
            return sourceSelection.getPathsFor(element);
        }
    }
}
