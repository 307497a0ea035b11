package org.nordador.orqa.core.execution;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;
import groovy.lang.Script;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * Compiles Groovy expressions and keeps the compiled classes, keyed by expression, script name and libraries, so
 * that an expression evaluated again (in a loop, say) is not compiled again. Each call gets a new script instance
 * bound to the given binding.
 */
public class ScriptCache {

	private static final int MAX_CACHED_SCRIPTS = 2000;

	/**
	 * The code base GroovyShell uses for scripts parsed from text.
	 */
	private static final String CODE_BASE = "/groovy/shell";

	private static final AtomicInteger SCRIPT_COUNTER = new AtomicInteger();

	/**
	 * Least recently used scripts are dropped first.
	 */
	private static final Map<ScriptKey, Class<? extends Script>> SCRIPTS = new LinkedHashMap<ScriptKey, Class<? extends Script>>(
			16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<ScriptKey, Class<? extends Script>> eldest) {
			return size() > MAX_CACHED_SCRIPTS;
		}
	};

	/**
	 * One class loader for each set of libraries.
	 */
	private static final Map<Set<File>, GroovyClassLoader> CLASS_LOADERS = new HashMap<>();

	private ScriptCache() {
	}

	public static CachedScript getScript(String expression, Binding binding, boolean recompile, Set<File> libraries) {
		return getScript(expression, null, binding, recompile, libraries);
	}

	/**
	 * Gets a script for the expression, compiled with the libraries on its class path and bound to the binding.
	 *
	 * @param expression the Groovy source
	 * @param scriptName the name of the script class, which Groovy shows in its messages (a generated name if null)
	 * @param binding the variables the script sees
	 * @param recompile true to compile again even if the expression is cached
	 * @param libraries jar files or class folders the script may use (may be null)
	 */
	public static CachedScript getScript(String expression, String scriptName, Binding binding, boolean recompile,
			Set<File> libraries) {
		Set<File> libraryCopy;
		if (libraries == null) {
			libraryCopy = Collections.emptySet();
		} else {
			synchronized (libraries) {
				libraryCopy = new LinkedHashSet<>(libraries);
			}
		}

		ScriptKey key = new ScriptKey(expression, scriptName, libraryCopy);
		Class<? extends Script> scriptClass = null;
		if (!recompile) {
			synchronized (SCRIPTS) {
				scriptClass = SCRIPTS.get(key);
			}
		}

		if (scriptClass == null) {
			scriptClass = compile(expression, scriptName, libraryCopy);
			synchronized (SCRIPTS) {
				SCRIPTS.put(key, scriptClass);
			}
		}

		return new CachedScript(InvokerHelper.createScript(scriptClass, binding));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Script> compile(String expression, String scriptName, Set<File> libraries) {
		String className = scriptName != null && !scriptName.isEmpty() ? scriptName
				: "Script" + SCRIPT_COUNTER.incrementAndGet();
		GroovyCodeSource codeSource = new GroovyCodeSource(expression, className, CODE_BASE);
		codeSource.setCachable(false);
		return (Class<? extends Script>) getClassLoader(libraries).parseClass(codeSource, false);
	}

	private static GroovyClassLoader getClassLoader(Set<File> libraries) {
		synchronized (CLASS_LOADERS) {
			GroovyClassLoader classLoader = CLASS_LOADERS.get(libraries);
			if (classLoader == null) {
				ClassLoader parent = ScriptCache.class.getClassLoader();
				if (!libraries.isEmpty()) {
					URL[] urls = new URL[libraries.size()];
					int i = 0;
					for (File library : libraries) {
						try {
							urls[i++] = library.toURI().toURL();
						} catch (MalformedURLException e) {
							throw new IllegalArgumentException(e);
						}
					}
					parent = new URLClassLoader(urls, parent);
				}
				classLoader = new GroovyClassLoader(parent);
				CLASS_LOADERS.put(libraries, classLoader);
			}
			return classLoader;
		}
	}

	/**
	 * A compiled script bound to its binding.
	 */
	public static class CachedScript {

		private final Script script;

		private CachedScript(Script script) {
			this.script = script;
		}

		public Object run() {
			return script.run();
		}
	}

	private static final class ScriptKey {
		private final String expression;
		private final String scriptName;
		private final Set<File> libraries;

		private ScriptKey(String expression, String scriptName, Set<File> libraries) {
			this.expression = expression;
			this.scriptName = scriptName;
			this.libraries = libraries;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof ScriptKey)) {
				return false;
			}
			ScriptKey key = (ScriptKey) other;
			return expression.equals(key.expression) && Objects.equals(scriptName, key.scriptName)
					&& libraries.equals(key.libraries);
		}

		@Override
		public int hashCode() {
			return Objects.hash(expression, scriptName, libraries);
		}
	}
}
