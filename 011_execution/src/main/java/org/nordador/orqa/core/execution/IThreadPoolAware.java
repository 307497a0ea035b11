package org.nordador.orqa.core.execution;

/**
 * A value (usually the last return value) that wants to know when a parallel step runs it from a thread pool.
 *
 * @param <T> the per-pool state returned by {@link #threadPoolCreated(int, int)}
 */
public interface IThreadPoolAware<T> {

	T threadPoolCreated(int nThreads, int nChildren);

	void threadStarted(T poolContext);

	void threadFinished(T poolContext);
}
