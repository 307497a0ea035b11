package org.nordador.orqa.core.ui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.swt.IFocusService;

/**
 * Helpers that tie controls and listeners of a part to the workbench.
 */
public class SiteUtils {

	/**
	 * Lets the workbench's copy/paste/select-all handlers follow the control while it has focus,
	 * under the given id. A null control (no viewer was created) is ignored.
	 */
	public static void addFocusTracker(Control control, String id) {
		IFocusService focusService = getFocusService();
		if (control != null && focusService != null) {
			focusService.addFocusTracker(control, id);
		}
	}

	public static void removeFocusTracker(Control control) {
		IFocusService focusService = getFocusService();
		if (control != null && focusService != null) {
			focusService.removeFocusTracker(control);
		}
	}

	/**
	 * Post selection events come after the selection has settled, e.g. once keyboard navigation
	 * in a tree stops.
	 */
	public static void addPostSelectionListener(IWorkbenchPartSite site, ISelectionListener listener) {
		site.getPage().addPostSelectionListener(listener);
	}

	public static void removePostSelectionListener(IWorkbenchPartSite site, ISelectionListener listener) {
		site.getPage().removePostSelectionListener(listener);
	}

	private static IFocusService getFocusService() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		return PlatformUI.getWorkbench().getService(IFocusService.class);
	}
}
