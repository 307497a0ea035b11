/*
 * Decides whether the "canOpen" property holds for a selection: it is true only when the receiver
 * is a list with exactly one item that adapts to an AutomationSession. Any other receiver or
 * property name, a null adaptation result or an exception all give false.
 */
package org.nordador.orqa.uiexplorer;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.nordador.orqa.automation.AutomationSession;
import org.nordador.orqa.core.TypeAdapter;

public class UIExplorerPropertyTest extends PropertyTester {

   @Override
   public boolean test( Object receiver, String property, Object[] args, Object expectedValue ) {
      if (!(receiver instanceof List)) {
         return false;
      }

      @SuppressWarnings("unchecked")
      List<Object> selection = ((List<Object>)receiver);

      if (property.equals( "canOpen" )) { //$NON-NLS-1$
         if (selection.size() != 1) {
            return false;
         }
         try {
            AutomationSession session = TypeAdapter.adapt( selection.get( 0 ), AutomationSession.class );
            if (session == null) {
               return false;
            }
            return true;
         } catch (Exception e) {
            return false;
         }
      }
      return false;
   }

}
