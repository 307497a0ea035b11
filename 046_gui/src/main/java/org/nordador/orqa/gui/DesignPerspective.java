package org.nordador.orqa.gui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.nordador.orqa.core.ui.UILayout;

/**
 * The default perspective: the navigator toolbox on the left, the editors in the middle, the properties, the
 * console and the progress of runs below them.
 */
public class DesignPerspective extends UILayout {

	public static final String ID = DesignPerspective.class.getName();

	static final String NAVIGATOR_VIEW = "org.nordador.orqa.navigator.NavigatorToolboxView"; //$NON-NLS-1$
	static final String CONSOLE_VIEW = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$
	static final String PROGRESS_VIEW = "org.nordador.orqa.progress.ProgressView"; //$NON-NLS-1$

	@Override
	public void initLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
		addView(left, NAVIGATOR_VIEW);

		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.65f, editorArea); //$NON-NLS-1$
		addView(bottom, PROGRESS_VIEW);
		addView(bottom, CONSOLE_VIEW);
		addView(bottom, IPageLayout.ID_PROP_SHEET);

		layout.addShowViewShortcut(NAVIGATOR_VIEW);
		layout.addShowViewShortcut(PROGRESS_VIEW);
		layout.addShowViewShortcut(CONSOLE_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addPerspectiveShortcut(ID);
		layout.addNewWizardShortcut("org.nordador.orqa.task.TaskWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("org.nordador.orqa.texteditor.TextEditorWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder"); //$NON-NLS-1$
	}
}
