package org.nordador.orqa.core.execution;

import java.util.concurrent.CyclicBarrier;

/**
 * Synchronisation shared by the steps that run concurrently.
 */
public interface IConcurrency {

	/**
	 * The barrier all concurrent steps meet at.
	 */
	CyclicBarrier getBarrier();

	/**
	 * The mutex with the given id, created on first use.
	 */
	IMutex getMutex(String id);

	interface IMutex {

		void aquire();

		void release();
	}
}
