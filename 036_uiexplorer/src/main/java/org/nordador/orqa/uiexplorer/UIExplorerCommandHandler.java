/*
 * Carries out the UI explorer's commands, choosing the branch by the id of the command that fired.
 * Refresh reloads the whole displayed DOM. The two copy commands build an XPath for the selected
 * tree element off the UI thread and then put it on the clipboard from the UI thread. Export asks
 * for a target file and writes the displayed DOM on a background thread, showing any failure in an
 * error dialog. Open adapts the current selection to an automation session and shows it in the
 * explorer view.
 */
package org.nordador.orqa.uiexplorer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.nordador.orqa.automation.AutomationSession;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.uiexplorer.nodes.DomElement;
import org.nordador.orqa.uiexplorer.nodes.DomRoot;
import org.nordador.orqa.uiexplorer.nodes.UIExplorerNode;

@SuppressWarnings("restriction")
public class UIExplorerCommandHandler
       extends
          AbstractHandler
       implements
          IWorkbenchCommandConstants {

   private static final Logger LOG = Logger.getLogger(UIExplorerCommandHandler.class);

   /**
    * Custom command ids, compared against the event's command id; FILE_REFRESH and FILE_EXPORT
    * come from the implemented IWorkbenchCommandConstants.
    */
   private static final String COPY_XPATH           = "org.nordador.orqa.uiexplorer.copyXPath"; //$NON-NLS-1$
   private static final String COPY_OPTIMISED_XPATH = "org.nordador.orqa.uiexplorer.copyOptimisedXPath"; //$NON-NLS-1$
   private static final String OPEN_IN_UI_EXPLORER  = "org.nordador.orqa.uiexplorer.openInUiExplorer"; //$NON-NLS-1$

   @Override
   public Object execute( ExecutionEvent event ) throws ExecutionException {
      String commandId = event.getCommand().getId();
      IWorkbenchPart viewPart = HandlerUtil.getActivePart( event );
      // The refresh, copy and export branches dereference this view, so they expect to be invoked
      // while the explorer view is the active part.
      UIExplorerView explorerView = viewPart instanceof UIExplorerView
            ? (UIExplorerView)viewPart
            : null;
      // Only the open command reads this selection; the copy commands read the tree viewer's own
      // selection instead.
      IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection( event );
      if (commandId.equals( FILE_REFRESH )) { // refresh
         // A one-element list holding the displayed root asks the view to reload the whole tree
         // rather than a subtree.
         explorerView.refreshDomElements(Arrays.asList(explorerView.getDisplayedDom()));
      } else if (commandId.equals( COPY_XPATH ) || commandId.equals( COPY_OPTIMISED_XPATH )) {
         // Both copy commands share this branch; the flag picks the optimised form of the XPath.
         final boolean optimizeXPath = commandId.equals( COPY_OPTIMISED_XPATH );
         IStructuredSelection treeSelection = (IStructuredSelection)explorerView.getTreeViewer().getSelection();
         // Only the first selected node is used, and nothing happens when it is not a DomElement,
         // including when nothing is selected (null fails instanceof).
         UIExplorerNode selectedNode = (UIExplorerNode)treeSelection.getFirstElement();
         if (selectedNode instanceof final DomElement domElement) {
            // The argument sets showErrors. getData runs away from the UI thread, and updateUi is
            // queued back onto it.
            new UIThreadTools.NonBlockingUiUpdate<String>(true) {
               @Override
               public String getData() throws Exception {
                  return domElement.getXPath( optimizeXPath );
               }

               @Override
               public void updateUi( String xPath ) throws Exception {
                  // Display.getCurrent() is usable here because updateUi always runs on the UI
                  // thread.
                  Clipboard clipboard = new Clipboard( Display.getCurrent() );
                  try {
                     clipboard.setContents( new Object[] { xPath },
                           new Transfer[] { TextTransfer.getInstance() } );
                  } finally {
                     // The clipboard holds native resources, so it is disposed even when
                     // setContents throws.
                     clipboard.dispose();
                  }
               }
            }.run();
         }
      } else if (commandId.equals( FILE_EXPORT )) { // export
         final DomRoot domRoot = explorerView.getDisplayedDom();
         // With no DOM displayed there is nothing to export, so no dialog is shown.
         if (domRoot == null) {
            return null;
         }

         FileDialog fd = new FileDialog( explorerView.getSite().getShell(), SWT.SAVE );
         fd.setText( "Export to XML" );
         String fileName = domRoot.getName();
         // The check ignores case, so a root named "Login" becomes "Login.xml" while "page.XML"
         // keeps its name.
         if (!fileName.toLowerCase().endsWith( ".xml" )) {
            fileName += ".xml";
         }
         fd.setFileName( fileName );

         String[] filterExt = { "*.xml" };
         fd.setFilterNames( new String[] { "XML Files (" + filterExt[0] + ")" } );
         fd.setFilterExtensions( filterExt );
         // The dialog starts in the current project's directory.
         fd.setFilterPath( ProjectManager.getDefaultInstance().getProject().getLocation().toOSString() );
         final String filePath = fd.open();
         // A null path means the user cancelled the dialog.
         if (filePath == null) {
            return null;
         }
         // Writing the file on its own thread keeps the UI responsive; errors are passed back
         // through asyncExec because SWT dialogs must open on the UI thread.
         new Thread() {
            @Override
            public void run() {
               try {
                  domRoot.exportToFile( new File( filePath ) );
               } catch (final Exception e) {
                  Display.getDefault().asyncExec( new Runnable() {
                     @Override
                     public void run() {
                        MessageDialog.open( MessageDialog.ERROR, Display.getDefault().getActiveShell(), "Export Error",
                              ExceptionMessages.getExceptionMessage( e ), SWT.SHEET );
                     }
                  } );
               }
            }
         }.start();
      }
      else if (commandId.equals( OPEN_IN_UI_EXPLORER )) {
         AutomationSession session = TypeAdapter.adapt( selection.getFirstElement(), AutomationSession.class );
         try {
            // showView opens the view or brings it to front; failures here are only logged, not
            // shown to the user.
            UIExplorerView uiExplorer = (UIExplorerView)PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                  .getActivePage().showView( UIExplorerView.ID );
            uiExplorer.setDisplayedDom( session );
         } catch (Exception e) {
            LOG.error( e.getLocalizedMessage(), e );
         }
      }
      return null;
   }

   @SuppressWarnings("unused")
   private static List<DomElement> getNodesToRefresh( StructuredSelection selection, DomRoot domRoot ) {
      Iterator<?> iterator = selection.iterator();
      List<DomElement> domElements = new ArrayList<DomElement>();
      while (iterator.hasNext()) {
         // The cast assumes every selected item is a UIExplorerNode.
         UIExplorerNode current = (UIExplorerNode)iterator.next();
         while (!(current instanceof DomElement) && current != null) {
            current = current.getParent();
         }
         if (current instanceof DomElement) {
            domElements.add( (DomElement)current );
         }
      }

      List<DomElement> result = new ArrayList<DomElement>();
      for (DomElement element : domElements) {
         boolean topLevel = true;
         for (DomElement potentialParent : domElements) {
            if (element.isChildOf( potentialParent )) {
               topLevel = false;
               break;
            }
         }
         if (topLevel) {
            result.add( element );
         }
      }

      if (result.isEmpty() && domRoot != null) {
         // A DomRoot can be added to this list of DomElements, so the root stands in for the whole
         // tree.
         result.add( domRoot );
      }

      return result;
   }
}
