/*
 * Checks editor text against an expression prefix and supplies an icon and an expression flag.
 */
package org.nordador.orqa.core.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IEditorValidator {
	
	Object validate(String value, String expressionPrefix) throws Exception;
	
	ImageDescriptor getIcon();
	
	boolean isExpression();
}
