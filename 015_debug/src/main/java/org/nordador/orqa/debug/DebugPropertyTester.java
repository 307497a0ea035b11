/*
 * Lets expressions test whether DebugState is active through the namespace.active property.
 * refresh asks the workbench to evaluate that property again, so enablement bound to it follows
 * state changes.
 */
package org.nordador.orqa.debug;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

public class DebugPropertyTester extends PropertyTester {
  
  public static final String NAMESPACE = "org.nordador.orqa.debug";

  public static final String ACTIVE = "active";
  
  
  public boolean test( Object receiver, String property, Object[] args, Object expectedValue ) {
    boolean result;
    if( property.equals( ACTIVE ) ) {
      // An unknown property, or an expected value that is not a Boolean, tests false.
      result = Boolean.valueOf( DebugState.getDefault().isActive() ).equals( expectedValue );
    } else {
      result = false;
    }
    return result;
  }
  
  public static void refresh() {
    IEvaluationService evalService = PlatformUI.getWorkbench().getService( IEvaluationService.class );
    evalService.requestEvaluation( NAMESPACE + "." + ACTIVE );

  }
  
}
