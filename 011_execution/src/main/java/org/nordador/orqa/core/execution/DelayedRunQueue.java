package org.nordador.orqa.core.execution;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Work deferred to the end of the step that is running on the current thread. Every step execution opens a queue;
 * {@link #submit(Runnable)} adds to the innermost open queue of the thread, and {@link #flush()} runs the queued work
 * in submission order and closes the queue. Without an open queue, submitted work runs at once.
 */
public class DelayedRunQueue {

	private static final ThreadLocal<Deque<DelayedRunQueue>> openQueues = ThreadLocal.withInitial(ArrayDeque::new);

	private final List<Runnable> runnables = new ArrayList<>();

	public DelayedRunQueue() {
		openQueues.get().push(this);
	}

	public static void submit(Runnable runnable) {
		DelayedRunQueue queue = openQueues.get().peek();
		if (queue == null) {
			runnable.run();
		} else {
			queue.runnables.add(runnable);
		}
	}

	public void flush() {
		Deque<DelayedRunQueue> queues = openQueues.get();
		queues.remove(this);
		// Work submitted while flushing goes to the enclosing queue, or runs at once.
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		runnables.clear();
	}
}
