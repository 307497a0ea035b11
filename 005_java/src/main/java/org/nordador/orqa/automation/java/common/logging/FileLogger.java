package org.nordador.orqa.automation.java.common.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Manages logging to a file
 */
public class FileLogger {

    /** File for all logs */
    private static File logFile;

    /** Supported log levels */
    private static enum LogLevel {

        /** Debug or finest messages */
        DEBUG,

        /** Info level messages */
        INFO,

        /** Warning level messages */
        WARN,

        /** Error level messages */
        ERROR;

        /**
         * Formats the enum to 5 characters so all log levels line up nicely
         *
         * @return The enum in a consistent format
         */
        public String format() {
            // Pads to a fixed width of 5, so "INFO" and "WARN" gain one trailing space while
            // "DEBUG" and "ERROR" are unchanged.
            String result = toString();
            while(result.length() < 5) {
                result += " ";
            }
            return result;
        }
    }

    /** Date format for each log line */
    private static final SimpleDateFormat LOG_DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss: ");

    /**
     * Sets the file path to log to. If the filePath is null or empty no logs
     * will be written.
     *
     * @param filePath The file path to log to
     */
    public static void setLogFile(String filePath) {
        // A null or empty path turns file logging off. Any other value, including a relative path,
        // is used as given.
        logFile = filePath == null || filePath.isEmpty() ? null : new File(filePath);
    }

    /**
     * Logs a debug message
     *
     * @param message The message to log
     */
    public static void debug(String message) {
        log(message, LogLevel.DEBUG);
    }

    /**
     * Logs a info message
     *
     * @param message The message to log
     */
    public static void info(String message) {
        log(message, LogLevel.INFO);
    }

    /**
     * Logs a warning message
     *
     * @param message The message to log
     */
    public static void warn(String message) {
        log(message, LogLevel.WARN);
    }

    /**
     * Logs a error message
     *
     * @param message The message to log
     */
    public static void error(String message) {
        log(message, LogLevel.ERROR);
    }

    /**
     * Logs an error with stack trace
     *
     * @param e The error to log
     */
    public static void error(Throwable e) {
        // The entry is the localized message, or "null" if there is none, followed by the full
        // stack trace on the next lines.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        String message = e.getLocalizedMessage() +
            System.getProperty("line.separator", "\n") +
            stringWriter.toString();
        log(message, LogLevel.ERROR);
    }

    /**
     * Logs a message to the log file with a timestamp and the level
     *
     * @param message The message to log
     * @param level The level to log
     */
    private static synchronized void log(String message, LogLevel level) {
        // While no file is set, every level is dropped without any output.
        if(logFile == null) {
            return;
        }
        BufferedWriter writer = null;
        try {
            // A bare file name has no parent and is resolved against the working directory. The
            // result of mkdirs is ignored, so a missing directory shows up as an IOException on
            // open.
            File parentDir = logFile.getParentFile();
            if(parentDir != null) {
                parentDir.mkdirs();
            }
            // The file is opened in append mode and closed again for every entry, so no handle is
            // held between calls.
            writer = new BufferedWriter(new FileWriter(logFile, true));
            // SimpleDateFormat is not thread-safe. The shared instance is used only here, inside
            // this synchronized method.
            String logStamp = LOG_DATE_FORMAT.format(new Date()) + level.format() + ": ";
            // Every "\n" is followed by a fresh stamp, so "a\nb" becomes "<stamp>a\n<stamp>b" and
            // each line of a stack trace keeps its date and level. A null message throws
            // NullPointerException, which the IOException handler does not catch.
            String logEntry =
                logStamp +
                message.replaceAll("\n", "\n" + logStamp) +
                System.getProperty("line.separator", "\n");
            writer.write(logEntry);
            writer.flush();
        } catch(IOException e) {
            // Not much we can do here
        } finally {
            if(writer != null) {
                // A failure while closing is ignored, like a failure while writing.
                try { writer.close(); } catch (IOException e1) { }
            }
        }
    }

    /**
     * Gets the log file for a child process
     *
     * @param automationId Id of the automation application
     * @return The log file name for the child process
     */
    public static String getChildLog(String automationId) {
        // Returns null when file logging is off.
        if(logFile == null) {
            return null;
        }
        String fileName = logFile.getPath();
        // The suffix check ignores case, but the added suffix is always lower case. For id "42",
        // "logs/app.LOG" becomes "logs/app.42.log" and "run.txt" becomes "run.txt.42.log". The
        // result is absolute.
        if(fileName.toLowerCase().endsWith(".log")) {
            fileName = fileName.substring(0, fileName.length() - ".log".length());
        }
        fileName = fileName + "." + automationId + ".log";
        return new File(fileName).getAbsolutePath();
    }
}
