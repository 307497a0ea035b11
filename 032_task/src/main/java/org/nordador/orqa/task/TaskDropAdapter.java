package org.nordador.orqa.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.part.ResourceTransfer;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;

/**
 * Drop target for task steps (dragged within or between task editors) and for runnable model files,
 * which become steps calling that file. Location values are those of {@link ViewerDropAdapter}.
 */
public class TaskDropAdapter extends ViewerDropAdapter {
    private final TaskModel model;

    public TaskDropAdapter(TreeViewer viewer, TaskModel model) {
        super(viewer);
        this.model = model;
    }

    public int getSupportedOperations() {
        return DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
    }

    public Transfer[] getSupportedTransferTypes() {
        return new Transfer[] {
                LocalSelectionTransfer.getTransfer(),
                ResourceTransfer.getInstance()
        };
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        if (ResourceTransfer.getInstance().isSupportedType(transferType)) {
            return true;
        }
        if (!LocalSelectionTransfer.getTransfer().isSupportedType(transferType)) {
            return false;
        }
        // A step can't be dropped onto itself or into one of its own descendants.
        if (target instanceof TaskStep && LocalSelectionTransfer.getTransfer().getSelection() instanceof IStructuredSelection) {
            for (Object dragged : ((IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection()).toList()) {
                if (dragged == target || (dragged instanceof TaskStep && ((TaskStep) target).isDescendantOf((TaskStep) dragged))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean performDrop(Object data) {
        Object target = getCurrentTarget();
        int location = target instanceof TaskStep ? getCurrentLocation() : LOCATION_NONE;
        return insertData(model, getViewer(), data, location, target instanceof TaskStep ? (TaskStep) target : null, false);
    }

    /**
     * Inserts copies of the dropped steps, or steps calling the dropped files, relative to the target step: before
     * it, after it, into it (if its operation has children, otherwise after it) or, without a target, at the end of
     * the task.
     *
     * @param copyTaskProperties also copies the parameters, metadata, prerequisites and dependencies of the steps'
     *            own task into the model (making a task out of steps)
     * @return whether anything was inserted
     */
    public static boolean insertData(TaskModel model, Viewer viewer, Object data, int location, TaskStep target, boolean copyTaskProperties) {
        List<Object> elements = new ArrayList<>();
        if (data instanceof IStructuredSelection) {
            elements.addAll(((IStructuredSelection) data).toList());
        } else if (data instanceof Collection) {
            elements.addAll((Collection<?>) data);
        } else if (data instanceof Object[]) {
            for (Object element : (Object[]) data) {
                elements.add(element);
            }
        } else if (data != null) {
            elements.add(data);
        }

        final List<TaskStep> newSteps = new ArrayList<>();
        TaskModel sourceModel = null;
        for (Object element : elements) {
            if (element instanceof TaskStep) {
                TaskStep step = (TaskStep) element;
                // A step whose ancestor is dropped too comes along with that ancestor's copy.
                if (hasSelectedAncestor(step, elements)) {
                    continue;
                }
                if (sourceModel == null) {
                    sourceModel = step.getModel();
                }
                newSteps.add(new TaskStep(step));
            } else {
                IFile file = TypeAdapter.adapt(element, IFile.class);
                if (file == null) {
                    continue;
                }
                IExecutorDescriptor descriptor = ExecutionRegistry.getDefaultInstance().getDescriptorForFile(file.getProjectRelativePath(),
                        ProjectManager.getDefaultInstance().getProjectStore());
                if (descriptor instanceof FileExecutorDescriptor) {
                    newSteps.add(new TaskStep(descriptor.getURI(null)));
                }
            }
        }

        if (newSteps.isEmpty()) {
            return false;
        }

        final TaskStepParent parent;
        final int index;
        if (target == null || target.getParent() == null) {
            parent = model;
            index = model.getChildren().size();
        } else if (location == LOCATION_ON && target.getDescriptor().hasChildren()) {
            parent = target;
            index = target.getChildren().size();
        } else {
            parent = target.getParent();
            int targetIndex = parent.getChildren().indexOf(target);
            index = location == LOCATION_BEFORE ? targetIndex : targetIndex + 1;
        }

        final TaskModel propertiesSource = copyTaskProperties ? sourceModel : null;
        model.alterModelAsSingleAction(new Runnable() {
            @Override
            public void run() {
                int insertionIndex = index;
                for (TaskStep newStep : newSteps) {
                    parent.addChild(insertionIndex++, newStep);
                }
                if (propertiesSource != null) {
                    copyTaskProperties(propertiesSource, model);
                }
            }
        });

        if (viewer != null) {
            viewer.refresh();
            viewer.setSelection(new StructuredSelection(newSteps));
        }
        return true;
    }

    private static boolean hasSelectedAncestor(TaskStep step, List<Object> elements) {
        for (TaskStepParent parent = step.getParent(); parent instanceof TaskStep; parent = parent.getParent()) {
            if (elements.contains(parent)) {
                return true;
            }
        }
        return false;
    }

    private static void copyTaskProperties(TaskModel source, TaskModel target) {
        if (source.getParameters() != null) {
            target.setParameters(new ArrayList<>(source.getParameters()));
        }
        if (source.getMetadata() != null) {
            Map<String, TaskParameter> metadata = new HashMap<>();
            for (Map.Entry<String, TaskParameter> entry : source.getMetadata().entrySet()) {
                metadata.put(entry.getKey(), entry.getValue().copy());
            }
            target.setMetadata(metadata);
        }
        if (source.getPrerequisites() != null) {
            List<TaskPrerequisite> prerequisites = new ArrayList<>();
            for (TaskPrerequisite prerequisite : source.getPrerequisites()) {
                prerequisites.add(prerequisite.copy());
            }
            target.setPrerequisites(prerequisites);
        }
        if (source.getDependencies() != null) {
            List<TaskDependency> dependencies = new ArrayList<>();
            for (TaskDependency dependency : source.getDependencies()) {
                dependencies.add(dependency.copy());
            }
            target.setDependencies(dependencies);
        }
    }
}
