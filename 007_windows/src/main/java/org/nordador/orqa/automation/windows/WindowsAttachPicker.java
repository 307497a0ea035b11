/*
 * Fills a property editor's value by letting the user pick a running Windows application. A window
 * selection wizard with a single attach page is shown, and on OK the chosen window's title is
 * written into the selected editor.
 */
package org.nordador.orqa.automation.windows;

import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.nordador.orqa.automation.AttachableWindow;
import org.nordador.orqa.automation.WindowSelectionWizard;
import org.nordador.orqa.core.ui.editors.IEditorValuePicker;
import org.nordador.orqa.core.ui.editors.PropertyEditor;

public class WindowsAttachPicker implements IEditorValuePicker {

	@Override
	public void open(Shell shell, PropertyEditor<?> selectedEditor, Map<String, PropertyEditor<?>> editorSet) {
		
		WindowSelectionWizard windowSelectionWizard = new WindowSelectionWizard("Select Windows App", new AttachToNativeWindowPage("Select Windows App"));
		WizardDialog dialog = new WizardDialog(shell, windowSelectionWizard);
		// The JFace dialog blocks until closed, so the return code and wizard result are only read
		// after this call.
		dialog.open();
		if (dialog.getReturnCode() == Window.OK) {
			AttachableWindow result = windowSelectionWizard.getAdapter(AttachableWindow.class);
			// Cancelling, or finishing without an attachable window, leaves the editor's value
			// unchanged.
			if (result != null) {
				selectedEditor.setValue(result.getTitle());
			}
		}
	}
}
