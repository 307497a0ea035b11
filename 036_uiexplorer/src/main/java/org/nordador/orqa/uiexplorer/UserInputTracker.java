/*
 * Links mouse tracking on a displayed DomRoot to the callbacks of an abstract tracker. Native
 * element paths from the automation side are converted into DomElement paths within the current
 * root and passed to newNode. domChanged swaps the tracked root: it stops tracking on the old
 * root, notifies the subclass, and enables tracking only when the new root is an application.
 * startTracking and stopTracking act on whatever root is current.
 */
package org.nordador.orqa.uiexplorer;

import org.nordador.orqa.automation.IElementReceiver;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.uiexplorer.nodes.DomElement;
import org.nordador.orqa.uiexplorer.nodes.DomRoot;
import org.w3c.dom.Node;

public abstract class UserInputTracker {
   private static final Logger LOG = Logger.getLogger( UserInputTracker.class );

   private DomRoot currentDomRoot;
   private IElementReceiver nodeReceiver;

   public UserInputTracker() {
      // This abstract method is called from the constructor, so implementations run before their
      // own subclass fields are initialised.
      setEnabled( false );
      nodeReceiver = new IElementReceiver() {

         @Override
         public void newElement( Node[] elementPath ) {
            try {
               DomElement[] domElementPath = DomElement
                     .nodePathToDomElementPath( currentDomRoot, elementPath );
               // The native nodes are disposed after conversion on every path that reaches here,
               // including when the conversion finds no matching path.
               for (Node node : elementPath) {
                  DomElement.disposeNode( node );
               }
               if(domElementPath == null) {
                  return;
               }
               newNode( domElementPath );
            } catch (Exception e) {
               LOG.debug( e.getLocalizedMessage(), e );
            }
         }
      };
   }

   public abstract void newNode( DomElement[] elementPath );

   public abstract void setEnabled( boolean enabled );

   public abstract void domChanged();

   public void domChanged( DomRoot newDomRoot ) {
      try {
         if (newDomRoot == null && currentDomRoot == null) {
            return;
         }
         // If isSameNode throws, the error is logged and the root is treated as changed.
         if (newDomRoot != null && newDomRoot.isSameNode( currentDomRoot )) {
            return;
         }
      } catch (Exception e) {
         LOG.debug( e.getLocalizedMessage(), e );
      }
      // Tracking has to stop before currentDomRoot is replaced, because stopTracking acts on the
      // current root.
      stopTracking();
      domChanged();
      currentDomRoot = newDomRoot;
      setEnabled( currentDomRoot != null && currentDomRoot.isApplication() );
   }

   public void startTracking() {
      try {
         if (currentDomRoot != null) {
            currentDomRoot.startTrackingMouse( nodeReceiver );
         }
      } catch (Exception e) {
         LOG.debug( e.getLocalizedMessage(), e );
      }
   }

   public void stopTracking() {
      try {
         if (currentDomRoot != null) {
            currentDomRoot.stopTrackingMouse();
         }
      } catch (Exception e) {
         LOG.debug( e.getLocalizedMessage(), e );
      }
   }
}
