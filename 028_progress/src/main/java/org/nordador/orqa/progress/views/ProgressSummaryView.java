package org.nordador.orqa.progress.views;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.execution.results.ExecutionStatus;

/**
 * The tree of the run's reports (steps with their own report) with status and runtime. Its rows are TreeNodes
 * whose value is the ExecutionReport.
 */
public class ProgressSummaryView {

	private final ExecutionReport report;
	private final TreeViewer viewer;

	public ProgressSummaryView(Composite parent, ExecutionReport report) {
		this.report = report;
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new TreeNodeContentProvider());
		column("Step", 300, node -> node.getName());
		column("Status", 150, node -> ExecutionStatus.statusForReport(node).toString());
		column("Runtime", 100, Reports::runtime);
		refreshReport();
	}

	private interface Text {
		String of(ExecutionReport report);
	}

	private void column(String name, int width, Text text) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(name);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.of((ExecutionReport) ((TreeNode) element).getValue());
			}
		});
	}

	/**
	 * The summary is shown for every run.
	 */
	public static boolean isAvailable(ExecutionReport report) {
		return report != null;
	}

	public void refreshReport() {
		if (viewer.getControl().isDisposed()) {
			return;
		}
		viewer.setInput(new TreeNode[] { toNode(report, null) });
		viewer.expandAll();
	}

	private static TreeNode toNode(ExecutionReport report, TreeNode parent) {
		TreeNode node = new TreeNode(report);
		node.setParent(parent);
		List<ExecutionReport> children = report.getChildren();
		TreeNode[] childNodes = new TreeNode[children.size()];
		for (int i = 0; i < childNodes.length; i++) {
			childNodes[i] = toNode(children.get(i), node);
		}
		node.setChildren(childNodes);
		return node;
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		viewer.addDoubleClickListener(listener);
	}
}
