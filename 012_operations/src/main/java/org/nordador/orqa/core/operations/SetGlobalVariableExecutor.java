/*
 * Stores a named global variable with the given value and type through GlobalVariablePreferences.
 * It first reports a warning that this operation is deprecated in favour of the Set Variable
 * operation with the $GLOBAL scope.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.preferences.GlobalVariablePreferences;
import org.nordador.orqa.core.execution.runtime.variables.GlobalVariableType;

public class SetGlobalVariableExecutor implements IExecutor
{
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        String name = (String) arguments.get("name");
        String value = (String) arguments.get("value");
        GlobalVariableType type = (GlobalVariableType) arguments.get("type");
        
        // Reported before storing, so the warning appears even if storing throws.
        context.reportWarning(String.format(SetVariableExecutor.DEPRECATED_SET_SCOPE_VARIABLE_OPERATION_WARNING, "$GLOBAL"));

        GlobalVariablePreferences.setGlobalVariable(name, value, type);
        return null;
    }
}
