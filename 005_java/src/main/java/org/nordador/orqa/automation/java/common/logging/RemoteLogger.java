package org.nordador.orqa.automation.java.common.logging;

import org.nordador.orqa.automation.java.common.JavaAppException;

/** Logs to the remote logs via RMI */
public class RemoteLogger {

    /** Callback for notifying callee of log information */
    private static ILogCallback logCallback;

    /** Private ctor so the class can't be instantiated */
    private RemoteLogger() {
    }

    /**
     * Sets a log callback for logging to the remote device.
     *
     * @param logCallback The callback to notify events to
     */
    public static void setLogCallback(ILogCallback logCallback) {
        // This is one static callback shared by every caller. Passing null turns remote logging
        // off.
        RemoteLogger.logCallback = logCallback;
    }

    /**
     * Logs an error
     *
     * @param error The error to log
     */
    public static void error(Throwable error) {
        // Only Exception is caught, so an Error thrown by the callback still propagates.
        try {
            // The field is read twice. If it is cleared between the check and the call, the
            // resulting NullPointerException is swallowed below.
            if(logCallback != null) {
                // Throwables are always wrapped as JavaAppException before they go to the
                // callback.
                logCallback.error(JavaAppException.wrap(error));
            }
        }
        // No way of telling we're not logging here so prevent it from
        // happening in the main application
        catch(Exception e) {}
    }

    /**
     * Logs an error message
     *
     * @param message The message to log
     */
    public static void error(String message) {
        try {
            if(logCallback != null) {
                logCallback.error(message);
            }
        }
        // No way of telling we're not logging here so prevent it from
        // happening in the main application
        catch(Exception e) {}
    }

    /**
     * Logs a warning
     *
     * @param error The warning to log
     */
    public static void warning(Throwable error) {
        try {
            if(logCallback != null) {
                logCallback.warning(JavaAppException.wrap(error));
            }
        }
        // No way of telling we're not logging here so prevent it from
        // happening in the main application
        catch(Exception e) {}
    }

    /**
     * Logs an warning message
     *
     * @param message The message to log
     */
    public static void warning(String message) {
        try {
            if(logCallback != null) {
                logCallback.warning(message);
            }
        }
        // No way of telling we're not logging here so prevent it from
        // happening in the main application
        catch(Exception e) {}
    }

    /**
     * Logs an info
     *
     * @param error The info to log
     */
    public static void info(Throwable error) {
        try {
            if(logCallback != null) {
                logCallback.info(JavaAppException.wrap(error));
            }
        }
        // No way of telling we're not logging here so prevent it from
        // happening in the main application
        catch(Exception e) {}
    }

    /**
     * Logs an info message
     *
     * @param message The message to log
     */
    public static void info(String message) {
        try {
            if(logCallback != null) {
                logCallback.info(message);
            }
        }
        // No way of telling we're not logging here so prevent it from
        // happening in the main application
        catch(Exception e) {}
    }

    /**
     * Logs a debug exception
     *
     * @param error The debug message to log
     */
    public static void debug(Throwable error) {
        try {
            if(logCallback != null) {
                logCallback.debug(JavaAppException.wrap(error));
            }
        }
        // No way of telling we're not logging here so prevent it from
        // happening in the main application
        catch(Exception e) {}
    }

    /**
     * Logs an debug message
     *
     * @param message The message to log
     */
    public static void debug(String message) {
        try {
            if(logCallback != null) {
                logCallback.debug(message);
            }
        }
        // No way of telling we're not logging here so prevent it from
        // happening in the main application
        catch(Exception e) {}
    }
}
