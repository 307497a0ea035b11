/*
 * Copies or drains an InputStream into byte arrays, UTF-8 strings or another stream, with optional
 * timeouts in milliseconds. Every path ends in transferStreamInternal, which copies in 8192-byte
 * chunks and closes both streams when done, so callers give up the streams they pass. The timed
 * transferStream overload runs that copy on a separate thread and watches it from the calling
 * thread, using a shared last-read timestamp to detect stalls. With both timeouts null, it falls
 * back to the untimed copy on the calling thread.
 */
package org.nordador.orqa.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class StreamUtils {
	public static byte[] inputStreamToBytes(InputStream inputStream) throws IOException, InterruptedException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		transferStream(inputStream, result);
		return result.toByteArray();
	}

	public static byte[] inputStreamToBytes(InputStream inputStream, Long noDataTimeout, Long totalTimeout)
			throws IOException, InterruptedException, TimeoutException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		transferStream(inputStream, result, noDataTimeout, totalTimeout);
		return result.toByteArray();
	}

	public static String inputStreamToString(InputStream inputStream) throws IOException, InterruptedException {
		return new String(inputStreamToBytes(inputStream), StandardCharsets.UTF_8);
	}

	public static String inputStreamToString(InputStream inputStream, Long noDataTimeout, Long totalTimeout)
			throws IOException, InterruptedException, TimeoutException {
		return new String(inputStreamToBytes(inputStream, noDataTimeout, totalTimeout), StandardCharsets.UTF_8);
	}

	/**
	 * Closes outputStream after writing, whether or not the write succeeds.
	 */
	public static void writeBytesToStream(OutputStream outputStream, byte[] bytes) throws IOException {
		try (OutputStream closeableOutputStream = outputStream) {
			outputStream.write(bytes);
		}
	}

	public static void writeStringToStream(OutputStream outputStream, String string) throws IOException {
		writeBytesToStream(outputStream, string.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads to the end and discards the data, returning the byte count; the input is closed
	 * afterwards.
	 */
	public static long consumeStream(InputStream inputStream) throws IOException, InterruptedException {
		return transferStreamInternal(inputStream, null, null);
	}

	public static long consumeStream(InputStream inputStream, Long noDataTimeout, Long totalTimeout) throws IOException, InterruptedException, TimeoutException {
		return transferStream(inputStream, null, noDataTimeout, totalTimeout);
	}

	public static long transferStream(InputStream inputStream, OutputStream outputStream) throws IOException, InterruptedException {
		return transferStreamInternal(inputStream, outputStream, null);
	}

	/**
	 * noDataTimeout bounds the gap between reads that return data, and totalTimeout bounds the
	 * whole transfer; a null leaves that limit off. A timeout throws TimeoutException. A failed
	 * read or write has its IOException rethrown once the thread ends. Interrupting the caller
	 * interrupts the copy and rethrows.
	 */
	public static long transferStream(InputStream inputStream, OutputStream outputStream, Long noDataTimeout, Long totalTimeout)
			throws IOException, InterruptedException, TimeoutException {
		if (noDataTimeout == null && totalTimeout == null) {
			return transferStream(inputStream, outputStream);
		}

		// Shared with the transfer thread: the final count, the time of the last read and any
		// IOException it hit.
		AtomicLong bytesTransferred = new AtomicLong(0);
		AtomicLong lastDataReceivedTime = new AtomicLong(System.currentTimeMillis());
		AtomicReference<IOException> error = new AtomicReference<>();

		// The transfer runs on its own thread so this thread can watch the timeouts
		Thread transferThread = new Thread() {
			@Override
			public void run() {
				// An InterruptedException here leaves both count and error unset, so the caller
				// sees zero bytes and no error.
				try {
					bytesTransferred.set(transferStreamInternal(inputStream, outputStream, lastDataReceivedTime));
				} catch (IOException e) {
					error.set(e);
				} catch (InterruptedException e) {
				}
			}
		};

		transferThread.start();

		long startTime = System.currentTimeMillis();

		try {
			while (transferThread.isAlive()) {	
				if (noDataTimeout == null && totalTimeout == null) {
					transferThread.join();
					continue;
				}

				// Waits for whichever limit is nearer. For example, with noDataTimeout 5000 and
				// data 2000 ms ago, and totalTimeout 10000 after 9000 ms, 3000 and 1000 remain, so
				// the join waits at most 1000 ms before rechecking.
				long timeUntilTimeout = Long.MAX_VALUE;

				if (noDataTimeout != null) {
					long timeSinceLastData = System.currentTimeMillis() - lastDataReceivedTime.get();
					long timeUntilNoDataTimeout = noDataTimeout - timeSinceLastData;
					timeUntilTimeout = Math.min(timeUntilTimeout, timeUntilNoDataTimeout);
				}

				if (totalTimeout != null) {
					long totalTimeElapsed = System.currentTimeMillis() - startTime;
					long timeUntilTotalTimeout = totalTimeout - totalTimeElapsed;
					timeUntilTimeout = Math.min(timeUntilTimeout, timeUntilTotalTimeout);
				}

				// The transfer thread is interrupted and its input is closed, which also ends a
				// read that is blocked. It is not waited for.
				if (timeUntilTimeout <= 0) {
					transferThread.interrupt();
					try {
						inputStream.close();
					} catch (IOException e) {
					}
					throw new TimeoutException();
				}

				transferThread.join(timeUntilTimeout);
			}
		} catch (InterruptedException e) {
			// Passes the caller's interrupt on to the copy before rethrowing, without waiting for
			// the copy to stop.
			transferThread.interrupt();
			throw e;
		}

		if (error.get() != null) {
			throw error.get();
		}
		return bytesTransferred.get();
	}

	/**
	 * When lastDataReceivedTime is given, it is set after each read that returns data. A null
	 * outputStream means data is only counted; try-with-resources skips closing a null resource.
	 */
	private static long transferStreamInternal(InputStream inputStream, OutputStream outputStream, AtomicLong lastDataReceivedTime)
			throws IOException, InterruptedException {
		long bytesTransferred = 0;
		int bytesRead = 0;
		byte[] buffer = new byte[8192];

		try (InputStream closeableInputStream = inputStream; OutputStream closeableOutputStream = outputStream) {
			while (!Thread.currentThread().isInterrupted() && (bytesRead = closeableInputStream.read(buffer)) != -1) {
				if (lastDataReceivedTime != null) {
					lastDataReceivedTime.set(System.currentTimeMillis());
				}

				// Bytes from a read that returns after an interrupt are neither written nor
				// counted.
				if (Thread.currentThread().isInterrupted()) {
					break;
				}

				if (closeableOutputStream != null) {
					closeableOutputStream.write(buffer, 0, bytesRead);
				}

				bytesTransferred += bytesRead;
			}
		}

		// Stopped before end of stream because of an interrupt
		if (bytesRead != -1 && Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}

		return bytesTransferred;
	}
}
