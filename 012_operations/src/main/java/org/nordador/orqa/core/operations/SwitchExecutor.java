/*
 * Runs its sub steps with a Switch for the switch value registered under its own context, so case
 * steps, whose parent is that context, can find it through getSwitch and test their values. The
 * registry is a map per execution thread from context to Switch. Each entry is removed once the
 * sub steps end, even when they throw.
 */
package org.nordador.orqa.core.operations;

import java.util.HashMap;
import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.ExecutionThreadLocalManager;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.TypeCoercion;

public class SwitchExecutor implements IExecutor
{
    /**
     * Keyed by context, so nested switches running on the same thread each keep their own entry.
     */
    private static ExecutionThreadLocalManager.ExecutionThreadLocal<Map<ExecutionContext, Switch>> switches = new ExecutionThreadLocalManager.ExecutionThreadLocal<Map<ExecutionContext, Switch>>()
    {
        @Override
        protected Map<ExecutionContext, Switch> initValue()
        {
            return new HashMap<ExecutionContext, Switch>();
        }
    };

    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        Object switchValue = arguments.get("value");

        switches.get().put(context, new Switch(switchValue));
        try
        {
            context.executeSubSteps();
        }
        finally
        {
            switches.get().remove(context);
        }
        
        return null;
    }

    public static Switch getSwitch(ExecutionContext context)
    {
        // Looks up the parent, so it must be called with the context of a direct child step of the
        // switch.
        ExecutionContext switchContext = context.getParent();
        
        return switches.get().get(switchContext);
    }

    protected static class Switch
    {
        private Object switchValue;
        /**
         * Set whenever a case matches; only the default case reads it.
         */
        private boolean matched;

        public Switch(Object switchValue)
        {
            this.switchValue = switchValue;
        }

        public boolean matchesCase(Object caseValue) throws Exception
        {
            // A null case value is the default: it matches only if no earlier case matched, and it
            // then marks the switch matched, so a second default does not match.
            if (caseValue == null)
            {
                if (!matched)
                {
                    matched = true;
                    
                    return true;
                }
                else
                    return false;
            }
            
            // A null switch value can match only the default case.
            if (switchValue == null)
                return false;

            try
            {
                // Coercion is tried both ways, first the switch value to the case value's class,
                // then the case value to the switch value's class, and a failed coercion counts as
                // no match. Non-default cases ignore matched, so more than one of them may match.
                if (caseValue.equals(TypeCoercion.coerce(switchValue, caseValue.getClass())))
                {
                    matched = true;
                    return true;
                }
            }
            catch (Exception e)
            {
                /* unable to coerce */
            }

            try
            {
                if (switchValue.equals(TypeCoercion.coerce(caseValue, switchValue.getClass())))
                {
                    matched = true;
                    return true;
                }
            }
            catch (Exception e)
            {
                /* unable to coerce */
            }

            return false;
        }
    }
}
