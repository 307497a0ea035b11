/*
 * Turns writes and flushes into queued actions that a background task performs on the wrapped
 * stream, so callers do not wait on its I/O. Each call records the destination current at that
 * moment, adds an action to a shared queue, and submits the same draining Runnable to the default
 * async executor. With the built-in executor the drains run on one thread, so actions reach the
 * stream in call order.
 */
package org.nordador.orqa.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncOutputStream extends OutputStream {
	private static final Logger LOG = Logger.getLogger(AsyncOutputStream.class);

	private final LinkedBlockingQueue<StreamAction> writeQueue = new LinkedBlockingQueue<>();
	private OutputStream destination;
	private final Runnable queueFlushRunnable;

	public AsyncOutputStream(OutputStream destination) {
		this.destination = destination;
		this.queueFlushRunnable = new Runnable() {
			private boolean ioError;
			@Override
			public void run() {
				StreamAction next;
				while ((next = writeQueue.poll()) != null) {
					try {
						next.perform();
						// A success resets the flag, so only the first failure in a run of
						// consecutive failures is logged.
						ioError = false;
					} catch (Exception e) {
						if (!ioError) {
							LOG.error(e.getLocalizedMessage(), e);
							ioError = true;
						}
					}
				}
			}
		};
	}

	public OutputStream getDestination() {
		return destination;
	}

	public void setDestination(OutputStream destination) {
		// Only later writes see the new stream, because queued actions keep the destination they
		// were created with.
		this.destination = destination;
	}

	private synchronized void submitStreamAction(StreamAction action) {
		writeQueue.add(action);
		AsyncExecutorManager.getDefault().asyncExec(queueFlushRunnable);
	}

	@Override
	public void write(int b) throws IOException {
		submitStreamAction(new WriteAction(destination, b));
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		// Copies the range so the caller can reuse its buffer before the write is performed.
		submitStreamAction(new WriteAction(destination, Arrays.copyOfRange(bytes, offset, offset + length)));
	}

	@Override
	public void write(byte[] b) throws IOException {
		submitStreamAction(new WriteAction(destination, Arrays.copyOf(b, b.length)));
	}

	@Override
	public void flush() throws IOException {
		submitStreamAction(new FlushAction(destination));
	}

	private interface StreamAction {
		void perform() throws IOException;
	}

	private static class WriteAction implements StreamAction {
		private final OutputStream destination;
		private byte[] bytes;
		private int b;
		public WriteAction(OutputStream destination, int b) {
			this.destination = destination;
			this.b = b;
		}
		public WriteAction(OutputStream destination, byte[] bytes) {
			this.destination = destination;
			this.bytes = bytes;
		}
		@Override
		public void perform() throws IOException {
			// While no destination is set, queued bytes are dropped.
			if (destination == null) {
				return;
			}
			if (bytes != null) {
				destination.write(bytes);
			} else {
				destination.write(b);
			}
		}
	}

	private static class FlushAction implements StreamAction {
		private final OutputStream destination;
		public FlushAction(OutputStream destination) {
			this.destination = destination;
		}
		@Override
		public void perform() throws IOException {
			if (destination == null) {
				return;
			}
			destination.flush();
		}
	}
}
