package org.nordador.orqa.progress.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.results.ExecutionReport;
import org.nordador.orqa.core.ui.EditorUtils;
import org.nordador.orqa.progress.ProgressReportListener;

/**
 * The files the run wrote as artifacts; a double-click opens one in its editor.
 */
public class ProgressArtifactView {

	private static final Logger LOG = Logger.getLogger(ProgressArtifactView.class);

	private final ExecutionReport report;
	private final TableViewer viewer;
	private final ProgressViewFilter<Table> selector;

	public ProgressArtifactView(Composite parent, ExecutionReport report) {
		this.report = report;
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IFileStore) element).toString();
			}
		});
		viewer.addDoubleClickListener(event -> {
			for (Object element : ((IStructuredSelection) event.getSelection()).toList()) {
				try {
					EditorUtils.openEditor((IFileStore) element);
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);
				}
			}
		});
		selector = new ProgressViewFilter<Table>(viewer.getTable()) {
			@Override
			public boolean applyFilterForReport(ExecutionReport selected) {
				List<IFileStore> artifacts = new ArrayList<>();
				for (ExecutionReport r : Reports.all(selected)) {
					artifacts.addAll(r.getArtifacts());
				}
				artifacts.retainAll(artifacts(report));
				if (artifacts.isEmpty()) {
					return false;
				}
				viewer.setSelection(new StructuredSelection(artifacts), true);
				return true;
			}
		};
		refreshArtifacts();
	}

	/**
	 * The artifacts recorded for the run, else those its reports hold.
	 */
	private static List<IFileStore> artifacts(ExecutionReport report) {
		List<IFileStore> artifacts = ProgressReportListener.getArtifacts(report);
		if (artifacts.isEmpty()) {
			for (ExecutionReport r : Reports.all(report)) {
				artifacts.addAll(r.getArtifacts());
			}
		}
		return artifacts;
	}

	public static boolean isAvailable(ExecutionReport report) {
		return !artifacts(report).isEmpty();
	}

	public void refreshArtifacts() {
		if (!viewer.getControl().isDisposed()) {
			viewer.setInput(artifacts(report));
		}
	}

	public ProgressViewFilter<?> getSelector() {
		return selector;
	}
}
