package org.nordador.orqa.reconciliation.editor;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.reconciliation.ReconciliationActivator;

/**
 * Gives the controls of the reconciliation editor their help contexts,
 * {@code <plug-in id>.<key>}.
 */
public class HelpContextProvider {

	public void setControlHelp(Control control, String key) {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, ReconciliationActivator.PLUGIN_ID + "." + key);
		}
	}
}
