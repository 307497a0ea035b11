/*
 * Tracks breakpoints as workspace markers of one marker type on files of the default project.
 * toggle adds or removes such a marker on a file line by working on the markers directly. contains
 * and isEmpty answer from a cached map from project-relative file path to line numbers, which
 * getCache rebuilds from the project's markers on first use after it has been cleared. The
 * resource change listener registered by the constructor clears that map whenever a post-change
 * delta carries a breakpoint marker delta, so the next query reads the current markers.
 */
package org.nordador.orqa.debug;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.ProjectManager;
import org.nordador.orqa.core.problem.FileLocation;

public class DebugBreakpoints {
  
  private static final Logger LOG = Logger.getLogger(DebugBreakpoints.class);
  
  /**
   * The marker type used to create and search breakpoints, and the type the listener compares
   * marker deltas against.
   */
  private static final String BREAKPOINT_MARKER = "org.nordador.orqa.debug.breakpointmarker";
  
  /**
   * Null means the map must be rebuilt; only getCache fills it and only clearCache resets it, both
   * synchronized.
   */
  private Map<IPath,Set<Integer>> cache;
  
  
  public DebugBreakpoints() {
    ResourcesPlugin.getWorkspace().addResourceChangeListener( new ChangeListener() );
  }
  
  
  public static void toggle( IPath file, int line ) {
    IFile bodyFile = ProjectManager.getDefaultInstance().getProject().getFile( file );
    try {
      boolean markerFound = false;
      // false restricts the search to exactly this marker type, and DEPTH_ZERO restricts it to the
      // file itself.
      for( IMarker marker: bodyFile.findMarkers( BREAKPOINT_MARKER, false, IResource.DEPTH_ZERO ) ) {
        if( MarkerUtilities.getLineNumber( marker ) == line ) {
          marker.delete();
          markerFound = true;
        }
      }
      if( !markerFound ) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        MarkerUtilities.setMessage( attributes, "Breakpoint" );
        MarkerUtilities.setLineNumber( attributes, line );
        MarkerUtilities.createMarker( bodyFile, attributes, BREAKPOINT_MARKER );
      }
    } catch( CoreException exc ) {
      // Failures are logged, not rethrown, so the caller cannot tell whether the toggle took
      // effect.
      LOG.error( exc.getClass().getSimpleName(), exc );
    }
  }
  
  
  public boolean isEmpty() {
    return getCache().isEmpty();
  }
  
  
  /**
   * Looks up by the same project-relative path used as the cache key; a file with no entry yields
   * false.
   */
  public boolean contains( FileLocation fileLocation ) {
    IPath filePath = fileLocation.getFilePath();
    Set<Integer> breakpoints = getCache().get( filePath );
    if( breakpoints != null ) {
      return breakpoints.contains( fileLocation.getLineNumber() );
    }
    return false;
  }
  
  
  /**
   * Scans the whole project (DEPTH_INFINITE) and groups marker line numbers by the
   * project-relative path of each marker's resource. If findMarkers fails, the empty or partly
   * filled map is still cached and served until the next breakpoint marker change clears it.
   */
  private synchronized Map<IPath,Set<Integer>> getCache() {
    if( cache == null ) {
      cache = new HashMap<IPath,Set<Integer>>();
      try {
        IResource project = ProjectManager.getDefaultInstance().getProject();
        for( IMarker marker: project.findMarkers( BREAKPOINT_MARKER, false, IResource.DEPTH_INFINITE ) ) {
          IPath filePath = marker.getResource().getProjectRelativePath();
          if( !cache.containsKey( filePath ) ) {
            cache.put( filePath, new HashSet<Integer>() );
          }
          Set<Integer> breakpoints = cache.get( filePath );
          breakpoints.add( MarkerUtilities.getLineNumber( marker ) );
        }
      } catch( CoreException exc ) {
        LOG.error( exc.getClass().getSimpleName(), exc );
      }
    }
    return cache;
  }
  
  private synchronized void clearCache() {
    cache = null;
  }
  
  private class ChangeListener implements IResourceChangeListener {
    
    @Override
    public void resourceChanged( IResourceChangeEvent event ) {
      // Other event types are ignored; only POST_CHANGE deltas are visited.
      if( event.getType() == IResourceChangeEvent.POST_CHANGE ) {
        try {
          event.getDelta().accept( new IResourceDeltaVisitor() {
            @Override
            public boolean visit( IResourceDelta delta ) {
              // Only deltas whose MARKERS flag is set carry marker deltas worth checking.
              boolean changed = ( delta.getFlags() & IResourceDelta.MARKERS ) != 0;
              if( changed ) {
                for( IMarkerDelta markerDelta: delta.getMarkerDeltas() ) {
                  if( markerDelta.getType().equals( BREAKPOINT_MARKER ) ) {
                    // The whole cache is dropped instead of being patched; several matching marker
                    // deltas just clear it again.
                    clearCache();
                  }
                }
              }
              // Returning true lets the visitor descend into child resources, where the marker
              // changes are reported.
              return true;
            }
          } );
        } catch( CoreException exc ) {
          LOG.error( exc.getClass().getSimpleName(), exc );
        }
      }
    }
    
  }
  
}
