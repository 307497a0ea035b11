/*
 * Runs the sub steps count times on the caller's own context, publishing the 1-based pass number
 * as the loop index and, when loopIndex is given, also as that variable.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.VariableScope;

public class RepeatExecutor implements IExecutor
{
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        Integer count = (Integer) arguments.get("count");
        String loopIndex = (String) arguments.get("loopIndex");

        VariableScope variableScope = context.getScope();

        // A count of 0 or less runs nothing; a count of 3 runs passes 1, 2 and 3.
        for (int i = 1; i <= count; i++)
        {
            if (loopIndex != null)
                variableScope.setVariable(loopIndex, i);
            context.setLoopIndex(i);

            context.executeSubSteps();

            // Thread.interrupted clears the flag, so the interruption is passed on as an
            // InterruptedException.
            if (Thread.interrupted())
                throw new InterruptedException();

            if (context.shouldSkip())
            {
                // The breaking flag is reset before leaving, so the break ends this loop only.
                context.setBreaking(false);
                break;
            }
        }
        return null;
    }
}
