package org.nordador.orqa.automation.java.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * The RMI registry of one Java session, on a free loopback port of the Orqa JVM. Orqa binds its
 * callback there and the agent in the target binds its proxy.
 */
public class RmiRegistryController {
	/** Name of the target's IAutomationProxy in the registry (bound by the agent). */
	public static final String PROXY_BINDING = "proxy";
	/** Name of Orqa's ILogCallback in the registry (looked up by the agent). */
	public static final String LOG_CALLBACK_BINDING = "log";

	private static final RMILoopbackSocketFactory SOCKET_FACTORY = new RMILoopbackSocketFactory();

	private final int port;
	private final Registry registry;

	public RmiRegistryController() throws IOException {
		try (ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		// Calls into the registry resolve classes with the context class loader in force when it
		// was exported, so that loader must see this package (the socket factory) - in OSGi the
		// caller's own loader may not.
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(RmiRegistryController.class.getClassLoader());
		try {
			registry = LocateRegistry.createRegistry(port, SOCKET_FACTORY, SOCKET_FACTORY);
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	public int getPort() {
		return port;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void bind(String name, Remote object) throws RemoteException {
		registry.rebind(name, object);
	}

	/**
	 * Waits for a name to be bound; null when the timeout (ms) passes first.
	 */
	public Remote lookup(String name, long timeout) throws RemoteException, InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			try {
				return registry.lookup(name);
			} catch (NotBoundException e) {
				if (System.currentTimeMillis() > end) {
					return null;
				}
				Thread.sleep(100);
			}
		}
	}

	/** Registry of another JVM on this machine (the target looks up Orqa's registry with it). */
	public static Registry getRegistry(int port) throws RemoteException {
		return LocateRegistry.getRegistry(InetAddress.getLoopbackAddress().getHostAddress(), port, SOCKET_FACTORY);
	}

	public void stopRMIRegistry() throws NoSuchObjectException {
		UnicastRemoteObject.unexportObject(registry, true);
	}
}
