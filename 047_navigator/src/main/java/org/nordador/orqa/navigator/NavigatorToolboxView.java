package org.nordador.orqa.navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.actions.RenameResourceAction;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.part.ViewPart;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.execution.registry.ExecutionRegistry;
import org.nordador.orqa.core.execution.registry.IExecutorDescriptor;
import org.nordador.orqa.core.ui.EditorUtils;
import org.nordador.orqa.core.ui.MenuUtils;
import org.nordador.orqa.task.TaskDropAdapter;
import org.nordador.orqa.task.TaskEditor;
import org.nordador.orqa.task.TaskStep;

/**
 * The navigator toolbox: the files of the Model project above, opened in their editors on double-click, and the
 * operations the execution registry knows below, by category, which a double-click adds to the active task editor
 * and which can be dragged into a task. The site's selection is that of the tree last focused.
 */
public class NavigatorToolboxView extends ViewPart {

	public static final String ID = NavigatorToolboxView.class.getName();

	private static final Logger LOG = Logger.getLogger(NavigatorToolboxView.class);

	private TreeViewer modelViewer;
	private TreeViewer toolboxViewer;
	private LocalResourceManager resources;

	@Override
	public void createPartControl(Composite parent) {
		resources = new LocalResourceManager(JFaceResources.getResources(), parent);
		SashForm sash = new SashForm(parent, SWT.VERTICAL);

		modelViewer = new TreeViewer(sash, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		modelViewer.setContentProvider(new WorkbenchContentProvider());
		modelViewer.setLabelProvider(new WorkbenchLabelProvider());
		modelViewer.setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				return element instanceof IContainer ? 0 : 1;
			}
		});
		// The project's own settings (.project, .settings) are no model files.
		modelViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return !(element instanceof IResource && ((IResource) element).getName().startsWith("."));
			}
		});
		modelViewer.setInput(ProjectManager.getDefaultInstance().getProject());
		modelViewer.addDoubleClickListener(event -> openModelElement(((IStructuredSelection) event.getSelection()).getFirstElement()));
		modelViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK,
				new Transfer[] { LocalSelectionTransfer.getTransfer(), ResourceTransfer.getInstance() }, new DragSourceAdapter() {
					@Override
					public void dragStart(DragSourceEvent event) {
						LocalSelectionTransfer.getTransfer().setSelection(modelViewer.getSelection());
					}

					@Override
					public void dragSetData(DragSourceEvent event) {
						if (ResourceTransfer.getInstance().isSupportedType(event.dataType)) {
							event.data = ((IStructuredSelection) modelViewer.getSelection()).toList().toArray(new IResource[0]);
						} else {
							event.data = modelViewer.getSelection();
						}
					}
				});

		toolboxViewer = new TreeViewer(sash, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		toolboxViewer.setContentProvider(new ToolboxContentProvider());
		toolboxViewer.setLabelProvider(new ToolboxLabelProvider());
		ColumnViewerToolTipSupport.enableFor(toolboxViewer);
		toolboxViewer.setInput(ExecutionRegistry.getDefaultInstance());
		toolboxViewer.addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof IExecutorDescriptor) {
				insertIntoActiveTask((IExecutorDescriptor) element);
			} else if (element != null) {
				toolboxViewer.setExpandedState(element, !toolboxViewer.getExpandedState(element));
			}
		});
		toolboxViewer.addDragSupport(DND.DROP_COPY, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				List<TaskStep> steps = newSteps(toolboxViewer.getStructuredSelection());
				event.doit = !steps.isEmpty();
				LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(steps));
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = LocalSelectionTransfer.getTransfer().getSelection();
			}
		});
		sash.setWeights(new int[] { 60, 40 });

		getSite().setSelectionProvider(new FocusSelectionProvider());
		MenuUtils.createContextMenu(modelViewer, getSite());

		// Delete, rename (with the refactoring of the references) and refresh of the Model files.
		IActionBars actionBars = getViewSite().getActionBars();
		DeleteResourceAction deleteAction = new DeleteResourceAction(getSite());
		RenameResourceAction renameAction = new RenameResourceAction(getSite());
		RefreshAction refreshAction = new RefreshAction(getSite());
		for (SelectionListenerAction action : List.of(deleteAction, renameAction, refreshAction)) {
			modelViewer.addSelectionChangedListener(action);
		}
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameAction);
		actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
	}

	/**
	 * A file opens in its editor; a folder opens or closes.
	 */
	private void openModelElement(Object element) {
		if (element instanceof IFile) {
			try {
				EditorUtils.openEditor((IFile) element);
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage(), e);
			}
		} else if (element != null) {
			modelViewer.setExpandedState(element, !modelViewer.getExpandedState(element));
		}
	}

	/**
	 * Adds a step calling the operation at the end of the task in the active task editor.
	 */
	private void insertIntoActiveTask(IExecutorDescriptor operation) {
		IEditorPart editor = getSite().getPage().getActiveEditor();
		if (editor instanceof TaskEditor) {
			TaskDropAdapter.insertData(((TaskEditor) editor).getModel(), null, newSteps(new StructuredSelection(operation)),
					TaskDropAdapter.LOCATION_NONE, null, false);
		}
	}

	private static List<TaskStep> newSteps(IStructuredSelection selection) {
		List<TaskStep> steps = new ArrayList<>();
		for (Object element : selection.toList()) {
			if (element instanceof IExecutorDescriptor) {
				steps.add(new TaskStep(((IExecutorDescriptor) element).getURI(null)));
			}
		}
		return steps;
	}

	public TreeViewer getModelViewer() {
		return modelViewer;
	}

	public TreeViewer getToolboxViewer() {
		return toolboxViewer;
	}

	@Override
	public void setFocus() {
		modelViewer.getControl().setFocus();
	}

	/**
	 * Operations by category (sorted by name), the categories sorted by name.
	 */
	private static class ToolboxContentProvider implements ITreeContentProvider {
		private Map<String, List<IExecutorDescriptor>> categories = new TreeMap<>();

		@Override
		public Object[] getElements(Object inputElement) {
			categories = new TreeMap<>();
			for (IExecutorDescriptor operation : ((ExecutionRegistry) inputElement).getRegisteredOperations()) {
				if (operation.isAdvanced()) {
					continue;
				}
				String category = operation.getCategory() == null || operation.getCategory().isEmpty() ? "Other" : operation.getCategory();
				categories.computeIfAbsent(category, c -> new ArrayList<>()).add(operation);
			}
			categories.values().forEach(list -> list.sort((a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()))));
			return categories.keySet().toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			List<IExecutorDescriptor> operations = categories.get(parentElement);
			return operations == null ? new Object[0] : operations.toArray();
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof String;
		}
	}

	private class ToolboxLabelProvider extends ColumnLabelProvider {
		private final Image folderImage = getSite().getWorkbenchWindow().getWorkbench().getSharedImages()
				.getImage(org.eclipse.ui.ISharedImages.IMG_OBJ_FOLDER);

		@Override
		public String getText(Object element) {
			return element instanceof IExecutorDescriptor ? ((IExecutorDescriptor) element).getName() : String.valueOf(element);
		}

		@Override
		public Image getImage(Object element) {
			if (!(element instanceof IExecutorDescriptor)) {
				return folderImage;
			}
			ImageDescriptor icon = ((IExecutorDescriptor) element).getIcon();
			return icon == null ? null : resources.create(icon);
		}

		@Override
		public String getToolTipText(Object element) {
			return element instanceof IExecutorDescriptor ? ((IExecutorDescriptor) element).getDescription() : null;
		}
	}

	/**
	 * The selection of the tree that last had the focus.
	 */
	private class FocusSelectionProvider implements ISelectionProvider, ISelectionChangedListener {
		private final org.eclipse.core.runtime.ListenerList<ISelectionChangedListener> listeners = new org.eclipse.core.runtime.ListenerList<>();
		private TreeViewer current = modelViewer;

		FocusSelectionProvider() {
			for (TreeViewer viewer : new TreeViewer[] { modelViewer, toolboxViewer }) {
				viewer.addSelectionChangedListener(this);
				viewer.getControl().addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						if (current != viewer) {
							current = viewer;
							fire(new SelectionChangedEvent(FocusSelectionProvider.this, viewer.getSelection()));
						}
					}
				});
			}
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			current = (TreeViewer) event.getSelectionProvider();
			fire(new SelectionChangedEvent(this, event.getSelection()));
		}

		private void fire(SelectionChangedEvent event) {
			for (ISelectionChangedListener listener : listeners) {
				listener.selectionChanged(event);
			}
		}

		@Override
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		@Override
		public ISelection getSelection() {
			return current.getSelection();
		}

		@Override
		public void setSelection(ISelection selection) {
			current.setSelection(selection);
		}
	}
}
