/*
 * Opens JMS connections for one configured endpoint, with the provider's driver classes loaded
 * from the files in the installation's "jmsdrivers" data area. createConnection builds a cache key
 * from the JNDI settings and factory properties. On a miss it creates a URLClassLoader over the
 * driver files and makes it the thread's context loader. It then has getConnectionFactory either
 * instantiate the named class directly or look the factory up through JNDI, and caches the result.
 * Endpoints with equal settings later reuse that factory. The caller's context class loader is
 * swapped only for the duration of each call and is restored in every case.
 */
package org.nordador.orqa.filesystem.jms;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.eclipse.core.runtime.Platform;
import org.nordador.orqa.core.execution.ReflectionUtils;
import org.nordador.orqa.filesystem.jms.wrapper.Connection;
import org.nordador.orqa.filesystem.jms.wrapper.ConnectionFactory;
import org.nordador.orqa.filesystem.jms.wrapper.JMSException;

public class JMSEndpoint {

	/**
	 * Shared by all endpoint instances and synchronized. It is keyed by value, so separate
	 * endpoint objects with equal settings share one factory and the class loader that defined it.
	 */
	private static final Map<FactoryCacheKey, ConnectionFactory> connectionFactoryCache = Collections.synchronizedMap(new HashMap<>());
	
	private final String jndiFactory;
	private final String jndiProvider;
	private final String connectionFactory;
	private final String username;
	private final String password;
	/**
	 * Passed by the file store to the consumer's receive call; null there means waiting until a
	 * message arrives.
	 */
	private final Long readTimeout;
	private final Map<String,Object> connectionFactoryProperties;
	private final Map<String,Object> destinationProperties;
	
	public JMSEndpoint(String jndiFactory, String jndiProvider, String connectionFactory, String username, String password, Long readTimeout, Map<String,Object> connectionFactoryProperties, Map<String,Object> destinationProperties) {
		this.jndiFactory = jndiFactory;
		this.jndiProvider = jndiProvider;
		this.connectionFactory = connectionFactory;
		this.username = username;
		this.password = password;
		this.readTimeout = readTimeout;
		this.connectionFactoryProperties = connectionFactoryProperties;
		this.destinationProperties = destinationProperties;
	}

	public Connection createConnection() throws ClassNotFoundException, NamingException, IOException, JMSException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Saved so that the finally block restores the caller's loader on success and on every
		// exception path.
		ClassLoader saveClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			// Username and password are not part of the key, so one cached factory serves every
			// set of credentials; they are applied per connection below.
			FactoryCacheKey cacheKey = new FactoryCacheKey(jndiFactory, jndiProvider, connectionFactory, connectionFactoryProperties);
			ConnectionFactory factory = connectionFactoryCache.get(cacheKey);
			if(factory != null) {
				// On a hit, the loader that defined the provider's factory object becomes the
				// context loader, so connections are created under the same driver loader that
				// built the factory.
				Thread.currentThread().setContextClassLoader(factory.getWrapped().getClass().getClassLoader());
			} else {
				ClassLoader jmsDriverLoader = createClassLoader();
				Thread.currentThread().setContextClassLoader(jmsDriverLoader);
				
				try {
					factory = getConnectionFactory();
				} catch (Throwable e) {
					// A loader that produced no factory is closed to release its files; a failure
					// while closing is attached to the original error instead of replacing it.
					try {
						((URLClassLoader) jmsDriverLoader).close();
					} catch (IOException closeException) {
						e.addSuppressed(closeException);
					}
					throw e;
				}
				// Only a successfully built factory is cached; its loader stays open for as long
				// as the cache holds it.
				connectionFactoryCache.put(cacheKey, factory);
			}
			// A null username selects the no-credential call; otherwise the password is passed as
			// is, even if it is null.
			if(username == null) {
				return factory.createConnection();
			} else {
				return factory.createConnection(username, password);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveClassLoader);
		}
	}
	
	public Long getReadTimeout() {
		return readTimeout;
	}

	public Map<String,Object> getDestinationProperties() {
		return destinationProperties;
	}

	public ConnectionFactory getConnectionFactory() throws ClassNotFoundException, NamingException, IOException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		ConnectionFactory result = null;

		// Resolved through the context class loader, which createConnection has set to the driver
		// loader, so the name may refer to a class that exists only in the driver files.
		Class<?> jndiFactoryClass = Thread.currentThread().getContextClassLoader().loadClass(jndiFactory);
		// A class implementing either the javax or the jakarta ConnectionFactory is itself the
		// factory and is built with its public no-argument constructor. If instantiation or access
		// fails, result stays null and the JNDI path below runs. A missing constructor throws
		// NoSuchMethodException instead.
		if(javax.jms.ConnectionFactory.class.isAssignableFrom(jndiFactoryClass) || jakarta.jms.ConnectionFactory.class.isAssignableFrom(jndiFactoryClass)) {
			try {
				result = ConnectionFactory.wrap(jndiFactoryClass.getConstructor().newInstance());
			} catch (InstantiationException | IllegalAccessException e) {
				//ignore exception here
			}
		}

		if(result == null) {
			Properties environment = new Properties();
			// Otherwise the same class name serves as the JNDI initial context factory, and
			// connectionFactory is the name looked up.
			environment.put(Context.INITIAL_CONTEXT_FACTORY, jndiFactory);
			if(jndiProvider != null) {
				environment.put(Context.PROVIDER_URL, jndiProvider);
			}

			Context context = new InitialContext(environment);
			try {
				result = ConnectionFactory.wrap(context.lookup(connectionFactory));
			} finally {
				// The context is closed whether the lookup succeeds or throws.
				context.close();				
			}
		}
		
		// Properties are set by reflection on the provider's own object, not on the wrapper. This
		// happens only when a factory is built, because cached factories already carry the
		// properties that are part of their key.
		if(result != null && connectionFactoryProperties != null) {
			ReflectionUtils.setObjectProperties(result.getWrapped(), connectionFactoryProperties);
		}

		return result;
	}

	private static ClassLoader createClassLoader() throws ClassNotFoundException, IOException {
		List<URL> driverUrls = new ArrayList<>();
		// Every entry in the directory becomes a URL. If the directory is missing, listFiles gives
		// null and the loader simply delegates to its parent.
		URL driversDir = Platform.getInstallLocation().getDataArea("jmsdrivers");
		File[] driverFiles = new File(driversDir.getFile()).listFiles();
		if(driverFiles != null) {
			for(File driverFile : driverFiles) {
				driverUrls.add(driverFile.toURI().toURL());
			}
		}
		// The parent is this class's loader, so driver classes resolve the JMS API types through
		// it; the isAssignableFrom checks in getConnectionFactory depend on that.
		return new URLClassLoader(driverUrls.toArray(new URL[driverUrls.size()]), JMSEndpoint.class.getClassLoader());
	}

	/**
	 * Two keys are equal when all four fields match under Objects.equals, nulls included. The
	 * property map is compared by content and held without copying, so changing it after caching
	 * changes the key's hash.
	 */
	private static class FactoryCacheKey {
		
		private final String jndiFactory;
		private final String jndiProvider;
		private final String connectionFactory;
		private final Map<String, Object> connectionFactoryProperties;

		public FactoryCacheKey(String jndiFactory, String jndiProvider, String connectionFactory, Map<String, Object> connectionFactoryProperties) {
			this.jndiFactory = jndiFactory;
			this.jndiProvider = jndiProvider;
			this.connectionFactory = connectionFactory;
			this.connectionFactoryProperties = connectionFactoryProperties;
		}
		
		@Override
		public boolean equals(Object other) {
			if(!(other instanceof FactoryCacheKey)) {
				return false;
			}
			FactoryCacheKey otherKey = (FactoryCacheKey)other;
			if(
					Objects.equals(this.jndiFactory, otherKey.jndiFactory) &&
					Objects.equals(this.jndiProvider, otherKey.jndiProvider) &&
					Objects.equals(this.connectionFactory, otherKey.connectionFactory) &&
					Objects.equals(this.connectionFactoryProperties, otherKey.connectionFactoryProperties)) {
				return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.jndiFactory, this.jndiProvider, this.connectionFactory, this.connectionFactoryProperties);
		}
		
	}
}
