package org.nordador.orqa.automation.java;

import org.eclipse.swt.widgets.Composite;
import org.nordador.orqa.core.ui.editors.IEditorFactory;
import org.nordador.orqa.core.ui.editors.PropertyEditor;
import org.nordador.orqa.core.ui.editors.StringPropertyEditor;

public class AttachEditorFactory implements IEditorFactory {
	public PropertyEditor<?> createEditor(String displayName, Composite parent, boolean showIcon) {
		// prompt the user to configure a JDK via the preferences if none is set
		if (!JavaAutomationPreferences.isJdkConfigured()) {
			JavaAutomationPreferences.openPreferencesDialog();
		}
		// The string editor is returned whatever the outcome of the dialog, since the JDK setting
		// is not checked again.
		return new StringPropertyEditor(displayName, parent, showIcon);
	}
}
