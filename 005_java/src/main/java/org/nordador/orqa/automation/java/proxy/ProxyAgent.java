package org.nordador.orqa.automation.java.proxy;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.rmi.registry.Registry;
import java.util.Map;
import java.util.jar.JarFile;

import org.nordador.orqa.automation.java.common.IAutomationProxy;
import org.nordador.orqa.automation.java.common.RmiRegistryController;
import org.nordador.orqa.automation.java.common.logging.FileLogger;
import org.nordador.orqa.automation.java.common.logging.ILogCallback;
import org.nordador.orqa.automation.java.common.logging.RemoteLogger;

/**
 * Entry of the agent jar in the target JVM, started with -javaagent (premain) or loaded into a
 * running JVM (agentmain). Its argument is an ArgumentUtils.encodeArgs string:
 * <ul>
 * <li>{@value #ARG_REGISTRY_PORT}: port of the session's RMI registry in Orqa;</li>
 * <li>{@value #ARG_CLASS_PATH}: jars the proxy needs besides this one (the xpath library),
 * separated by File.pathSeparator;</li>
 * <li>{@value #ARG_LOG_FILE}: optional log file.</li>
 * </ul>
 * The agent looks up Orqa's log callback in the registry and binds its IAutomationProxy there.
 */
public class ProxyAgent {
	public static final String ARG_REGISTRY_PORT = "registryPort";
	public static final String ARG_CLASS_PATH = "classPath";
	public static final String ARG_LOG_FILE = "logFile";

	/** Kept so the exported proxy is never collected. */
	private static IAutomationProxy proxy;

	public static void premain(String args, Instrumentation instrumentation) throws Exception {
		agentmain(args, instrumentation);
	}

	public static void agentmain(String args, Instrumentation instrumentation) throws Exception {
		final Map<String, String> arguments = ArgumentUtils.decodeArgs(args != null ? args : "");
		String classPath = arguments.get(ARG_CLASS_PATH);
		if (classPath != null) {
			for (String jar : classPath.split(File.pathSeparator)) {
				if (!jar.isEmpty()) {
					instrumentation.appendToSystemClassLoaderSearch(new JarFile(jar));
				}
			}
		}
		FileLogger.setLogFile(arguments.get(ARG_LOG_FILE));
		final int port = Integer.parseInt(arguments.get(ARG_REGISTRY_PORT));
		// Connecting runs beside the application's start, so main is not held up.
		Thread connector = new Thread("orqa java proxy") {
			@Override
			public void run() {
				try {
					connect(port);
				} catch (Exception e) {
					FileLogger.error(e);
					System.err.println("orqa java proxy: can't connect to orqa on port " + port + ": " + e);
				}
			}
		};
		connector.setDaemon(true);
		connector.start();
	}

	static synchronized void connect(int port) throws Exception {
		Registry registry = RmiRegistryController.getRegistry(port);
		RemoteLogger.setLogCallback((ILogCallback) registry.lookup(RmiRegistryController.LOG_CALLBACK_BINDING));
		proxy = new AutomationProxyServer();
		registry.rebind(RmiRegistryController.PROXY_BINDING, proxy);
		FileLogger.info("proxy bound on registry port " + port);
	}
}
