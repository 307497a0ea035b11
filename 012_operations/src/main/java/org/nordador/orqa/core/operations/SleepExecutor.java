/*
 * Pauses the calling thread for the number of seconds given by time, which may be fractional.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class SleepExecutor implements IExecutor
{
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        float timeout = (Float) arguments.get("time");
        // Seconds become whole milliseconds by truncation: 1.5 gives 1500 and 0.0004 gives 0; a
        // negative value makes Thread.sleep throw.
        Thread.sleep((long) (timeout * 1000f));
        return null;
    }
}
