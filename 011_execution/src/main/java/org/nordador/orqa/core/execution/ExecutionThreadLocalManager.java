package org.nordador.orqa.core.execution;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tracks the execution shells alive on each thread, and the thread-local values that belong to an execution. A
 * thread is an execution thread while a shell created on it (or on the thread that started it) is open. When the
 * last shell of a thread is closed, the execution thread-local values of that thread are dropped.
 */
public class ExecutionThreadLocalManager {

	/**
	 * Threads started during an execution start with a copy of the open shells of their creator.
	 */
	private static final InheritableThreadLocal<Set<ExecutionShell>> openShells = new InheritableThreadLocal<Set<ExecutionShell>>() {
		@Override
		protected Set<ExecutionShell> childValue(Set<ExecutionShell> parentValue) {
			if (parentValue == null) {
				return null;
			}
			Set<ExecutionShell> shells = newShellSet();
			synchronized (parentValue) {
				shells.addAll(parentValue);
			}
			return shells;
		}
	};

	private static final List<WeakReference<Clearable>> threadLocals = new ArrayList<>();

	private ExecutionThreadLocalManager() {
	}

	public static void shellCreated(ExecutionShell shell) {
		Set<ExecutionShell> shells = openShells.get();
		if (shells == null) {
			shells = newShellSet();
			openShells.set(shells);
		}
		shells.add(shell);
	}

	public static void shellDisposed(ExecutionShell shell) {
		Set<ExecutionShell> shells = openShells.get();
		if (shells == null) {
			return;
		}
		shells.remove(shell);
		if (shells.isEmpty()) {
			openShells.remove();
			clearCurrentThread();
		}
	}

	private static Set<ExecutionShell> newShellSet() {
		return Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
	}

	/**
	 * Gets if the current thread runs inside an open execution shell.
	 */
	public static boolean isExecutionThread() {
		Set<ExecutionShell> shells = openShells.get();
		return shells != null && !shells.isEmpty();
	}

	private static void register(Clearable threadLocal) {
		synchronized (threadLocals) {
			threadLocals.add(new WeakReference<>(threadLocal));
		}
	}

	private static void clearCurrentThread() {
		synchronized (threadLocals) {
			for (Iterator<WeakReference<Clearable>> it = threadLocals.iterator(); it.hasNext();) {
				Clearable threadLocal = it.next().get();
				if (threadLocal == null) {
					it.remove();
				} else {
					threadLocal.clear();
				}
			}
		}
	}

	private interface Clearable {
		void clear();
	}

	/**
	 * Holds the value so that a value set to null still counts as set.
	 */
	private static final class Holder<T> {
		private final T value;

		private Holder(T value) {
			this.value = value;
		}
	}

	/**
	 * A per-thread value that lives as long as the execution on its thread.
	 */
	public static class ExecutionThreadLocal<T> implements Clearable {

		private final ThreadLocal<Holder<T>> local;

		public ExecutionThreadLocal() {
			this(new ThreadLocal<>());
		}

		ExecutionThreadLocal(ThreadLocal<Holder<T>> local) {
			this.local = local;
			register(this);
		}

		/**
		 * The value a thread sees before it sets one; a non-null initial value is kept for the thread.
		 */
		protected T initValue() {
			return null;
		}

		public T get() {
			Holder<T> holder = local.get();
			if (holder != null) {
				return holder.value;
			}
			T value = initValue();
			if (value != null) {
				local.set(new Holder<>(value));
			}
			return value;
		}

		public void set(T value) {
			local.set(new Holder<>(value));
		}

		/**
		 * Gets if the current thread has a value, set or initialised.
		 */
		public boolean isSet() {
			return local.get() != null;
		}

		@Override
		public void clear() {
			local.remove();
		}
	}

	/**
	 * An {@link ExecutionThreadLocal} whose value is passed on to the threads the execution starts.
	 */
	public static class ExecutionInheritableThreadLocal<T> extends ExecutionThreadLocal<T> {

		public ExecutionInheritableThreadLocal() {
			super(new InheritableThreadLocal<>());
		}

		/**
		 * Gets if the current thread runs inside an open execution shell.
		 */
		public boolean isExecutionThread() {
			return ExecutionThreadLocalManager.isExecutionThread();
		}
	}
}
