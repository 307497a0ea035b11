package org.nordador.orqa.reconciliation.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.TypeAdapter;

/**
 * Shows the preview data of the comparison page active in the reconciliation editor.
 */
public class PreviewTableView extends ViewPart {

	public static final String ID = PreviewTableView.class.getName();

	public static final Logger LOG = Logger.getLogger(PreviewTableView.class);

	private PreviewTableViewer viewer;

	private final IPartListener2 partListener = new IPartListener2() {
		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			showSource(partRef.getPart(false));
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			showSource(partRef.getPart(false));
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new PreviewTableViewer(parent);
		getSite().setSelectionProvider(viewer);
		getSite().getPage().addPartListener(partListener);
		showSource(getSite().getPage().getActiveEditor());
	}

	/**
	 * Feeds the viewer the comparison page of the part, if it has one.
	 */
	private void showSource(IWorkbenchPart part) {
		if (part == null || part == this || viewer == null) {
			return;
		}
		PreviewTableViewer.IComparisonConfigSource source =
				TypeAdapter.adapt(part, PreviewTableViewer.IComparisonConfigSource.class);
		if (source != null) {
			viewer.setComparisonSource(source);
		}
	}

	@Override
	public void dispose() {
		getSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
