/*
 * Runs the sub steps again until an attempt leaves the context not failed or maxAttempts attempts
 * have run. It then logs only the problems gathered during the final attempt.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.results.ProblemListener;
import org.nordador.orqa.core.problem.Problem;

public class RetryExecutor implements IExecutor
{
    @Override public Object execute(ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        // The limit is checked after each run, so a maxAttempts of 0 or 1 still runs once; with 3,
        // a step that keeps failing runs three times.
        int maxAttempts = (Integer) arguments.get("maxAttempts");

        Object lastReturnValue = context.getLastReturnValue();
        try (ProblemListener.ProblemCollector problemCollector = new ProblemListener.ProblemCollector(context))
        {
            int attempt = 1;
            while (true)
            {
                // Discards the problems of the previous, failed attempt.
                problemCollector.clearProblems();

                context.setLoopIndex(attempt);
                context.executeSubSteps();

                if (attempt >= maxAttempts || context.hasFailed() == false)
                    break;

                // Failure and the last return value are reset, so the next attempt starts from the
                // same state as the first.
                context.setFailed(false);
                context.setLastReturnValue(lastReturnValue);

                attempt++;
            }

            for (Map.Entry<Problem, ExecutionContext> problem : problemCollector.getProblemsAndContexts())
                problemCollector.logProblem(problem.getKey(), problem.getValue());
        }
        return null;
    }
}
