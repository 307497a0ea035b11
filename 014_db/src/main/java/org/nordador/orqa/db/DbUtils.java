/*
 * Finds JDBC drivers in jar files under the installation's "drivers" data area, caches the driver
 * found for each connect string, and opens connections with optional user and password properties.
 * getConnection first reuses any cached driver that accepts the URL, then tries ServiceLoader
 * registrations, and finally loads every class in the jars. The other helpers split SQL scripts on
 * GO lines and line-ending semicolons, run the pieces in order, parse the semicolon-separated
 * parameters after the URL's first segment, and tune or close JDBC objects without letting their
 * errors escape.
 */
package org.nordador.orqa.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarInputStream;

import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.Logger;

public class DbUtils {
	private static final Logger LOG = Logger.getLogger(DbUtils.class);

	/**
	 * Keyed by full connect string, so several strings may map to one Driver instance; that is why
	 * the lookup below scans the distinct values first.
	 */
	private static final Map<String, Driver> driverMap = new ConcurrentHashMap<String, Driver>();

	public static Connection getConnection(String connectString, String username, String password) throws SQLException {

		// Holding the map's lock for discovery and insertion means two threads with the same new
		// connect string do not both build class loaders and scan jars.
		synchronized (driverMap) {
			if (!driverMap.containsKey(connectString)) {
				try {
					Driver driver = null;

					// Copying the values into a set removes duplicate drivers before acceptsURL is
					// probed on each.
					Set<Driver> usedDrivers = new HashSet<Driver>(driverMap.values());
					for (Driver usedDriver : usedDrivers) {
						if (usedDriver.acceptsURL(connectString)) {
							driver = usedDriver;
							break;
						}
					}

					if (driver == null) {
						List<URL> driverUrls = new ArrayList<URL>();

						URL driversDir = Platform.getInstallLocation().getDataArea("drivers");
						// listFiles returns null when the directory is missing or unreadable; the
						// class loader then gets no URLs and the jar scan is skipped.
						File[] driverFiles = new File(driversDir.getFile()).listFiles();
						if (driverFiles != null) {
							for (File driverFile : driverFiles) {
								driverUrls.add(driverFile.toURI().toURL());
							}
						}

						ClassLoader classLoader = new URLClassLoader(driverUrls.toArray(new URL[driverUrls.size()]));

						ServiceLoader<Driver> serviceLoader = ServiceLoader.load(Driver.class, classLoader);
						for (Driver serviceLoaderDriver : serviceLoader) {
							if (serviceLoaderDriver.acceptsURL(connectString)) {
								driver = serviceLoaderDriver;
								break;
							}
						}

						// Fallback for driver jars that have no META-INF/services entry for
						// java.sql.Driver.
						if (driver == null && driverFiles != null) {
							driver = scanJarClassesForDriver(driverFiles, classLoader, connectString);
						}
					}
					// When no driver is found nothing is cached, so the next call repeats the full
					// search and this call fails with "No compatible driver available".
					if (driver != null) {
						driverMap.put(connectString, driver);
					}
				} catch (IOException e) {
					throw new SQLException(e);
				}
			}
		}

		Properties info = new Properties();
		if (username != null) {
			info.put("user", username);
		}
		if (password != null) {
			info.put("password", password);
		}

		// The map is a ConcurrentHashMap, so this read runs outside the lock.
		Driver driver = driverMap.get(connectString);
		if (driver == null) {
			throw new SQLException("No compatible driver available");
		}
		Connection connection = driver.connect(connectString, info);
		// Under the Driver contract, connect returns null when the URL is not of a kind the driver
		// handles, which is reported as a bad connect string.
		if (connection == null) {
			throw new SQLException("Incorrect connection string");
		}

		return connection;
	}

	/**
	 * Calls setUseBulkCopyForBatchInsert(true) by reflection only when the connection's class has
	 * that method, and does nothing if the connect string sets useBulkCopyForBatchInsert to false.
	 * Every reflective failure is swallowed, so other connections are left as they were.
	 */
	public static void safeEnableBulkCopy(Connection connection, DbSession session) {
		Map<String, String> params = getConnectStringParams(session.getConnectString(), true);
		// The key is lower-cased because normalised params lower-case keys and values; for
		// example, "; UseBulkCopyForBatchInsert = False" becomes "usebulkcopyforbatchinsert"
		// mapped to "false".
		if (Objects.equals(params.get("useBulkCopyForBatchInsert".toLowerCase()), "false")) {
			return;
		}
		try {
			Method method = connection.getClass().getMethod("setUseBulkCopyForBatchInsert", boolean.class);
			method.invoke(connection, true);
		} catch (NoSuchMethodException e) {
		} catch (SecurityException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		}
	}

	// Loads every class in the jar files and returns the first Driver accepting the connect string
	private static Driver scanJarClassesForDriver(File[] jarFiles, ClassLoader jarFileClassLoader, String connectString) {
		for (File driverFile : jarFiles) {
			if (driverFile.getName().toLowerCase().endsWith(".jar")) {
				try (JarInputStream is = new JarInputStream(new FileInputStream(driverFile));) {
					JarEntry entry;
					while ((entry = is.getNextJarEntry()) != null) {
						String entryName = entry.getName();
						if (entry.getName().endsWith(".class")) {
							// Example: "com/x/Driver.class" becomes "com.x.Driver"; the index from
							// the original name still fits because replace keeps the length.
							String className = entryName.replace("/", ".").substring(0, entryName.lastIndexOf('.'));
							// Classes that fail to load or instantiate, including linkage errors,
							// are skipped so the scan goes on to the next entry.
							try {
								Class<?> fileClass = jarFileClassLoader.loadClass(className);
								if (Driver.class.isAssignableFrom(fileClass)) {
									Driver driverInstance = (Driver) fileClass.newInstance();
									if (driverInstance.acceptsURL(connectString)) {
										return driverInstance;
									}
								}
							} catch (Throwable e) {
							}
						}
					}
				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
				}
			}
		}
		return null;
	}

	private static void addQueryToList(String query, List<String> queries) {
		// A fragment made only of semicolons and whitespace, such as a bare ";" left by the split,
		// is dropped.
		if (query.replace(";", "").trim().isEmpty()) {
			return;
		}
		queries.add(query);
	}

	/**
	 * Each query runs on the same Statement, and the previous result set is closed before the next
	 * query. The returned result set therefore comes only from the last query, or is null if that
	 * query produced none. An SQLException stops the loop and leaves the earlier queries executed.
	 */
	public static ResultSet executeScript(String sql, Statement statement, boolean preservePlBlocks) throws SQLException {
		List<String> queries = splitQuery(sql, preservePlBlocks);

		ResultSet resultSet = null;
		for (String query : queries) {
			if (resultSet != null) {
				try {
					resultSet.close();
					resultSet = null;
				} catch (Exception e) {
					LOG.error(e.getLocalizedMessage(), e);
				}
			}
			boolean hasResultsSet = statement.execute(query);
			if (hasResultsSet) {
				resultSet = statement.getResultSet();
			}
		}
		return resultSet;
	}

	public static List<String> splitQuery(String sql, boolean preservePlBlocks) {
		List<String> queries = new ArrayList<String>();
		// Sections are split at lines holding only GO in any case, optionally followed by
		// semicolons.
		for (String section : sql.split("(?im)^\\s*GO[;]*\\s*$")) {
			// A section containing BEGIN ... END; counts as a procedural block; when
			// preservePlBlocks is true it is kept whole and untrimmed, so its inner semicolons do
			// not split it.
			boolean containsPlBlock = section.matches("(?ims).*(^|\\s)BEGIN\\s.*\\sEND;.*");
			if (!preservePlBlocks || !containsPlBlock) {
				// Splits only at semicolons that end a line, so "a; b" on one line stays a single
				// query.
				String[] delimitedSection = section.split("(?m);\\s*$");
				for (int i = 0; i < delimitedSection.length; i++) {
					String query = delimitedSection[i];
					// The split consumes the semicolon, so one is put back on every piece but the
					// last; the last gets one only if the section ended with ";". For example,
					// "SELECT 1;\nSELECT 2" yields "SELECT 1;" and "SELECT 2".
					if (i < delimitedSection.length - 1 || section.endsWith(";")) {
						query += ";";
					}
					query = query.trim();
					addQueryToList(query, queries);
				}
			} else {
				addQueryToList(section, queries);
			}
		}

		return queries;
	}

	public static Map<String, String> getConnectStringParams(String connectString, boolean normalise) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (connectString == null || !connectString.contains(";")) {
			return result;
		}
		String params = connectString.substring(connectString.indexOf(";") + 1);
		for (String param : params.split(";")) {
			int splitIndex = param.indexOf("=");
			String key = splitIndex < 0 ? param.trim() : param.substring(0, splitIndex).trim();
			String value = splitIndex < 0 ? null : param.substring(splitIndex + 1).trim();
			if (key.isEmpty()) {
				continue;
			}
			if (normalise) {
				key = key.toLowerCase().replaceAll("\\s", "");
				if (value != null) {
					value = value.toLowerCase().replaceAll("\\s", "");
				}
			}
			result.put(key, value);
		}
		return result;
	}

	/**
	 * Statements whose class name contains "oracle" or "sun.jdbc.odbc" are left unchanged.
	 */
	public static void forceStreamingMode(Statement stmt) throws SQLException {
		String statementClassName = stmt.getClass().getName().toLowerCase();
		if (statementClassName.contains("oracle")) {
			return;
		}
		if (statementClassName.contains("sun.jdbc.odbc")) {
			return;
		}

		try {
			try {
				// Integer.MIN_VALUE is tried first, and a driver that rejects it with SQLException
				// gets a fetch size of 1. Any further failure is only logged at debug level.
				stmt.setFetchSize(Integer.MIN_VALUE);
			} catch (SQLException e) {
				stmt.setFetchSize(1);
			}
		} catch (Exception e) {
			LOG.debug(String.format("setFetchSize unsupporte for %s", statementClassName));
		}
	}

	/**
	 * Closes each non-null argument in order, ignoring any exception so the remaining objects are
	 * still closed.
	 */
	public static void safeClose(AutoCloseable... objs) {
		for (AutoCloseable obj : objs) {
			try {
				if (obj != null) {
					obj.close();
				}
			} catch (Throwable e) {
			}
		}
	}
}
