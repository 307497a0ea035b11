/*
 * Routes java.util.logging records into the application's own Logger. init sets every other
 * handler on the JUL root logger to OFF, adds a BridgeHandler unless the root logger already has
 * one, and registers a default listener if there are no listeners. For each record,
 * BridgeHandler.publish maps the level and fills in {n} placeholders. It then runs the entry
 * through the prioritized listeners, which may edit or drop it, logs it through LOG, and turns the
 * other handlers off again. addLogListener calls init first, so the bridge is installed before any
 * listener is added.
 */
package org.nordador.orqa.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Redirects java.util.logging to the application's log provider
 */
public class JavaLoggerBridge {
	
	private static final Logger LOG = Logger.getLogger(JavaLoggerBridge.class);
  private static final PriorityListenerList<JavaLoggerListener> logListeners = new PriorityListenerList<JavaLoggerListener>();
  private static final Pattern PARAMETER_PATTERN = Pattern.compile("\\{(\\d+)\\}");

	/**
	 * Safe to call repeatedly: an existing BridgeHandler is reused rather than added again, so
	 * records are not logged twice when addLogListener calls this more than once.
	 */
	public static synchronized void init() {
    JavaLoggerBridge.disableExternalHandlers();

    java.util.logging.Logger logger = getRootLogger();
		BridgeHandler logRedirector = null;
		for (Handler handler : logger.getHandlers()) {
			if (handler instanceof BridgeHandler) {
				logRedirector = (BridgeHandler) handler;
				break;
			}
		}
		if (logRedirector == null) {
			logRedirector = new BridgeHandler();
			logRedirector.setFormatter(new SimpleFormatter());
			logger.addHandler(logRedirector);
		}
		logRedirector.setLevel(Level.INFO);

    // The emptiness check and the add run under one lock so two callers cannot both register the
    // default listener; it is added with priority 100.
    synchronized(logListeners) {
      // register the default listener if none is present
      if (JavaLoggerBridge.logListeners.getListeners().isEmpty()) {
        logListeners.addListener(new DefaultLogListener(), DefaultLogListener.class.getName(), 100);
      }
    }

	}

  /**
   * Handlers are set to OFF rather than removed; publish calls this again after every record, so
   * handlers added to the root logger later are silenced too.
   */
  private synchronized static void disableExternalHandlers() {
    for (Handler handler : getRootLogger().getHandlers()) {
      if (!(handler instanceof BridgeHandler)) {
        handler.setLevel(Level.OFF);
      }
    }
  }
	
	private static java.util.logging.Logger getRootLogger() {
		return LogManager.getLogManager().getLogger("");
	}

	public static class BridgeHandler extends Handler {
	  
	  /**
	   * Example: "a {0} b {2}" with parameters ["x"] gives "a x b ", because an index past the
	   * array, or a null value, becomes an empty string. quoteReplacement keeps "$" and "\" in
	   * values literal.
	   */
	  private static String subsituteParameters(String logMessage, Object[] parameters) {
	    if (logMessage == null) { return logMessage; }
	    Matcher referenceMatcher = PARAMETER_PATTERN.matcher(logMessage);
	    if (referenceMatcher.find()) {
	      StringBuffer newValue = new StringBuffer();
	      do {
	        // substitute parameter(s) 0..*
	        int parameterIndex = Integer.parseInt(referenceMatcher.group(1));
	        Object parameter = parameters != null && parameters.length > parameterIndex ? parameters[parameterIndex] : null;
	        String parameterString = parameter != null ? parameter.toString() : "";
	        String replacement = Matcher.quoteReplacement(parameterString);
	        referenceMatcher.appendReplacement(newValue, replacement);
	      } while(referenceMatcher.find());
	      referenceMatcher.appendTail(newValue);
	      return newValue.toString();
	    }
	    return logMessage;
	  }
	  
		/**
		 * Placeholders are filled before the level check, and records whose level maps to null are
		 * dropped.
		 */
		public void publish(LogRecord logRecord) {
      Logger.Level level = getLevel(logRecord.getLevel());
			String message = logRecord.getMessage();
			String loggerName = logRecord.getLoggerName() != null ? logRecord.getLoggerName() : "";
			message = subsituteParameters(message, logRecord.getParameters());
			if (level == null) { return; }

      JavaLoggerEntry logEntry = new JavaLoggerEntry(level, message, loggerName);

      // all listeners can change data or skip logging by returning false
      for (JavaLoggerListener logListener : logListeners) {
        if (!logListener.publish(logEntry)) { return; }
        // Checked after each listener, so a later listener never sees an entry that an earlier one
        // emptied or stripped of its level.
        if (logEntry.level == null || logEntry.message == null || logEntry.message.trim().isEmpty()) { return; }
      }

      LOG.log(logEntry.level, logEntry.message);
		  // keep the external handlers disabled
		  disableExternalHandlers();
		}
		
		/**
		 * ALL, CONFIG, FINE, FINER and FINEST map to DEBUG; OFF or any other level gives null,
		 * which publish treats as "do not log".
		 */
		public Logger.Level getLevel(java.util.logging.Level logRecordLevel) {
			if (Arrays.asList(Level.ALL, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST).contains(logRecordLevel)) {
				return Logger.Level.DEBUG;
			} else if (logRecordLevel == Level.INFO) {
				return Logger.Level.INFO;
			} else if (logRecordLevel == Level.WARNING) {
				return Logger.Level.WARN;
			} else if (logRecordLevel == Level.SEVERE) {
				return Logger.Level.ERROR;
			} else {
				return null;
			}
		}

    public void flush() {}
    
    public void close() throws SecurityException {}

  }

  /**
   * Any value other than "false" (case-insensitive) counts as enabled: "-Dflag=yes" gives true,
   * while "FALSE" or an unset property gives false.
   */
  public static boolean isSystemFlagEnabled(String flag) {
    String flagValue = System.getProperty(flag);
    if (flagValue != null && !flagValue.equalsIgnoreCase("false")) {
      return true;
    }
    return false;
  }

  /**
   * Fields are public and mutable so listeners can rewrite the level or message in place; publish
   * reads only level and message afterwards.
   */
  public static class JavaLoggerEntry {
    public Logger.Level level;
    public String message;
    public String loggerName;

    public JavaLoggerEntry(Logger.Level level, String message, String loggerName) {
      this.level = level;
      this.message = message;
      this.loggerName = loggerName;
    }
  }

  public interface JavaLoggerListener {
    boolean publish(JavaLoggerEntry logEntry);
  }

  public static void addLogListener(JavaLoggerListener listener, String id, int priority) {
    init();
    logListeners.addListener(listener, id, priority);
  }

  /**
   * Example: "Enabling SLF4J API support" matches case-insensitively and is dropped by returning
   * false.
   */
  private static class DefaultLogListener implements JavaLoggerListener {
    public boolean publish(JavaLoggerEntry logEntry) {
      if (logEntry.message != null && logEntry.message.matches("(?i).*abling .*(Logging|SLF4J|Log4J).* API support.*")) {
        // suppress "enabling/disabling ... API support" messages
        return false;
      }
      return true;
    }
  }

}
