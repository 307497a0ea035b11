package org.nordador.orqa.preview;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.summaries.ISummary;
import org.nordador.orqa.core.ui.SiteUtils;

public class PreviewWindow extends ViewPart {

	public static final String ID = PreviewWindow.class.getName();

	/**
	 * Caps how many side-by-side previews one selection can show.
	 */
	private static final int MAX_PREVIEWS = 10;

	private final ISelectionListener listener = new PreviewSelectionListener();

	private Composite parent;
	private SashForm previewContainer;

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		SiteUtils.addPostSelectionListener(getSite(), listener);
	}

	@Override
	public void dispose() {
		SiteUtils.removePostSelectionListener(getSite(), listener);
		// The manager's static store is emptied when the view closes, so previews are only kept
		// while it is open.
		PreviewManager.clearPreviews();
		super.dispose();
	}

	@Override
	public void setFocus() {
		parent.setFocus();
	}

	private void setPreviews(List<ISummary> previews) {
		// Redraw stays off while the container is rebuilt, and layout runs before it is turned
		// back on.
		parent.setRedraw(false);
		//dispose the current preview
		if (previewContainer != null && !previewContainer.isDisposed()) {
			previewContainer.dispose();
		}
		//create a new container
		previewContainer = new SashForm(parent, SWT.HORIZONTAL);
		//add the previews
		for (ISummary preview : previews) {
			Composite previewBorder = new Composite(previewContainer, SWT.BORDER);
			previewBorder.setLayout(new FillLayout());
			SiteUtils.addFocusTracker(preview.createViewer(previewBorder), ID);
		}
		parent.layout();
		parent.setRedraw(true);
	}

	private void setPreviewSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			List<ISummary> previews = new ArrayList<ISummary>();
			for (Object selectedItem : ((IStructuredSelection) selection).toList()) {
				// Try to adapt it to the execution ID
				UUID id = TypeAdapter.adapt(selectedItem, UUID.class);
				ISummary preview = null;
				if(id != null) {
					//The selected item is an execution ID, get the preview from the manager
					preview = PreviewManager.getPreview(id);
				} else {
					//The selected item is assumed to be a preview
					preview = TypeAdapter.adapt(selectedItem, ISummary.class);
				}
				if(preview != null) previews.add(preview);
				
				//limit the number of previews
				if(previews.size() >= MAX_PREVIEWS) break;
			}			
			//check if any previews were collected, else return, otherwise the current preview would be removed 
			if (previews.isEmpty()) return;
			//update the preview
			setPreviews(previews);
		}
	}

	private class PreviewSelectionListener implements ISelectionListener {
		@Override
		public void selectionChanged(IWorkbenchPart sourcepart, ISelection selection) {
			setPreviewSelection(selection);
		}
	}
}
