/*
 * Marks the context as returning, stores the value argument as its last return value and also
 * returns that value.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ReturnExecutor implements IExecutor
{
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        Object returnValue = arguments.get("value");

        context.setReturning(true);
        context.setLastReturnValue(returnValue);
        return returnValue;
    }
}
