/*
 * Evaluates an expression, coerces it to outputType and assigns it to the named variable after
 * checking the name against the caller's scope. The value is also kept as the context's last
 * return value and returned. A nested factory supplies the output-name editor for the name
 * property.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionShell;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.OutputType;
import org.nordador.orqa.core.ui.editors.IEditorFactory;
import org.nordador.orqa.core.ui.editors.OutputNamePropertyEditor;
import org.nordador.orqa.core.ui.editors.PropertyEditor;

public class SetVariableExecutor implements IExecutor
{
    
    /**
     * Format string with one %s for the scope name; the global and runtime variable executors fill
     * it with $GLOBAL and $RUNTIME.
     */
    static final String DEPRECATED_SET_SCOPE_VARIABLE_OPERATION_WARNING = "This operation is deprecated and will be removed, use the 'Set Variable' operation with the %s scope instead";
    
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        String name = (String) arguments.get("name");
        String expression = (String) arguments.get("expression");
        OutputType outputType = (OutputType) arguments.get("outputType");

        Object value = context.getScope().evaluate(expression, false);
        value = OutputType.coerce(value, outputType);
        // Set before the name is validated, so the last return value changes even if validation
        // then throws.
        context.setLastReturnValue(value);

        ExecutionShell.validateOutputName(name, context.getScope());
        ExecutionShell.assignResult(context, name, value, false);
        return value;
    }
    
    /**
     * Creates an OutputNamePropertyEditor with the given label, parent and icon flag on each
     * request.
     */
    public static class VariableNameEditorFactory implements IEditorFactory
    {

        @Override
        public PropertyEditor<?> createEditor(String displayName, Composite parent, boolean showIcon)
        {
            return new OutputNamePropertyEditor(displayName, parent, showIcon);
        }

    }

}
