package org.nordador.orqa.core.ui.editors;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public interface IEditorValuePicker {
	
	/**
	 * Open a value picker for the specified property editor.
	 */
	void open(Shell shell, PropertyEditor<?> propertyEditor, Map<String, PropertyEditor<?>> propertyPageEditorSet);
}
