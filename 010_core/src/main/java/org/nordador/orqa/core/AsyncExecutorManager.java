/*
 * Provides one asynchronous executor for the whole process, fetched with getDefault and
 * replaceable with setDefault. The built-in default is a daemon thread that runs queued tasks one
 * at a time in submission order, logging and swallowing their exceptions. It passes delayed tasks
 * to a DelayedAsyncExecutor, which keeps a single-thread scheduler only while tasks are pending.
 */
package org.nordador.orqa.core;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncExecutorManager {
	private static final Logger LOG = Logger.getLogger(AsyncExecutorManager.class);
	private static IAsyncExecutor defaultExecutor;

	/**
	 * Interface for an asynchronous executor
	 */
	public interface IAsyncExecutor {
		public void asyncExec(Runnable runnable);

		public void delayedAsyncExec(Runnable runnable, Date time);

		public void delayedAsyncExec(Runnable runnable, long delay);
	}

	public static IAsyncExecutor getDefault() {
		synchronized (AsyncExecutorManager.class) {
			if (defaultExecutor == null) {
				defaultExecutor = new DefaultAsyncExecutor();
			}
			return defaultExecutor;
		}
	}

	public static void setDefault(IAsyncExecutor asyncExecutor) {
		synchronized (AsyncExecutorManager.class) {
			// Replacing the built-in default queues a terminator behind its pending tasks, so they
			// still run before its thread ends. Passing null makes the next getDefault build a
			// fresh default.
			if (defaultExecutor instanceof DefaultAsyncExecutor) {
				((DefaultAsyncExecutor) defaultExecutor).flushAndStop();
			}
			defaultExecutor = asyncExecutor;
		}
	}

	private static class DefaultAsyncExecutor extends Thread implements IAsyncExecutor {
		private final DelayedAsyncExecutor delayedAsyncExecutor = new DelayedAsyncExecutor();
		private LinkedBlockingQueue<Runnable> runnables = new LinkedBlockingQueue<>();
		private final static Runnable TERMINATOR = new Runnable() {
			@Override
			public void run() {} };

		public DefaultAsyncExecutor() {
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			Runnable runnable = null;
			try {
				// A poll with the longest wait acts as a blocking take. The loop ends only when
				// the terminator is dequeued.
				while ((runnable = runnables.poll(Long.MAX_VALUE, TimeUnit.DAYS)) != TERMINATOR) {
					try {
						runnable.run();
					} catch (Throwable t) {
						LOG.error(t.getLocalizedMessage(), t);
					}
					// Clears any interrupt a task left set. Without this, the next poll would
					// throw InterruptedException and the thread would stop serving the queue.
					interrupted();
				}
			} catch (InterruptedException e) {
				return;
			}
		}

		@Override
		public void asyncExec(Runnable runnable) {
			runnables.add(runnable);
		}

		public void flushAndStop() {
			runnables.add(TERMINATOR);
		}

		@Override
		public void delayedAsyncExec(Runnable runnable, Date time) {
			delayedAsyncExecutor.delayedAsyncExec(runnable, time);
		}

		@Override
		public void delayedAsyncExec(Runnable runnable, long delay) {
			delayedAsyncExecutor.delayedAsyncExec(runnable, delay);
		}
	}

	public static class DelayedAsyncExecutor {
		final Object scheduledExecutorLock = new Object();
		ScheduledThreadPoolExecutor scheduledExecutor;

		public void delayedAsyncExec(Runnable runnable, Date time) {
			long delay = time.getTime() - System.currentTimeMillis();
			delayedAsyncExec(runnable, delay);
		}

		public void delayedAsyncExec(Runnable runnable, long delay) {
			// A Date in the past gives a negative delay, which is clamped so the task runs at
			// once.
			delay = Math.max(delay, 0);
			synchronized(scheduledExecutorLock) {
				if (scheduledExecutor == null) {
					scheduledExecutor = new ScheduledThreadPoolExecutor(1) {
						@Override
						protected void afterExecute(Runnable runnable, Throwable t) {
							synchronized(scheduledExecutorLock) {
								// The pool is shut down and cleared under the same lock that
								// schedule uses. A task scheduled before this check keeps the pool
								// alive, and one scheduled after it creates a new pool.
								if (getQueue().isEmpty()) {
									shutdown();
									scheduledExecutor = null;
								}
							}
						}
					};
				}
				scheduledExecutor.schedule(new SafeRunnable(runnable), delay, TimeUnit.MILLISECONDS);
			}
		}

		private class SafeRunnable implements Runnable {
			private final Runnable runnable;
			public SafeRunnable(Runnable runnable) {
				this.runnable = runnable;
			}
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					LOG.error(t.getLocalizedMessage(), t);
					// Clears any interrupt so the failed task does not affect the pool thread's
					// next task.
					Thread.interrupted();
				}

			}
		}
	}
}
