/*
 * Runs a Callable on a new thread and waits up to the timeout in milliseconds, or indefinitely
 * when the timeout is null. It then returns the result or rethrows the failure, wrapping Errors in
 * Exception. On timeout it throws TimeoutException and leaves the worker running; only an
 * interrupt of the waiting thread is passed on to the worker.
 */
package org.nordador.orqa.core;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class ThreadUtils {

	public static <R> R callWithTimeout(final Callable<R> callable, Long timeout) throws Exception {
		final AtomicReference<R> result = new AtomicReference<>();
		final AtomicReference<Exception> error = new AtomicReference<>();
		
		Thread executor = new Thread() {
			@Override
			public void run() {
				try {
					result.set(callable.call());
				}
				catch (Throwable e) {
					error.set(e instanceof Exception ? (Exception)e : new Exception(e));
				}
			}
		};
		
		executor.start();

		try {
			if (timeout != null) {
				executor.join(timeout);
				if (executor.isAlive()) {
					throw new TimeoutException();
				}
			}
			else {
				executor.join();
			}
		}
		catch (InterruptedException e) {
			executor.interrupt();
			throw new InterruptedException();
		}
		
		if (error.get() != null) {
			throw error.get();
		}
		
		return result.get();
	}
}
