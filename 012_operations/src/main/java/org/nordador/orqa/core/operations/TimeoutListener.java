/*
 * Enforces time limits on executions. addTimeout registers a Watchdog for a context under its
 * nearest root-report ancestor. The listener callbacks pass restart and finish events of
 * descendant contexts to each watchdog found by walking up the parent chain. A Watchdog starts one
 * sleeping thread on a child restart; if the sleep completes, it reports a warning or error on its
 * own context, marks that context timed out and interrupts the recorded child threads. A finished
 * root report removes and cancels all of its watchdogs, and both static registries are shared by
 * every execution in the process.
 */
package org.nordador.orqa.core.operations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.filesystem.IFileStore;
import org.nordador.orqa.core.execution.ExecutionContext;
import org.nordador.orqa.core.execution.results.IExecutionListener;
import org.nordador.orqa.core.problem.Problem;

public class TimeoutListener implements IExecutionListener{

	/**
	 * Keyed by the context the timeout was set on; the ancestor walks in executionRestarted and
	 * executionFinished look contexts up here.
	 */
	private static Map<ExecutionContext,Watchdog> watchdogsByContext = new ConcurrentHashMap<>();
	/**
	 * Groups watchdogs by root report so that finishing the root can drop all of them in one step.
	 */
	private static Map<ExecutionContext,HashSet<Watchdog>> watchdogsByRootContext = new ConcurrentHashMap<>();
	
	public static class Watchdog {
		
		final ExecutionContext watchdogContext;
		final long timeoutMillis;
		final boolean warnOnly;
		private Thread watchdogThread;
		/**
		 * Open restarts per child context: incremented on restart, decremented on finish.
		 */
		private Map<ExecutionContext,Integer> restartCounts = new HashMap<>();

		/**
		 * A thread that restarts twice is listed twice, and List.remove drops one occurrence per
		 * finish.
		 */
		List<Thread> childExecutionThreads = new ArrayList<>();
		
		public Watchdog(ExecutionContext watchdogContext, long timeoutMillis, boolean warnOnly) {
			this.watchdogContext = watchdogContext;
			this.timeoutMillis = timeoutMillis;
			this.warnOnly = warnOnly;
		}

		public ExecutionContext getTimerContext() {
			return watchdogContext;
		}
		
		/**
		 * Only the first restart while no live timer exists starts a thread. If child A restarts
		 * and child B restarts later, B finds A's timer alive and returns, so the limit is
		 * measured from A's start.
		 */
		public synchronized void childExecutionRestarted(ExecutionContext restartedContext) {
			
			Integer childContextRestartCount = restartCounts.get(restartedContext);
			if(childContextRestartCount == null) {
				childContextRestartCount = 0;
			}
			restartCounts.put(restartedContext, childContextRestartCount + 1);
			childExecutionThreads.add(Thread.currentThread());
			
			// A timer that has been interrupted but is still alive counts as stopped, so a new
			// thread replaces it.
			if(watchdogThread != null && watchdogThread.isAlive() && !watchdogThread.isInterrupted()) {
				return;
			}
			
			watchdogThread = new Thread() {
				@Override
				public void run() {
					// An interrupt during the sleep lands in the empty catch and ends the thread
					// with no report; cancel and childExecutionFinished stop the timer this way.
					try {
						Thread.sleep(timeoutMillis);
						if(warnOnly) {
							watchdogContext.reportWarning(new TimeoutException());
						} else {
							watchdogContext.reportError(new TimeoutException());
						}
						watchdogContext.setTimedOut();
						
						// Locks the Watchdog because the list is changed by its synchronized
						// methods; copying into a LinkedHashSet interrupts a thread listed twice
						// only once.
						synchronized(Watchdog.this) {
							for(Thread childThread : new LinkedHashSet<>(childExecutionThreads)) {
								childThread.interrupt();
							}
						}
						
					} catch (InterruptedException e) {
					}
				};
			};
			watchdogThread.start();
		}
		
		/**
		 * A context that never restarted under this watchdog is ignored.
		 */
		public synchronized void childExecutionFinished(ExecutionContext finishedContext) {
			Integer restartCount = restartCounts.get(finishedContext);
			if(restartCount == null) {
				return;
			}
			restartCount --;
			restartCounts.put(finishedContext, restartCount);
			
			childExecutionThreads.remove(Thread.currentThread());
			
			// Only the finishing child's own count is tested, so one child reaching zero stops the
			// timer.
			if(restartCount <= 0 && watchdogThread != null) {
				watchdogThread.interrupt();
			}
		}

		public synchronized void cancel() {
			if(watchdogThread != null) {
				watchdogThread.interrupt();
			}
		}
	}

	/**
	 * Without a root-report ancestor nothing is registered, and the context runs with no limit. A
	 * second call on the same context replaces its entry in watchdogsByContext.
	 */
	public static void addTimeout(ExecutionContext context, long timeout, boolean warnOnly) {
		ExecutionContext rootContext = getRootContext(context);
		if(rootContext != null) {
			Watchdog watchdog = new Watchdog(context, timeout, warnOnly);
			watchdogsByContext.put(context, watchdog);
			// compute on a ConcurrentHashMap runs atomically per key, so concurrent registrations
			// under one root don't lose each other's set.
			watchdogsByRootContext.compute(rootContext, (k, watchdogs) -> {
				HashSet<Watchdog> result = watchdogs != null ? watchdogs : new HashSet<>();
				result.add(watchdog);
				return result;
			});
		}
	}
	
	/**
	 * Starts at the parent, so the given context itself is never returned. Returns null if the
	 * chain ends before a root report.
	 */
	private static ExecutionContext getRootContext(ExecutionContext context) {
		do {
			if(context.getParent() == null) {
				return null;
			}
			context = context.getParent();
		} while(!context.isRootReport());
		return context;
	}
	@Override
	public boolean isActive() {
		return true;
	}
	
	@Override
	public int getSuportedModes() {
		return ExecutionContext.DEFAULT_MODE | ExecutionContext.BACKGROUND_MODE | ExecutionContext.INTERNAL_MODE;
	}
	
	@Override
	public void executionStarted(ExecutionContext context) {
	}

	@Override
	public void executionRestarted(ExecutionContext context) {

		// Fast path when no timeouts are registered anywhere.
		if(watchdogsByContext.isEmpty()) {
			return;
		}

		// The walk stops before the root report, so each non-root ancestor with a watchdog is told
		// of the restart.
		ExecutionContext timerContext = context.getParent();
		while(timerContext != null && !timerContext.isRootReport()) {
			Watchdog timer = watchdogsByContext.get(timerContext);
			if(timer != null) {
				timer.childExecutionRestarted(context);
			}
			timerContext = timerContext.getParent();
		}	
	}
	
	@Override
	public void executionFinished(ExecutionContext context) {

		if(watchdogsByContext.isEmpty()) {
			return;
		}
		// The root's own finish ends every watchdog registered under it.
		if(context.isRootReport()) {
			HashSet<Watchdog> timeoutWatchdogs = watchdogsByRootContext.remove(context);
			if(timeoutWatchdogs != null) {
				for(Watchdog watchdog : timeoutWatchdogs) {
					watchdogsByContext.remove(watchdog.getTimerContext());
					watchdog.cancel();
				}
			}
			return;
		}

		ExecutionContext watchdogContext = context.getParent();
		while(watchdogContext != null && !watchdogContext.isRootReport()) {
			Watchdog timer = watchdogsByContext.get(watchdogContext);
			if(timer != null) {
				timer.childExecutionFinished(context);
			}
			watchdogContext = watchdogContext.getParent();
		}
	}

	@Override
	public void problemReported(ExecutionContext context, Problem problem) {
	}

	@Override
	public void logProblem(ExecutionContext problemContext, ExecutionContext suppressorContext, Problem problem) {
	}
	
	@Override
	public void statusUpdated(ExecutionContext context) {
	}

	@Override
	public void artifactAdded(ExecutionContext context, IFileStore artifact) {
	}
	
	@Override
	public void artifactRemoved(ExecutionContext context, IFileStore artifactDirectory) {
	}
}
