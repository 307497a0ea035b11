/*
 * Drains a child process's stderr and stdout on two background threads started by the constructor,
 * optionally storing each line in per-stream buffers and in one interleaved buffer, and optionally
 * echoing it to the console. The first kept stderr line becomes the error message. When stdout
 * ends, its thread waits for the stderr thread, closes both readers and opens a one-shot latch
 * that the await methods block on; the timed await destroys the process if the latch stays shut.
 * The getters read the buffers as they are, so their content is complete only after the latch
 * opens.
 */
package org.nordador.orqa.automation.java.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class JavaProcessOutputConsumer {
	/**
	 * Opened exactly once, by the stdout thread after both streams have been read and the readers
	 * closed.
	 */
	private final CountDownLatch applicationTerminationLatch = new CountDownLatch(1);
	private final Process process;
	private final BufferedReader processErr;
	private final BufferedReader processOut;
	private final StringBuilder stdErr = new StringBuilder();
	private final StringBuilder stdOut = new StringBuilder();
	private final StringBuilder combinedOut = new StringBuilder();
	/**
	 * Holds the first stderr line other than the skipped JAVA_TOOL_OPTIONS line; it stays null if
	 * stderr had no other line.
	 */
	private String errorMessage;

	public JavaProcessOutputConsumer(final Process process, final boolean storeOutput, final boolean outputToConsole) {
		this.process = process;

		processErr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		processOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
		
		Thread sysErrThread = new Thread() {
			@Override
			public void run() {
				try {
					String processError = null;
					boolean javaToolOptionsLineSeen = false;
					while ((processError = processErr.readLine()) != null) {
						// the JVM prints one line at the beginning of its error output when the
						// "JAVA_TOOL_OPTIONS" environment variable is set; skip that first such line
						// so it is not treated as an error message
						if (!javaToolOptionsLineSeen && processError.contains("JAVA_TOOL_OPTIONS:")) {
							javaToolOptionsLineSeen = true;
							continue;
						}
						if (errorMessage == null) {
							errorMessage = processError;
						}
						if (storeOutput) {
							stdErr.append(processError).append("\r\n");
							// Both threads append here, so the lock keeps each line whole; lines
							// appear in the order the threads reach the lock, which need not match
							// the order the process wrote them.
							synchronized (combinedOut) {
								combinedOut.append(processError).append("\r\n");
							}
						}
						if (outputToConsole) {
							System.err.println(processError);
						}
					}
				} catch (IOException e) {
					// ignore
				}
			}
		};
		sysErrThread.start();
		Thread sysOutThread = new Thread() {
			@Override
			public void run() {
				try {
					String processOutput = null;
					while ((processOutput = processOut.readLine()) != null) {
						if (storeOutput) {
							stdOut.append(processOutput).append("\r\n");
							synchronized (combinedOut) {
								combinedOut.append(processOutput).append("\r\n");
							}
						}
						if (outputToConsole) {
							System.out.println(processOutput);
						}
					}
				} catch (IOException e) {
					// ignore
				} finally {
					// The latch opens when stdout ends or fails and the stderr thread has finished.
					// The readers are closed only after the stderr thread has finished.
					try {
						// Joining first ensures stderr has been fully read before the readers
						// close and waiters are released.
						sysErrThread.join();
						processOut.close();
						processErr.close();
					} catch (Exception e) {
					} finally {
						applicationTerminationLatch.countDown();
					}
				}
			}
		};
		sysOutThread.start();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getStdOut() {
		return stdOut.toString();
	}

	public String getStdErr() {
		return stdErr.toString();
	}
	
	public String getCombinedOut() {
		return combinedOut.toString();
	}

	public void awaitApplicationTermination(int timeout) throws InterruptedException {
		// The timeout is in milliseconds, for example 5000 waits five seconds; on expiry the
		// process is destroyed and the method returns at once, so the buffers may still be
		// partial.
		if (!applicationTerminationLatch.await(timeout, TimeUnit.MILLISECONDS)) {
			process.destroy();
		}
	}
	
	public void awaitApplicationTermination() throws InterruptedException {
		applicationTerminationLatch.await();
	}

	public void close() {
		// Closing runs on its own thread so the caller never waits, for example while a reader
		// thread holds the reader inside readLine.
		new Thread() {
			@Override 
			public void run() {
				try {
					processOut.close();
					processErr.close();
				} catch (Exception e) {}
			}
		}.start();
		
	}
}
