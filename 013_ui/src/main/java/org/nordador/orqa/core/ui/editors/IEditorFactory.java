/*
 * Creates a property editor with a display name under a parent composite.
 */
package org.nordador.orqa.core.ui.editors;

import org.eclipse.swt.widgets.Composite;

public interface IEditorFactory {
	
	PropertyEditor createEditor(String displayName, Composite parent, boolean showIcon);
}
