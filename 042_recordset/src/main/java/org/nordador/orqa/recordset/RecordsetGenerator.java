package org.nordador.orqa.recordset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.nordador.orqa.core.execution.ExecutionContext;

/**
 * A recordset whose rows are produced by {@link #build(BlockingQueue)} on a thread of its own while
 * they are read. Each iteration runs build again, unless the rows are cached: then the first
 * complete pass is kept and replayed. An error thrown by build is reported to the context once the
 * rows produced before it have been read, and the iteration ends there.
 */
public abstract class RecordsetGenerator extends Recordset {

	private static final int QUEUE_CAPACITY = 1000;

	protected final ExecutionContext context;

	private final boolean cacheRows;

	private volatile List<List<Object>> cachedRows;

	private Producer eagerProducer;

	private final Set<Producer> producers = Collections.synchronizedSet(new HashSet<>());

	/**
	 * @param cacheRows true to keep the rows of the first complete iteration and replay them,
	 *            instead of building again for every iteration
	 */
	protected RecordsetGenerator(ExecutionContext context, boolean cacheRows) {
		this.context = context;
		this.cacheRows = cacheRows;
	}

	/**
	 * Puts the header row, then the data rows, into the queue. Runs on the producer thread, which is
	 * interrupted when the recordset is disposed.
	 */
	protected abstract void build(BlockingQueue<List<Object>> queue) throws Exception;

	/**
	 * Called once the generator has been configured. Nothing by default.
	 */
	public void configComplete() {
	}

	/**
	 * Adds a named column read from the given path. Generators that take column mappings override
	 * this.
	 */
	public void addColumnMapping(String name, String path) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " does not take column mappings");
	}

	/**
	 * Starts building now, so rows are buffered before the first iteration, which takes them over.
	 */
	protected synchronized void startEagerIterator() {
		if (eagerProducer == null) {
			eagerProducer = new Producer();
		}
	}

	@Override
	public Iterator<List<Object>> iterator() {
		List<List<Object>> rows = cachedRows;
		if (rows != null) {
			return rows.iterator();
		}
		Producer producer;
		synchronized (this) {
			producer = eagerProducer != null ? eagerProducer : new Producer();
			eagerProducer = null;
		}
		return producer.new RowIterator();
	}

	/**
	 * Stops every build still running.
	 */
	@Override
	public void dispose() {
		synchronized (producers) {
			for (Producer producer : producers) {
				producer.interrupt();
			}
		}
	}

	private class Producer extends Thread {

		/**
		 * Put after the last row; compared by identity.
		 */
		private final List<Object> end = new ArrayList<>(0);

		private final BlockingQueue<List<Object>> queue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);

		private volatile Throwable error;

		private Producer() {
			super("Recordset " + RecordsetGenerator.this.getClass().getSimpleName());
			setDaemon(true);
			producers.add(this);
			start();
		}

		@Override
		public void run() {
			try {
				build(queue);
			} catch (Throwable e) {
				error = e;
			}
			try {
				queue.put(end);
			} catch (InterruptedException e) {
				// disposed: nobody reads any more
			} finally {
				producers.remove(this);
			}
		}

		private class RowIterator implements Iterator<List<Object>> {

			private final List<List<Object>> readRows = cacheRows ? new ArrayList<>() : null;

			private List<Object> next;

			private boolean done;

			@Override
			public boolean hasNext() {
				if (next == null && !done) {
					try {
						List<Object> row = queue.take();
						if (row == end) {
							done = true;
							if (error != null) {
								context.reportError(error);
							} else if (readRows != null) {
								cachedRows = readRows;
							}
						} else {
							next = row;
							if (readRows != null) {
								readRows.add(row);
							}
						}
					} catch (InterruptedException e) {
						done = true;
						Producer.this.interrupt();
						Thread.currentThread().interrupt();
					}
				}
				return next != null;
			}

			@Override
			public List<Object> next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				List<Object> row = next;
				next = null;
				return row;
			}
		}
	}
}
