/*
 * Runs the sub steps while a listener holds back their error-level problems, then, if any were
 * seen, reports a single error carrying newMessage in their place. Warnings and other non-error
 * problems still go to logProblem as usual.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.results.ProblemListener;
import org.nordador.orqa.core.problem.Problem;
import org.nordador.orqa.core.problem.ProblemLevel;

public class ReplaceErrorExecutor implements IExecutor
{
    @Override
    public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        String newMessage = (String) arguments.get("newMessage");

        boolean errorSeen = false;

        try (ReplaceErrorProblemListener replaceProblemListener =
                new ReplaceErrorProblemListener(context))
        {
            context.executeSubSteps();
            // Read inside the block; if the sub steps throw, errorSeen stays false and the
            // exception propagates with no replacement error.
            errorSeen = replaceProblemListener.getErrorSeen();
        }

        if (errorSeen)
        {
            context.reportError(newMessage);
        }
        return null;
    }

    /**
     * Listener that records whether any error-level problem reached it, logging all other
     * problems.
     */
    private static class ReplaceErrorProblemListener extends ProblemListener
    {
        private boolean errorSeen;

        public ReplaceErrorProblemListener(ExecutionContext listenerContext)
        {
            super(listenerContext);
        }

        @Override
        public void newProblem(Problem problem, ExecutionContext context)
        {
            // An error is only recorded, not logged; any other level is logged normally.
            if (problem.getProblemLevel() == ProblemLevel.ERROR)
            {
                errorSeen = true;
            }
            else
            {
                this.logProblem(problem, context);
            }
        }

        public boolean getErrorSeen()
        {
            return errorSeen;
        }
    }
}
