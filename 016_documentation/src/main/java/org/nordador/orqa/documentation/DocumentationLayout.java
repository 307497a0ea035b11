/*
 * Arranges the documentation perspective: folders are split off the visible editor area, and the
 * test step view and navigator toolbox view go into the bottom and right folders.
 */
package org.nordador.orqa.documentation;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.nordador.orqa.core.ui.UILayout;

public class DocumentationLayout extends UILayout {

    public static final String ID = DocumentationLayout.class.getName();

    @Override
    public void initLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);

        // Each ratio is the share kept by the upper or left part, so the editor keeps 55% above
        // the bottom folder and 72% beside the right one.
        IFolderLayout bottomFolder = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.55f, layout.getEditorArea());
        layout.createFolder("left", IPageLayout.LEFT, 0.18f, layout.getEditorArea());
        IFolderLayout rightFolder = layout.createFolder("right", IPageLayout.RIGHT, 0.72f, layout.getEditorArea());

        addView(bottomFolder, "org.nordador.orqa.documentation.TestStepView");
        addView(rightFolder, "org.nordador.orqa.navigator.NavigatorToolboxView");
    }

}
