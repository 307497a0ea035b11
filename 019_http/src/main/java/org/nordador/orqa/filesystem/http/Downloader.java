/*
 * Copies the content of one file store into another on a worker thread, retrying after failures
 * and resuming part-way when the target is a local file. The constructor resolves the attempt and
 * delay limits and rejects an existing target unless overwriting is allowed. download() starts the
 * thread, waits for it and rethrows whatever run() stored in error. cancel() sets a volatile flag,
 * interrupts the worker and closes the open streams from another thread. Each pass of run() opens
 * both ends, skips bytes already written when resuming, copies in 8 KB blocks, and on failure
 * chooses between resuming, restarting and giving up.
 */
package org.nordador.orqa.filesystem.http;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.Messages;
import org.eclipse.core.internal.filesystem.Policy;
import org.eclipse.osgi.util.NLS;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.execution.results.ExceptionMessages;

public class Downloader extends Thread {
	private static final Logger LOG = Logger.getLogger(Downloader.class);
	/**
	 * Used when maxAttempts is null; it counts fresh restarts, not resumes.
	 */
	private static final int DEFAULT_MAX_ATTEMPTS = 3;
	/**
	 * Milliseconds slept between attempts when retryDelay is null.
	 */
	private static final int DEFAULT_RETRY_DELAY = 5000;
	/**
	 * resumeAttempts is reset to 0 after every block read, so this caps consecutive resumes that
	 * make no progress, not the total.
	 */
	private static final int MAX_RESUME_ATTEMPTS = 12;
	
	private final IFileStore source;
	private final IFileStore target;
	private final File targetFile;
	private final int maxDownloadAttempts;
	private final int retryDelay;
	/**
	 * Written by cancel() on the caller's thread and read by the copy loop on the worker thread.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Read by download() only after join(), which makes run()'s write visible without volatile.
	 */
	private Exception error;
	/**
	 * Volatile so the thread started by cancel() closes the streams of the current attempt.
	 */
	private volatile InputStream inputStream;
	private volatile OutputStream outputStream;
	private volatile RandomAccessFile outputFile;
	
	public Downloader(IFileStore source, IFileStore target, boolean overwrite, Integer maxAttempts, Integer retryDelay) throws Exception {
		this.maxDownloadAttempts = maxAttempts != null ? maxAttempts : DEFAULT_MAX_ATTEMPTS;
		this.retryDelay = retryDelay != null ? retryDelay : DEFAULT_RETRY_DELAY;
		this.source = source;
		this.target = target;
		// With EFS.NONE this is null for a store that is not local, which run() treats as "cannot
		// resume".
		this.targetFile = target.toLocalFile(EFS.NONE, null);
		// Policy.error throws a CoreException, so construction fails before any transfer starts.
		if (!overwrite && target.fetchInfo().exists()) {
			Policy.error(EFS.ERROR_EXISTS, NLS.bind(Messages.fileExists, targetFile));
		}		
	}
	
	public void download() throws Exception {
		start();
		try {
			// Blocks until run() returns, whether it succeeded, gave up or was cancelled.
			join();
			if (error != null) {
				throw error;
			}
		} catch (InterruptedException e) {
			// The caller was interrupted while waiting, so the worker is stopped before the
			// InterruptedException is passed on.
			cancel();
			throw e;
		}
	}
	
	public void cancel() {
		LOG.debug("Download cancelled");
		cancelled = true;
		// Interrupting wakes the worker from the retry sleep; that InterruptedException ends run()
		// and is stored in error.
		interrupt();
		// The closes run on their own thread, so cancel() returns without waiting for them.
		new Thread() {
			@Override
			public void run() {
				safeCloseStreams();
			}
		}.start();
	}
	
	/**
	 * Each close has its own try, so a null field or a failing close does not stop the other
	 * streams from being closed.
	 */
	private void safeCloseStreams() {
		try {
			outputStream.close();
		} catch (Exception e) {
		}
		try {
			outputFile.close();
		} catch (Exception e) {
		}
		try {
			inputStream.close();
		} catch (Exception e) {
		}	
	}
	
	@Override
	public void run() {
		try {
			File targetFile = target.toLocalFile(EFS.NONE, null);
			// Resuming needs seek(), which only the RandomAccessFile path supports.
			boolean canResume = targetFile != null;						
			int resumeAttempts = 0;
			int failedDownloadAttempts = 0;
			long bytesTransferred = 0;
			boolean resumed = false;
			// If cancel() is seen here, run() ends with no error, so download() returns normally.
			while(!cancelled) {
				try {
					if (resumed) {
						LOG.debug(String.format("Attempting to resume download of %s", source));
					} else if (failedDownloadAttempts > 0) {
						LOG.debug(String.format("Attempting to restart download of %s (Attempt %d of %d)", source, failedDownloadAttempts + 1, maxDownloadAttempts));
					}
					LOG.debug(String.format("Connecting to %s", source));
					if (source instanceof HTTPFileStore) {
						((HTTPFileStore)source).reset();
					}
					inputStream = source.openInputStream(EFS.NONE, null);
					// RandomAccessFile in "rw" mode does not truncate, so a fresh attempt deletes
					// the old file to avoid stale bytes past the new end.
					if (!resumed && targetFile != null && targetFile.exists()) {
						LOG.debug(String.format("Deleting existing local file '%s'.", targetFile));
						targetFile.delete();
					}
					LOG.debug(String.format("Opening target '%s' for writing.", target));
					if (targetFile != null) {
						outputFile = new RandomAccessFile(targetFile, "rw");
					} else {
						outputStream = target.openOutputStream(EFS.NONE, null);
					}
					if (canResume && bytesTransferred > 0) {
						// skip() may skip fewer bytes than asked, so the position is taken from
						// its result; for example, 10000 written and 8192 skipped gives seek(8192)
						// and bytes 8192 onward are written again.
						bytesTransferred = inputStream.skip(bytesTransferred);
						outputFile.seek(bytesTransferred);
					}
					byte[] buffer = new byte[8192];
					int bytesRead;
					LOG.debug(String.format("Transfering data from %s to %s.", source, target));
					while (true) {
						// Checked once per block, so a cancel stops the copy within one read.
						if (cancelled) {
							break;
						}
						bytesRead = inputStream.read(buffer);
						if (bytesRead == -1) {
							break;
						}
						if (outputFile != null) {
							outputFile.write(buffer, 0, bytesRead);
						} else {
							outputStream.write(buffer, 0, bytesRead);
						}
						bytesTransferred += bytesRead;
						// Progress was made, so the resume limit starts counting again.
						resumeAttempts = 0;
					}
					// Closed inside the try so a failing close counts as a failed attempt; the
					// finally block closes everything else.
					if (outputStream != null) {
						outputStream.close();
					}
					LOG.debug(String.format("Download of %s complete.", source));
					return;
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);
					LOG.debug(ExceptionMessages.getExceptionMessage(e));
					// Find the actual root cause of the error
					Throwable cause = e;
					// Walk to the innermost cause, since the HTTP status error may be wrapped by
					// the file store layer.
					while (cause.getCause() != null) {
						cause = cause.getCause();
					}
					if (cause instanceof HttpResponseException) {
						int statusCode = ((HttpResponseException)cause).getStatusCode();
						if (statusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
							// Don't retry on a 407 (proxy authentication required) response.
							LOG.debug(String.format("Download of %s failed with response %d, not attempting to retry.", source, statusCode));
							throw e;
						}					
					}
					// Resume only when some bytes arrived, the target is local and fewer than 12
					// resumes in a row have failed; otherwise the attempt counts as a fresh
					// failure and starts from byte 0.
					if (bytesTransferred > 0 && canResume && resumeAttempts < MAX_RESUME_ATTEMPTS) {
						// It failed, but we should be able to resume
						resumeAttempts++;
						resumed = true;
					} else {
						failedDownloadAttempts++;
						bytesTransferred = 0;
						resumed = false;
						// A limit of 0 or less means unlimited restarts; with 3, the third failed
						// fresh attempt rethrows.
						if (maxDownloadAttempts > 0 && failedDownloadAttempts >= maxDownloadAttempts) {
							LOG.debug(String.format("Download of %s failed - too many attempts.", source));
							throw e;
						}
					}						
					LOG.debug(String.format("Delaying for %d ms.", retryDelay));
					// The sleep sits inside the catch, so the finally block closes the streams
					// only after the delay.
					Thread.sleep(retryDelay);			
				} finally {
					safeCloseStreams();
				}
			}
		} catch (Exception e) {
			// Handed to download(), which rethrows it after join().
			error = e;
		}
	}

}
