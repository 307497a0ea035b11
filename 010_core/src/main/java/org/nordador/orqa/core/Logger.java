/*
 * Wraps the Equinox log service so that each class logs through its own OSGi bundle. The
 * constructor finds the bundle that owns the class, then fetches and caches that bundle's
 * ExtendedLogService in a map shared by every instance and keyed by bundle id, and keeps one
 * logger from it. All convenience methods funnel into log(level, message, exception), which passes
 * the level's integer to that logger. If no bundle or no service is found, the delegate is null
 * and logging and level checks quietly do nothing.
 */
package org.nordador.orqa.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.log.ExtendedLogService;
import org.nordador.orqa.core.problem.ProblemLevel;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

public class Logger {

	/**
	 * The integers are what the delegate receives; ERROR and FATAL both send 1, so the log service
	 * cannot tell them apart.
	 */
	public enum Level {
		DEBUG(4),
		INFO(3),
		WARN(2),
		ERROR(1),
		FATAL(1);
		
		private int intLevel;

		private Level(int intLevel) {
			this.intLevel = intLevel;
		}
		
		public ProblemLevel toProblemLevel() {
			switch (this) {
			case DEBUG: return ProblemLevel.DEBUG;
			case INFO: return ProblemLevel.INFO;
			case WARN: return ProblemLevel.WARNING;
			// FATAL reaches the default branch and therefore maps to ERROR, like ERROR itself.
			default: return ProblemLevel.ERROR;
			}
		}
		public static Level fromProblemLevel(ProblemLevel level) {
			if (level == null) return null;
			switch (level) {
			case ERROR: return ERROR;
			case WARNING: return WARN;
			case INFO: return INFO;
			case DEBUG: return DEBUG;
			// A null level yields null, and any other ProblemLevel constant not listed above
			// yields FATAL.
			default: return FATAL;
			}
		}
	}

	
	/**
	 * Every read and write happens inside a synchronized block on this map. Only bundles whose
	 * service was found get an entry, so a miss is retried on the next lookup.
	 */
	private static final Map<Long, ExtendedLogService> LOG_SERVICE_MAP = new HashMap<>();
	
	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls);
	}
	
	private final org.eclipse.equinox.log.Logger delegate;

	public Logger(Class<?> cls) {
		delegate = getEquinoxLogger(cls);
	}
	
	public void info(String message) {
		log(Level.INFO, message);
	}
	
	public void debug(String message) {
		log(Level.DEBUG, message);
	}
	
	public void debug(String message, Throwable exception) {
		log(Level.DEBUG, message, exception);
	}
	
	public void warn(String message) {
		log(Level.WARN, message);
	}
	
	public void warn(String message, Throwable exception) {
		log(Level.WARN, message, exception);
	}
	
	public void error(String message, Throwable exception) {
		log(Level.ERROR, message, exception);
	}
	
	public void error(String message) {
		log(Level.ERROR, message);
	}
	
	public void log(Level level, String message) {
		log(level, message, null);
	}
	
	public void log(Level level, String message, Throwable exception) {
		// With no delegate the message is dropped without error.
		if (delegate != null) delegate.log(level.intLevel, message, exception);
	}
	
	public boolean isEnabledFor(Level level) {
		return delegate != null ? delegate.isLoggable(level.intLevel) : false;
	}
	
	public static org.eclipse.equinox.log.Logger getEquinoxLogger(Class<?> cls) {
		Bundle bundle = FrameworkUtil.getBundle(cls);
		if (bundle == null) return null;
		Long bundleId = bundle.getBundleId();
		ExtendedLogService logService;
		synchronized (LOG_SERVICE_MAP) {
			if (!LOG_SERVICE_MAP.containsKey(bundleId)) {
				BundleContext context = bundle.getBundleContext();
				// A bundle that has not been started has no context, so it is started here; a
				// failed start is rethrown unchecked.
				if (context == null) {
					try {
						bundle.start();
						context = bundle.getBundleContext();
					} catch (BundleException e) {
						throw new RuntimeException(e);
					}
				}
				ServiceTracker<ExtendedLogService, ExtendedLogService> serviceTracker = new ServiceTracker<ExtendedLogService, ExtendedLogService>(context, ExtendedLogService.class, null);
				serviceTracker.open();
				// Whatever service the tracker holds right after opening is what stays cached for
				// this bundle, once one is available.
				ExtendedLogService service = serviceTracker.getService();
				if (service != null) {
					LOG_SERVICE_MAP.put(bundleId, service);
				} else {
					// Nothing is cached on a miss, so the tracker is closed rather than left open.
					serviceTracker.close();
				}
			}
			logService = LOG_SERVICE_MAP.get(bundleId);
		}
		return logService != null ? logService.getLogger("org.eclipse.equinox.logger") : null;
	}

	public static String formatDuration(long millis) {
	    long hours = TimeUnit.MILLISECONDS.toHours(millis);
	    millis -= TimeUnit.HOURS.toMillis(hours);
	    long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
	    millis -= TimeUnit.MINUTES.toMillis(minutes);
	    long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
	    millis -= TimeUnit.SECONDS.toMillis(seconds);
	    long ms = TimeUnit.MILLISECONDS.toMillis(millis);
	    // For example, 3723004 ms gives 1 hour, then 2 minutes from 123004, then 3 seconds and 4
	    // ms, which prints as "01:02:03.004".
	    return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, ms);
	}
}
