/*
 * Runs the sub steps on a new thread and waits for it at most timeout seconds. If the thread is
 * still running then, it is interrupted, a TimeoutException is reported as a warning or an error
 * according to warnOnly, and the context is marked timed out. A return value set by the sub steps
 * is copied back to the caller's context.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class TimeoutExecutor implements IExecutor
{
    @Override
    public Object execute(final ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        // Seconds to milliseconds, so a timeout of 2.5 gives 2500.
        Float timeoutMillis = (Float) arguments.get("timeout") * 1000;
        final boolean warnOnly = (Boolean) arguments.get("warnOnly");

        TimeoutListener.addTimeout(context, timeoutMillis.longValue(), warnOnly);

        final AtomicReference<Object> lastReturnValue = new AtomicReference<>();
        // Records whether the sub steps set a return value at all, so a null result is told apart
        // from no result.
        final AtomicBoolean lastReturnValueSet = new AtomicBoolean();
        Thread executorThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Any throwable from the sub steps ends the thread without reaching the
                    // caller, which sees only whether the thread finished in time.
                    context.executeSubSteps();
                    lastReturnValue.set(context.getLastReturnValue());
                    lastReturnValueSet.set(context.getShell().isLastReturnValueSet());
                }
                catch (Throwable e)
                {
                }
            }
        };

        executorThread.start();
        try
        {
            // join(0) would wait forever, so a timeout under one millisecond becomes 1 ms: 0.0004
            // s gives 0.4 ms, which truncates to 0 and is raised to 1.
            executorThread.join(Math.max(timeoutMillis.longValue(), 1L));
            if (context.isReturning() && context.getThreadReturnCalledFrom() == executorThread)
                context.setReturning(true);

            //only propagate the return value if the sub steps set one
            if (lastReturnValueSet.get() == true)
                context.setLastReturnValue(lastReturnValue.get());
        }
        catch (InterruptedException e)
        {
            // The worker is interrupted before the caller's own interruption is rethrown.
            executorThread.interrupt();
            throw e;
        }

        if (executorThread.isAlive())
        {
            executorThread.interrupt();
            final TimeoutException e = new TimeoutException();

            if (warnOnly)
                context.reportWarning(e);
            else
                context.reportError(e);
            
            context.setTimedOut();
        }

        return null;
    }
}
