/*
 * Lays out the debug perspective: a visible editor area, an empty left placeholder folder, a right
 * folder with the navigator toolbox, and a bottom folder stacking the debug variables view and the
 * console.
 */
package org.nordador.orqa.debug;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.nordador.orqa.core.ui.UILayout;

public class DebugPerspective extends UILayout {

  public static final String ID = DebugPerspective.class.getName();
  
  private static final float WIDTH = 0.20f;


  public void initLayout( IPageLayout layout ) {
    layout.setEditorAreaVisible( true );
    layout.createPlaceholderFolder( "left", IPageLayout.LEFT, WIDTH, layout.getEditorArea() );
    IFolderLayout toolboxFolder
      = layout.createFolder( "right", IPageLayout.RIGHT, 0.75f, layout.getEditorArea() );
    addView( toolboxFolder, "org.nordador.orqa.navigator.NavigatorToolboxView" );
    IFolderLayout bottomFolder
      = layout.createFolder( "bottom", IPageLayout.BOTTOM, 0.55f, layout.getEditorArea() );
    addView( bottomFolder, "org.nordador.orqa.debug.DebugVariablesView" );
    addView( bottomFolder, "org.eclipse.ui.console.ConsoleView" );
  }
  
}
