/*
 * Connects running executions to DebugState through execution callbacks. When a step starts in a
 * local execution that DebugState can break for, and the step's parent is not marked to skip, it
 * asks whether to break at the step's location given its parent's location. If so, it publishes
 * arguments, variables and the last return value to the variables view and pauses. When a step
 * finishes, it records per thread which context produced a result and whether that result must be
 * masked, updates the break position, and shuts the session down once the root report finishes.
 * The thread-local flag written on finish is read on the next start on the same thread.
 */
package org.nordador.orqa.debug;

import java.util.Map;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.PlatformUI;
import org.nordador.orqa.core.PasswordString;
import org.nordador.orqa.core.PasswordUtils;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.registry.FileExecutorDescriptor;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.Problem;

public class DebugListener implements IExecutionListener {

  private final DebugState debugState;
  /**
   * Thread-local because each execution runs on its own thread, so one run's remembered result
   * cannot leak into another.
   */
  private ThreadLocal<ExecutionContext> lastReturnValueContext;
  private ThreadLocal<Boolean> lastReturnValueIsPassword;
  
  
  public DebugListener() {
    debugState = DebugState.getDefault();
    lastReturnValueContext = new ThreadLocal<ExecutionContext>();
    lastReturnValueIsPassword = new ThreadLocal<Boolean>();
  }
  
  
  public boolean isActive() {
    // The listener takes part only while the workbench runs and either a session is active or
    // breakpoints exist.
    if( PlatformUI.isWorkbenchRunning() && ( debugState.isActive() || debugState.hasBreakpoints() ) ) {
      return true;
    }
    return false;
  }
  
  public int getSuportedModes() {
    return ExecutionContext.DEFAULT_MODE;
  }
  
  public void executionStarted( ExecutionContext context ) {
    ExecutionShell shell = context.getShell();
    if(    context.isLocalExecution() 
        && debugState.canBreak( shell ) 
        && !shouldSkip( context ) ) 
    {
      FileLocation location = context.getProblemHandler().getLocation();
      FileLocation parentLocation = getParentLocation( context );
      if( debugState.needToBreak( location, parentLocation ) ) {
        Map<String, String> arguments = context.getDisplayArguments();
        Map<String, Object> variables = context.getScope().getVariables();
        Object lastReturnValue = context.getLastReturnValue();
        // The value shown in the view is replaced by stars when the step that produced it was
        // judged to hold a password.
        if( lastReturnValue != null && Boolean.TRUE.equals( lastReturnValueIsPassword.get() ) ) {
          lastReturnValue = PasswordUtils.replaceWithStars( lastReturnValue.toString() );
        }
        DebugVariablesView.setContext( arguments, variables, lastReturnValue );
        debugState.pauseForBreak( location, shell );
      }
    }
  }
  
  public void executionRestarted( ExecutionContext context ) {                           
  }
  
  public void executionFinished( ExecutionContext context ) {
    ExecutionShell shell = context.getShell();
    if(    context.isLocalExecution() 
        && debugState.isActive( shell ) ) 
    {
      // Only contexts with a result overwrite the remembered context and flag, so a step without a
      // result keeps the previous step's masking decision.
      if( context.hasResult() ) {
        boolean returnValueIsPassword = returnValueIsPassword( context );
        lastReturnValueContext.set( context );
        lastReturnValueIsPassword.set( returnValueIsPassword );
      }
      FileLocation location = context.getProblemHandler().getLocation();
      debugState.updateBreak( location );
      // The session ends when the root report finishes, not when an inner step does.
      if( context.isRootReport() ) {
        debugState.shutdown();
      }
    }
  }
  
  public void problemReported( ExecutionContext context, Problem problem ) {
  }
  
  public void logProblem( ExecutionContext logContext, ExecutionContext suppressContext, Problem problem ) {                           
  }
  
  public void statusUpdated( ExecutionContext context ) {
  }
  
  public void artifactAdded( ExecutionContext context, IFileStore artifact ) {
  }
  
  public void artifactRemoved( ExecutionContext context, IFileStore artifact ) {
  }
  
  /**
   * Strict ancestry: current itself is not compared, and a null current yields false.
   */
  private static boolean isAncestor( ExecutionContext ancestor, ExecutionContext current ) {
    ExecutionContext context = current != null ? current.getParent() : null;
    while( context != null ) {
      if( context == ancestor ) {
        return true;
      }
      context = context.getParent();
    }
    return false;
  }
  
  /**
   * Rules apply in order. A PasswordString value is masked. A file executor whose previously
   * remembered context lies inside it inherits that context's flag, which is set together with the
   * context, so it is non-null there. Otherwise the value is masked when the executor id or the
   * evaluated assign-to name is a password parameter; && binds tighter than ||, so each null check
   * guards only its own test.
   */
  private boolean returnValueIsPassword( ExecutionContext context ) {
    if( context.getLastReturnValue() instanceof PasswordString ) {
      return true;
    } else if(    context.getDescriptor() instanceof FileExecutorDescriptor
                  && isAncestor( context, lastReturnValueContext.get() ) )
    {
      return lastReturnValueIsPassword.get();
    }
    if(    context.getDescriptor() != null
           && PasswordUtils.isPasswordParameter( context.getDescriptor().getExecutorId() )
        || context.getEvaluatedAssignTo() != null
           && PasswordUtils.isPasswordParameter( context.getEvaluatedAssignTo() ) ) {
      return true;
    }
    return false;
  }
  
  /**
   * Only the direct parent's skip flag is consulted, not the context's own.
   */
  private static boolean shouldSkip( ExecutionContext context ) {
    ExecutionContext parent = context.getParent();
    if( parent != null && parent.shouldSkip() ) {
      return true;
    }
    return false;
  }
  
  /**
   * Null when there is no parent or the parent has no problem handler, and this null is what
   * needToBreak receives.
   */
  private static FileLocation getParentLocation( ExecutionContext context ) {
    ExecutionContext parent = context.getParent();
    if( parent != null && parent.getProblemHandler() != null ) {
      return parent.getProblemHandler().getLocation();
    }
    return null;
  }
}
