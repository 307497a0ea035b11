/*
 * When the threadDumpOnError system property is set to any value but "false", this startup
 * extension adds an Eclipse platform log listener. The listener answers each ERROR status by
 * writing stack traces of all JVM threads to a timestamped file under logs/threaddumps in the
 * working directory. An optional secondThreadDumpOnErrorDelay property, in whole seconds,
 * schedules a second dump from a new thread. Threads opt out through setEnabledForCurrentThread,
 * and threads they start inherit the opt-out. Write failures are logged wrapped in
 * ThreadDumpException, which the listener skips.
 */
package org.nordador.orqa.core;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.startup.StartupExtension;
import org.nordador.orqa.core.startup.StartupResult;

public class ThreadDumper implements StartupExtension {
    static final Logger LOG = Logger.getLogger(ThreadDumper.class);
    
    /**
     * Suffix used in the names of the dump files.
     */
    public static final String THREADDUMP_EXTENSION = "threaddump";
    
    /* 
     * This enables certain threads to ignore the automatic thread dump on error.
     */
    static final InheritableThreadLocal<Boolean> DISABLED_FOR_THREAD = new InheritableThreadLocal<Boolean>();
    
    private static final String THREAD_DUMP_ON_ERROR_PROPERTY = "threadDumpOnError";
    private static final String SECOND_THREAD_DUMP_DELAY_PROPERTY = "secondThreadDumpOnErrorDelay";
    private static final String THREAD_DUMP_DIRECTORY = "logs/threaddumps";
    private static final String THREAD_DUMP_FILE_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss.SSS";
    
    /**
     * Marks errors raised by the dumping itself, so the listener can skip them.
     */
    static class ThreadDumpException extends Exception {
        private static final long serialVersionUID = 1L;

        public ThreadDumpException(Exception e) {
            super(e);
        }
    }
    
    @SuppressWarnings("deprecation")
    public static void registerLogListener() {
        String threadDumpOnErrorProperty = System.getProperty(THREAD_DUMP_ON_ERROR_PROPERTY);
        // Any value other than "false", in any case, enables dumping, including an empty value.
        final boolean threadDumpOnError = (threadDumpOnErrorProperty != null && !threadDumpOnErrorProperty.toLowerCase().equals("false"));
        
        String secondThreadDumpOnErrorDelayProperty = System.getProperty(SECOND_THREAD_DUMP_DELAY_PROPERTY);
        // Only an all-digit value after trimming is used; values such as "-5" or "2.5" leave the
        // delay null and disable the second dump.
        final Integer secondThreadDumpOnErrorDelay = (secondThreadDumpOnErrorDelayProperty != null && secondThreadDumpOnErrorDelayProperty.trim().matches("\\d+") ? Integer.parseInt(secondThreadDumpOnErrorDelayProperty.trim()) : null);
        
        if (threadDumpOnError) {
            Platform.addLogListener(new ILogListener() {
                @Override
                public void logging(final IStatus status, final String plugin) {
                    // Only ERROR statuses trigger a dump; statuses carrying a ThreadDumpException
                    // are skipped.
                    if (status.getSeverity() != IStatus.ERROR || status.getException() instanceof ThreadDumpException) return;
                    if (Boolean.TRUE.equals(DISABLED_FOR_THREAD.get())) return;
                    
                    File dumpFile = dumpThreads();
                    LOG.debug(String.format("Thread dump to file %s triggered by %s", dumpFile, getReasonString(status)));
                    
                    if (secondThreadDumpOnErrorDelay == null) return;
                    
                    // The delayed dump runs on its own thread so the thread that logged the error
                    // is not held by the sleep; a delay of 5 sleeps 5000 ms.
                    new Thread() {
                        public void run() {
						    try {
    						    Thread.sleep(secondThreadDumpOnErrorDelay * 1000);
    						    
    						    File dumpFile = dumpThreads();
    						    LOG.debug(String.format("Additional %d second delay thread dump to file %s triggered by %s", 
    						            secondThreadDumpOnErrorDelay, dumpFile, getReasonString(status)));
						    } 
						    catch (InterruptedException e) { }
                        }   
                    }.start();
                }
            });
        }
    }
    
    /**
     * Removing the value makes get return null again, re-enabling dumps for this thread; disabling
     * stores TRUE, which threads created later inherit.
     */
    public static void setEnabledForCurrentThread(boolean enabled) {
        if (enabled) {
            DISABLED_FOR_THREAD.remove();
        }
        else {
            DISABLED_FOR_THREAD.set(true);
        }
    }

    /**
     * Prefers the exception's simple class name, then the message; with neither, null is returned
     * and appears as "null" in the log text.
     */
    static String getReasonString(final IStatus status) {
        if (status.getException() != null) return status.getException().getClass().getSimpleName();
        if (status.getMessage() != null) return String.format("error: %s", status.getMessage());
        return null;
    }
    
    /**
     * Each thread gets at most 100 stack frames. Threads that end between listing their ids and
     * reading their info come back null and are skipped. Each entry holds the quoted name, a state
     * line and tab-indented "at" frames.
     */
    @SuppressWarnings("deprecation")
    public static synchronized String getThreadDump() {
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        ThreadInfo[] threads = threadBean.getThreadInfo(threadBean.getAllThreadIds(), 100);

        StringBuilder threadDump = new StringBuilder();
        
        for (ThreadInfo thread : threads) {
            if (thread == null) continue;
            threadDump
                .append('"')
                .append(thread.getThreadName())
                .append('"').append(System.lineSeparator());
            
            threadDump
                .append("\t").append(Thread.State.class.getName())
                .append(": ")
                .append('\'').append(thread.getThreadState()).append('\'')
                .append(System.lineSeparator());
            
            for (StackTraceElement stackTraceElement : thread.getStackTrace()) {
                threadDump.append("\t\tat ").append(stackTraceElement).append(System.lineSeparator());
            }
            
            threadDump.append(System.lineSeparator()).append(System.lineSeparator());
        }
        
        return threadDump.toString();
    }

    /**
     * Shares the class lock with getThreadDump, so concurrent error events write their dumps one
     * after another. The file name carries the time to the millisecond. null is returned when
     * creating the directory or writing the file fails.
     */
    static synchronized File dumpThreads() {
        try {
            File workingDirectory = FileUtils.getOrqaWorkingDirectory();
            File logDir = new File(workingDirectory, THREAD_DUMP_DIRECTORY);
            logDir.mkdirs();
            
            File dumpFile = new File(logDir, new SimpleDateFormat(THREAD_DUMP_FILE_DATE_FORMAT).format(new Date()) + "." + THREADDUMP_EXTENSION);
            Files.write(dumpFile.toPath(), getThreadDump().getBytes(StandardCharsets.UTF_8));
            
            return dumpFile;
        }
        catch (Exception e) {
            LOG.error(e.getLocalizedMessage(), new ThreadDumpException(e));
            return null;
        }
    }

    @Override
    public StartupResult autoStartup() {
        // The listener is registered during automatic startup only; startup with arguments does
        // nothing.
        registerLogListener();
        return StartupResult.SUCCESS;
    }

	@Override
	public StartupResult startup(String[] args) {
		return StartupResult.SUCCESS;
	}

	@Override
	public String getUsage() {
		return "";
	}

	@Override
	public String getShortDescription() {
		return "";
	}
}
