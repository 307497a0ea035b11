/*
 * A URL class loader with an initially empty classpath whose parent is either the given loader or,
 * when a system property names a class, an instance of that class wrapped around the given loader.
 * Lookups that fail through that parent fall back to the given loader, and paths can be added
 * later for instrumentation.
 */
package org.nordador.orqa.automation.java.common;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ProxySystemClassLoader extends URLClassLoader {
	public static final String WRAPPED_SYSTEM_CLASSLOADER_PROPERTY = "javaProxyWrappedSystemClassLoader";
	private final ClassLoader defaultParent;
	
	public ProxySystemClassLoader() {
		this(null);
	}

	public ProxySystemClassLoader(ClassLoader defaultParent) {
		super(new URL[] {}, getParent(defaultParent));
		this.defaultParent = defaultParent;
	}

	private static ClassLoader getParent(ClassLoader defaultParent) {
		String wrappedClassLoader = System.getProperty(WRAPPED_SYSTEM_CLASSLOADER_PROPERTY);
		if (wrappedClassLoader != null && !wrappedClassLoader.isEmpty()) {
			try {
				// The named class is loaded through the given loader and needs a constructor
				// taking one ClassLoader; any failure is rethrown unchecked, so construction
				// fails.
				Class<?> wrappedClassLoaderClass = defaultParent.loadClass(wrappedClassLoader);
				Constructor<?> constructor = wrappedClassLoaderClass.getDeclaredConstructor(ClassLoader.class);
				return (ClassLoader) constructor.newInstance(defaultParent);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return defaultParent;
	}

	@Override
    public Class<?> loadClass(String name) throws ClassNotFoundException
    {
        try {
            return super.loadClass(name);
        } catch (ClassNotFoundException e) {
        	// The fallback applies only when a wrapper replaced the parent; otherwise the given
        	// loader has already been tried.
        	if (defaultParent != this.getParent()) {
        		return defaultParent.loadClass(name);
        	} else {
        		throw e;
        	}
        }
    }
	
	public void appendToClassPathForInstrumentation(String path) {
		try {
			// A jar or directory path becomes a file URL, which is searched only after delegation
			// to the parent fails.
			addURL(new File(path).toURI().toURL());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
   }

}
