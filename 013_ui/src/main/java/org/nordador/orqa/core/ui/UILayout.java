package org.nordador.orqa.core.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the orqa perspectives. Subclasses lay out their folders in initLayout and fill them
 * through addView.
 */
public abstract class UILayout implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		initLayout(layout);
	}

	public abstract void initLayout(IPageLayout layout);

	/**
	 * A view whose plug-in is not installed only gets a placeholder, so it opens in this folder
	 * once it exists instead of showing an error part.
	 */
	protected void addView(IFolderLayout folder, String viewId) {
		if (PlatformUI.getWorkbench().getViewRegistry().find(viewId) != null) {
			folder.addView(viewId);
		} else {
			folder.addPlaceholder(viewId);
		}
	}
}
