/*
 * Arranges the views around the editor area. Each split ratio is the share kept by the top or left
 * part. The left folder takes 23% of the width and the editor keeps about 71% against the right
 * folder. The right folder is split 70/30 for the bottom folder and then 60/40 for the middle
 * folder, so from top to bottom it gets roughly 42%, 28% and 30%. The bottom folder takes 60% of
 * the editor's height.
 */
package org.nordador.orqa.uiexplorer;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.nordador.orqa.core.ui.UILayout;

public class UIAutomationPerspective extends UILayout {

	
	public static final String ID = UIAutomationPerspective.class.getName();

	
	@Override
	public void initLayout( IPageLayout layout ) {
		layout.setEditorAreaVisible( true );
		
		// left
		IFolderLayout left = layout.createFolder( "left", IPageLayout.LEFT, 0.23F, layout.getEditorArea() );
		
		// right
		IFolderLayout right = layout.createFolder( "right", IPageLayout.RIGHT, 0.71000004F, layout.getEditorArea() );
		IFolderLayout rightBottom = layout.createFolder( "rightBottom", IPageLayout.BOTTOM, 0.7F, "right" );
		IFolderLayout rightMiddle = layout.createFolder( "rightMiddle", IPageLayout.BOTTOM, 0.6F, "right" );
		
		// bottom
		IFolderLayout bottom = layout.createFolder( "bottom", IPageLayout.BOTTOM, 0.39999998F, layout.getEditorArea() );

		// views
		addView( left, "org.nordador.orqa.uiexplorer.UIExplorerView" );
		
		addView( right, "org.nordador.orqa.propertyview.CustomPropertySheet" );
		
		addView( rightMiddle, "org.nordador.orqa.navigator.NavigatorToolboxView" );
		addView( bottom, "org.nordador.orqa.preview.PreviewWindow" );
		addView( rightBottom, "org.nordador.orqa.session.SessionView" );
	}

}
