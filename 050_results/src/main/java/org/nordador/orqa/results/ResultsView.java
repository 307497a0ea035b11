package org.nordador.orqa.results;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.nordador.orqa.core.execution.ExecutionContext;

/**
 * "Results" view: the steps of the runs of this workbench, in the order they start, while the view is open. A
 * selected step adapts to the UUID of its execution context, so the Preview view shows the step's value.
 */
public class ResultsView extends ViewPart {

	public static final String ID = ResultsView.class.getName();

	/**
	 * The open results views. Only used in the UI thread.
	 */
	private static final List<ResultsView> openViews = new ArrayList<ResultsView>();

	private final List<Step> steps = new ArrayList<Step>();
	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		addColumn("Run", 150, step -> step.run);
		addColumn("Step", 300, step -> step.name);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(steps);
		getSite().setSelectionProvider(viewer);
		openViews.add(this);
	}

	private void addColumn(String title, int width, Function<Step, String> text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((Step) element);
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		openViews.remove(this);
		super.dispose();
	}

	/**
	 * Adds a started step to the open views. The step is named by its context, and its run by the nearest context
	 * (the step's own or an ancestor's) that starts a root report.
	 */
	static void addStep(ExecutionContext context) {
		ExecutionContext run = context;
		while (!run.isRootReport() && run.getParent() != null) {
			run = run.getParent();
		}
		final Step step = new Step(run.getName(), context.getName(), context.getId());
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (ResultsView view : openViews) {
					if (!view.viewer.getControl().isDisposed()) {
						view.steps.add(step);
						view.viewer.add(step);
					}
				}
			}
		});
	}

	/**
	 * A step of a run. It keeps its context's UUID, which is also what keeps the step's cached preview.
	 */
	private static class Step implements IAdaptable {
		private final String run;
		private final String name;
		private final UUID id;

		Step(String run, String name, UUID id) {
			this.run = run;
			this.name = name;
			this.id = id;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return adapter == UUID.class ? adapter.cast(id) : null;
		}
	}
}
