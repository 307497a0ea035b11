package org.nordador.orqa.core.execution;

import java.util.concurrent.CyclicBarrier;

/**
 * Concurrency for a pool of threads: one barrier for all the threads and mutexes local to the pool.
 */
public class ThreadedConcurrency implements IConcurrency {

	private final CyclicBarrier barrier;
	private final MutexScope mutexes = new MutexScope();

	public ThreadedConcurrency(int threads) {
		this.barrier = new CyclicBarrier(threads);
	}

	@Override
	public CyclicBarrier getBarrier() {
		return barrier;
	}

	@Override
	public IMutex getMutex(String id) {
		return mutexes.getMutex(id);
	}
}
