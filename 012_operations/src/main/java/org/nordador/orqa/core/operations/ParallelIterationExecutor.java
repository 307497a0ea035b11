/*
 * Runs the sub steps once for each item of loopSource, each iteration as a task on a fixed pool of
 * poolSize threads, and waits until all iterations finish or one fails. Each iteration gets a
 * proxy context over copies of the caller's scope and inheritable variables, with the item and its
 * 1-based index bound to the names given by loopVar and loopIndex. Completion is counted on a tree
 * of Phasers rooted at rootPhaser. A failing iteration marks the caller's context failed and
 * terminates the tree, so the wait ends early.
 */
package org.nordador.orqa.core.operations;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IConcurrency;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.ThreadedConcurrency;
import org.nordador.orqa.core.execution.VariableScope;

public class ParallelIterationExecutor implements IExecutor
{
    @Override
    public Object execute(final ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        Iterable<?> loopSource = (Iterable<?>) arguments.get("loopSource");
        String loopVar = (String) arguments.get("loopVar");
        String loopIndex = (String) arguments.get("loopIndex");

        Integer poolSize = (Integer) arguments.get("poolSize");
        final ThreadedConcurrency concurrency = new ThreadedConcurrency(poolSize);

        ExecutorService threadPool = Executors.newFixedThreadPool(poolSize);
        try
        {
            final Phaser rootPhaser = new Phaser(1);
            Phaser currentPhaser = rootPhaser;
            // Starts at 1 and grows only for items that are run, because an ignored item skips the
            // increment.
            int index = 1;
            IterationExecutor.RecordSetMapFactory rsmf = new IterationExecutor.RecordSetMapFactory();
            for (Object loopItem : loopSource)
            {
                // A Phaser holds at most 65535 parties, so every 65533 items a child phaser is
                // tiered under the previous one. For example, item 65533 is registered on the
                // second phaser. This thread holds a party on each phaser, so a child whose
                // iterations have all finished does not arrive before its last one is registered.
                // The root wait covers the whole tree.
                if (index % 65533 == 0)
                    currentPhaser = new Phaser(currentPhaser, 1);

                // A final copy of the phaser current at submission, so each task arrives on the
                // phaser it registered with even after later items move currentPhaser on.
                final Phaser currentIterationPhaser = currentPhaser;

                // The record set factory may replace the item or return IGNORE; an ignored item
                // gets no task, no variables and no index.
                loopItem = rsmf.adjust(loopItem);
                if (loopItem == IterationExecutor.RecordSetMapFactory.IGNORE)
                    continue;

                VariableScope scope = new VariableScope(context.getShell());
                scope.setVariables(context.getScope().getVariables());
                VariableScope inheritableVariables = new VariableScope(context.getShell());
                inheritableVariables.setVariables(context.getInheritableVariableScope());
                if (loopVar != null)
                    scope.setVariable(loopVar, loopItem);
                if (loopIndex != null)
                    scope.setVariable(loopIndex, index);

                final ExecutionContext threadContext = context.createProxyContext(scope, inheritableVariables);
                threadContext.setLoopIndex(index);
                currentIterationPhaser.register();
                threadPool.execute(new FutureTask<Object>(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        threadContext.setConcurrency(concurrency);
                        threadContext.executeSubSteps();
                    }
                }, null)
                {
                    @Override
                    protected void done()
                    {
                        // FutureTask calls done() however the task ended, so the arrival is made
                        // even when the sub steps throw.
                        currentIterationPhaser.arrive();
                        if (threadContext.hasFailed())
                        {
                            // The failure is recorded on the caller's context as well as on the
                            // iteration's proxy; terminating the root terminates every phaser
                            // tiered under it.
                            context.setFailed(true);
                            rootPhaser.forceTermination();
                        }
                    }

                });
                index++;
            }

            // Drops this thread's own parties and waits for every iteration.
            for (Phaser phaser = currentPhaser; phaser != rootPhaser; phaser = phaser.getParent())
                phaser.arrive();
            // Returns once every iteration has arrived through its tier, or at once if a failure
            // terminated the root.
            rootPhaser.awaitAdvanceInterruptibly(rootPhaser.arrive());
        }
        finally
        {
            // Drops queued iterations and interrupts running ones, then waits up to a minute for
            // the pool to stop.
            threadPool.shutdownNow();
            threadPool.awaitTermination(1, TimeUnit.MINUTES);
        }
        return null;
    }
}
