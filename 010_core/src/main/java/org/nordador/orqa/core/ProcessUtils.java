package org.nordador.orqa.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Process utilities class.
 */
public class ProcessUtils {

    private static final Logger LOG = Logger.getLogger(ProcessUtils.class);

    /**
     * 10 * 1000 ms is a 10 second default for commands and pipe chains.
     */
    private static final long DEFAULT_COMMAND_TIMEOUT_MS = 10 * 1000;

    /**
     * Filled once on first use by getProcessTool and only ever read afterwards.
     */
    private static Map<String, OsProcessTool> osProcessTools = null;

    /**
     * @return the current process PID
     */
    public static Integer getCurrentProcessPid() {
        // The runtime name is usually "pid@host". For example, "12345@host" gives 12345. Any other
        // form gives null.
        String idString = ManagementFactory.getRuntimeMXBean().getName();
        if (idString.matches("\\d+@.*")) {
            return Integer.parseInt(idString.substring(0, idString.indexOf("@")));
        }
        return null;
    }

    /**
     * Safely run a command and return its output as a process output object.
     * 
     * @param workingDir              the working directory to run the command in (optional)
     * @param environmentVariables    the environment variables to use (optional)
     * @param logErrors               log errors if any occur while running the
     *                                command (as opposed to just silently returning
     *                                null)
     * @param command                 the command to run, broken into arguments
     * @return the output of the command
     */
    public static ProcessOutput safeRunCommand(
        File workingDir,
        Map<String, String> environmentVariables,
        boolean logErrors,
        String... command
    ) {
        try {
            // logErrors is passed through as the errorOnNonZeroExitCode argument, so a non-zero
            // exit also ends in null here.
            return runCommand(
                workingDir,
                environmentVariables,
                logErrors,
                command
            );
        } catch (Exception e) {
            // Any failure yields null. Interruptions are never logged and have the thread flag
            // restored; other errors are logged only when logErrors is set.
            if (e instanceof InterruptedException) {
                // Restore interrupted state if this is an InterruptedException
                Thread.currentThread().interrupt();
            } else if (logErrors) {
                LOG.error(e.getLocalizedMessage(), e);
            }
            return null;
        }
    }

    /**
     * Run a command and return its output as a process output object.
     * 
     * @param workingDir              the working directory to run the command in (optional)
     * @param environmentVariables    the environment variables to use (optional)
     * @param errorOnNonZeroExitCode  throw an error if the process has a non-zero exit code when it terminates
     * @param command                 the command to run, broken into arguments
     * @return the output of the command
     * @throws Exception
     */
    public static ProcessOutput runCommand(
        File workingDir,
        Map<String, String> environmentVariables,
        boolean errorOnNonZeroExitCode,
        String... command
    ) throws Exception {
        // A null label means startProcess logs the joined command instead.
        return runCommand(
            null,
            workingDir,
            environmentVariables,
            errorOnNonZeroExitCode,
            command
        );
    }

    /**
     * Run a command and return its output as a process output object.
     * 
     * @param logLabel                a label to use for logging the command being run (optional)
     * @param workingDir              the working directory to run the command in (optional)
     * @param environmentVariables    the environment variables to use (optional)
     * @param errorOnNonZeroExitCode  throw an error if the process has a non-zero exit code when it terminates
     * @param command                 the command to run, broken into arguments
     * @return the output of the command
     * @throws Exception
     */
    public static ProcessOutput runCommand(
        String logLabel,
        File workingDir,
        Map<String, String> environmentVariables,
        boolean errorOnNonZeroExitCode,
        String... command
    ) throws Exception {
        // Uses the 10 second default timeout.
        return runCommand(
            logLabel,
            workingDir,
            environmentVariables,
            errorOnNonZeroExitCode,
            DEFAULT_COMMAND_TIMEOUT_MS,
            command
        );
    }

    /**
     * Run a command and return its output as a process output object.
     * 
     * @param logLabel                a label to use for logging the command being run (optional)
     * @param workingDir              the working directory to run the command in (optional)
     * @param environmentVariables    the environment variables to use (optional)
     * @param errorOnNonZeroExitCode  throw an error if the process has a non-zero exit code when it terminates
     * @param timeout                 the timeout to use (in milliseconds)
     * @param command                 the command to run, broken into arguments
     * @return the output of the command
     * @throws Exception
     */
    public static ProcessOutput runCommand(
        String logLabel,
        File workingDir,
        Map<String, String> environmentVariables,
        boolean errorOnNonZeroExitCode,
        Long timeout,
        String... command
    ) throws Exception {
        ProcessBuilder builder = getProcessBuilder(
            workingDir,
            environmentVariables,
            errorOnNonZeroExitCode,
            command
        );
        Process process = startProcess(
            builder,
            logLabel
        );
        return getProcessOutput(
            process,
            errorOnNonZeroExitCode,
            timeout
        );
    }

    /**
     * Get a process builder primed with the given options.
     * 
     * @param workingDir              the working directory to run the command in (optional)
     * @param environmentVariables    the environment variables to use (optional)
     * @param errorOnNonZeroExitCode  throw an error if the process has a non-zero exit code when it terminates
     * @param command                 the command to run, broken into arguments
     * @return the configured process builder object
     */
    public static ProcessBuilder getProcessBuilder(
        File workingDir,
        Map<String, String> environmentVariables,
        boolean errorOnNonZeroExitCode,
        String... command
    ) {
        ProcessBuilder builder = new ProcessBuilder(command);
        // Without a directory, the process starts in the current working directory.
        if (workingDir != null) {
            builder.directory(
                workingDir
            );
        }
        // Given variables are added to the inherited environment and override entries with the
        // same name.
        if (environmentVariables != null) {
            builder.environment().putAll(
                environmentVariables
            );
        }
        // When errors are not raised, stderr is interleaved into the returned output. When they
        // are, stderr stays separate so it can become the exception message.
        if (!errorOnNonZeroExitCode) {
            // Combine process streams when not erroring on non-zero exit codes
            builder.redirectErrorStream(
                true
            );
        }
        return builder;
    }

    /**
     * Terminate a collection of processes.
     * 
     * @param pids    the PIDs of the processes to terminate
     * @param force   force the termination of the processes
     * @param label   a label to apply to the termination process
     * @throws IOException
     * @throws InterruptedException
     * @throws UnrecognisedCommandException 
     */
    public static void killProcesses(
        Collection<Integer> pids,
        boolean force,
        String label
    ) throws IOException, InterruptedException, UnrecognisedCommandException {
        // Duplicate pids are removed while keeping their order, so each pid is named only once in
        // the kill command.
        LinkedHashSet<Integer> uniquePids = new LinkedHashSet<>(
            pids
        );

        // Nothing to kill, so no command is run.
        if (pids.isEmpty()) {
            // No processes to kill
            return;
        }

        List<String> command = new ArrayList<String>();
        // Windows takes one /PID pair per process; for example, "TASKKILL /F /PID 10 /PID 11".
        // Unix takes the signal followed by all pids.
        if (OSUtils.isWindows()) {
            command.add("TASKKILL");
            if (force) {
                command.add("/F");
            }
            for (Integer pid : uniquePids) {
                command.add("/PID");
                command.add(
                    pid.toString()
                );
            }
        } else {
            command.add("kill");
            if (force) {
                command.add("-SIGKILL");
            } else {
                command.add("-SIGTERM");
            }
            for (Integer pid : uniquePids) {
                command.add(
                    pid.toString()
                );
            }
        }
        
        // The kill command's output is discarded and its exit code is not checked, so a failed
        // kill does not throw here.
        ProcessBuilder builder = getProcessBuilder(
            null,
            null,
            true,
            command.toArray(new String[] {})
        );

        Process killProc = startProcess(
            builder,
            String.format(
                "Terminate %s processes",
                label
            )
        );

        consumeProcessOutput(killProc);

        // Waits without a timeout.
        killProc.waitFor();
    }

    /**
     * Get the output of a process in a process output object.
     * 
     * @param process                 the process to get the output of
     * @param errorOnNonZeroExitCode  throw an error if the process has a non-zero exit code when it terminates
     * @param timeout                 the timeout to use (in milliseconds)
     * @return the output of the command
     * @throws Exception
     */
    static ProcessOutput getProcessOutput(
        Process process,
        boolean errorOnNonZeroExitCode,
        Long timeout
    ) throws Exception {
        // Captured before reading the output so the timeout covers both the read and the wait for
        // termination.
        long startTime = System.currentTimeMillis();

        /*
         * Get the process output that we're interested in depending on whether or not we
         * want to error on non-zero exit code.
         * 
         * If we error on non-zero exit code then we're only interested in getting the
         * actual output of the command. If we're not erroring on non-zero exit code
         * then we're interested in both the actual output of the command as well as any
         * error output.
         */
        InputStream stdOutInputStream = process.getInputStream();
        try {
            String output = StreamUtils.inputStreamToString(
                stdOutInputStream,
                null,
                timeout
            );

            /*
             * Wait for the process to terminate and get its exit code.
             * 
             * This isn't ideal as we'll be waiting for two timeouts to potentially breach
             * (the first for reading the command's output and the second for waiting for the
             * process to terminate) however this isn't something we can work round currently
             * for as long as we're dealing with two blocking calls.
             */ 
            Long remainingTimeout = timeout == null ?
                // There's no timeout
                null
            :
                // Otherwise calculate the time remaining based on how long it took to read the output
                timeout + (
                    startTime -
                    System.currentTimeMillis()
                );

            int exitCode = awaitProcessTermination(
                process,
                errorOnNonZeroExitCode,
                remainingTimeout
            );

            // The returned exit code may be non-zero when errorOnNonZeroExitCode is false.
            return new ProcessOutput(
                output,
                exitCode
            );
        } catch (TimeoutException e) {
            // Kills the process when reading or waiting timed out, so it is not left running.
            process.destroyForcibly();

            // The timeout propagates after the process has been killed.
            throw e;
        }
    }

    /**
     * Await termination of a process and read its exit code.
     * 
     * @param process                 the process to wait for termination
     * @param errorOnNonZeroExitCode  throw an error if the process has a non-zero exit code when it terminates
     * @param timeout                 the timeout to use (in milliseconds)
     * @return the exit code of the process
     * @throws Exception
     */
    private static int awaitProcessTermination(
        Process process,
        boolean errorOnNonZeroExitCode,
        Long timeout
    ) throws Exception {
        // A null timeout means waiting with no limit.
        if (timeout != null) {
            if (
                !process.waitFor(
                    timeout,
                    TimeUnit.MILLISECONDS
                )
            ) {
                // The process is killed before the timeout is reported, and getProcessOutput
                // destroys it again on the same exception.
                process.destroyForcibly();
                throw new TimeoutException();
            }
        } else {
            process.waitFor();
        }

        int exitCode = process.exitValue();

        if (errorOnNonZeroExitCode) {
            // stderr is read separately only in this mode, because otherwise getProcessBuilder
            // merged it into stdout. The message becomes a single line: for example, "a\r\nb\n"
            // becomes "a b".
            String error = StreamUtils.inputStreamToString(
                process.getErrorStream()
            );
            if (exitCode != 0) {
                throw new Exception(
                    error.trim().replaceAll(
                        "\r?\n",
                        " "
                    )
                );
            }
        }

        // Reached for any exit code when errorOnNonZeroExitCode is false.
        return exitCode;
    }

    /**
     * Consume the output of a process to prevent it from waiting to write to stdout/stderr.
     * 
     * @param process the process to consume the output of
     */
    public static void consumeProcessOutput(Process process) {
        // One thread drains each stream, so the process never blocks on a full stdout or stderr
        // buffer. Read errors end the thread quietly.
        for (InputStream stream : Arrays.asList(process.getInputStream(), process.getErrorStream())) {
            if (stream == null) {
                continue;
            }
            new Thread() {
                @Override
                public void run() {
                    try {
                        StreamUtils.consumeStream(stream);
                    } catch (Exception e) {
                        // Do nothing
                    }
                };
            }.start();
        }
    }

    /**
     * Get the output of a chain of pipes between commands (basically equivalent to the | operator).
     * 
     * @param errorOnNonZeroExitCode  throw an error if a process in the chain has a non-zero exit code when it terminates
     * @param builders                the process builders for the chain of commands to run
     * @return                        the output of the last command in the chain
     * @throws Exception
     */
    public static ProcessOutput getPipeChainOutput(boolean errorOnNonZeroExitCode, ProcessBuilder... builders) throws Exception {
        return getPipeChainOutput(
            errorOnNonZeroExitCode,
            DEFAULT_COMMAND_TIMEOUT_MS,
            builders
        );
    }

    /**
     * Get the output of a chain of pipes between commands (basically equivalent to the | operator).
     * 
     * @param errorOnNonZeroExitCode  throw an error if a process in the chain has a non-zero exit code when it terminates
     * @param timeout                 the timeout to use (in milliseconds)
     * @param builders                the process builders for the chain of commands to run
     * @return                        the output of the last command in the chain
     * @throws Exception
     */
    public static ProcessOutput getPipeChainOutput(boolean errorOnNonZeroExitCode, Long timeout, ProcessBuilder... builders) throws Exception {
        // Synchronized in case the first thread gets interrupted (meaning that we'd
        // have multiple threads trying to modify the collection at the same time)
        List<Exception> exceptions = Collections.synchronizedList(
            new ArrayList<>()
        );

        AtomicReference<ProcessOutput> result = new AtomicReference<>();

        List<Thread> pipes = new ArrayList<>();

        // The chain runs on its own thread so that pipe failures can interrupt it without
        // interrupting the caller.
        Thread chainThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Captured here because inside onError Thread.currentThread() would be the
                    // pipe thread, not the chain thread.
                    Thread currentThread = Thread.currentThread();
                    Process lastProcess = null;
                    // With no builders, lastProcess stays null and getProcessOutput fails on it.
                    // That exception is collected and rethrown to the caller.
                    for (ProcessBuilder builder : builders) {
                        Process process = startProcess(
                            builder
                        );

                        // The first process gets no pipe, so its stdin is never written to by this
                        // chain.
                        if (lastProcess != null) {
                            // Pipe each process to the next
                            ProcessPipe pipe = new ProcessPipe(
                                lastProcess,
                                process,
                                errorOnNonZeroExitCode,
                                timeout
                            ) {
                                @Override
                                public void onError(Exception error) {
                                    exceptions.add(
                                        error
                                    );
                                    // Interrupts the chain thread so it stops waiting on the last
                                    // process once any pipe fails.
                                    currentThread.interrupt();
                                }
                            };
                            pipes.add(
                                pipe
                            );
                            pipe.start();
                        }

                        lastProcess = process;
                    }

                    result.set(
                        getProcessOutput(
                            lastProcess,
                            errorOnNonZeroExitCode,
                            timeout
                        )
                    );
                } catch (Exception e) {
                    // Startup failures and the final read failure both land here.
                    exceptions.add(
                        e
                    );
                }
            }
        };
        // The caller blocks on join until the whole chain has finished or failed.
        chainThread.start();

        try {
            chainThread.join();
        } catch (InterruptedException e) {
            // Passes the caller's interruption on to the chain thread before rethrowing.
            chainThread.interrupt();
            throw e;
        }

        // Waits for every pipe, at most the timeout each, so that all pipe errors are collected
        // before they are checked.
        for (Thread pipe : pipes) {
            pipe.join(timeout == null ? 0 : timeout);
        }

        // The first non-interrupt exception is thrown. If every collected exception was an
        // interruption, the method falls through and returns whatever result was set, which stays
        // null if getProcessOutput never completed.
        for (Exception exception : new ArrayList<>(exceptions)) {
            if (exception instanceof InterruptedException) {
                // Skip interruptions so that the underlying error is the one reported
                continue;
            }
            throw exception;
        }

        // Holds the last process's output when the chain completed.
        return result.get();
    }

    /**
     * Thread implementation for piping stdout of one process to stdin of another.
     */
    static abstract class ProcessPipe extends Thread {

        private final Process left;
        private final Process right;
        private final boolean errorOnNonZeroExitCode;
        private final Long timeout;

        /**
         * Constructor.
         * 
         * This will be constructed in order from left to right (i.e. the output of the
         * left command goes into the input of the right command).
         * 
         * @param left                    the left-hand process
         * @param right                   the right-hand process
         * @param errorOnNonZeroExitCode  throw an error if a process in the chain has a non-zero exit code when it terminates
         * @param timeout                 the timeout to use (in milliseconds)
         */
        public ProcessPipe(
            Process left,
            Process right,
            boolean errorOnNonZeroExitCode,
            Long timeout
        ) {
            this.left = left;
            this.right = right;
            this.errorOnNonZeroExitCode = errorOnNonZeroExitCode;
            this.timeout = timeout;
        }

        @Override
        public void run() {
            // Closing the right-hand process's stdin when the left-hand output reaches end of
            // stream is what signals end of input to the right-hand process. Without it, that
            // process could wait for more input forever.
            try (
                InputStream inputStream = left.getInputStream();
                OutputStream outputStream = right.getOutputStream()
            ) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(
                        buffer,
                        0,
                        bytesRead
                    );
                }

                // The left-hand process is only checked after its output is fully copied. With
                // errorOnNonZeroExitCode set, a non-zero exit reaches onError.
                awaitProcessTermination(
                    left,
                    errorOnNonZeroExitCode,
                    timeout
                );
            } catch (Exception e) {
                onError(e);
            }
        }

        /**
         * Handle receipt of an error in the pipe.
         * 
         * @param error the error
         */
        public abstract void onError(Exception error);
    }

    /**
     * Start a process, instantiating it from a process builder.
     * 
     * @param processBuilder  the process builder to use to start the process
     * @return the started process
     * @throws IOException
     * @throws UnrecognisedCommandException 
     */
    public static Process startProcess(ProcessBuilder processBuilder) throws IOException,UnrecognisedCommandException {
        return startProcess(
            processBuilder,
            null
        );
    }

    /**
     * Start a process, instantiating it from a process builder.
     * 
     * @param processBuilder  the process builder to use to start the process
     * @param label           a label to use for logging the command being run (optional)
     * @return the started process
     * @throws IOException
     * @throws UnrecognisedCommandException 
     */
    public static Process startProcess(ProcessBuilder processBuilder, String label) throws IOException,UnrecognisedCommandException {
        try {
            if (label == null) {
                // Without a label, the joined command arguments are logged.
                label = ArgParser.argsToString(
                    processBuilder.command().toArray(
                        new String[] {}
                    )
                );
            }
            Process process = processBuilder.start();
            // The pid is only used for the start log message.
            long pid = process.pid();
            
            LOG.info(
                String.format(
                    "Started child process '%s' with PID: %d",
                    label,
                    pid
                )
            );

            return process;
        } catch (IOException e) {
            // Only an IOException whose message contains "error=2" becomes
            // UnrecognisedCommandException; every other start failure is rethrown unchanged.
            if (e.getMessage().contains("error=2")) {
                throw new UnrecognisedCommandException();
            } else {
                throw e;
            }
        }
    }

    /**
     * Get a collection of the PIDs of the given processes.
     * 
     * @param procs the processes to get the PIDs of
     * @return a collection of PIDs
     */
    public static Collection<Integer> getPids(Collection<ProcessInfo> procs) {
        // Duplicate pids are dropped while keeping their first-seen order.
        return new LinkedHashSet<Integer>(
            procs.stream().map(
                e -> e.getPid()
            ).toList()
        );
    }

    /**
     * Get a map of processes by their pids.
     * 
     * @param procs the processes
     * @return the map of processes by their pids
     */
    public static Map<Integer, ProcessInfo> getProcessesByPid(Collection<ProcessInfo> procs) {
        // If a pid appears twice, the later process replaces the earlier one.
        Map<Integer, ProcessInfo> result = new HashMap<>();
        for (ProcessInfo proc : procs) {
            result.put(
                proc.getPid(),
                proc
            );
        }
        return result;
    }

    /**
     * Get a map of processes by their parent pids.
     * 
     * @param procs the processes
     * @return the map of processes by their parent pids
     */
    private static Map<Integer, Collection<ProcessInfo>> getProcessesByPpid(Collection<ProcessInfo> procs) {
        // Linked collections keep the input order of parents and children. Processes with no known
        // parent are left out, so they are never found as anyone's child.
        Map<Integer, Collection<ProcessInfo>> result = new LinkedHashMap<>();
        for (ProcessInfo proc : procs) {
            Integer ppid = proc.getParentPid();
            if (ppid == null) {
                continue;
            }
            Collection<ProcessInfo> parentEntry = result.get(ppid);
            if (parentEntry == null) {
                parentEntry = new LinkedHashSet<>();
                result.put(
                    ppid,
                    parentEntry
                );
            }
            parentEntry.add(proc);
        }
        return result;
    }

    /**
     * Get the root process of the given collection of processes.
     * 
     * Candidates are the processes whose parents are not in the collection; if
     * there are several, the oldest one with a known start time is taken.
     * 
     * @param procs the processes
     * @return the root process or null if no root can be found
     */
    public static ProcessInfo getRootProcess(Collection<ProcessInfo> procs) {
        Map<Integer, ProcessInfo> procMap = getProcessesByPid(
            procs
        );

        List<ProcessInfo> candidates = new ArrayList<>();
        for (ProcessInfo proc : procs) {
            // Processes with an unknown parent, which has a null parent pid, are never keys in the
            // map, so they always count as candidates.
            if (!procMap.containsKey(proc.getParentPid())) {
                // This process has no parent in the given context
                candidates.add(
                    proc
                );
            }
        }

        // Every process has a parent inside the collection, for example in a cycle.
        if (candidates.isEmpty()) {
            // No parent processes found
            return null;
        }

        // A single candidate is returned even without a start time.
        if (candidates.size() == 1) {
            // Only a root parent process found
            return candidates.get(
                0
            );
        }

        // Multiple parents found so return the oldest
        ProcessInfo oldestProc = null;
        // Candidates without a start time are ignored, and on equal start times the earlier
        // candidate is kept. If no candidate has a start time, null is returned even though
        // candidates exist.
        for (ProcessInfo candidate : candidates) {
            if (
                candidate.getStartTime() == null ||
                (
                    oldestProc != null &&
                    (candidate.getStartTime().getTime() >= oldestProc.getStartTime().getTime())
                )
            ) {
                continue;
            }
            oldestProc = candidate;
        }
        return oldestProc;
    }

    /**
     * Filter a collection of processes by a collection of command line tags.
     * 
     * @param procs                the list of processes
     * @param commandLineTags      the command line tags to filter by
     * @param includeDescendants   include filtered processes' descendents
     * @return a collection of filtered processes
     */
    public static Collection<ProcessInfo> filterProcessesByCommandLineTags(
        Collection<ProcessInfo> procs,
        List<String> commandLineTags,
        boolean includeDescendants
    ) {
        Map<Integer, Collection<ProcessInfo>> procsByPpid = getProcessesByPpid(
            procs
        );

        // Linked so results keep the order in which processes were matched.
        HashSet<ProcessInfo> result = new LinkedHashSet<>();

        // An empty tag list matches nothing, rather than matching everything.
        if (commandLineTags.isEmpty()) {
            // No command line tags to match against
            return result;
        }

        for (ProcessInfo procInfo : procs) {
            for (String argument : procInfo.getCommandAsList()) {
                boolean branchEscaped = false;
                for (String commandLineTag : commandLineTags) {
                    // The match is a substring test on each argument; for example, tag "foo"
                    // matches "--foo=1". The set ensures a process is listed only once even if it
                    // is also a descendant of another match.
                    if (argument.contains(commandLineTag)) {
                        result.add(
                            procInfo
                        );
                        // Descendants are searched among the full input collection, not just the
                        // matches.
                        if (includeDescendants) {
                            result.addAll(
                                getDescendants(
                                    procInfo,
                                    Collections.emptyList(),
                                    procsByPpid
                                )
                            );
                        }
                        // Break out of both inner loops and continue with the next process
                        branchEscaped = true;
                        break;
                    }
                }
                if (branchEscaped) {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Filter a collection of processes by an environment variable.
     * 
     * @param procs                the list of processes
     * @param variableName         the name of the environment variable to filter by
     * @param targetValue          the value the environment variable must have to be accepted
     * @param includeDescendants   include filtered processes' descendents
     * @return a collection of filtered processes
     */
    public static Collection<ProcessInfo> filterProcessesByEnvironmentVariable(
        Collection<ProcessInfo> procs,
        String variableName,
        String targetValue,
        boolean includeDescendants
    ) {
        Map<Integer, Collection<ProcessInfo>> procsByPpid = getProcessesByPpid(
            procs
        );

        // Linked so results keep the order in which processes were matched.
        HashSet<ProcessInfo> result = new LinkedHashSet<>();

        for (ProcessInfo procInfo : procs) {
            Map<String, String> env = procInfo.getEnvironment();
            // Processes whose environment could not be read never match.
            if (env == null) {
                continue;
            }
            // Reads the same cached map that was null-checked above.
            String value = procInfo.getEnvironment().get(
                variableName
            );
            // A null target value never matches, because a null value is rejected first.
            if (value != null && value.equals(targetValue)) {
                result.add(
                    procInfo
                );
                // Descendants are searched among the full input collection, not just the matches.
                if (includeDescendants) {
                    result.addAll(
                        getDescendants(
                            procInfo,
                            Collections.emptyList(),
                            procsByPpid
                        )
                    );
                }
            }
        }

        return result;
    }

    /**
     * Get a collection of a process's descendants.
     * 
     * @param proc      the process
     * @param allProcs  the collection of all processes to search for descendants
     * @return a collection of the process's descendants
     */
    public static Collection<ProcessInfo> getDescendants(
        ProcessInfo proc,
        Collection<ProcessInfo> allProcs
    ) {
        // The parent index is built once for the whole search.
        Map<Integer, Collection<ProcessInfo>> procsByPpid = getProcessesByPpid(
            allProcs
        );
        return getDescendants(
            proc,
            Collections.emptyList(),
            procsByPpid
        );
    }

    /**
     * Get a collection of a process's descendants.
     * 
     * @param proc          the process
     * @param procPath      the path of the process that we've traversed down in order to find the child processes
     * @param procsByPpid   the processes organised by parent pid
     * @return a collection of the process's descendants
     */
    private static Collection<ProcessInfo> getDescendants(
        ProcessInfo proc,
        Collection<Integer> procPath,
        Map<Integer, Collection<ProcessInfo>> procsByPpid
    ) {
        // The path of pids from the starting process down to this one, including this one. A child
        // whose pid is already on the path is skipped, so a parent cycle cannot recurse forever.
        // For example, with path [1, 5], a child with pid 1 is skipped.
        List<Integer> childProcPath = new ListUtils.ListBuilder<Integer>(
        ).all(
            procPath
        ).a(
            proc.getPid()
        ).build();

        LinkedHashSet<ProcessInfo> result = new LinkedHashSet<>();
        // Looks up direct children by this process's pid.
        Collection<ProcessInfo> childProcs = procsByPpid.get(
            proc.getPid()
        );
        // No entry means the process has no children in the given collection.
        if (childProcs == null) {
            return result;
        }

        for (ProcessInfo childProc : childProcs) {
            // Skips children already on the current path.
            if (childProcPath.contains(childProc.getPid())) {
                // Guard against circular references
                continue;
            }
            result.add(
                childProc
            );
            result.addAll(
                getDescendants(
                    childProc,
                    childProcPath,
                    procsByPpid
                )
            );
        }

        return result;
    }

    /**
     * Get the current list of processes.
     * 
     * @return the current list of processes
     */
    public static Collection<ProcessInfo> getProcessList() {
        // On any failure an empty list is returned rather than an exception.
        try {
            return getProcessTool().getProcessList();
        } catch (Throwable t) {
            // An interruption is not logged; the flag is restored so the caller can still see it.
            if (t instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            } else {
                LOG.error(
                    t.getLocalizedMessage(),
                    t
                );
            }
        }
        return Collections.emptyList();
    }

    /**
     * Get information about the process with the given PID.
     * 
     * @param pid the PID of the process
     * @return the process's information
     */
    public static ProcessInfo getProcessInfo(int pid) {
        // Failures, including interruptions, are logged and turned into null.
        try {
            return getProcessTool().getProcessInfo(
                pid
            );
        } catch (Throwable t) {
            LOG.error(
                t.getLocalizedMessage(),
                t
            );
        }
        return null;
    }

    /**
     * Get the process tool for the current operating system.
     * 
     * @return the OS process tool, or null if none matches
     */
    private synchronized static OsProcessTool getProcessTool() {
        // Linux and macOS get a fresh tool on each call. Other systems load tools once from the
        // extension registry and cache them in osProcessTools, and the method is synchronized to
        // guard that one-time fill.
        if (OSUtils.isLinux() || OSUtils.isMacOs()) {
            return new NixProcessTool();
        } else {
            if (osProcessTools == null) {
                osProcessTools = new HashMap<String, OsProcessTool>();
                // An extension whose class cannot be created is logged and left out; the others
                // are still registered.
                IExtensionRegistry registry = Platform.getExtensionRegistry();
                IConfigurationElement[] configElements = registry.getConfigurationElementsFor(
                    "org.nordador.orqa.core.process.os"
                );
                for (IConfigurationElement configElement : configElements) {
                    // The os attribute is the key later matched against os.name.
                    String os = configElement.getAttribute(
                        "os"
                    );
                    try {
                        OsProcessTool osProcessTool = (OsProcessTool) configElement.createExecutableExtension(
                            "class"
                        );
                        osProcessTools.put(
                            os,
                            osProcessTool
                        );
                    } catch (CoreException e) {
                        LOG.error(
                            e.getLocalizedMessage(),
                            e
                        );
                    }
                }
            }

            String osName = System.getProperty(
                "os.name"
            ).toLowerCase();

            // The first registered os key found within os.name wins, and HashMap iteration order
            // decides which one when several match. For example, a key "windows" matches any
            // os.name starting with "Windows".
            for (Map.Entry<String, OsProcessTool> entry : osProcessTools.entrySet()) {
                if (!osName.contains(entry.getKey().toLowerCase())) {
                    continue;
                }
                // Returns the first matching tool without checking for other matches.
                return entry.getValue();
            }

            // With no matching tool, the callers' getProcessTool() call fails. getProcessList then
            // logs the error and returns an empty list, and getProcessInfo logs it and returns
            // null.
            return null;
        }
    }

    /**
     * An accessible object for process information.
     */
    public abstract static class ProcessInfo {

        /**
         * Fixed at construction; all other process details are supplied by subclasses.
         */
        private final int pid;

        /**
         * Constructor.
         * 
         * @param pid the PID of the process
         */
        public ProcessInfo(int pid) {
            this.pid = pid;
        }

        /**
         * @return the PID of the process
         */
        public int getPid() {
            return pid;
        }

        /**
         * @return the binary name of the process, e.g. 'httpd'
         */
        public abstract String getBinaryName();

        /**
         * @return the command for the process
         */
        public abstract String getCommand();

        /**
         * @return the command string for the process broken into its components
         */
        public abstract List<String> getCommandAsList();

        /**
         * @return the OS-absolute path to the process's executable
         */
        public abstract String getExecutablePath();

        /**
         * @return the PID of the process's parent
         */
        public abstract Integer getParentPid();

        /**
         * @return the start time of the process
         */
        public abstract Date getStartTime();

        /**
         * @return the process's pwd
         */
        public abstract String getPwd();

        /**
         * @return the process's environment variables
         */
        public abstract Map<String, String> getEnvironment();
    }

    /**
     * Interface for accessor for OS-level process manager.
     */
    public interface OsProcessTool {

        /**
         * @return the list of current processes
         */
        public List<ProcessInfo> getProcessList() throws Exception;

        /**
         * @param pid the PID of the process to get the information of
         * @return the process information
         */
        public ProcessInfo getProcessInfo(int pid) throws IOException;
    }

    /**
     * OS-level process manager for Linux and Mac OS.
     */
    public static class NixProcessTool implements OsProcessTool {

        /**
         * "ax" lists every process, and "-o" limits the output to the pid, parent pid and
         * executable columns, in that order.
         */
        private static final String[] PS_COMMAND = new String[] {
            "ps",
            "ax",
            "-o",
            "pid,ppid,exe"
        };
        /**
         * The executable column is optional because ps may leave it empty. The header line has no
         * digits in the first columns, so it never matches and is skipped below.
         */
        private static final RegexUtils.Regex PS_PATTERN = RegexUtils.compile(
            "\\s*(?<pid>\\d+)\\s+(?<ppid>\\d+)(\\s+(?<exepath>.+))?"
        );

        @Override
        public List<ProcessInfo> getProcessList() throws Exception {
            List<ProcessInfo> result = new ArrayList<>();

            Exception error = null;
            try {
                // Try a ps command and get the output
                ProcessOutput psOutput = ProcessUtils.runCommand(
                    null,
                    null,
                    false,
                    PS_COMMAND
                );
                // Each element is one line of the ps output.
                for (String line : psOutput) {
                    line = line.trim();
                    RegexUtils.Matcher matcher = PS_PATTERN.matcher(
                        line
                    );
                    // Non-matching lines, such as the header or stderr merged into the output, are
                    // skipped.
                    if (!matcher.matches()) {
                        continue;
                    }

                    int pid = Integer.parseInt(
                        matcher.group(
                            "pid"
                        )
                    );
                    int ppid = Integer.parseInt(
                        matcher.group(
                            "ppid"
                        )
                    );
                    // The executable path is empty when ps printed nothing for that column.
                    String executablePath = (
                        StringUtils.blankIfEmpty(
                            matcher.group(
                                "exepath"
                            )
                        )
                    ).trim();

                    result.add(
                        new NixProcessInfo(
                            pid,
                            ppid,
                            executablePath
                        )
                    );
                }

                return result;
            } catch (IOException | UnrecognisedCommandException e) {
                // Kept so it can be rethrown when there is no /proc to fall back on.
                error = e;

                // The ps command is not available so guess processes by inspecting /proc nodes
                File proc = new File(
                    "/proc"
                );
                // Without ps, only numeric directory names under /proc are taken as processes.
                // Their details are resolved later by the lazy getters.
                if (proc.isDirectory()) {
                    // Each numeric directory name is taken as a pid.
                    for (File candidate : proc.listFiles()) {
                        Integer pid = NumberUtils.safeAToI(
                            candidate.getName()
                        );

                        if (pid == null || !candidate.isDirectory()) {
                            // Not a process
                            continue;
                        }

                        result.add(
                            new NixProcessInfo(
                                pid
                            )
                        );
                    }

                    return result;
                } else {
                    // Without /proc, the original ps failure is rethrown.
                    throw error;
                }
            }
        }

        @Override
        public ProcessInfo getProcessInfo(int pid) throws IOException {
            // The pid is not checked here; for a process that has gone, the getters return null.
            return new NixProcessInfo(
                pid
            );
        }
    }

    /**
     * Nix organised process.
     */
    public static class NixProcessInfo extends ProcessInfo {

        /**
         * The name must start with a letter or underscore and contain only letters, digits and
         * underscores, in either case. The value may be empty. For example, "PATH=/bin" matches
         * but "a-b=c" does not.
         */
        private static final RegexUtils.Regex ENV_VARIABLE_PATTERN = RegexUtils.compile(
            "(?i)(?<name>[a-z_][a-z_\\d]*)=(?<value>.*)"
        );

        // 100 is the standard clock tick value for unix systems
        private static final long STANDARD_CLOCK_TICKS = 100;

        /**
         * Shared by all instances and loaded once, on first use.
         */
        private static Long CLOCK_TICKS;
        private static Long BOOT_TIME;

        /**
         * Lazily filled caches; each getter fills its own field once.
         */
        private String command;
        private String binaryName;
        private String executablePath;
        /**
         * Milliseconds since the epoch, with -1 meaning not available.
         */
        private Long startTime;
        private List<String> commandList;
        private Map<String, String> environment;
        private String cwd;
        private Integer parentPid;
        private List<String> stats;

        /**
         * Constructor.
         * 
         * @param pid the PID of the process
         */
        public NixProcessInfo(int pid) {
            // Everything except the pid is resolved lazily by the getters.
            super(
                pid
            );
        }

        /**
         * Constructor.
         * 
         * @param pid               the PID of the process
         * @param parentPid         the PID of the process's parent
         * @param executablePath    the OS-absolute path to the process's executable
         */
        public NixProcessInfo(int pid, Integer parentPid, String executablePath) {
            super(
                pid
            );
            // Values supplied by ps fill the cache up front, so the getters skip their own lookups
            // for these fields.
            this.parentPid = parentPid;
            this.executablePath = executablePath;
        }

        @Override
        public String getBinaryName() {
            if (binaryName == null) {
                String exePath = getExecutablePath();
                if (!StringUtils.isEmptyOrNull(exePath)) {
                    // Keeps only the part after the last '/'. For example, "/usr/sbin/httpd" gives
                    // "httpd".
                    binaryName = exePath.contains(
                        "/"
                    ) ? exePath.substring(
                        exePath.lastIndexOf(
                            "/"
                        ) + 1
                    ) : exePath;
                }

                // Only tried when the executable path gave no name.
                if (
                    StringUtils.isEmptyOrNull(
                        binaryName
                    )
                ) {
                    // Try getting the binary name from the process stats
                    List<String> stats = getStats();
                    // Index 1 of the stats is the binary name taken from between the parentheses.
                    if (stats != null && stats.size() >= 2) {
                        binaryName = stats.get(
                            1
                        );
                    }
                }

                // Last resort after the stat data gave no name.
                if (
                    StringUtils.isEmptyOrNull(
                        binaryName
                    )
                ) {
                    // Try to get the binary name from ps
                    binaryName = getProcValueFromPs(
                        "-o",
                        "comm"
                    );
                }

                // Normalises the result so the blank check below marks a failed lookup.
                binaryName = StringUtils.blankIfEmpty(
                    binaryName
                ).trim();
            }
            // A blank value stays cached and is reported as null, so the fallbacks are not
            // retried.
            return (
                binaryName.isBlank()
            ) ? null : binaryName;
        }

        @Override
        public String getCommand() {
            if (command == null) {
                List<String> commandList = getCommandAsList();
                // A null or empty argument list caches an empty command.
                if (commandList != null && !commandList.isEmpty()) {
                    command = ArgParser.argsToString(
                        commandList
                    );
                } else {
                    // An empty command is cached, so later calls return null without re-reading.
                    command = "";
                }
            }
            return (
                command.isBlank()
            ) ? null : command;
        }

        @Override
        public List<String> getCommandAsList() {
            if (commandList == null) {
                String cmdData = FileUtils.safeGetFileText(
                    "/proc/" + this.getPid() + "/cmdline"
                );
                if (cmdData != null) {
                    // cmdline separates arguments with NUL characters, so arguments that contain
                    // spaces stay whole.
                    commandList = Arrays.asList(
                        cmdData.split(
                            "\0"
                        )
                    );
                }

                // The ps fallback splits on single spaces, so an argument that contains spaces
                // comes back as several elements.
                if (commandList == null) {
                    commandList = Arrays.asList(
                        StringUtils.blankIfEmpty(
                            getProcValueFromPs(
                                "-o",
                                "command"
                            )
                        ).split(
                            " "
                        )
                    );
                }
            }
            // An empty list is cached and reported as null.
            return (
                commandList.isEmpty()
            ) ? null : commandList;
        }

        @Override
        public String getExecutablePath() {
            if (executablePath == null) {
                ProcessOutput readLinkOutput = ProcessUtils.safeRunCommand(
                    null,
                    null,
                    true,
                    "readlink",
                    "-e",
                    "/proc/" + this.getPid() + "/exe"
                );
                // The third argument makes a non-zero readlink exit fail, which yields null here
                // and triggers the ps fallback.
                if (readLinkOutput != null) {
                    executablePath = readLinkOutput.toString().trim();
                }

                // Only tried when readlink failed outright.
                if (executablePath == null) {
                    executablePath = getProcValueFromPs(
                        "-o",
                        "exe"
                    );
                }

                // Normalises the result so the blank check below marks a failed lookup.
                executablePath = StringUtils.blankIfEmpty(
                    executablePath
                );
            }
            return (
                executablePath.isBlank()
            ) ? null : executablePath;
        }

        @Override
        public Integer getParentPid() {
            if (parentPid == null) {
                // Get the parent pid from the process stat value by default
                parentPid = (int) getStat(
                    4
                );

                // -1 here means the stat field was missing or unparsable.
                if (parentPid == -1) {
                    // Couldn't get the parent pid so try getting it from ps
                    parentPid = NumberUtils.safeAToI(
                        getProcValueFromPs(
                            "-o",
                            "ppid"
                        )
                    );
                }

                // The ps fallback may also yield null, which is turned into the same -1 marker.
                if (parentPid == null) {
                    parentPid = -1;
                }
            }
            return (
                parentPid == -1
            ) ? null : parentPid;
        }

        @Override
        public Date getStartTime() {
            if (startTime == null) {
                // Get the /proc/$pid/stat value
                long stime = getStat(
                    22
                );
                // The stat value is used only when both it and the boot time are known; otherwise
                // ps is asked for the elapsed time.
                if (stime != -1 && getBootTime() != null) {
                    // Converts the stat start time from clock ticks after boot into epoch
                    // milliseconds. Multiplying by 1000 before dividing keeps sub-second
                    // precision. For example, 12345 ticks at 100 ticks per second is 123450 ms
                    // after boot; with a boot time of 5,000,000 ms that gives 5,123,450 ms.
                    // BOOT_TIME is read directly because the getBootTime() check above has already
                    // loaded it and ruled out the -1 marker.
                    long stimeMs = (
                        1000 * stime
                    ) / getClockTicks(
                    ) + BOOT_TIME;
                    startTime = stimeMs;
                } else {
                    // Couldn't get the stat value so try using ps
                    Integer etimes = NumberUtils.safeAToI(
                        getProcValueFromPs(
                            "-o",
                            "etimes"
                        )
                    );
                    // A null means ps gave no usable elapsed time, so the start time stays
                    // unknown.
                    if (etimes != null) {
                        // etimes is the elapsed time in seconds. For example, 90 gives a start
                        // 90,000 ms before now. The 1000L keeps the multiplication in long
                        // arithmetic.
                        startTime = (
                            new Date(
                            ).getTime(
                            ) -
                            (
                                etimes * 1000L
                            )
                        );
                    }
                }

                // -1 marks a start time that could not be found, so later calls return null
                // without repeating the lookups.
                if (startTime == null) {
                    startTime = -1L;
                }
            }
            return (
                startTime == -1
            ) ? null : new Date(
                startTime
            );
        }

        @Override
        public String getPwd() {
            if (cwd == null) {
                ProcessOutput readLinkOutput = ProcessUtils.safeRunCommand(
                    null,
                    null,
                    true,
                    "readlink",
                    "-e",
                    "/proc/" + this.getPid() + "/cwd"
                );
                // Same pattern as for the executable path: readlink first, then ps if readlink
                // fails.
                if (readLinkOutput != null) {
                    cwd = readLinkOutput.toString().trim();
                }

                // Only tried when readlink failed outright.
                if (cwd == null) {
                    cwd = getProcValueFromPs(
                        "-o",
                        "cwd"
                    );
                }

                // Normalises the result so the blank check below marks a failed lookup.
                cwd = StringUtils.blankIfEmpty(
                    cwd
                );
            }
            return (
                cwd.isBlank()
            ) ? null : cwd;
        }

        @Override
        public Map<String, String> getEnvironment() {
            if (environment == null) {
                environment = initEnvironment();
            }

            // An empty map stays cached in the field, so the lookup runs once and later calls
            // return null.
            return (
                environment.isEmpty()
            ) ? null : environment;
        }

        /**
         * Initialise the environment of the process.
         * 
         * @return the environment of the process
         */
        private Map<String, String> initEnvironment() {
            String envData = FileUtils.safeGetFileText(
                "/proc/" + this.getPid() + "/environ"
            );
            if (envData != null) {
                // Linked so variables keep their order in the file.
                Map<String, String> environment = new LinkedHashMap<String, String>();
                for (String entry : envData.replace(
                    "\r",
                    ""
                ).split(
                    "[\0\n]"
                )) {
                    // The entry is split at the first '=' so values may themselves contain '='.
                    // For example, "A=b=c" gives A and "b=c". Entries with no '=' or starting with
                    // '=' are skipped.
                    int splitIndex = entry.indexOf(
                        "="
                    );
                    // splitIndex > 0 already implies the entry contains '=', so this skips entries
                    // with no '=' and entries starting with '='.
                    if (!(splitIndex > 0 && entry.contains("="))) {
                        continue;
                    }
                    environment.put(
                        entry.substring(
                            0,
                            splitIndex
                        ),
                        entry.substring(
                            splitIndex + 1
                        )
                    );
                }
                return environment;
            }

            /*
             * Failed to read the environment data from /proc.
             * 
             * Try parsing it from the ps command instead.
             */
            Map<String, String> environment = new LinkedHashMap<String, String>();

            // First get the formatted command out
            String command = getProcValueFromPs(
                "-o",
                "command"
            );
            // A null here means ps gave no row for the pid, so the empty map is returned straight
            // away.
            if (command == null) {
                // Process is dead (meaning we can't grab anything else either) so return
                // immediately.
                return environment;
            }

            // Now get the command and environment (we'll remove the command from the
            // environment below)
            String env = getProcValueFromPs(
                "-o",
                "command",
                "eww"
            );

            // The eww output starts with the same command text, so removing that prefix leaves
            // only the environment tokens. If the prefixes differ, an empty map is returned.
            if (env != null && env.startsWith(command)) {
                // Strip the leading command to leave only the environment
                env = env.substring(
                    command.length()
                ).trim();

                /*
                 * There is no guaranteed separation (other than a single space) between the
                 * environment variables and the binary name or arguments passed to the binary,
                 * whilst potential collision with the actual argument values means that we
                 * can't define specific environment variables as separator markers.
                 * 
                 * As such, the implemented parsing solution is naive in order to avoid mistakes
                 * but will consequently get things wrong when a space is present in an
                 * environment variable value.
                 */
                String currentVarName = null;
                String currentVarValue = null;
                // Tokens are split on single spaces, so a value containing spaces arrives as
                // several tokens and is rebuilt by the branch below.
                for (String token : env.split(
                    " "
                )) {
                    RegexUtils.Matcher matcher = ENV_VARIABLE_PATTERN.matcher(
                        token
                    );
                    if (!matcher.matches()) {
                        /*
                         * We've found a value that doesn't correspond to the expected <var name>=<value>
                         * pattern which is most likely because it comes after one with a space in it,
                         * so append it to the value of the current variable.
                         * 
                         * Tokens found before any variable are ignored.
                         */
                        if (currentVarName != null) {
                            // The map is updated on every continuation token, so the stored value
                            // always holds every token joined so far.
                            currentVarValue += " " + token;
                            environment.put(
                                currentVarName,
                                currentVarValue
                            );
                        }
                        continue;
                    }

                    // A token matching name=value always starts a new variable, even if it really
                    // belongs to the previous value.
                    currentVarName = matcher.group(
                        "name"
                    );
                    // An empty value after '=' is kept as a blank string.
                    currentVarValue = StringUtils.blankIfEmpty(
                        matcher.group(
                            "value"
                        )
                    );
                    environment.put(
                        currentVarName,
                        currentVarValue
                    );
                }

                // Variables are in the order they appeared.
                return environment;
            } else {
                // Returns the empty map when the ps outputs cannot be aligned.
                return environment;
            }
        }

        /**
         * Get a value for the current process (indicated by pid) from the ps command.
         * 
         * @param formatArgs  the arguments to use for specifying the output format of ps
         * @return the value of the specified formatted output for the current process
         */
        private String getProcValueFromPs(String... formatArgs) {
            // Restricts ps to this process; the format arguments are appended after the pid.
            List<String> psArgs = new ArrayList<String>(
                Arrays.asList(
                    new String[] {
                        "ps",
                        "-p",
                        Integer.toString(
                            this.getPid()
                        )
                    }
                )
            );

            psArgs.addAll(
                Arrays.asList(
                    formatArgs
                )
            );

            // Passing false merges stderr into the output that is searched below.
            ProcessOutput psOutput = ProcessUtils.safeRunCommand(
                null,
                null,
                false,
                psArgs.toArray(
                    new String[] {}
                )
            );

            // ps prints a header line first, so the value is on the second line. Fewer lines, for
            // example when the pid no longer exists, or a failed run, gives null.
            if (psOutput != null && psOutput.size() >= 2) {
                // Got a result
                String result = psOutput.get(
                    1
                ).trim();
                // ps prints "-" for a column with no value; this becomes an empty string rather
                // than null.
                if (result.equals("-")) {
                    return "";
                }
                return result;
            }

            // null means ps failed or returned no data line.
            return null;
        }

        /**
         * Get some stat data for the process.
         * 
         * @param index the index of the data
         * @return the stat data or -1 if no data entry was found
         */
        private long getStat(int index) {
            List<String> stats = getStats();
            // An unreadable stat file leaves the list empty, so every index yields -1 here. -1 is
            // the "no value" marker that callers test for.
            if (stats.size() < index) {
                return -1;
            }
            // A field that is not a number also yields -1.
            Long result = NumberUtils.safeAToL(
                stats.get(
                    index - 1
                )
            );
            return (
                result != null
            ) ? result : -1;
        }

        /**
         * Break up the information in the process's stat entry.
         * 
         * @return the broken stat entries.
         */
        private List<String> getStats() {
            // The stat file is read once per instance; an empty list is cached when it cannot be
            // read.
            if (stats == null) {
                stats = new ArrayList<String>();
                String statData = FileUtils.safeGetFileText(
                    "/proc/" + this.getPid() + "/stat"
                );
                if (statData != null) {
                    // The last '(' and last ')' are used because the binary name inside them may
                    // itself contain spaces or parentheses. Splitting the whole line on whitespace
                    // would shift every later field.
                    int commStart = statData.lastIndexOf(
                        "("
                    );
                    int commEnd = statData.lastIndexOf(
                        ")"
                    );
                    // Index 0 holds the pid and index 1 the binary name, followed by the remaining
                    // whitespace-separated fields. This makes getStat's 1-based index match the
                    // stat field numbering: 4 is the parent pid and 22 is the start time.
                    stats.add(
                        statData.substring(
                            0,
                            commStart
                        ).trim()
                    );
                    stats.add(
                        statData.substring(
                            commStart + 1,
                            commEnd
                        )
                    );
                    stats.addAll(
                        Arrays.asList(
                            statData.substring(
                                commEnd + 1
                            ).trim().split(
                                "\\s+"
                            )
                        )
                    );
                }
            }
            return stats;
        }

        /**
         * @return the number of clock ticks
         */
        private static long getClockTicks() {
            if (CLOCK_TICKS == null) {
                // Asks the system for the clock tick rate once per JVM.
                ProcessOutput confResult = ProcessUtils.safeRunCommand(
                    null,
                    null,
                    false,
                    "getconf",
                    "CLK_TCK"
                );
                if (confResult != null) {
                    // The whole getconf output is parsed; if it does not parse, the standard value
                    // below is used.
                    CLOCK_TICKS = NumberUtils.safeAToL(
                        confResult.toString(
                        )
                    );
                }
                // getconf output is not used when it does not parse.
                if (CLOCK_TICKS == null) {
                    // Used when getconf cannot be run or its output does not parse as a number.
                    CLOCK_TICKS = STANDARD_CLOCK_TICKS;
                }
            }
            return CLOCK_TICKS;
        }

        /**
         * @return the system boot time as a unix timestamp (ms)
         */
        private static Long getBootTime() {
            // Boot time is loaded once per JVM, with -1 caching a failed read.
            if (BOOT_TIME == null) {
                String procStat = FileUtils.safeGetFileText(
                    "/proc/stat"
                );
                if (procStat != null) {
                    for (String line : procStat.split(
                        "\n"
                    )) {
                        line = line.trim();
                        // The btime line holds the boot time in seconds since the epoch.
                        if (line.startsWith("btime")) {
                            Long btime = NumberUtils.safeAToL(
                                line.substring(
                                    "btime".length()
                                )
                            );
                            // btime is in seconds; it is stored in milliseconds to match the other
                            // start-time arithmetic. A missing or unparsable value falls through
                            // to the -1 marker below.
                            BOOT_TIME = (btime != null) ? btime * 1000 : null;
                            break;
                        }
                    }
                }
                // A missing btime line is cached as -1.
                if (BOOT_TIME == null) {
                    BOOT_TIME = -1L;
                }
            }
            return (
                BOOT_TIME == -1
            ) ? null : BOOT_TIME;
        }
    }

    /**
     * Exception thrown when a command is not recognised as a command on the local system.
     */
    public static class UnrecognisedCommandException extends Exception {

        /**
         * Fixed version for serialisation.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        public UnrecognisedCommandException() {
            // Carries no cause; the original IOException is dropped.
            super(
                "Command not recognised; please ensure the command is correct and is available on the PATH"
            );
        }
    }
}
