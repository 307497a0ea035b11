package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;

public class ReportWarningExecutor implements IExecutor
{
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        String message = (String) arguments.get("message");
        // Reports a warning and continues; no return value is set.
        context.reportWarning(message);
        return null;
    }
}
