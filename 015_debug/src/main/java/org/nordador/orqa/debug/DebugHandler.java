/*
 * Handles debug and run commands issued from an editor whose input is a workspace file; any other
 * active editor input makes the command a no-op. Stop goes straight to DebugState. Step over, step
 * into, run and run-to-line go through start, which resumes a paused session with the requested
 * break type or, when none is active, saves editors, collects run parameters and launches a new
 * execution on a background thread after initializing DebugState. Run-to-line and breakpoint
 * toggling need a 1-based line, taken from the caret of a text control or from the position of the
 * selected element in a tree viewer.
 */
package org.nordador.orqa.debug;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.RunDialog;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.problem.FileLocation;

/**
 * Forwards debug commands to the DebugState, using the file and line
 * of the active editor.
 */
public class DebugHandler extends AbstractHandler {
  
  /**
   * An id in the core execution namespace, so the plain run command is also dispatched here, with
   * break type NOWHERE.
   */
  private static final String RUN = "org.nordador.orqa.core.execution.run";
  private static final String STOP = "org.nordador.orqa.debug.stop";
  private static final String STEP_OVER = "org.nordador.orqa.debug.stepOver";
  private static final String STEP_INTO = "org.nordador.orqa.debug.stepInto";
  private static final String RUN_TO_LINE = "org.nordador.orqa.debug.runToLine";
  private static final String BREAKPOINT = "org.nordador.orqa.debug.breakpoint";
  
  
  /**
   * Always returns the event; an unknown command id does nothing.
   */
  public Object execute( ExecutionEvent event ) throws ExecutionException {
    IEditorInput editorInput = HandlerUtil.getActiveEditorInput( event );
    if( editorInput instanceof IFileEditorInput ) {
      IPath file = ( ( IFileEditorInput )editorInput ).getFile().getProjectRelativePath();
      String commandId = event.getCommand().getId();
      if( commandId.equals( DebugHandler.STOP ) ) {
        DebugState.getDefault().stop();
      } else if( commandId.equals( DebugHandler.STEP_OVER ) ) {
        start( event, file, DebugState.BreakType.AFTERLOCATION, null );
      } else if( commandId.equals( DebugHandler.STEP_INTO ) ) {
        start( event, file, DebugState.BreakType.ANYWHERE, null );
      } else if( commandId.equals( RUN ) ) {
        start( event, file, DebugState.BreakType.NOWHERE, null );
      } else if( commandId.equals( RUN_TO_LINE ) ) {
        // A result of 0 or below means no line could be determined, and the command is then
        // ignored.
        int line = lineNumberForControl( event );
        if( line > 0 ) {
          // Column 0, since only the line matters for running to a location.
          FileLocation location = new FileLocation( file, line, 0 );
          start( event, file, DebugState.BreakType.ATLOCATION, location );
        }
      } else if( commandId.equals( BREAKPOINT ) ) {
        int line = lineNumberForControl( event );
        if( line > 0 ) {
          DebugBreakpoints.toggle( file, line );
        }
      }
    }
    return event;
  }
  
  
  /**
   * For a StyledText control the 0-based caret line is converted to 1-based, so a caret on the
   * third line gives 2 + 1 = 3. Otherwise the depth-first position of the first selected tree
   * element is used. It returns 0 when neither source applies, and a negative count when the
   * element is not found, both of which callers reject with their line > 0 check.
   */
  private static int lineNumberForControl( ExecutionEvent event ) {
    IEditorPart editor = HandlerUtil.getActiveEditor( event );
    Object control = editor.getAdapter( Control.class );
    if( control instanceof StyledText ) {
      int caretOffset = ( ( StyledText )control ).getCaretOffset();
      return( ( StyledText )control ).getLineAtOffset( caretOffset ) + 1;
    }
    ISelectionProvider selectionProvider = HandlerUtil.getActiveSite( event ).getSelectionProvider();
    Object adapted = TypeAdapter.adapt( selectionProvider, TreeViewer.class );
    if( adapted != null ) {
      TreeViewer viewer = ( TreeViewer )adapted;
      // The selection is cast to a structured selection once the provider adapts to a TreeViewer.
      IStructuredSelection selection = ( IStructuredSelection )selectionProvider.getSelection();
      if( !selection.isEmpty() ) {
        ITreeContentProvider contentProvider = ( ITreeContentProvider )viewer.getContentProvider();
        Object firstElement = selection.getFirstElement();
        Object[] elements = contentProvider.getElements( viewer.getInput() );
        return indexInTree( firstElement, elements, contentProvider );
      }
    }
    return 0;
  }
  
  /**
   * Returns the 1-based position of needle in a depth-first walk of the tree,
   * or the negated count of visited elements if it is not found.
   */
  private static int indexInTree( Object needle, Object[] elements, ITreeContentProvider contentProvider ) {
    int result = 0;
    for( Object element: elements ) {
      result++;
      if( element == needle ) {
        return result;
      }
      Object[] children = contentProvider.getChildren( element );
      // A positive result means the needle was found inside this element's subtree at that
      // position relative to the subtree. For roots A (children A1, A2) and B, searching A2 gives
      // 1 for A plus 2 inside it, so 3.
      int index = indexInTree( needle, children, contentProvider );
      if( index > 0 ) {
        result += index;
        return result;
      } else {
        // A negative result is the number of descendants visited, so subtracting it adds them;
        // searching B in the example above gives 1 + 2 for A's subtree and then 4 for B.
        result -= index;
      }
    }
    return -result;
  }
  
  /**
   * With an active session, only the break type and location are passed on to resume, and the file
   * argument is unused. Otherwise all editors are saved without prompting, and the launch is
   * abandoned if saving fails or the active part does not adapt to a file executor descriptor. A
   * null parameter map from the dialog also abandons the launch.
   */
  private static void start( ExecutionEvent event, IPath file, DebugState.BreakType type, FileLocation location ) {
    DebugState state = DebugState.getDefault();
    if( state.isActive() ) {
      state.resumeFromBreak( type, location );
    } else {
      IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow( event ).getActivePage();
      if( page.saveAllEditors( false ) ) {
        IWorkbenchPart part = HandlerUtil.getActivePart( event );
        Object adapted = TypeAdapter.adapt( part, FileExecutorDescriptor.class );
        if( adapted != null ) {
          final FileExecutorDescriptor descriptor = ( FileExecutorDescriptor )adapted;
          Map<String, String> tmpArguments;
          if( descriptor.getParameters().isEmpty() ) {
            tmpArguments = new HashMap<String, String>();
          } else {
            RunDialog runDialog = new RunDialog( descriptor );
            runDialog.open( page.getWorkbenchWindow().getShell() );
            tmpArguments = runDialog.getParameters();
          }
          if( tmpArguments != null ) {
            final Map<String, String> arguments = tmpArguments;
            // The execution runs on a new thread rather than on the thread that handled the
            // command.
            new Thread( new Runnable() {
              public void run() {
                ExecutionShell shell = new ExecutionShell();
                DebugState.BreakType initType;
                // Only run-to-line passes a location, so it is the only case where the requested
                // type initializes the session; every other command starts the new session with
                // ANYWHERE.
                if( location == null ) {
                  initType = DebugState.BreakType.ANYWHERE;
                } else {
                  initType = type;
                }
                // init precedes execute so that DebugState already knows this shell when
                // DebugListener receives the first callbacks.
                DebugState.getDefault().init( shell, initType, location );
                shell.execute( descriptor, arguments );
              }
            } ).start();
          }
        }
      }
    }
  }

}
