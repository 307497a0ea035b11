/*
 * Runs the context's sub steps at the same time, each as one task on a fixed-size pool, and
 * returns once all tasks have finished or one has left its context failed. A Phaser counts the
 * tasks: the calling thread holds one party, each task registers one before it is submitted and
 * arrives in done(). The inner Executor pool puts the context's last return value back before each
 * task runs. When that value is IThreadPoolAware, the pool also reports its creation and each
 * task's start and end to it.
 */
package org.nordador.orqa.core.operations;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Phaser;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.IConcurrency;
import org.nordador.orqa.core.execution.IExecutable;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.IThreadPoolAware;
import org.nordador.orqa.core.execution.ThreadedConcurrency;
import org.nordador.orqa.core.execution.VariableScope;

public class ParallelExecutor implements IExecutor
{
    @Override
    public Object execute(final ExecutionContext context, Map<String, Object> arguments) throws Exception
    {
        List<IExecutable> subSteps = context.getSubSteps();
        if (subSteps != null)
        {
            // When forkVariables is true, each sub step gets a proxy context over its own copies
            // of the scope and inheritable variables; otherwise every task runs on the caller's
            // context.
            final Boolean newContext = (Boolean) arguments.get("forkVariables");

            Integer poolSize = (Integer) arguments.get("poolSize");
            // Without poolSize there is one thread per sub step; with four sub steps and poolSize
            // 2, two run at a time and the other two wait in the pool's queue.
            int threads = (poolSize == null) ? subSteps.size() : poolSize.intValue();
            // One concurrency object built for the thread count is shared by all tasks and set on
            // each task's context before it runs.
            final ThreadedConcurrency concurrency = new ThreadedConcurrency(threads);

            ExecutorService threadPool = new Executor(context, threads, subSteps.size());
            try
            {
                // The single starting party belongs to this thread, so the phase cannot advance
                // while tasks are still being registered.
                final Phaser completionCounter = new Phaser(1);

                //if requested, we fork our context for every thread
                for (final IExecutable subStep : subSteps)
                {
                    // Holds the context chosen for this sub step in a final variable that the
                    // anonymous classes below can capture.
                    final AtomicReference<ExecutionContext> threadContext = new AtomicReference<>(context);
                    if (newContext)
                    {
                        VariableScope scope = new VariableScope(context.getShell());
                        scope.setVariables(context.getScope().getVariables());
                        VariableScope inheritableVariables = new VariableScope(context.getShell());
                        inheritableVariables.setVariables(context.getInheritableVariableScope());
                        threadContext.set(context.createProxyContext(scope, inheritableVariables));
                    }

                    // Registered before submission, so a task that finishes at once still arrives
                    // on a party that exists.
                    completionCounter.register();
                    threadPool.execute(new FutureTask<Object>(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            threadContext.get().setConcurrency(concurrency);
                            subStep.execute(threadContext.get());
                        }
                    }, null)
                    {
                        @Override
                        protected void done()
                        {
                            // FutureTask calls done() whether the task ended normally, threw or
                            // was cancelled, so the arrival happens even on failure.
                            completionCounter.arrive();

                            // Terminating the phaser releases the wait below at once; the finally
                            // block then stops the remaining tasks.
                            if (threadContext.get().hasFailed())
                                completionCounter.forceTermination();
                        }

                    });
                }

                // This thread gives up its own party and waits until every registered task has
                // arrived, or until the phaser is terminated.
                completionCounter.awaitAdvanceInterruptibly(completionCounter.arrive());
            }
            finally
            {
                // Drops queued tasks and interrupts running ones, then waits up to one minute for
                // the workers to stop.
                threadPool.shutdownNow();
                threadPool.awaitTermination(1, TimeUnit.MINUTES);
            }
        }

        return null;
    }

    /**
     * Fixed-size pool that puts the caller's last return value back for each task and tells an
     * IThreadPoolAware value about the pool and its tasks.
     */
    private class Executor extends ThreadPoolExecutor
    {
        private final ExecutionContext context;
        /**
         * Captured once at construction, so every task starts with the value the context had when
         * the pool was built.
         */
        private final Object lastReturnValue;
        private IThreadPoolAware<Object> poolAwareReturnValue;
        private Object poolContext;

        private Executor(ExecutionContext context, int nThreads, int nChildren)
        {
            super(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            this.context = context;
            this.lastReturnValue = context.getLastReturnValue();

            if (lastReturnValue instanceof IThreadPoolAware)
            {
                this.poolAwareReturnValue = (IThreadPoolAware<Object>) lastReturnValue;
                // The object returned here is kept and passed back on each threadStarted and
                // threadFinished call.
                poolContext = poolAwareReturnValue.threadPoolCreated(nThreads, nChildren);
            }
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r)
        {
            // Needed because afterExecute clears the value on the shared context after each task,
            // so the next task would otherwise see null.
            context.setLastReturnValue(lastReturnValue);

            if (poolAwareReturnValue != null)
                poolAwareReturnValue.threadStarted(poolContext);

            super.beforeExecute(t, r);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t)
        {
            super.afterExecute(r, t);

            if (poolAwareReturnValue != null)
                poolAwareReturnValue.threadFinished(poolContext);

            // Cleared after each task; beforeExecute restores it for the next one.
            context.setLastReturnValue(null);
        }
    }
}
