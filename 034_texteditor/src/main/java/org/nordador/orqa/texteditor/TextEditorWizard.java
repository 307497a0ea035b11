/*
 * New-file wizard preconfigured with a title, a description and the txt extension.
 */
package org.nordador.orqa.texteditor;

import org.nordador.orqa.core.ui.NewFileWizard;

public class TextEditorWizard extends NewFileWizard {

	public TextEditorWizard() {
		super("New Text File",
				"Select the location and enter a name for the new file.", "txt");
	}
}
