package org.nordador.orqa.core.execution;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A set of named mutexes. The global scope is shared by every execution in the process.
 */
public class MutexScope {

	private static final MutexScope GLOBAL_SCOPE = new MutexScope();

	private final Map<String, IConcurrency.IMutex> mutexes = new HashMap<>();

	public static MutexScope getGlobalScope() {
		return GLOBAL_SCOPE;
	}

	public synchronized IConcurrency.IMutex getMutex(String id) {
		return mutexes.computeIfAbsent(id, key -> new Mutex());
	}

	private static class Mutex implements IConcurrency.IMutex {

		private final ReentrantLock lock = new ReentrantLock();

		@Override
		public void aquire() {
			lock.lock();
		}

		@Override
		public void release() {
			lock.unlock();
		}
	}
}
