/*
 * Evaluates an expression, coerces the result to outputType and stores it under a name in the
 * context's runtime variable map, after a deprecation warning naming the $RUNTIME scope. Plain
 * names are put straight into the map. Names with a dot or brackets are assigned by evaluating a
 * generated $RUNTIME expression.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.OutputType;
import org.nordador.orqa.core.execution.VariableScope;
import org.nordador.orqa.core.execution.results.ExceptionMessages;
import org.nordador.orqa.core.execution.runtime.variables.ScopeVariableInjector;

public class SetRuntimeVariableExecutor implements IExecutor
{
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        String name = (String) arguments.get("name");
        String expression = (String) arguments.get("expression");
        
        context.reportWarning(String.format(SetVariableExecutor.DEPRECATED_SET_SCOPE_VARIABLE_OPERATION_WARNING, "$RUNTIME"));
        
        OutputType outputType = (OutputType) arguments.get("outputType");

        Object value = context.getScope().evaluate(expression, false);
        value = OutputType.coerce(value, outputType);
        // Must be set first because the generated setter expression reads $lastReturnValue.
        context.setLastReturnValue(value);

        Map<String, Object> runtimeMap = ScopeVariableInjector.getRuntimeMapForExecutionContext(context);

        // The name is checked against a separate scope built over the runtime map, not against the
        // caller's scope.
        VariableScope runtimeMapScope = new VariableScope(new ExecutionShell());
        runtimeMapScope.setVariables(runtimeMap);
        ExecutionShell.validateOutputName(name, runtimeMapScope);

        // For example, the name a.b builds $RUNTIME.a.b = $lastReturnValue, which assigns into a
        // nested member instead of adding a top-level key.
        if (name.contains(".") ||
                name.contains("[") || name.contains("]"))
        {
            String setterExpression = new StringBuilder("$RUNTIME")
                    .append(".").append(name.trim()).append(" = ").append("$lastReturnValue").toString();
            try
            {
                context.getScope().evaluate(setterExpression, "Runtime Variable", true);
            }
            catch (Exception e)
            {
                // Any evaluation failure is rethrown as one exception that names the variable and
                // carries the cause's message.
                throw new Exception(
                        String.format("Couldn't assign runtime variable '%s': %s",
                                name, ExceptionMessages.getExceptionMessage(e)));
            }
        }
        else
            runtimeMap.put(name, value);

        return null;
    }
}
